// Stand-in for the text-decorator library: puts highlight and timestamp spans on a text and shows it in a TextView.
package com.bridavik.lib.textspan;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;

public class TextDecorator {

    private final TextView mTextView;
    private final Spannable mText;

    private TextDecorator(TextView textView, Spannable text) {
        mTextView = textView;
        mText = text;
    }

    public static TextDecorator decorate(TextView textView, String text) {
        return new TextDecorator(textView, new SpannableString(text));
    }

    public static TextDecorator decorate(TextView textView, SpannableString text) {
        return new TextDecorator(textView, text);
    }

    /** The spans go straight into the editor's text. */
    public static TextDecorator decorate(TextView textView, Editable text) {
        return new TextDecorator(textView, text);
    }

    /** Highlights every occurrence, ignoring case, of each word of input. */
    public TextDecorator setBackgroundColorSpan(int colorRes, String input) {
        if (TextUtils.isEmpty(input)) return this;
        int color = ContextCompat.getColor(mTextView.getContext(), colorRes);
        String text = mText.toString().toLowerCase(Locale.ROOT);
        for (String word : input.trim().split("\\s+")) {
            if (word.isEmpty()) continue;
            String needle = word.toLowerCase(Locale.ROOT);
            for (int i = text.indexOf(needle); i >= 0; i = text.indexOf(needle, i + needle.length())) {
                mText.setSpan(new BackgroundColorSpan(color), i, i + needle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return this;
    }

    public TextDecorator setBackgroundColorSpanS(int colorRes, String input) {
        return setBackgroundColorSpan(colorRes, input);
    }

    /**
     * Draws every occurrence of each of texts on the drawable drawableRes, in the color colorRes and
     * a little smaller than fontSize (sp). A resource id of 0 falls back to a grey box or the text's color.
     */
    public TextDecorator setRoundedTimeBackgroundSpan(ArrayList<String> texts, int drawableRes, int colorRes,
                                                      int fontSize, Typeface typeface) {
        Context context = mTextView.getContext();
        int color = colorRes != 0 ? ContextCompat.getColor(context, colorRes) : 0;
        float size = 0.85f * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize,
                context.getResources().getDisplayMetrics());
        String text = mText.toString();
        for (String needle : new LinkedHashSet<>(texts)) {
            if (TextUtils.isEmpty(needle)) continue;
            for (int i = text.indexOf(needle); i >= 0; i = text.indexOf(needle, i + needle.length())) {
                int end = i + needle.length();
                // A timestamp decorated before gets the new look.
                for (RoundedBackgroundSpan old : mText.getSpans(i, end, RoundedBackgroundSpan.class)) {
                    mText.removeSpan(old);
                }
                Drawable background = drawableRes != 0 ? ContextCompat.getDrawable(context, drawableRes) : null;
                mText.setSpan(new RoundedBackgroundSpan(background, color, size, typeface), i, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return this;
    }

    public TextDecorator setSSRoundedTimeBackgroundSpan(ArrayList<String> texts, int drawableRes, int colorRes,
                                                        int fontSize, Typeface typeface) {
        return setRoundedTimeBackgroundSpan(texts, drawableRes, colorRes, fontSize, typeface);
    }

    public TextDecorator setTextViewRoundedTimeBackgroundSpan(ArrayList<String> texts, int drawableRes, int colorRes,
                                                              int fontSize, Typeface typeface) {
        return setRoundedTimeBackgroundSpan(texts, drawableRes, colorRes, fontSize, typeface);
    }

    /** Shows the text; an editor's own text already holds the spans and is left as it is. */
    public void build() {
        if (mTextView.getText() != mText) {
            mTextView.setText(mText);
        }
    }
}
