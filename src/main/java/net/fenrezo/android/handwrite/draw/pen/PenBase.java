/*
 * Holds one stroke's points and works out the rectangles that must be redrawn for it. Points are
 * appended while the user draws. Until onFinish, getDrawingRect returns bounds padded by the pen
 * width. onFinish marks the stroke done and caches its unpadded point bounds, and later calls
 * return that cache. setMatrix transforms the points in place and recomputes the cache. Subclasses
 * supply the actual drawing.
 */
package net.fenrezo.android.handwrite.draw.pen;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public abstract class PenBase implements IPen {
	private PenType mPenType;
	protected ArrayList<PointF> mPointFs = null;
	public float mPenWidth;
	protected int mPenColor;
	private String penId;

	private boolean mPathFinished = false;
	private Rect mRect;
	private int lastDrawnIndex = 0;

	public PenBase(PenType penType, float penWidth, int penColor) {
		mPointFs = new ArrayList<PointF>();
		mPenType = penType;
		mPenWidth = penWidth;
		mPenColor = penColor;
	}

	@Override
	public void addPoint(PointF point) {
		mPointFs.add(point);
	}

	/**
	 * If the second point equals the first, it is nudged by (1, 1), so a tap still gives two
	 * distinct points: (10,10) twice becomes (10,10),(11,11).
	 */
	@Override
	public void addPoint(float x, float y) {
		PointF point = new PointF(x, y);
		if (getPointCount() == 1) {
			if (point.equals(getPoint(0))) {
				point = new PointF(x + 1, y + 1);
			}
		}
		addPoint(point);
	}

	@Override
	public void onFinish() {
		mPathFinished = true;
		// mPathFinished is set first, so this goes through getFinishRect and fills mRect.
		mRect = getDrawingRect();
	}

	public PointF getPoint(int nPoint) {
		return mPointFs.get(nPoint);
	}

	public int getPointCount() {
		return mPointFs.size();
	}

	@Override
	public void removeAllPoints() {
		mPointFs.clear();
	}

	@Override
	public Rect getDrawingRect() {
		if (mPathFinished) {
			if (mRect != null) {
				return mRect;
			}
			return getFinishRect();
		} else {
			return getRect();
		}
	}

	/**
	 * Unpadded bounds of all points, stored in mRect. With no points it is an empty rect at the
	 * origin.
	 */
	private Rect getFinishRect() {
		mRect = new Rect();
		if (!mPointFs.isEmpty()) {
			PointF ptStart = mPointFs.get(0);
			mRect.set((int) ptStart.x, (int) ptStart.y, (int) ptStart.x, (int) ptStart.y);
		}
		for (PointF pt : mPointFs) {
			mRect.union((int) pt.x, (int) pt.y);
		}
		return mRect;
	}

	protected Rect getRect() {
		int nCount = getPointCount();
		Rect dirty;
		if (nCount <= 0) {
			dirty = new Rect(100, 100, 100, 100);
		} else {
			int dirtyPreIndex;
			// With lastDrawnIndex 0 the rect spans every point. Otherwise it starts two points
			// before that index, clamped at 0.
			if (lastDrawnIndex == 0) {
				PointF ptPreStart = mPointFs.get(0);
				dirty = new Rect((int) ptPreStart.x, (int) ptPreStart.y,
						(int) ptPreStart.x + 1, (int) ptPreStart.y + 1);
				for (int nPoint = 0; nPoint < nCount; nPoint++) {
					PointF pt = mPointFs.get(nPoint);
					dirty.union((int) pt.x, (int) pt.y);
				}
			} else {
				if (lastDrawnIndex - 2 > 0) {
					dirtyPreIndex = lastDrawnIndex - 2;
				} else {
					dirtyPreIndex = 0;
				}
				PointF ptPreStart = mPointFs.get(dirtyPreIndex);
				dirty = new Rect((int) ptPreStart.x, (int) ptPreStart.y,
						(int) ptPreStart.x, (int) ptPreStart.y);
				for (int nPoint = dirtyPreIndex + 1; nPoint < nCount; nPoint++) {
					PointF pt = mPointFs.get(nPoint);
					dirty.union((int) pt.x, (int) pt.y);
				}

			}
		}
		int l, t, r, b;
		// Pads the rect by the pen width, clamping left and top at 0. For example, left 3 with
		// width 5 gives l = 0, and right 40 gives r = 45.
		if (dirty.left - mPenWidth <= 0) {
			l = 0;
		} else {
			l = (int) (dirty.left - mPenWidth);
		}
		if (dirty.top - mPenWidth <= 0) {
			t = 0;
		} else {
			t = (int) (dirty.top - mPenWidth);
		}
		r = (int) (dirty.right + mPenWidth);
		b = (int) (dirty.bottom + mPenWidth);

		dirty.union(l, t, r, b);
		return dirty;
	}


	public PenType getPenType() {
		return mPenType;
	}

	@Override
	public boolean isFinish() {
		return mPathFinished;
	}

	@Override
	public List<PointF> getPoints() {
		// A new list, but the PointF objects inside are the same ones.
		return new ArrayList<>(mPointFs);
	}

	@Override
	public float getPenWidth() {
		return mPenWidth;
	}

	@Override
	public void setMatrix(Matrix pointMatrix) {
		// Flattens the points into x,y pairs, the layout Matrix.mapPoints expects.
		float[] srcPoints = new float[mPointFs.size() * 2];
		float[] dstPoints = new float[mPointFs.size() * 2];
		for (int i = 0; i < mPointFs.size(); i++) {
			PointF pointF = mPointFs.get(i);
			srcPoints[i * 2] = pointF.x;
			srcPoints[i * 2 + 1] = pointF.y;
		}
		// This changes the caller's matrix as well, adding a 1-pixel shift after its existing
		// transform.
		pointMatrix.postTranslate(1, 1);
		pointMatrix.mapPoints(dstPoints, srcPoints);
        for (int i = 0; i < mPointFs.size(); i++) {
            PointF pointF = mPointFs.get(i);
            pointF.x = dstPoints[i * 2];
            pointF.y = dstPoints[i * 2 + 1];
        }
		// Refreshes the cached bounds so getDrawingRect matches the moved points.
		getFinishRect();
	}

	@Override
	public String getPenId() {
		return penId;
	}

	@Override
	public String setPenId(String penId) {
		return null;
	}
}
