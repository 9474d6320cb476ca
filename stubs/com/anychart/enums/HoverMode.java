// Stand-in for AnyChart's HoverMode setting (no registry serves AnyChart): only the value the app uses.
package com.anychart.enums;

public enum HoverMode {
    BY_X
}
