// Stand-in for the rich editor library's HTML parser: the editor's spans to HTML and back, built on android.text.Html plus font sizes.
package com.bridavik.lib.are.parser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Html {

    /** Resolves the drawables that <img src> names; set by the caller before each parse. */
    public static Context sContext;

    private static final String SIZE_TAG = "aresize";
    private static final Pattern SPAN_TAG = Pattern.compile("<(/?)span\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern FONT_SIZE = Pattern.compile("font-size\\s*:\\s*([0-9.]+)\\s*(em|px)", Pattern.CASE_INSENSITIVE);

    /**
     * Bold, italic, underline, strikethrough, colors, sizes, alignment, links and images, one &lt;p&gt; per
     * line with option 1 (android.text.Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL).
     */
    public static String toHtml(Spanned text, int option) {
        return android.text.Html.toHtml(text, option);
    }

    public static Spanned fromHtml(String source) {
        return parse(source, android.text.Html.FROM_HTML_MODE_LEGACY);
    }

    /** As fromHtml, with paragraphs apart by one line break instead of a blank line, for short previews. */
    public static Spanned fromHtmls(String source) {
        return parse(source, android.text.Html.FROM_HTML_MODE_COMPACT);
    }

    private static Spanned parse(String source, int mode) {
        List<float[]> sizes = new ArrayList<>();
        String marked = markSizes(source, sizes);
        return android.text.Html.fromHtml(marked, mode, Html::getDrawable, new SizeHandler(sizes.iterator()));
    }

    /**
     * android.text.Html reads no font-size, so each span that sets one gets an inner &lt;aresize&gt; tag,
     * and its size goes to the list in document order: {value, 1 for px or 0 for em}.
     */
    private static String markSizes(String source, List<float[]> sizes) {
        Matcher m = SPAN_TAG.matcher(source);
        StringBuffer sb = new StringBuffer();
        Deque<Boolean> open = new ArrayDeque<>();
        while (m.find()) {
            String tag = m.group();
            if (m.group(1).isEmpty()) {
                Matcher size = FONT_SIZE.matcher(m.group(2));
                boolean sized = false;
                if (size.find()) {
                    try {
                        sizes.add(new float[]{Float.parseFloat(size.group(1)), "px".equalsIgnoreCase(size.group(2)) ? 1 : 0});
                        tag = tag + "<" + SIZE_TAG + ">";
                        sized = true;
                    } catch (NumberFormatException ignored) {
                        // a malformed size is left out, as android.text.Html leaves it
                    }
                }
                open.push(sized);
            } else if (!open.isEmpty() && open.pop()) {
                tag = "</" + SIZE_TAG + ">" + tag;
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(tag));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** An image file path, or the name of a drawable of the app. */
    private static Drawable getDrawable(String source) {
        if (source == null) return null;
        Drawable drawable = null;
        if (source.startsWith("/") || source.startsWith("file:")) {
            drawable = Drawable.createFromPath(source.startsWith("file:") ? source.substring(5) : source);
        } else if (sContext != null) {
            int id = sContext.getResources().getIdentifier(source, "drawable", sContext.getPackageName());
            if (id != 0) drawable = sContext.getDrawable(id);
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    private static class SizeMark {
        final float[] size;

        SizeMark(float[] size) {
            this.size = size;
        }
    }

    private static class SizeHandler implements android.text.Html.TagHandler {
        private final Iterator<float[]> sizes;

        SizeHandler(Iterator<float[]> sizes) {
            this.sizes = sizes;
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (!SIZE_TAG.equalsIgnoreCase(tag)) return;
            int len = output.length();
            if (opening) {
                output.setSpan(new SizeMark(sizes.hasNext() ? sizes.next() : null), len, len, Spanned.SPAN_MARK_MARK);
                return;
            }
            SizeMark[] marks = output.getSpans(0, len, SizeMark.class);
            if (marks.length == 0) return;
            // Marks are taken away as they close, so the last one left is the innermost open one.
            SizeMark mark = marks[marks.length - 1];
            int start = output.getSpanStart(mark);
            output.removeSpan(mark);
            if (mark.size == null || start >= len) return;
            Object span = mark.size[1] == 1
                    ? new AbsoluteSizeSpan(Math.round(mark.size[0]), true)
                    : new RelativeSizeSpan(mark.size[0]);
            output.setSpan(span, start, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
