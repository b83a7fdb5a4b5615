// Stand-in for the vendored chart library: the slices of a pie with their spacing and offsets.
package com.bridavik.lib.chart.data;

import com.bridavik.lib.chart.utils.MPPointF;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    private float mSliceSpace = 0f;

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

    /** The stand-in draws each icon in the middle of its slice's ring and the value outside the ring: offsets are not used. */
    public void setIconsOffset(MPPointF offset) {
    }

    public void setValueOffset(MPPointF offset) {
    }
}
