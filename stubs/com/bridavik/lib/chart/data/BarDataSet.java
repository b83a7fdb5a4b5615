// Stand-in for the vendored chart library: the bars of one series.
package com.bridavik.lib.chart.data;

import android.graphics.Color;

import com.bridavik.lib.chart.components.YAxis;
import com.bridavik.lib.chart.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * A bar series; its axis is fixed at LEFT, unlike the library.
 */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    private int mHighLightColor = Color.BLACK;

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }

    @Override
    public int getHighLightColor() {
        return mHighLightColor;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return YAxis.AxisDependency.LEFT;
    }
}
