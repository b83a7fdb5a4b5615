// Stand-in for the PDF writer that Android's PdfDocument calls into (native code Robolectric lacks): pages are drawn on a bitmap canvas that keeps the text drawn, written as a plain PDF with that text.
package com.bridavik.print;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric runs these methods in place of PdfDocument's own. The two lists hold, index for
 * index, each page's info and the canvas its content was drawn on.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
	private final List<PdfDocument.PageInfo> infos = new ArrayList<>();
	private final List<TextCanvas> pages = new ArrayList<>();

	/** A page's canvas: draws as usual and notes each piece of text with where it lands. */
	static class TextCanvas extends Canvas {
		/**
		 * PDF text operators, one line for each piece of text drawn, written out later as the
		 * page's content stream.
		 */
		final StringBuilder content = new StringBuilder();
		/**
		 * The page height is kept to flip y, since a Canvas counts down from the top and PDF
		 * counts up from the bottom.
		 */
		final int height;

		TextCanvas(int width, int height) {
			// The bitmap is at least 1×1 because createBitmap rejects a zero size, while height
			// keeps the page's own value.
			super(Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888));
			this.height = height;
		}

		/**
		 * Maps the point through the canvas's current matrix, so text drawn after a translate or
		 * scale is recorded where it lands. It then escapes the text for a PDF literal string:
		 * parentheses and backslash get a backslash, printable ASCII stays, 160–255 become
		 * three-digit octal escapes for WinAnsiEncoding, and anything else becomes '?'. Example: y
		 * 100 on an 842-high page gives Td y 742.0.
		 */
		private void note(CharSequence text, float x, float y, Paint paint) {
			float[] at = {x, y};
			Matrix matrix = getMatrix();
			matrix.mapPoints(at);
			StringBuilder escaped = new StringBuilder();
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '(' || c == ')' || c == '\\') escaped.append('\\').append(c);
				else if (c >= 32 && c < 127) escaped.append(c);
				else if (c >= 160 && c < 256) escaped.append(String.format("\\%03o", (int) c));
				else escaped.append('?');
			}
			// Each piece is its own BT/ET block with the paint's text size as font size. Locale.US
			// keeps the dot as decimal mark, which PDF and the Td pattern in PrintDialogTest both
			// need.
			content.append(String.format(java.util.Locale.US, "BT /F1 %.1f Tf %.1f %.1f Td (%s) Tj ET\n",
					paint.getTextSize(), at[0], height - at[1], escaped));
		}

		/**
		 * Every drawText and drawTextRun overload records its text slice and then draws it as
		 * usual, so the text is caught whichever overload the layout calls.
		 */
		@Override public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
			note(new String(text, index, count), x, y, paint);
			super.drawText(text, index, count, x, y, paint);
		}
		@Override public void drawText(String text, float x, float y, Paint paint) {
			note(text, x, y, paint);
			super.drawText(text, x, y, paint);
		}
		@Override public void drawText(String text, int start, int end, float x, float y, Paint paint) {
			note(text.substring(start, end), x, y, paint);
			super.drawText(text, start, end, x, y, paint);
		}
		@Override public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
			note(text.subSequence(start, end), x, y, paint);
			super.drawText(text, start, end, x, y, paint);
		}
		@Override public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x, float y, boolean isRtl, Paint paint) {
			note(new String(text, index, count), x, y, paint);
			super.drawTextRun(text, index, count, contextIndex, contextCount, x, y, isRtl, paint);
		}
		@Override public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
			note(text.subSequence(start, end), x, y, paint);
			super.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
		}
	}

	/**
	 * No native document is set up; both lists start empty.
	 */
	@Implementation
	protected void __constructor__() {
	}

	/**
	 * Wraps a TextCanvas in a Page through Page's non-public constructor, reached by reflection.
	 * Info and canvas are added at the same index so that writeTo can pair them.
	 */
	@Implementation
	protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws Exception {
		TextCanvas canvas = new TextCanvas(info.getPageWidth(), info.getPageHeight());
		Constructor<PdfDocument.Page> page = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
		page.setAccessible(true);
		infos.add(info);
		pages.add(canvas);
		return page.newInstance(canvas, info);
	}

	/**
	 * There is nothing to finish, since each canvas keeps its text until writeTo.
	 */
	@Implementation
	protected void finishPage(PdfDocument.Page page) {
	}

	@Implementation
	protected List<PdfDocument.PageInfo> getPages() {
		return infos;
	}

	@Implementation
	protected void close() {
	}

	/**
	 * Builds the PDF in memory. Object 1 is the catalog, 2 the page tree and 3 a Helvetica font;
	 * page i is object 4+2i and its content stream 5+2i, so two pages make 7 objects. The
	 * cross-reference table comes last, because the offsets are known only once every object is
	 * written.
	 */
	@Implementation
	protected void writeTo(OutputStream out) throws IOException {
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		List<Integer> offsets = new ArrayList<>();
		int objects = 3 + 2 * pages.size();
		write(pdf, "%PDF-1.4\n");
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages.size(); i++) kids.append(4 + 2 * i).append(" 0 R ");
		object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
		object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
		object(pdf, offsets, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
		for (int i = 0; i < pages.size(); i++) {
			PdfDocument.PageInfo info = infos.get(i);
			object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + info.getPageWidth() + " " + info.getPageHeight()
					+ "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
			String content = pages.get(i).content.toString();
			object(pdf, offsets, "<< /Length " + content.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + content + "endstream");
		}
		int xref = pdf.size();
		// The size counts the free object 0 too, hence objects + 1; each entry is a fixed 20
		// bytes.
		StringBuilder table = new StringBuilder("xref\n0 " + (objects + 1) + "\n0000000000 65535 f \n");
		for (int offset : offsets) table.append(String.format("%010d 00000 n \n", offset));
		table.append("trailer\n<< /Size ").append(objects + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		write(pdf, table.toString());
		pdf.writeTo(out);
	}

	/**
	 * Records the offset before writing and numbers the object by how many offsets are recorded,
	 * so objects must be written in number order.
	 */
	private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String body) throws IOException {
		offsets.add(pdf.size());
		write(pdf, (offsets.size()) + " 0 obj\n" + body + "\nendobj\n");
	}

	private static void write(ByteArrayOutputStream pdf, String text) throws IOException {
		// ISO-8859-1 writes one byte per char, so the offsets and each /Length match the bytes
		// written.
		pdf.write(text.getBytes(StandardCharsets.ISO_8859_1));
	}
}
