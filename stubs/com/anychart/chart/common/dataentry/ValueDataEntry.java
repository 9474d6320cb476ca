// Stand-in for AnyChart's value data point (no registry serves AnyChart).
package com.anychart.chart.common.dataentry;

public class ValueDataEntry extends DataEntry {

    public ValueDataEntry(String x, Number value) {
        super(x, value);
    }
}
