// Stand-in for the rich editor library's font color style: the color picked in the palette goes on the selection and on typed text.
package com.bridavik.lib.are.styles;

import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavik.lib.are.colorpicker.ColorPickerView;
import com.bridavik.popdiary.R;

public class ARE_FontColor extends ARE_ABS_Style {

    /** 0: no color span, the text keeps the editor's own color. */
    private int mColor;
    private ColorPickerView mPalette;

    public ARE_FontColor(TextView button) {
        super(button);
    }

    public void setPalette(ColorPickerView palette) {
        mPalette = palette;
        palette.setColorPickerListener(this::onPickColor);
    }

    /** Picked in the palette: colors the selection and the text typed next. */
    public void onPickColor(int color) {
        setColor(color);
        applyToSelection();
    }

    /** The palette's black entry: no color span, so the text shows in the editor's own (black) color. */
    public void applyBlackColor() {
        onPickColor(0);
    }

    public void setColor(int color) {
        mColor = color;
        setChecked(color != 0);
        mButton.setTextColor(color != 0 ? color : ContextCompat.getColor(mButton.getContext(), R.color.black_01));
        if (mPalette != null) mPalette.setSelectedColor(color);
    }

    @Override
    protected boolean isOn() {
        return mColor != 0;
    }

    @Override
    protected boolean owns(Object span) {
        return span instanceof ForegroundColorSpan;
    }

    @Override
    protected boolean sameValue(Object span) {
        return ((ForegroundColorSpan) span).getForegroundColor() == mColor;
    }

    @Override
    protected Object newSpan() {
        return new ForegroundColorSpan(mColor);
    }

    @Override
    protected Object copy(Object span) {
        return new ForegroundColorSpan(((ForegroundColorSpan) span).getForegroundColor());
    }
}
