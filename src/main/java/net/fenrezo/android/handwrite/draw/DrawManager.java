/*
 * Paints handwritten strokes onto a SurfaceView from a Timer thread every 20 ms, tiling a board
 * bitmap under the strokes held in a DrawPenGroup. Touches on the surface go through EventHelper
 * to a single-touch strategy. That strategy starts a pen on down, appends points, finishes it on
 * up, and sets isChanged. draw() repaints only when isChanged or isZoomed is set, locking either
 * the whole surface or the pen group's dirty rect. draw and release both synchronize on the pen
 * group's listLocker. initStrategy runs on bind and on each surface create or change, and drawing
 * stays off until it sees a non-zero size.
 */
package net.fenrezo.android.handwrite.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import net.fenrezo.android.handwrite.R;
import net.fenrezo.android.handwrite.draw.pen.PenBase;
import net.fenrezo.android.handwrite.draw.penGroup.DrawPenGroup;
import net.fenrezo.android.handwrite.draw.penGroup.IPenGroup;
import net.fenrezo.android.handwrite.draw.penfactory.DrawPenFactory;

public class DrawManager implements IDrawManager {


    /**
     * Milliseconds between timer frames, used both as the first delay and as the period.
     */
    public static final int REFRESH_INTERVAL = 20;

    private OnDrawEdgeListener mOnDrawEdgeListener;

    private EventHelper mEventHelper = new EventHelper();
    private DrawPenFactory mPenFactory;
    private DrawPenGroup mPathManager = new DrawPenGroup();
    private SurfaceView mDrawPathSurfaceView;
    private MatrixHelper mMatrixHelper;
    /**
     * Written by the UI thread (touch, undo, clear) and read by the timer thread; isZoomed
     * requests a full-surface repaint instead of a dirty-rect one.
     */
    private volatile boolean isChanged = true;
    private volatile boolean isZoomed = false;
    /**
     * False until initStrategy has seen a non-zero surface size; draw skips every frame while it
     * is false.
     */
    private boolean isInit = false;
    private Timer drawTimer;
    private Bitmap mBoardBackgroundBitmap;
    private Context mContext;
    private int mEdgeX;
    /**
     * Touches beyond this fraction of the width count as reaching the edge; a 1080-pixel-wide
     * surface gives mEdgeX = 945.
     */
    private static final float EDGE_COEFFICIENT = 0.875f;


    public DrawManager(DrawPenFactory penFactory, Context context) {
        mPenFactory = penFactory;
        mContext = context;
    }

    /**
     * drawable转bitmap
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        // Returns null for any type other than BitmapDrawable or NinePatchDrawable. A
        // BitmapDrawable yields its own bitmap, and a nine-patch is drawn at its intrinsic size
        // into a new bitmap that is RGB_565 only when opaque.
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            //默认用argb8888
            Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ?
                    Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    config);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    public void stopDrawing() {
        if (drawTimer != null) {
            drawTimer.cancel();
            drawTimer = null;
        }

    }

    public void setPenFinishListener(OnPenFinishListener penFinishListener) {
        mPathManager.setPenFinishListener(penFinishListener);
    }

    public void startDrawing() {
        // Cancels any running timer first, so only one refresh thread ever paints the surface.
        if (drawTimer != null) {
            stopDrawing();
        }

        drawTimer = new Timer();
        TimerTask refreshTimerTask = new TimerTask() {
            public void run() {
                DrawManager.this.draw();
            }
        };

        drawTimer.schedule(refreshTimerTask, REFRESH_INTERVAL, REFRESH_INTERVAL);
        // Forces a full repaint on the first frame after starting.
        setUpdateAll(true);
    }


    //根据不同surface状态设置不同的strategy
    private synchronized void initStrategy() {
        // Cleared first, so a call that finds zero size leaves drawing off until a later surface
        // callback succeeds.
        isInit = false;
        int width = mDrawPathSurfaceView.getWidth();
        int height = mDrawPathSurfaceView.getHeight();
        if (width == 0 || height == 0) {
            return;
        }

        // 设置到对应的状态下
        mEventHelper.setStrategy(EventHelper.TouchStatus.SINGLE, mSingleTouchStrategy);

        mBoardBackgroundBitmap = drawable2Bitmap(mContext.getResources().getDrawable(R.mipmap.bg_hand_write));

        // Removes the view's own background; the board image is painted into the surface on every
        // frame instead.
        mDrawPathSurfaceView.setBackgroundResource(0);

        if (mMatrixHelper == null) {
            mMatrixHelper = new MatrixHelper(width, height);
        } else {
            // When the helper judges that the new size no longer fits the current drawing rect,
            // the matrix returned by onSizeChange is applied to the strokes and a full repaint is
            // flagged. Otherwise only the size is recorded.
            if (mMatrixHelper.isNeedChange(width, height, mPathManager.getDrawRect())) {
                mPathManager.setMatrix(mMatrixHelper.onSizeChange(width, height));
                isZoomed = true;
            } else {
                mMatrixHelper.onSizeChange(width, height);
            }
        }
        mEdgeX = (int) (width * EDGE_COEFFICIENT);

        isInit = true;
        //这时候可能存在已经画过的东西，更新一下
        setUpdateAll(true);
    }

    /**
     * 设置是否更新所有
     */
    public void setUpdateAll(boolean isZoom) {
        this.isZoomed = isZoom;
    }

    @Override
    public void draw() {
        // Holding the pen group's lock keeps strokes from changing mid-frame, and it keeps release
        // from nulling the surface during a frame.
        synchronized (mPathManager.listLocker) {
            if (mDrawPathSurfaceView == null) {
                return;
            }
            // Skips the frame when the surface is not initialised or not visible, or when nothing
            // changed and no full repaint is pending.
            if (!isInit || mDrawPathSurfaceView.getVisibility() != View.VISIBLE
                    || !isChanged && !isZoomed) {
                return;
            }

            // The flag is cleared before painting, so a full repaint requested during this frame
            // triggers another one on the next tick.
            boolean nowZoomed = isZoomed;
            isZoomed = false;
            SurfaceHolder surfaceHolder = mDrawPathSurfaceView.getHolder();
            Canvas canvas;
            if (nowZoomed) {
                canvas = surfaceHolder.lockCanvas();
            } else {
                // For ordinary changes only the pen group's dirty rect is locked, which limits the
                // copy; a null rect falls back to the whole surface.
                Rect draftRect = mPathManager.getDraftRect();
                if (draftRect == null) {
                    canvas = surfaceHolder.lockCanvas();
                } else {
                    canvas = surfaceHolder.lockCanvas(draftRect);
                }
            }
            // lockCanvas returns null when the surface is not ready; the frame is then skipped and
            // isChanged stays set, so the next tick retries.
            if (canvas != null) {
                canvas.save();
                // Background tiles always cover the whole canvas; a dirty-rect lock clips what
                // actually changes.
                drawBoardBackground(canvas, true);
                canvas.restore();
                // Strokes are drawn into their own layer, which is composited over the background
                // on the restore below.
                canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), new Paint(), Canvas.ALL_SAVE_FLAG);
                //画笔迹
                mPathManager.draw(canvas, 0, 0);
                isChanged = false;
                canvas.restore();
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }

    }


    /**
     * 绘背景花试卷
     */
    private void drawBoardBackground(Canvas canvas, boolean isAllDraw) {
        // Tiles the bitmap from the left edge across the canvas using integer division. Example: a
        // 200x300 bitmap on a 1080x1920 full draw gives endIndex = 1080/200 + 1 = 6 columns (0 to
        // 1200 px) and size = 1920/300 + 1 = 7 rows (0 to 2100 px).
        int bitmapWidth = mBoardBackgroundBitmap.getWidth();
        int bitmapHeight = mBoardBackgroundBitmap.getHeight();
        int height = mDrawPathSurfaceView.getHeight();

        Rect dirtyRect = null;
        int startX = 0;
        if (!isAllDraw) {
            dirtyRect = mPathManager.getDraftRect();
            // A partial draw starts at the column that holds the dirty rect's left edge.
            startX = dirtyRect.left;
        }

        int startIndex = startX / bitmapWidth;
        int width = dirtyRect == null ? canvas.getWidth() : dirtyRect.width();
        int canvasHeight = dirtyRect == null ? canvas.getHeight() : dirtyRect.height();
        int endIndex = (height * width / canvasHeight + startX) / bitmapWidth + 1;

        Rect targetRect = new Rect();
        Rect sourceRect = new Rect(0, 0, bitmapWidth, bitmapHeight);

        int size = height / bitmapHeight + 1;
        for (int i = startIndex; i < endIndex; i++) {
            for (int j = 0; j < size; j++) {
                targetRect.left = i * bitmapWidth;
                targetRect.right = (i + 1) * bitmapWidth;
                targetRect.top = j * bitmapHeight;
                targetRect.bottom = (j + 1) * bitmapHeight;
                canvas.drawBitmap(mBoardBackgroundBitmap,
                        sourceRect, targetRect, new Paint());
            }
        }
    }

    @Override
    public void undo() {
        mPathManager.undo();
        // Only isChanged is set, so the next frame may lock just the dirty rect the pen group
        // reports.
        isChanged = true;
    }

    @Override
    public void recovery() {
        mPathManager.recovery();
        isChanged = true;
    }

    @Override
    public void release() {
        // The touch listener is removed under the same lock, so no further down event asks the
        // nulled factory for a pen. The null surface then makes draw return at once.
        mPenFactory = null;
        synchronized (mPathManager.listLocker) {
            if (mDrawPathSurfaceView != null) {
                mDrawPathSurfaceView.getHolder().removeCallback(mCallback);
                mDrawPathSurfaceView.setOnTouchListener(null);
            }
            mDrawPathSurfaceView = null;
        }
    }

    @Override
    public void bindSurface(SurfaceView surfaceView) {
        // Rebinding the same view does nothing; a new view moves the surface callback over from
        // the old one.
        if (mDrawPathSurfaceView == surfaceView) {
            return;
        }

        if (mDrawPathSurfaceView != null) {
            mDrawPathSurfaceView.getHolder().removeCallback(mCallback);
        }

        mDrawPathSurfaceView = surfaceView;
        mDrawPathSurfaceView.getHolder().addCallback(mCallback);
        // The view may not be laid out yet; if so, isInit stays false until surfaceChanged runs
        // initStrategy again.
        initStrategy();
        //设置triggerTouch
        mDrawPathSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mEventHelper.onTouch(event);
                // Consuming every event ensures the view keeps delivering the move and up events
                // of the gesture.
                return true;
            }
        });
    }

    /**
     * 是否可以撤销
     */
    public boolean canUndo() {
        return mPathManager.canUndo();
    }

    public boolean canRecovery() {
        return mPathManager.canRecovery();
    }

    /**
     * 监听画到边上的事件
     */
    public void setOnDrawEdgeListener(OnDrawEdgeListener onDrawEdgeListener) {
        this.mOnDrawEdgeListener = onDrawEdgeListener;
    }

    @Override
    public void clear() {
        mPathManager.clear();
        // Strokes vanish everywhere, so a full repaint is requested rather than a dirty-rect one.
        isZoomed = true;
    }

    @Override
    public IPenGroup getPenGroup() {
        return mPathManager;
    }


    //单手状态下的触摸策略
    private ITouchStateStrategy mSingleTouchStrategy = new ITouchStateStrategy() {

        @Override
        public void onTouch(MotionEvent event) {
            handleTouchEvent(event);

        }

        private void handleTouchEvent(MotionEvent event) {
            // The action is compared unmasked, so pointer and cancel actions add no point but
            // still mark the surface changed.
            PointF point = new PointF(event.getX(), event.getY());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each down starts a new pen in the group before its first point is added; up
                    // adds the last point and then finishes the stroke.
                    PenBase penLine = mPenFactory.createPen();
                    mPathManager.addPenPath(penLine);
                    mPathManager.addPoint(point);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mPathManager.addPoint(point);
                    break;
                case MotionEvent.ACTION_UP:
                    mPathManager.addPoint(point);
                    mPathManager.onFinish();
                    break;
                default:
                    break;
            }
            isChanged = true;
            // Checked on every event of every stroke, so the listener can be called many times per
            // gesture.
            if (mEdgeX < event.getX() && mOnDrawEdgeListener != null) {
                mOnDrawEdgeListener.onDrawEdge(true);
            }
        }


        @Override
        public void onInitialize(EventHelper eventHandler, MotionEvent currentEvent) {
            handleTouchEvent(currentEvent);
        }

        @Override
        public void onExit(MotionEvent currentEvent) {
            handleTouchEvent(currentEvent);
        }
    };



    /*
       监听surface状态，在surface的宽高改变的时候重新设置策略
    */
    private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            initStrategy();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            initStrategy();

        }
    };

}
