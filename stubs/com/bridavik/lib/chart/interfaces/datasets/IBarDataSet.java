// Stand-in for the vendored chart library: what a bar chart reads from a bar series.
package com.bridavik.lib.chart.interfaces.datasets;

import com.bridavik.lib.chart.components.YAxis;
import com.bridavik.lib.chart.data.BarEntry;

public interface IBarDataSet {

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    int getColor(int index);

    int getHighLightColor();

    boolean isDrawIconsEnabled();

    YAxis.AxisDependency getAxisDependency();
}
