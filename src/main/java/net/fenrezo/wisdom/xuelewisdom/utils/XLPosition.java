package net.fenrezo.wisdom.xuelewisdom.utils;

/**
 * Last applied position and size of a view, kept as its tag to skip unchanged layouts.
 */
public class XLPosition {
    private int x;
    private int y;
    private int width;
    private int height;

    public XLPosition(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean equals(int x, int y, int width, int height) {
        return this.x == x && this.y == y && this.width == width && this.height == height;
    }
}
