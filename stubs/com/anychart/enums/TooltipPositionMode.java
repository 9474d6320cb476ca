// Stand-in for AnyChart's TooltipPositionMode setting (no registry serves AnyChart): only the value the app uses.
package com.anychart.enums;

public enum TooltipPositionMode {
    POINT
}
