package net.fenrezo.android.handwrite.draw.penGroup;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.List;

import net.fenrezo.android.handwrite.draw.pen.IPen;

/**
 * 笔集：按书写顺序保存多笔笔迹
 */
public interface IPenGroup {

    void addPenPath(IPen pen);

    void addPoint(float x, float y);

    void addPoint(PointF point);

    boolean isLastPenFinished();

    void onFinish();

    boolean isFinish();

    void draw(Canvas canvas, int xStart, int yStart);

    Rect getDraftRect();

    List<IPen> getPens();

    void clear();

    void undo();

    void recovery();
}
