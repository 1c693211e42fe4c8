package net.fenrezo.android.handwrite.draw.pen;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.List;

/**
 * 单笔笔迹
 */
public interface IPen {

    void addPoint(PointF point);

    void addPoint(float x, float y);

    void onFinish();

    void removeAllPoints();

    /**
     * 笔迹所占的区域
     */
    Rect getDrawingRect();

    boolean isFinish();

    List<PointF> getPoints();

    float getPenWidth();

    void setMatrix(Matrix pointMatrix);

    String getPenId();

    String setPenId(String penId);

    void draw(Canvas canvas, int startX, int startY);

    /**
     * 最近一段需要重画的区域
     */
    Rect getDraftRect();

    enum PenType {
        PEN
    }
}
