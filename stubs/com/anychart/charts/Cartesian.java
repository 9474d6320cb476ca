// Stand-in for AnyChart's cartesian chart (no registry serves AnyChart): series and the settings the app makes.
package com.anychart.charts;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.core.cartesian.series.Column;
import com.anychart.core.ui.Tooltip;
import com.anychart.enums.HoverMode;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart of column series over a value scale; an AnyChartView draws it.
 */
public class Cartesian {

    public final List<Column> columns = new ArrayList<>();
    public boolean animation = true;
    public final Credits credits = new Credits();
    public final Scale yScale = new Scale();
    public final Axis yAxis = new Axis();
    public final Interactivity interactivity = new Interactivity();
    private final Tooltip tooltip = new Tooltip();

    public Column column(List<DataEntry> data) {
        Column column = new Column(data);
        columns.add(column);
        return column;
    }

    public void animation(Boolean enabled) {
        animation = enabled;
    }

    public Credits credits() {
        return credits;
    }

    public Scale yScale() {
        return yScale;
    }

    /**
     * Every index gives the same single axis in this stub; AnyChart keeps a separate axis for each
     * index.
     */
    public Axis yAxis(Number index) {
        return yAxis;
    }

    public Tooltip tooltip() {
        return tooltip;
    }

    public Interactivity interactivity() {
        return interactivity;
    }

    /** The maker's credit line. */
    public static class Credits {
        public boolean enabled = true;

        public Credits enabled(Boolean enabled) {
            this.enabled = enabled;
            return this;
        }
    }

    /** The value scale; minimum fixes its lowest value. */
    public static class Scale {
        public Number minimum;

        public Scale minimum(Number minimum) {
            this.minimum = minimum;
            return this;
        }
    }

    /** The value axis and the format of its labels. */
    public static class Axis {
        public final Labels labels = new Labels();

        public Labels labels() {
            return labels;
        }
    }

    /** Axis labels; "{%Value}" in the format stands for the value. */
    public static class Labels {
        public String format;

        public Labels format(String format) {
            this.format = format;
            return this;
        }
    }

    /** How hovering picks points. */
    public static class Interactivity {
        public HoverMode hoverMode;

        public Interactivity hoverMode(HoverMode hoverMode) {
            this.hoverMode = hoverMode;
            return this;
        }
    }
}
