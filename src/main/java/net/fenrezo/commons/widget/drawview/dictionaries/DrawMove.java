package net.fenrezo.commons.widget.drawview.dictionaries;

import android.graphics.Path;

import java.io.Serializable;
import java.util.Arrays;

import net.fenrezo.commons.widget.drawview.enums.DrawingMode;

/**
 * One stroke of a DrawView: its mode, colour, width and points. Only plain values are kept, so a
 * stroke list can be stored and handed to another DrawView; the Path is rebuilt when drawn.
 */
public class DrawMove implements Serializable {
    private static final long serialVersionUID = 1L;

    private DrawingMode drawingMode;
    private int color;
    private float width;
    /**
     * x and y of each point, one after the other.
     */
    private float[] points = new float[32];
    private int pointCount;

    public DrawMove(DrawingMode drawingMode, int color, float width) {
        this.drawingMode = drawingMode;
        this.color = color;
        this.width = width;
    }

    public void addPoint(float x, float y) {
        if (pointCount * 2 + 2 > points.length) {
            points = Arrays.copyOf(points, points.length * 2);
        }
        points[pointCount * 2] = x;
        points[pointCount * 2 + 1] = y;
        pointCount++;
    }

    public DrawingMode getDrawingMode() {
        return drawingMode;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    /**
     * The stroke as a path through its points; a single point gives a zero-length line, drawn as a
     * dot by a round-capped paint.
     */
    public Path toPath() {
        Path path = new Path();
        if (pointCount == 0) {
            return path;
        }
        path.moveTo(points[0], points[1]);
        if (pointCount == 1) {
            path.lineTo(points[0], points[1]);
            return path;
        }
        for (int i = 1; i < pointCount; i++) {
            path.lineTo(points[i * 2], points[i * 2 + 1]);
        }
        return path;
    }
}
