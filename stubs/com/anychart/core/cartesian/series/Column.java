// Stand-in for AnyChart's column series (no registry serves AnyChart): the bars' data and colour.
package com.anychart.core.cartesian.series;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.core.ui.Tooltip;

import java.util.ArrayList;
import java.util.List;

/**
 * One bar per data entry, in the colour given as "#RRGGBB".
 */
public class Column {

    public final List<DataEntry> data;
    public String color;
    private final Tooltip tooltip = new Tooltip();

    public Column(List<DataEntry> data) {
        this.data = new ArrayList<>(data);
    }

    public Column color(String color) {
        this.color = color;
        return this;
    }

    public Tooltip tooltip() {
        return tooltip;
    }
}
