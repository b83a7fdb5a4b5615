/*
 * Drives the print dialog from Settings and checks the PDFs it makes: today's diaries saved as
 * files in the PDF storage folder, the preview handed to the system print manager, and the file
 * name given to a merged file. PrintSpooler replaces PrintManager.print and keeps the adapter, so
 * that writeTo can run the host's layout and write steps. ShadowPdfDocument turns pages into a
 * small PDF whose text can be read back. Background work is awaited by polling a file or a flag
 * while the main looper runs.
 */
package com.bridavik.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bridavik.popdiary.AppState;
import com.bridavik.popdiary.MainData;
import com.bridavik.popdiary.R;
import com.bridavik.popdiary.SavedDiaries;
import com.bridavik.popdiary.SettingsActivity;
import com.bridavik.sqlite.table.Diary;
import com.bridavik.utils.PathUtils;
import com.bridavik.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowPdfDocument.class, PrintDialogTest.PrintSpooler.class})
public class PrintDialogTest {

	@Before
	public void setUp() throws Exception {
		AppState.reset();
	}

	/** The host's print spooler: takes the job, then lays it out and has it written to a file. */
	@Implements(PrintManager.class)
	public static class PrintSpooler {
		/**
		 * The adapter from the last print call; it is static because Robolectric makes the shadow
		 * instance, and writeTo reaches it without one.
		 */
		static PrintDocumentAdapter adapter;

		/**
		 * No print job is made, so null is returned; the adapter is only kept for writeTo.
		 */
		@Implementation
		protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
			adapter = documentAdapter;
			return null;
		}

		/**
		 * Plays the host's side in order: onStart, onLayout at A4, 300 dpi and no margins, onWrite
		 * of all pages into the file, then onFinish. It must follow a print call, as adapter is
		 * null before one.
		 */
		static void writeTo(File file) throws Exception {
			PrintAttributes a4 = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
					.setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300))
					.setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
			// Each callback sets its own slot, and the next step starts only once the adapter has
			// reported the step before it as done.
			boolean[] done = new boolean[2];
			adapter.onStart();
			adapter.onLayout(null, a4, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
				@Override public void onLayoutFinished(PrintDocumentInfo info, boolean changed) { done[0] = true; }
			}, null);
			waitFor(() -> done[0]);
			// The file is created if missing and opened read-write; it is closed only after the
			// write callback has fired.
			ParcelFileDescriptor out = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
			adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, out, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
				@Override public void onWriteFinished(PageRange[] pages) { done[1] = true; }
			});
			waitFor(() -> done[1]);
			out.close();
			adapter.onFinish();
		}
	}

	// Polls up to 200 times, 50 ms apart (about ten seconds), running the main looper on each turn
	// so that posted results arrive. When time runs out it returns without failing, and the
	// caller's assertions catch what is missing.
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void todaysDiariesPrintedToPdfFiles() throws Exception {
		MainData.firstStart();
		long id = MainData.diary(Calendar.getInstance(), "Walk by the river", "", 1);
		// the diary's text, then a video (its frame saved beside the photos) with a caption
		SavedDiaries.png(PathUtils.DIRECTORY_PHOTO, "clip.jpg", Color.BLUE);
		Diary diary = Utils.db.getDiary(id);
		diary.setNote_01("\u3014txt\u3015The water was high after the rain." + SavedDiaries.A + "\u3014vid\u3015clip.mp4" + SavedDiaries.D + "The river in a clip");
		Utils.db.updateDiary(diary);
		SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		hub.findViewById(R.id.setting_print).performClick();
		Dialog print = ShadowDialog.getLatestDialog();
		((CheckBox) print.findViewById(R.id.check_video)).setChecked(true);
		// With the video box checked, OK opens a summary dialog, and its positive button starts
		// the save into the PDF folder.
		print.findViewById(R.id.print_OK).performClick();
		Dialog summary = ShadowDialog.getLatestDialog();
		summary.findViewById(R.id.print_info_positive).performClick();
		File folder = new File(PathUtils.STORAGE_PDF);
		// Waits until the folder holds a file and SummaryPDFUtil has counted no failures; with a
		// failure counted the wait runs to its timeout and the assertions below decide.
		waitFor(() -> folder.list() != null && folder.list().length > 0 && SummaryPDFUtil.getInstance().failureCount == 0);
		File[] pdfs = folder.listFiles();
		assertEquals(1, pdfs.length);
		// ISO-8859-1 maps each byte to exactly one char, so the PDF reads back byte for byte.
		String pdf = new String(Files.readAllBytes(pdfs[0].toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(pdf.startsWith("%PDF"));
		// the title, the text and the video's caption stand one under another on the page
		assertTrue(y(pdf, "Walk by the river") > y(pdf, "The water was high after the rain."));
		assertTrue(y(pdf, "The water was high after the rain.") > y(pdf, "The river in a clip"));
	}

	/** Where a text stands on its page: PDF counts up from the bottom. */
	private static float y(String pdf, String text) {
		// Matches "x y Td (text)" as ShadowPdfDocument writes it and takes the number just before
		// Td, the y. A larger y stands higher on the page, so title > text > caption means they
		// stand top to bottom. A negative y does not match the pattern.
		Matcher at = Pattern.compile("([\\d.]+) Td \\(" + Pattern.quote(text) + "\\)").matcher(pdf);
		assertTrue(text, at.find());
		return Float.parseFloat(at.group(1));
	}

	@Test
	public void previewOfTheFirstDiaryWrittenAsPdfSummary() throws Exception {
		MainData.firstStart();
		MainData.diary(Calendar.getInstance(), "Snow on the hills", "We built a snowman by the gate.", 1);
		SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		hub.findViewById(R.id.setting_print).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.print_preview).performClick();

		// The preview goes to the print manager rather than to the folder, so the test has the
		// adapter write into a cache file itself.
		File file = new File(hub.getCacheDir(), "summary.pdf");
		PrintSpooler.writeTo(file);
		String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(pdf.startsWith("%PDF"));
		assertTrue(pdf.contains("(Snow on the hills)"));
		assertTrue(pdf.contains("(We built a snowman by the gate.)"));
	}

	@Test
	public void mergedPdfNotNamedAfterAFileNameSwitchedOff() throws Exception {
		MainData.firstStart();
		MainData.diary(Calendar.getInstance(), "Walk by the river", "The water was high after the rain.", 1);
		SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		hub.findViewById(R.id.setting_print).performClick();
		Dialog print = ShadowDialog.getLatestDialog();
		// Merge is switched on, then the file-name option opens a dialog where "Trip" is typed and
		// confirmed.
		SavedDiaries.tap(print.findViewById(R.id.tv_merge));
		SavedDiaries.tap(print.findViewById(R.id.tv_fileName));
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.location_name_edit)).setText("Trip");
		SavedDiaries.tap(name.findViewById(R.id.positive));
		// the name option switched off again
		SavedDiaries.tap(print.findViewById(R.id.tv_fileName));
		SavedDiaries.tap(print.findViewById(R.id.print_OK));
		ShadowDialog.getLatestDialog().findViewById(R.id.print_info_positive).performClick();
		File folder = new File(PathUtils.STORAGE_PDF);
		waitFor(() -> folder.list() != null && folder.list().length > 0);
		// Exactly one merged file is written, and its name must not come from the name typed
		// before the option was turned off.
		assertEquals(1, folder.list().length);
		assertFalse(new File(folder, "Trip.pdf").exists());
	}
}
