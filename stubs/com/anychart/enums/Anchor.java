// Stand-in for AnyChart's Anchor setting (no registry serves AnyChart): only the value the app uses.
package com.anychart.enums;

public enum Anchor {
    CENTER_BOTTOM
}
