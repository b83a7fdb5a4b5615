// Stand-in for the vendored chart library: the chart's legend (the charts here draw none).
package com.bridavik.lib.chart.components;

public class Legend extends ComponentBase {
}
