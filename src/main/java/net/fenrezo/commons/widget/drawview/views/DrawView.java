package net.fenrezo.commons.widget.drawview.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.commons.widget.drawview.dictionaries.DrawMove;
import net.fenrezo.commons.widget.drawview.enums.DrawingMode;
import net.fenrezo.commons.widget.image.ZoomImageView;

/**
 * Finger drawing surface with pen colours, widths, an eraser and undo/redo.
 * <p>
 * On its own it draws what its touches trace. Laid over a {@link ZoomImageView} and given that
 * view's matrices (mScaleMatrix non-null), it takes its touches from the image view instead, as
 * that view's listener: strokes are then kept in image coordinates and follow the image's zoom,
 * and {@link #mergeBitmap(Bitmap)} paints them onto the image bitmap.
 */
public class DrawView extends View implements ZoomImageView.OnImageViewListener {

    /**
     * Every stroke drawn or restored; entries after mDrawMoveHistoryIndex are undone ones that a
     * redo can bring back, until a new stroke replaces them.
     */
    public List<DrawMove> mDrawMoveHistory = new ArrayList<>();
    /**
     * Index of the last visible stroke, -1 when none is visible.
     */
    public int mDrawMoveHistoryIndex = -1;
    public int mDrawColor = Color.BLACK;
    /**
     * Area of the image the strokes belong to, set by the host.
     */
    public RectF dst;
    public Matrix mInitScaleMatrix;
    /**
     * Image-to-view matrix shared with the image view; null while the view draws on its own.
     */
    public Matrix mScaleMatrix;

    private DrawingMode mDrawingMode = DrawingMode.DRAW;
    private int mDrawWidth = 3;
    private int mBackgroundColor = Color.WHITE;
    private OnDrawViewListener mOnDrawViewListener;
    private boolean mDrawing;
    private boolean mNotifyAllPainted;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final PorterDuffXfermode mEraseMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private final Matrix mInverseMatrix = new Matrix();
    private final float[] mPoint = new float[2];

    public DrawView(Context context) {
        this(context, null);
    }

    public DrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnDrawViewListener(OnDrawViewListener listener) {
        mOnDrawViewListener = listener;
    }

    public void setDrawingMode(DrawingMode drawingMode) {
        mDrawingMode = drawingMode;
    }

    public void setDrawColor(int color) {
        mDrawColor = color;
    }

    /**
     * Stroke width in pixels on screen at the moment the stroke is drawn.
     */
    public void setDrawWidth(int width) {
        mDrawWidth = width;
    }

    /**
     * Colour painted under the strokes; erasing never removes it.
     */
    public void setBackgroundDrawColor(int color) {
        mBackgroundColor = color;
        invalidate();
    }

    /**
     * Replaces the strokes with moves, keeping mDrawMoveHistoryIndex when it fits the new list
     * and showing all of them otherwise.
     */
    public void set(List<DrawMove> moves) {
        mDrawMoveHistory.clear();
        mDrawMoveHistory.addAll(moves);
        if (mDrawMoveHistoryIndex < -1 || mDrawMoveHistoryIndex >= mDrawMoveHistory.size()) {
            mDrawMoveHistoryIndex = mDrawMoveHistory.size() - 1;
        }
        repaintAll();
    }

    public boolean canUndo() {
        return mDrawMoveHistoryIndex > -1;
    }

    public boolean canRedo() {
        return mDrawMoveHistoryIndex < mDrawMoveHistory.size() - 1;
    }

    public void undo() {
        if (canUndo()) {
            mDrawMoveHistoryIndex--;
            repaintAll();
        }
    }

    public void redo() {
        if (canRedo()) {
            mDrawMoveHistoryIndex++;
            repaintAll();
        }
    }

    /**
     * A copy of bitmap with the visible strokes painted on it; strokes kept in image coordinates
     * land where they were drawn on the image.
     */
    public Bitmap mergeBitmap(Bitmap bitmap) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        int save = canvas.saveLayer(0, 0, result.getWidth(), result.getHeight(), null);
        drawMoves(canvas);
        canvas.restoreToCount(save);
        return result;
    }

    @Override
    public boolean onImageTouch(MotionEvent event) {
        return handleTouch(event);
    }

    @Override
    public void onImageMatrixChanged() {
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once linked to an image view, touches reach this view through onImageTouch.
        if (!isEnabled() || mScaleMatrix != null) {
            return false;
        }
        return handleTouch(event);
    }

    private boolean handleTouch(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startMove(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDrawing) {
                    DrawMove move = mDrawMoveHistory.get(mDrawMoveHistoryIndex);
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addPoint(move, event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    addPoint(move, event.getX(), event.getY());
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDrawing) {
                    addPoint(mDrawMoveHistory.get(mDrawMoveHistoryIndex), event.getX(), event.getY());
                    mDrawing = false;
                    invalidate();
                    if (mOnDrawViewListener != null) {
                        mOnDrawViewListener.onEndDrawing();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void startMove(float x, float y) {
        // A new stroke drops the undone ones after the index.
        while (mDrawMoveHistory.size() > mDrawMoveHistoryIndex + 1) {
            mDrawMoveHistory.remove(mDrawMoveHistory.size() - 1);
        }
        float width = mDrawWidth;
        if (mScaleMatrix != null) {
            // Kept in image coordinates, so the width is divided by the current zoom.
            width = mDrawWidth / mScaleMatrix.mapRadius(1f);
        }
        DrawMove move = new DrawMove(mDrawingMode, mDrawColor, width);
        mDrawMoveHistory.add(move);
        mDrawMoveHistoryIndex = mDrawMoveHistory.size() - 1;
        mDrawing = true;
        addPoint(move, x, y);
        if (mOnDrawViewListener != null) {
            mOnDrawViewListener.onStartDrawing();
        }
        invalidate();
    }

    private void addPoint(DrawMove move, float x, float y) {
        mPoint[0] = x;
        mPoint[1] = y;
        if (mScaleMatrix != null) {
            mScaleMatrix.invert(mInverseMatrix);
            mInverseMatrix.mapPoints(mPoint);
        }
        move.addPoint(mPoint[0], mPoint[1]);
    }

    private void repaintAll() {
        mNotifyAllPainted = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
        if (mNotifyAllPainted) {
            mNotifyAllPainted = false;
            if (mOnDrawViewListener != null) {
                mOnDrawViewListener.onAllMovesPainted();
            }
        }
    }

    /**
     * Background colour, then the strokes in their own layer so that erasing clears strokes only.
     */
    void drawContent(Canvas canvas) {
        canvas.drawColor(mBackgroundColor);
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        if (mScaleMatrix != null) {
            canvas.concat(mScaleMatrix);
        }
        drawMoves(canvas);
        canvas.restoreToCount(save);
    }

    private void drawMoves(Canvas canvas) {
        for (int i = 0; i <= mDrawMoveHistoryIndex && i < mDrawMoveHistory.size(); i++) {
            DrawMove move = mDrawMoveHistory.get(i);
            mPaint.setStrokeWidth(move.getWidth());
            if (move.getDrawingMode() == DrawingMode.ERASER) {
                mPaint.setXfermode(mEraseMode);
            } else {
                mPaint.setXfermode(null);
                mPaint.setColor(move.getColor());
            }
            canvas.drawPath(move.toPath(), mPaint);
        }
        mPaint.setXfermode(null);
    }

    public interface OnDrawViewListener {
        void onStartDrawing();

        void onEndDrawing();

        void onClearDrawing();

        void onRequestText();

        void onAllMovesPainted();
    }
}
