// Stand-in for the vendored chart library: a value axis; its minimum bounds the bars.
package com.bridavik.lib.chart.components;

public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }

    private boolean mCustomMinimum = false;
    private float mAxisMinimum = 0f;

    public void setAxisMinimum(float min) {
        mCustomMinimum = true;
        mAxisMinimum = min;
    }

    /** The axis minimum that was set, or the given data minimum (never above 0) when none was. */
    public float getAxisMinimum(float dataMin) {
        return mCustomMinimum ? mAxisMinimum : Math.min(0f, dataMin);
    }
}
