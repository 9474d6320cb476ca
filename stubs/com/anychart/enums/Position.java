// Stand-in for AnyChart's Position setting (no registry serves AnyChart): only the value the app uses.
package com.anychart.enums;

public enum Position {
    CENTER_BOTTOM
}
