// Stand-in for the vendored chart library: writes values with a fixed number of decimals.
package com.bridavik.lib.chart.formatter;

import com.bridavik.lib.chart.data.Entry;

import java.text.DecimalFormat;

public class DefaultValueFormatter implements IValueFormatter {

    private final DecimalFormat mFormat;

    public DefaultValueFormatter(int digits) {
        StringBuilder pattern = new StringBuilder("###,###,###,##0");
        if (digits > 0) pattern.append('.');
        for (int i = 0; i < digits; i++) pattern.append('0');
        mFormat = new DecimalFormat(pattern.toString());
    }

    @Override
    public String getFormattedValue(float value, Entry entry) {
        return mFormat.format(value);
    }
}
