/*
 * Turns one drawn pen's float points into integer LatexPoints whose indices run on from count. For
 * example, count 4 with three points gives indices 4, 5, 6. The int cast truncates coordinates
 * toward zero.
 */
package net.fenrezo.android.handwrite.model;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.handwrite.draw.pen.IPen;

/**
 * 数学表达式单笔对象
 */
public class LatexPen {

    private List<LatexPoint> points=new ArrayList<>();

    public LatexPen(IPen iPen, int count) {
        List<PointF> pointFs = iPen.getPoints();
        for (PointF pointF:pointFs){
            points.add(new LatexPoint((int) pointF.x, (int) pointF.y, count));
            count++;
        }

    }

    public List<LatexPoint> getPoints() {
        return points;
    }

    public void setPoints(List<LatexPoint> points) {
        this.points = points;
    }


}
