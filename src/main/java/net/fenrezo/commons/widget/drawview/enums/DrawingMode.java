package net.fenrezo.commons.widget.drawview.enums;

/**
 * What a stroke on a DrawView does: paint with the current colour, or erase earlier strokes.
 */
public enum DrawingMode {
    DRAW,
    ERASER
}
