package net.fenrezo.android.handwrite.model;

/**
 * 笔迹上的一个点，index 为点在本次请求中的序号
 */
public class LatexPoint {

    private int x;
    private int y;
    private int index;

    public LatexPoint(int x, int y, int index) {
        this.x = x;
        this.y = y;
        this.index = index;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getIndex() {
        return index;
    }
}
