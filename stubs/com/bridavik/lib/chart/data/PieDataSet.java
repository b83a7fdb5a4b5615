// Stand-in for the vendored chart library: the slices of a pie with their spacing and offsets.
package com.bridavik.lib.chart.data;

import com.bridavik.lib.chart.utils.MPPointF;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    private float mSliceSpace = 0f;
    private MPPointF mIconsOffset = new MPPointF(0f, 0f);
    private MPPointF mValueOffset = new MPPointF(0f, 0f);

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    /** The gap between slices, in dp. */
    public void setSliceSpace(float space) {
        mSliceSpace = Math.max(0f, space);
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    /** How far out from the middle of the ring the icons sit, in px (y; x is ignored). */
    public void setIconsOffset(MPPointF offset) {
        mIconsOffset = offset;
    }

    public MPPointF getIconsOffset() {
        return mIconsOffset;
    }

    /** How far out from the middle of the ring the value texts sit, in px (y; x is ignored). */
    public void setValueOffset(MPPointF offset) {
        mValueOffset = offset;
    }

    public MPPointF getValueOffset() {
        return mValueOffset;
    }
}
