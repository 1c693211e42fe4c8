package net.fenrezo.android.handwrite.draw.penfactory;

import android.graphics.Color;

/**
 * 笔的颜色
 */
public enum DrawPenColor {
    BLACK(Color.BLACK);

    private final int color;

    DrawPenColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
