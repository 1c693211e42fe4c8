/*
 * Draws a freehand stroke as a smoothed path with an anti-aliased, round-capped paint. draw chains
 * quadratic curves through the midpoints of consecutive points. If every point is identical, it
 * draws a single dot instead. getDraftRect gives the small rectangle around the last two or three
 * points, padded by the pen width, for redrawing the newest segment.
 */
package net.fenrezo.android.handwrite.draw.pen;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;

public class PenSolid extends PenBase {
	private Paint penAttr;

	public PenSolid(float penWidth, int penColor) {
		super(PenType.PEN, penWidth, penColor);
		
		// A corner radius equal to the pen width rounds off sharp turns; the stroke is drawn one
		// pixel wider than the pen width.
		PathEffect pathEffect = new CornerPathEffect(penWidth);
		
		penAttr = new Paint(Paint.ANTI_ALIAS_FLAG);
		penAttr.setColor(mPenColor);
		penAttr.setStyle(Paint.Style.STROKE);
		penAttr.setStrokeJoin(Paint.Join.ROUND);
		penAttr.setStrokeCap(Paint.Cap.ROUND);
		penAttr.setStrokeWidth(mPenWidth+1);
		penAttr.setPathEffect(pathEffect);
	}

	@Override
	public void draw(Canvas canvas, int StartXPt, int StartYPt) {
		PointF ptStart;

		int nPoint, nPointCount = getPointCount();
		PointF ptPre;
		boolean isSamePoint = true;

		canvas.save();
		canvas.translate(StartXPt, StartYPt);
		// A single point draws nothing here; it needs a second point, such as the one
		// PenBase.addPoint adds.
		if (nPointCount > 1) {
			Path penPath = new Path();
			nPoint = 0;
			ptStart = getPoint(nPoint);
			ptPre = ptStart;
			penPath.moveTo(ptStart.x, ptStart.y);
			for (nPoint = 1; nPoint < mPointFs.size(); nPoint++) {
				PointF pt = getPoint(nPoint);
				// The control is the previous point and the end is the midpoint to the next one.
				// For A(0,0) then B(10,0) this gives quadTo(0,0, 5,0), so the path ends halfway to
				// the last point.
				penPath.quadTo(ptPre.x, ptPre.y, (pt.x + ptPre.x) / 2,
						(pt.y + ptPre.y) / 2);
				if (isSamePoint) {
					// Stays true only while every consecutive pair is equal; once false it is no
					// longer checked.
					isSamePoint = ptPre.equals(pt);
				}
				ptPre = pt;
			}
			if (isSamePoint) {
				canvas.drawPoint(ptPre.x, ptPre.y, penAttr);
			} else {
				canvas.drawPath(penPath, penAttr);
			}
		}
		canvas.restore();
	}

	@Override
	public Rect getDraftRect() {
		Rect dirty = null;
		int nPointCount = getPointCount();
		// Null when there are fewer than two points.
		if (nPointCount > 1) {
			PointF ptPre = getPoint(nPointCount - 2);

			PointF ptStart = getPoint(nPointCount - 1);

			int left = (int) (ptStart.x > ptPre.x ? ptPre.x : ptStart.x);
			int right = (int) (ptStart.x < ptPre.x ? ptPre.x : ptStart.x);
			int top = (int) (ptStart.y > ptPre.y ? ptPre.y : ptStart.y);
			int bottom = (int) (ptStart.y < ptPre.y ? ptPre.y : ptStart.y);

			dirty = new Rect(left, top, right, bottom);

			if (nPointCount > 2) {
				PointF ptPre2 = getPoint(nPointCount - 3);
				dirty.union((int) ptPre2.x, (int) ptPre2.y);
			}
			// For last points (10,20) and (14,18) with width 3, Rect(10,18,14,20) becomes
			// (7,15,17,23).
			dirty.set(dirty.left - (int) mPenWidth, dirty.top
					- (int) mPenWidth, dirty.right + (int) mPenWidth,
					dirty.bottom + (int) mPenWidth);
		}
		return dirty;
	}

}
