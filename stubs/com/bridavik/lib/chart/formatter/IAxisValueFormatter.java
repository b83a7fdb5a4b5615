// Stand-in for the vendored chart library: turns an x value into its axis label.
package com.bridavik.lib.chart.formatter;

import com.bridavik.lib.chart.components.AxisBase;

public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
