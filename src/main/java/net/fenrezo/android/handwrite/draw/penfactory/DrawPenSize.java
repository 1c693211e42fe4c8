package net.fenrezo.android.handwrite.draw.penfactory;

/**
 * 笔的粗细，单位 dp
 */
public enum DrawPenSize {
    SIZE1(3);

    private final float size;

    DrawPenSize(float size) {
        this.size = size;
    }

    public float getSize() {
        return size;
    }
}
