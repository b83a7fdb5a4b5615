// Stand-in for the vendored chart library: told when an entry of a chart is tapped.
package com.bridavik.lib.chart.listener;

import com.bridavik.lib.chart.data.Entry;
import com.bridavik.lib.chart.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    /** A tap that hit no entry. */
    void onNothingSelected();
}
