package com.bridavik.profile.barchart;

import com.bridavik.lib.chart.components.AxisBase;
import com.bridavik.lib.chart.formatter.IAxisValueFormatter;

/**
 * Labels the bar chart's x axis: bar x takes labels[x], counted round when x passes the end.
 */
public class DayAxisValueFormatter implements IAxisValueFormatter {

    private final String[] labels;

    public DayAxisValueFormatter(String[] labels) {
        this.labels = labels;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return labels[Math.floorMod((int) value, labels.length)];
    }
}
