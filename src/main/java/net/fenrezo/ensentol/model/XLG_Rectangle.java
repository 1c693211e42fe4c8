package net.fenrezo.ensentol.model;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * Rectangle from its top-left to its bottom-right corner.
 */
public class XLG_Rectangle extends XLG_Shape {

    private Point topLeft;
    private Point bottomRight;

    public XLG_Rectangle(Point topLeft, Point bottomRight, Paint paint) {
        super(paint);
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
    }

    public Rect getRect() {
        return new Rect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
    }

    @Override
    public Path getPath() {
        Path path = new Path();
        path.addRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, Path.Direction.CW);
        return path;
    }
}
