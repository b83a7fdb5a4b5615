// Stand-in for the rich editor library's font size style: the size set on the seek bar goes on the selection and on typed text.
package com.bridavik.lib.are.styles;

import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.widget.TextView;

public class ARE_FontSize extends ARE_ABS_Style {

    /** Size against the editor's text size; 1 puts no span. */
    private float mProportion = 1f;

    public ARE_FontSize(TextView button) {
        super(button);
    }

    /** size is in sp; at the default size the text keeps the editor's own size. */
    public void onFontSizeChange(int size, boolean isDefault) {
        if (isDefault || mEditText == null || mEditText.getTextSize() <= 0) {
            mProportion = 1f;
        } else {
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                    mEditText.getResources().getDisplayMetrics());
            mProportion = px / mEditText.getTextSize();
        }
        setChecked(mProportion != 1f);
        applyToSelection();
    }

    @Override
    protected boolean isOn() {
        return mProportion != 1f;
    }

    @Override
    protected boolean owns(Object span) {
        return span instanceof RelativeSizeSpan;
    }

    @Override
    protected boolean sameValue(Object span) {
        return ((RelativeSizeSpan) span).getSizeChange() == mProportion;
    }

    @Override
    protected Object newSpan() {
        return new RelativeSizeSpan(mProportion);
    }

    @Override
    protected Object copy(Object span) {
        return new RelativeSizeSpan(((RelativeSizeSpan) span).getSizeChange());
    }
}
