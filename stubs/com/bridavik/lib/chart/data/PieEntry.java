// Stand-in for the vendored chart library: one pie slice (value, label, and an optional icon).
package com.bridavik.lib.chart.data;

import android.graphics.drawable.Drawable;

public class PieEntry extends Entry {

    public PieEntry(float value, String label, Drawable icon, Drawable iconBackground) {
        super(0f, value, label, icon, iconBackground);
    }

    public float getValue() {
        return getY();
    }
}
