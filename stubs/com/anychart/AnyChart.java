// Stand-in for AnyChart's chart factory (no registry serves AnyChart).
package com.anychart;

import com.anychart.charts.Cartesian;

public final class AnyChart {

    private AnyChart() {
    }

    public static Cartesian column() {
        return new Cartesian();
    }
}
