// Stand-in for the vendored chart library: a list of entries with their colours.
package com.bridavik.lib.chart.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries with colours repeating by index, as in the library; the label passed in is dropped here,
 * whereas the library keeps it.
 */
public abstract class DataSet<T extends Entry> {

    protected List<T> mValues;
    private final List<Integer> mColors = new ArrayList<>();
    private boolean mDrawIcons = true;

    public DataSet(List<T> values, String label) {
        mValues = values != null ? values : new ArrayList<>();
        mColors.add(Color.rgb(140, 234, 255));
    }

    public void setValues(List<T> values) {
        mValues = values != null ? values : new ArrayList<>();
    }

    public int getEntryCount() {
        return mValues.size();
    }

    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    public void setColors(List<Integer> colors) {
        mColors.clear();
        mColors.addAll(colors);
    }

    public void setColors(int... colors) {
        mColors.clear();
        for (int color : colors) mColors.add(color);
    }

    /** Colours repeat when there are more entries than colours. */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setDrawIcons(boolean enabled) {
        mDrawIcons = enabled;
    }

    public boolean isDrawIconsEnabled() {
        return mDrawIcons;
    }
}
