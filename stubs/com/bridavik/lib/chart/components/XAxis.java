// Stand-in for the vendored chart library: the x axis, labelled through its value formatter.
package com.bridavik.lib.chart.components;

import com.bridavik.lib.chart.formatter.IAxisValueFormatter;

public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private IAxisValueFormatter mFormatter;
    private float mLabelRotationAngle = 0f;
    private int mLabelCount = 6;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mFormatter = formatter;
    }

    /** The label of an x value: the formatter's text, or the whole number. */
    public String getFormattedLabel(float value) {
        if (mFormatter != null) return mFormatter.getFormattedValue(value, this);
        return String.valueOf(Math.round(value));
    }

    public void setLabelRotationAngle(float angle) {
        mLabelRotationAngle = angle;
    }

    public float getLabelRotationAngle() {
        return mLabelRotationAngle;
    }

    public void setLabelCount(int count) {
        mLabelCount = Math.max(1, count);
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    // The charts draw no grid lines, so this switch has nothing to turn off.
    public void setDrawGridLines(boolean enabled) {
    }
}
