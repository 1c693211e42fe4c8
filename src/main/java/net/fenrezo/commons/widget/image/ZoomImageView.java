package net.fenrezo.commons.widget.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with two fingers and pans with one, through its image matrix.
 * <p>
 * refreshScale() fits the drawable into the view (mInitScaleMatrix) and resets the zoom; the
 * current image-to-view matrix is mScaleMatrix. Both objects stay the same for the life of the
 * view, so holders of a reference see every change. In drawMode with inPen set, touches go to
 * mOnImageViewListener (a drawing layer) instead of moving the image.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    public boolean drawMode;
    public boolean inPen;
    public Matrix mInitScaleMatrix = new Matrix();
    public Matrix mScaleMatrix = new Matrix();
    public OnImageViewListener mOnImageViewListener;

    private boolean mRefreshPending;
    private float mLastX;
    private float mLastY;
    private int mLastPointerCount;
    private final RectF mRect = new RectF();
    private final ScaleGestureDetector mScaleDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * Fits the current drawable into the view, centred, and resets the zoom to that fit. Before
     * the view has a size, the fit is done as soon as it gets one; a new size fits it again unless
     * the image is zoomed.
     */
    public void refreshScale() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        if (getWidth() == 0 || getHeight() == 0) {
            mRefreshPending = true;
            return;
        }
        mRefreshPending = false;
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();
        if (drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }
        float scale = Math.min(getWidth() / drawableWidth, getHeight() / drawableHeight);
        mInitScaleMatrix.setScale(scale, scale);
        mInitScaleMatrix.postTranslate((getWidth() - drawableWidth * scale) / 2f,
                (getHeight() - drawableHeight * scale) / 2f);
        mScaleMatrix.set(mInitScaleMatrix);
        setScaleType(ScaleType.MATRIX);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // a view that is not zoomed keeps its image fitted when it changes size
        if (mRefreshPending || mScaleMatrix.equals(mInitScaleMatrix)) {
            refreshScale();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawMode && inPen && mOnImageViewListener != null) {
            return mOnImageViewListener.onImageTouch(event);
        }
        if (getDrawable() == null || getScaleType() != ScaleType.MATRIX) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);

        // The pan follows the centre of all fingers; it restarts whenever a finger is added or
        // lifted, so the image does not jump.
        int pointerCount = event.getPointerCount();
        int skipIndex = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < pointerCount; i++) {
            if (i == skipIndex) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        if (count == 0) {
            return true;
        }
        float x = sumX / count;
        float y = sumY / count;
        if (count != mLastPointerCount) {
            mLastPointerCount = count;
            mLastX = x;
            mLastY = y;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mScaleMatrix.postTranslate(x - mLastX, y - mLastY);
                keepInView();
                applyMatrix();
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastPointerCount = 0;
                break;
            default:
                break;
        }
        return true;
    }

    private void zoom(float factor, float focusX, float focusY) {
        float initScale = mInitScaleMatrix.mapRadius(1f);
        float scale = mScaleMatrix.mapRadius(1f);
        if (initScale <= 0 || scale <= 0) {
            return;
        }
        // The zoom stays between the fitted size and MAX_SCALE times it.
        float target = Math.max(initScale, Math.min(initScale * MAX_SCALE, scale * factor));
        mScaleMatrix.postScale(target / scale, target / scale, focusX, focusY);
        keepInView();
        applyMatrix();
    }

    /**
     * Centres the image on an axis where it is smaller than the view; otherwise keeps the view
     * covered, so no gap opens at an edge.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mScaleMatrix.mapRect(mRect);
        float dx = 0;
        float dy = 0;
        if (mRect.width() <= getWidth()) {
            dx = (getWidth() - mRect.width()) / 2f - mRect.left;
        } else if (mRect.left > 0) {
            dx = -mRect.left;
        } else if (mRect.right < getWidth()) {
            dx = getWidth() - mRect.right;
        }
        if (mRect.height() <= getHeight()) {
            dy = (getHeight() - mRect.height()) / 2f - mRect.top;
        } else if (mRect.top > 0) {
            dy = -mRect.top;
        } else if (mRect.bottom < getHeight()) {
            dy = getHeight() - mRect.bottom;
        }
        mScaleMatrix.postTranslate(dx, dy);
    }

    private void applyMatrix() {
        setImageMatrix(mScaleMatrix);
        if (mOnImageViewListener != null) {
            mOnImageViewListener.onImageMatrixChanged();
        }
    }

    /**
     * Receiver of the touches made in pen mode and of the zoom changes, e.g. a DrawView laid over
     * the image.
     */
    public interface OnImageViewListener {
        /**
         * A touch on the image while drawMode and inPen are set, in this view's coordinates.
         */
        boolean onImageTouch(MotionEvent event);

        /**
         * mScaleMatrix has changed.
         */
        void onImageMatrixChanged();
    }
}
