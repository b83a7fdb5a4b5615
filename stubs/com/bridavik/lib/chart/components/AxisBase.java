// Stand-in for the vendored chart library: what the x and y axes share.
package com.bridavik.lib.chart.components;

import android.graphics.Color;

public abstract class AxisBase extends ComponentBase {

    protected int mTextColor = Color.DKGRAY;

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }
}
