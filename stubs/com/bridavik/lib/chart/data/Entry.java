// Stand-in for the vendored chart library: one point of a data set (x, y and an optional icon).
package com.bridavik.lib.chart.data;

import android.graphics.drawable.Drawable;

public class Entry {

    private float mX;
    private float mY;
    private String mLabel;
    private Drawable mIcon;
    private Drawable mIconBackground;

    public Entry(float x, float y) {
        mX = x;
        mY = y;
    }

    /** The icon is drawn over its background, both in one square. */
    public Entry(float x, float y, String label, Drawable icon, Drawable iconBackground) {
        this(x, y);
        mLabel = label;
        mIcon = icon;
        mIconBackground = iconBackground;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public String getLabel() {
        return mLabel;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public Drawable getIconBackground() {
        return mIconBackground;
    }
}
