/*
 * Abstract holder for an ordered list of pens, where the last pen is the one receiving points.
 * Starting a new pen first finishes the previous one if it is still open, so at most one pen is
 * open at a time. Points go to the last pen, and onFinish closes it and marks the group finished.
 * listLocker guards the list while adding, looking up and drawing, and subclasses lock it for
 * their own list changes.
 */
package net.fenrezo.android.handwrite.draw.penGroup;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.handwrite.draw.pen.IPen;

/**
 * 笔集抽象基类
 */
public abstract class PenGroupBase implements IPenGroup {

    /**
     * Public lock that subclasses also hold when they change mPenList.
     */
    public final Object listLocker = new Object();

    /**
     * Package-private so subclasses in this package can edit it directly. List order is drawing
     * order.
     */
    ArrayList<IPen> mPenList = new ArrayList<>();

    /**
     * Set by onFinish and clear, reset to false when a pen is added.
     */
    private boolean mPathFinished;

    @Override
    public void addPenPath(IPen pen) {
        synchronized (listLocker) {
            if (!isLastPenFinished()) {
                IPen penBase = getLastPen();
                if (penBase != null) {
                    penBase.onFinish();
                }
            }
            mPenList.add(pen);
            this.mPathFinished = false;
        }
    }

    @Override
    public void addPoint(float x, float y) {
        IPen pen = getLastPen();
        if (pen != null) {
            pen.addPoint(x, y);
        }
    }

    @Override
    public void addPoint(PointF point) {
        IPen pen = getLastPen();
        if (pen != null) {
            pen.addPoint(point);
        }
    }

    IPen getLastPen() {
        synchronized (listLocker) {
            IPen result = null;
            if (mPenList.size() > 0) {
                result = mPenList.get(mPenList.size() - 1);
            }
            return result;
        }
    }

    @Override
    public boolean isLastPenFinished() {
        // An empty list counts as finished, so the first addPenPath has nothing to close.
        return getLastPen() != null ? getLastPen().isFinish() : true;
    }

    @Override
    public void onFinish() {
        IPen tempPen = getLastPen();
        if (tempPen != null) {
            tempPen.onFinish();
            // Set only when a pen exists, so onFinish on an empty group leaves the flag unchanged.
            mPathFinished = true;
        }
    }

    @Override
    public boolean isFinish() {
        return mPathFinished;
    }

    @Override
    public void draw(Canvas canvas, int xStart, int yStart) {
        synchronized (listLocker) {
            // Pens paint in list order, so later strokes lie on top of earlier ones.
            for (IPen pen : mPenList) {
                pen.draw(canvas, xStart, yStart);
            }
        }
    }

    @Override
    public Rect getDraftRect() {

        // An empty group returns the same 1,1,1,1 fallback rect as DrawPenGroup.
        return mPenList.size() >= 1 ? getLastPen().getDraftRect() : new Rect(1, 1, 1, 1);
    }

    @Override
    public List<IPen> getPens() {
        // Returns the field itself, so callers see later additions and removals.
        return mPenList;
    }

    @Override
    public void clear() {
        mPenList.clear();
        mPathFinished = true;
    }
}
