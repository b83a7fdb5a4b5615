// Stand-in for the rich editor library's base style: a toolbar button that puts one kind of span on the selection and on typed text.
package com.bridavik.lib.are.styles;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.TextView;

public abstract class ARE_ABS_Style implements IARE_Style {

    private static final int CHECKED_BACKGROUND = 0x3300BCD4;

    protected final TextView mButton;
    protected EditText mEditText;
    private boolean mChecked;

    protected ARE_ABS_Style(TextView button) {
        mButton = button;
    }

    public void setEditText(EditText editText) {
        mEditText = editText;
    }

    /** True for the spans this style puts, whatever their value. */
    protected abstract boolean owns(Object span);

    /** True for a span of this style that has the value the style now puts. */
    protected abstract boolean sameValue(Object span);

    /** A new span with the style's current value. */
    protected abstract Object newSpan();

    /** A new span like the one given, for the part of it that stays. */
    protected abstract Object copy(Object span);

    /** Whether the style has a span to put; false takes its spans away. */
    protected boolean isOn() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        mButton.setBackgroundColor(checked ? CHECKED_BACKGROUND : Color.TRANSPARENT);
    }

    public boolean getIsChecked() {
        return mChecked;
    }

    @Override
    public void applyStyle(Editable editable, int start, int end) {
        // A deletion leaves an empty range, which needs nothing.
        if (end <= start) return;
        if (isOn()) {
            addSpan(editable, start, end);
        } else {
            removeSpan(editable, start, end);
        }
    }

    /** Applies the style's state to the selected text, if any. */
    protected void applyToSelection() {
        if (mEditText == null) return;
        int start = mEditText.getSelectionStart();
        int end = mEditText.getSelectionEnd();
        if (start > end) {
            int t = start;
            start = end;
            end = t;
        }
        if (start >= 0 && start < end) {
            applyStyle(mEditText.getEditableText(), start, end);
        }
    }

    protected void removeSpan(Editable editable, int start, int end) {
        for (Object span : editable.getSpans(start, end, Object.class)) {
            if (!owns(span)) continue;
            int s = editable.getSpanStart(span);
            int e = editable.getSpanEnd(span);
            if (e <= start || s >= end) continue;
            editable.removeSpan(span);
            // The parts outside the range keep the span.
            if (s < start) editable.setSpan(copy(span), s, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (e > end) editable.setSpan(copy(span), end, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    protected void addSpan(Editable editable, int start, int end) {
        removeSpan(editable, start, end);
        // A span of the same value touching the range is joined to it, so typing extends it.
        int s = start;
        int e = end;
        for (Object span : editable.getSpans(start, end, Object.class)) {
            if (!owns(span) || !sameValue(span)) continue;
            s = Math.min(s, editable.getSpanStart(span));
            e = Math.max(e, editable.getSpanEnd(span));
            editable.removeSpan(span);
        }
        editable.setSpan(newSpan(), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
