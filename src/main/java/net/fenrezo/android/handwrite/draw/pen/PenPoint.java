/*
 * An immutable point whose coordinates are truncated to whole numbers when it is built, so (3.7,
 * 2.2) and (3.1, 2.9) both become (3, 2) and are equal. equals compares with Float.compare, and
 * hashCode folds zero to 0, so equal points hash alike.
 */
package net.fenrezo.android.handwrite.draw.pen;

public class PenPoint {
    public final float x, y;

    @Override
    public String toString() {
        return "PenPoint{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }

    public PenPoint(float x, float y) {
        this.x = (int) x;
        this.y = (int) y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PenPoint penPoint = (PenPoint) o;

        if (Float.compare(penPoint.x, x) != 0) return false;
        if (Float.compare(penPoint.y, y) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (x != +0.0f ? Float.floatToIntBits(x) : 0);
        result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
        return result;
    }
}
