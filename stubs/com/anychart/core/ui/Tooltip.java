// Stand-in for AnyChart's tooltip settings (no registry serves AnyChart): kept, not drawn.
package com.anychart.core.ui;

import com.anychart.enums.Anchor;
import com.anychart.enums.Position;
import com.anychart.enums.TooltipPositionMode;

/**
 * Tooltip settings of a chart or series; each setter returns the tooltip for chaining.
 */
public class Tooltip {

    public String titleFormat;
    public String format;
    public Position position;
    public Anchor anchor;
    public Number offsetX;
    public Number offsetY;
    public TooltipPositionMode positionMode;

    public Tooltip titleFormat(String titleFormat) {
        this.titleFormat = titleFormat;
        return this;
    }

    public Tooltip format(String format) {
        this.format = format;
        return this;
    }

    public Tooltip position(Position position) {
        this.position = position;
        return this;
    }

    public Tooltip anchor(Anchor anchor) {
        this.anchor = anchor;
        return this;
    }

    public Tooltip offsetX(Number offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public Tooltip offsetY(Number offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public Tooltip positionMode(TooltipPositionMode positionMode) {
        this.positionMode = positionMode;
        return this;
    }
}
