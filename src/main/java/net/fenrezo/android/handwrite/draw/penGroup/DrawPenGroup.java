/*
 * Keeps the strokes of a signature in drawing order and supports undo and redo: undo moves the
 * last finished stroke onto a recovery stack, recovery moves it back, and starting a new stroke
 * empties that stack. It also tracks a dirty rectangle. Each incoming point grows the rectangle,
 * and after every draw it shrinks to the box around the last two points, so the next repaint
 * covers only the newest segment plus a pen-width margin. An optional listener hears about stroke
 * start, finish, undo and recovery. Undo and recovery hold the listLocker shared with the base
 * class.
 */
package net.fenrezo.android.handwrite.draw.penGroup;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.android.handwrite.draw.OnPenFinishListener;
import net.fenrezo.android.handwrite.draw.pen.IPen;

/**
 * 用于签字的多只笔集
 */

public class DrawPenGroup extends PenGroupBase {

    /**
     * Area that needs repainting. It stays null until the first point arrives, and undo or
     * recovery replaces it with the whole rect of the moved stroke.
     */
    private Rect mDraftRect;
    /**
     * Undone pens used as a stack, with the most recently undone pen last.
     */
    private List<IPen> mRecoveryList = new ArrayList<>();

    private OnPenFinishListener mPenFinishListener;

    public void setPenFinishListener(OnPenFinishListener penFinishListener) {
        mPenFinishListener = penFinishListener;
    }


    @Override
    public void undo() {
        synchronized (listLocker) {
            if (mPenList.size() > 0) {
                //若未结束则不能回退
                IPen penBase = getLastPen();
                // Only a finished stroke can be undone, so a stroke still being drawn stays in
                // place.
                if (penBase != null && penBase.isFinish()) {
                    mPenList.remove(penBase);
                    mRecoveryList.add(penBase);
                    // The removed stroke's whole area must be repainted to erase it.
                    mDraftRect = penBase.getDrawingRect();
                    if (mPenFinishListener != null) {
                        mPenFinishListener.onUndo();
                    }
                }

            }
        }
    }

    @Override
    public void recovery() {
        synchronized (listLocker) {
            IPen penBase = getLastPen();
            // Recovery waits while the last pen is still open, so a restored stroke is never
            // appended after an unfinished one.
            if (penBase == null || penBase.isFinish()) {
                if (mRecoveryList.size() > 0) {
                    // Takes the most recently undone pen, so repeated undo then recovery restores
                    // strokes in reverse order of removal.
                    penBase = mRecoveryList.get(mRecoveryList.size() - 1);
                    mRecoveryList.remove(penBase);
                    mPenList.add(penBase);
                    mDraftRect = penBase.getDrawingRect();
                    if (mPenFinishListener != null) {
                        mPenFinishListener.onRecovery();
                    }
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas, int xStart, int yStart) {
        super.draw(canvas, xStart, yStart);
        // After painting, the dirty area shrinks to the latest segment. For example, last points
        // (30,20) and previous (10,40) give Rect(10,20,30,40).
        resetDraftRect();
    }

    @Override
    public void addPenPath(IPen pen) {
        super.addPenPath(pen);
        // Drawing a new stroke makes the undone strokes unrecoverable.
        mRecoveryList.clear();
        if (mPenFinishListener != null) {
            mPenFinishListener.onPenStart();
        }
    }

    @Override
    public void addPoint(float x, float y) {
        IPen pen = getLastPen();
        if (pen != null) {
            pen.addPoint(x, y);
        }
        // The first point creates a zero-size rect, and later points widen it through union.
        if (mDraftRect != null) {
            mDraftRect.union((int) x, (int) y);
        } else {
            mDraftRect = new Rect((int) x, (int) y, (int) x, (int) y);
        }

        // Records the point so resetDraftRect can rebuild a small rect after the next draw.
        updateReservedPoint((int) x, (int) y);

    }

    @Override
    public void addPoint(PointF point) {
        addPoint(point.x, point.y);
    }


    /**
     * lastPoint is the newest point and secPoint the one before it. They carry over from one
     * stroke to the next and are only overwritten, never cleared.
     */
    private Point lastPoint, secPoint;

    /**
     * Shifts the pair. The first call sets lastPoint only, and each later call copies lastPoint
     * into secPoint before storing the new point.
     */
    private void updateReservedPoint(int x, int y) {
        if (lastPoint == null) {
            lastPoint = new Point(x, y);
        } else {
            if (secPoint == null) {
                secPoint = new Point(lastPoint.x, lastPoint.y);
                lastPoint.set(x, y);
            } else {
                secPoint.set(lastPoint.x, lastPoint.y);
                lastPoint.set(x, y);
            }
        }
    }

    /**
     * Only pens currently in mPenList receive the matrix; pens waiting in mRecoveryList are left
     * as they are.
     */
    public void setMatrix(Matrix matrix) {
        for (IPen iPen : mPenList) {
            iPen.setMatrix(matrix);
        }
    }


    private void resetDraftRect() {
        if (lastPoint == null) {
            mDraftRect = null;
        } else if (secPoint == null) {
            mDraftRect = new Rect(lastPoint.x, lastPoint.y, lastPoint.x, lastPoint.y);
        } else {
            mDraftRect = new Rect(lastPoint.x > secPoint.x ? secPoint.x : lastPoint.x,
                    lastPoint.y > secPoint.y ? secPoint.y : lastPoint.y,
                    lastPoint.x > secPoint.x ? lastPoint.x : secPoint.x,
                    lastPoint.y > secPoint.y ? lastPoint.y : secPoint.y);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (mPenFinishListener != null) {
            mPenFinishListener.onPenFinish();
        }
    }

    /**
     * 获取绘制的区域，在记录的绘制区域基础上按笔宽向外扩展
     */
    @Override
    public Rect getDraftRect() {
        if (mDraftRect != null) {
            // Margin is 50 with no pen, otherwise pen width plus 5. For example, width 8 gives 13,
            // and (10,20,30,40) becomes (-3,7,43,53).
            int tempwidth = 50;
            IPen lastPen = getLastPen();
            if (lastPen != null) {
                tempwidth = (int) lastPen.getPenWidth() + 5;
            }

            return new Rect(mDraftRect.left - tempwidth, mDraftRect.top - tempwidth, mDraftRect.right + tempwidth, mDraftRect.bottom + tempwidth);
        }
        // Returned when no area is recorded yet.
        return new Rect(1, 1, 1, 1);
    }

    /**
     * 获取所有笔锋绘制区域
     */
    public Rect getDrawRect() {
        // Starts empty. Rect.union adopts the first non-empty pen rect and then grows it, so an
        // empty group returns an empty rect.
        Rect rect = new Rect();
        for (IPen pen : mPenList) {
            rect.union(pen.getDrawingRect());
        }
        return rect;
    }


    public boolean canRecovery() {
        return mRecoveryList.size() > 0;
    }

    /**
     * Counts any pen, including one still being drawn, which undo() itself skips.
     */
    public boolean canUndo() {
        return mPenList.size() > 0;
    }

}
