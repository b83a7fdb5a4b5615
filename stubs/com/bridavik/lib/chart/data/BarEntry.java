// Stand-in for the vendored chart library: one bar (x slot, value, and an optional label and icon).
package com.bridavik.lib.chart.data;

import android.graphics.drawable.Drawable;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float y, String label, Drawable icon, Drawable iconBackground) {
        super(x, y, label, icon, iconBackground);
    }
}
