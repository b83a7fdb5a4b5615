// Stand-in for the vendored chart library: the chart's description (the charts here draw none).
package com.bridavik.lib.chart.components;

public class Description extends ComponentBase {
}
