package net.fenrezo.commons.widget.drawview.enums;

/**
 * Form of a WriteView capture.
 */
public enum DrawingCapture {
    BITMAP
}
