// Stand-in for the vendored chart library: writes values with one decimal and a percent sign.
package com.bridavik.lib.chart.formatter;

import com.bridavik.lib.chart.data.Entry;

import java.text.DecimalFormat;

public class PercentFormatter implements IValueFormatter {

    private final DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");

    @Override
    public String getFormattedValue(float value, Entry entry) {
        return mFormat.format(value) + " %";
    }
}
