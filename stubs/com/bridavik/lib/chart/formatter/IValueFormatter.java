// Stand-in for the vendored chart library: turns an entry's value into the text drawn beside it.
package com.bridavik.lib.chart.formatter;

import com.bridavik.lib.chart.data.Entry;

public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry);
}
