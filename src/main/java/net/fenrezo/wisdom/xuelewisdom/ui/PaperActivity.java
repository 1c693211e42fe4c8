/*
 * Hosts a full-screen drawing surface over a screen-sized blank bitmap in a zoomable image view,
 * with a toolbar to pick pen, eraser or arrow mode and the pen colour. onCreate copies any path
 * saved on the login info into a local history, builds the bitmap and calls startDraw. startDraw
 * makes the draw view the zoom view's listener and, 100 ms later, hands it the zoom view's
 * matrices and image rectangle and replays the saved moves. The click handlers keep the draw
 * view's mode, width and colour in step with the button images, and finish writes the draw view's
 * own history back to the login info.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.commons.widget.drawview.dictionaries.DrawMove;
import net.fenrezo.commons.widget.drawview.enums.DrawingMode;
import net.fenrezo.commons.widget.drawview.views.DrawView;
import net.fenrezo.commons.widget.image.ZoomImageView;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

public class PaperActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Receives touches from the zoom view and keeps its own move history, which is what finish
     * saves.
     */
    private DrawView mDrawView;
    private ZoomImageView mZoomImageView;
    private ImageButton ibWritePenWhite, ibWritePenRed, ibWritePenBlack, ibWriteEraser, ibWriteArrow, ibWritePen;
    /**
     * Checked by startDraw, which wires the views only while this is false.
     */
    private boolean startDraw;
    /**
     * Index of the newest restored move, or -1 when nothing was restored; with 5 saved moves it is
     * 4. It is handed to the draw view just before the replay.
     */
    private int mDrawMoveHistoryIndex = -1;
    /**
     * Copy of the saved path taken in onCreate and replayed into the draw view by the delayed
     * setup.
     */
    private List<DrawMove> mDrawMoveHistory;
    /**
     * True once the pen is the selected tool, so a further pen tap toggles the colour row instead
     * of only selecting the pen.
     */
    private boolean isPen;
    /**
     * Row of colour buttons, toggled by the pen button and hidden by the eraser, the arrow and the
     * start of any stroke.
     */
    private LinearLayout llDrawColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper);
        // Created before the history is filled, so the list exists even when no path is saved.
        mDrawMoveHistory = new ArrayList<>();
        // 保持屏幕为亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //  初始化数据
        if (null != XLLoginHelper.getInstance().getLoginInfo().path) {
            // size - 1 points at the newest move, so 3 saved moves give index 2.
            mDrawMoveHistoryIndex = XLLoginHelper.getInstance().getLoginInfo().path.size() - 1;
            mDrawMoveHistory.addAll(XLLoginHelper.getInstance().getLoginInfo().path);
        }
        mDrawView = findViewById(R.id.draw_view);
        mZoomImageView = findViewById(R.id.imagePreview_image);
        ibWritePenWhite = findViewById(R.id.ib_write_white);
        ibWritePenRed = findViewById(R.id.ib_write_red);
        ibWritePenBlack = findViewById(R.id.ib_write_black);
        ibWriteEraser = findViewById(R.id.ib_write_eraser);
        llDrawColor = findViewById(R.id.ll_draw_color);
        ibWriteArrow = findViewById(R.id.ib_write_arrow);
        ibWritePen = findViewById(R.id.ib_write_pen);
        // Every toolbar button shares this activity's onClick, which tells them apart by view id.
        findViewById(R.id.iv_close).setOnClickListener(this);
        ibWriteEraser.setOnClickListener(this);
        ibWritePenRed.setOnClickListener(this);
        ibWritePenWhite.setOnClickListener(this);
        ibWritePenBlack.setOnClickListener(this);
        ibWriteArrow.setOnClickListener(this);
        ibWritePen.setOnClickListener(this);
        // The blank bitmap matches the display in pixels, so the drawing area spans the whole
        // screen.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Bitmap mBitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        mZoomImageView.setImageBitmap(mBitmap);
        mZoomImageView.refreshScale();
        // Must come after the views are found and the bitmap is set, because its delayed task
        // reads the drawable's bounds.
        startDraw();
    }

    /**
     * Saves the draw view's history to the login info before closing, so onCreate restores it next
     * time; an empty history leaves any stored path as it was.
     */
    @Override
    public void finish() {
        if (mDrawView.mDrawMoveHistory.size() > 0) {
            XLLoginHelper.getInstance().getLoginInfo().setPath(mDrawView.mDrawMoveHistory);
        }
        super.finish();
    }

    /**
     * Tool buttons set the draw mode, width and the zoom view's inPen flag, and repaint all three
     * tool buttons so only the chosen one has the highlight background. Colour buttons change the
     * stroke colour and swap the swatch images and pen icon.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_write_pen) {
            // With the pen already selected, each tap toggles the colour row; the icon shows the
            // _p image while the row is open and the _n image when closed, picked by the current
            // colour. A colour other than black, red or white leaves the icon unchanged.
            if (isPen) {
                if (llDrawColor.getVisibility() == View.GONE) {
                    llDrawColor.setVisibility(View.VISIBLE);
                    if (mDrawView.mDrawColor == getResources().getColor(R.color.black)) {
                        ibWritePen.setImageResource(R.mipmap.ic_draw_pen_black_p);
                    } else if (mDrawView.mDrawColor == getResources().getColor(R.color.red)) {
                        ibWritePen.setImageResource(R.mipmap.ic_draw_pen_red_p);
                    } else if (mDrawView.mDrawColor == getResources().getColor(R.color.white)) {
                        ibWritePen.setImageResource(R.mipmap.ic_draw_pen_white_p);
                    }
                } else {
                    llDrawColor.setVisibility(View.GONE);
                    if (mDrawView.mDrawColor == getResources().getColor(R.color.black)) {
                        ibWritePen.setImageResource(R.mipmap.ic_draw_pen_black_n);
                    } else if (mDrawView.mDrawColor == getResources().getColor(R.color.red)) {
                        ibWritePen.setImageResource(R.mipmap.ic_draw_pen_red_n);
                    } else if (mDrawView.mDrawColor == getResources().getColor(R.color.white)) {
                        ibWritePen.setImageResource(R.mipmap.ic_draw_pen_white_n);
                    }
                }
            } else {
                // Coming from another tool, the row is left as it is and the pen icon shows its
                // closed image.
                if (mDrawView.mDrawColor == getResources().getColor(R.color.black)) {
                    ibWritePen.setImageResource(R.mipmap.ic_draw_pen_black_n);
                } else if (mDrawView.mDrawColor == getResources().getColor(R.color.red)) {
                    ibWritePen.setImageResource(R.mipmap.ic_draw_pen_red_n);
                } else if (mDrawView.mDrawColor == getResources().getColor(R.color.white)) {
                    ibWritePen.setImageResource(R.mipmap.ic_draw_pen_white_n);
                }
            }
            // Width 4 is restored here because the eraser sets 32.
            mDrawView.setDrawingMode(DrawingMode.DRAW);
            mDrawView.setDrawWidth(4);
            // Set true for pen and eraser; only the arrow tool sets it false.
            mZoomImageView.inPen = true;
            // 选中item
            ibWriteEraser.setImageResource(R.mipmap.ic_draw_eraser_n);
            ibWriteEraser.setBackgroundColor(getResources().getColor(R.color.white));
            ibWriteArrow.setImageResource(R.mipmap.ic_draw_arrow_n);
            ibWriteArrow.setBackgroundColor(getResources().getColor(R.color.white));
            ibWritePen.setBackgroundColor(getResources().getColor(R.color.color_draw_view_p));
            // Set last, so the next pen tap takes the toggle branch.
            isPen = true;
        } else if (v.getId() == R.id.ib_write_black) {
            // Colour buttons switch back to DRAW mode but keep the current width, tool highlight
            // and isPen.
            mDrawView.setDrawColor(getResources().getColor(R.color.black));
            mDrawView.setDrawingMode(DrawingMode.DRAW);
            // 选中item
            ibWritePen.setImageResource(R.mipmap.ic_draw_pen_black_p);
            ibWritePenRed.setImageResource(R.mipmap.ic_write_red_n);
            ibWritePenBlack.setImageResource(R.mipmap.ic_write_black);
            ibWritePenWhite.setImageResource(R.mipmap.ic_write_white_n);
        } else if (v.getId() == R.id.ib_write_red) {
            mDrawView.setDrawColor(getResources().getColor(R.color.red));
            mDrawView.setDrawingMode(DrawingMode.DRAW);
            // 选中item
            ibWritePen.setImageResource(R.mipmap.ic_draw_pen_red_p);
            ibWritePenRed.setImageResource(R.mipmap.ic_write_red);
            ibWritePenBlack.setImageResource(R.mipmap.ic_write_black_n);
            ibWritePenWhite.setImageResource(R.mipmap.ic_write_white_n);
        } else if (v.getId() == R.id.ib_write_white) {
            mDrawView.setDrawColor(getResources().getColor(R.color.white));
            mDrawView.setDrawingMode(DrawingMode.DRAW);
            // 选中item
            ibWritePen.setImageResource(R.mipmap.ic_draw_pen_white_p);
            ibWritePenRed.setImageResource(R.mipmap.ic_write_red_n);
            ibWritePenBlack.setImageResource(R.mipmap.ic_write_black_n);
            ibWritePenWhite.setImageResource(R.mipmap.ic_write_white);
        } else if (v.getId() == R.id.ib_write_pre) {
            //  回退
            if (mDrawView.canUndo()) {
                mDrawView.undo();
            }
        } else if (v.getId() == R.id.ib_write_eraser) {
            // Cleared so the next pen tap selects the pen rather than toggling the colour row.
            isPen = false;
            // 选中item
            ibWriteEraser.setImageResource(R.mipmap.ic_draw_eraser);
            ibWriteEraser.setBackgroundColor(getResources().getColor(R.color.color_draw_view_p));
            ibWriteArrow.setImageResource(R.mipmap.ic_draw_arrow_n);
            ibWriteArrow.setBackgroundColor(getResources().getColor(R.color.white));
            ibWritePen.setBackgroundColor(getResources().getColor(R.color.white));
            if (mDrawView.mDrawColor == getResources().getColor(R.color.black)) {
                ibWritePen.setImageResource(R.mipmap.ic_draw_pen_black_n);
            } else if (mDrawView.mDrawColor == getResources().getColor(R.color.red)) {
                ibWritePen.setImageResource(R.mipmap.ic_draw_pen_red_n);
            } else if (mDrawView.mDrawColor == getResources().getColor(R.color.white)) {
                ibWritePen.setImageResource(R.mipmap.ic_draw_pen_white_n);
            }
            mZoomImageView.inPen = true;
            llDrawColor.setVisibility(View.GONE);
            mDrawView.setDrawingMode(DrawingMode.ERASER);
            // Eraser width 32 is eight times the pen's 4.
            mDrawView.setDrawWidth(32);
        } else if (v.getId() == R.id.ib_write_arrow) {
            // The arrow tool leaves the draw view's mode as it was and only clears inPen.
            mZoomImageView.inPen = false;
            isPen = false;
            // 选中item
            ibWriteEraser.setImageResource(R.mipmap.ic_draw_eraser_n);
            ibWriteEraser.setBackgroundColor(getResources().getColor(R.color.white));
            ibWriteArrow.setImageResource(R.mipmap.ic_draw_arrow_p);
            ibWriteArrow.setBackgroundColor(getResources().getColor(R.color.color_draw_view_p));
            ibWritePen.setBackgroundColor(getResources().getColor(R.color.white));
            if (mDrawView.mDrawColor == getResources().getColor(R.color.black)) {
                ibWritePen.setImageResource(R.mipmap.ic_draw_pen_black_n);
            } else if (mDrawView.mDrawColor == getResources().getColor(R.color.red)) {
                ibWritePen.setImageResource(R.mipmap.ic_draw_pen_red_n);
            } else if (mDrawView.mDrawColor == getResources().getColor(R.color.white)) {
                ibWritePen.setImageResource(R.mipmap.ic_draw_pen_white_n);
            }
            llDrawColor.setVisibility(View.GONE);
        } else if (v.getId() == R.id.iv_close) {
            // Goes through the overridden finish, so the strokes are saved.
            finish();
        }
    }

    /**
     * Links the zoom view to the draw view at once, then defers the matrix hand-off, pen selection
     * and replay to a task on the main thread.
     */
    private void startDraw() {
        if (!startDraw) {
            // 开启绘画模式，暂不启用画笔
            mZoomImageView.mOnImageViewListener = mDrawView;
            // drawMode is on but inPen stays off until the delayed task selects the pen.
            mZoomImageView.drawMode = true;
            mZoomImageView.inPen = false;
            // 开启画布监听
            mDrawView.setOnDrawViewListener(new DrawView.OnDrawViewListener() {
                @Override
                public void onStartDrawing() {

                    llDrawColor.setVisibility(View.GONE);
                    if (mDrawView.mDrawColor == getResources().getColor(R.color.black)) {
                        ibWritePen.setImageResource(R.mipmap.ic_draw_pen_black_n);
                    } else if (mDrawView.mDrawColor == getResources().getColor(R.color.red)) {
                        ibWritePen.setImageResource(R.mipmap.ic_draw_pen_red_n);
                    } else if (mDrawView.mDrawColor == getResources().getColor(R.color.white)) {
                        ibWritePen.setImageResource(R.mipmap.ic_draw_pen_white_n);
                    }
                }

                @Override
                public void onEndDrawing() {
                    mDrawView.invalidate();
                }

                @Override
                public void onClearDrawing() {

                }

                @Override
                public void onRequestText() {

                }

                @Override
                public void onAllMovesPainted() {
                }
            });
            // A transparent background lets the zoom view's image show beneath the strokes.
            mDrawView.setBackgroundDrawColor(getResources().getColor(R.color.transparent));
            mDrawView.setVisibility(View.VISIBLE);
            // 图片在ImageView中的显示区域
            final RectF dst = new RectF();
            // After 100 ms the task maps the drawable's bounds through the zoom view's scale
            // matrix into dst, giving the image's on-screen rectangle for the draw view.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 缩放
                    mZoomImageView.mScaleMatrix.mapRect(dst,
                            new RectF(mZoomImageView.getDrawable().getBounds()));
                    // 设置画布参数
                    mDrawView.dst = dst;
                    // The draw view gets the zoom view's own matrix objects, so changes made to
                    // those objects are seen by both views.
                    mDrawView.mInitScaleMatrix = mZoomImageView.mInitScaleMatrix;
                    mDrawView.mScaleMatrix = mZoomImageView.mScaleMatrix;
                    // Selects the pen as a pen tap would, with the black icon; the stroke colour
                    // itself is not set here.
                    ibWritePen.setImageResource(R.mipmap.ic_draw_pen_black_n);
                    mDrawView.setDrawingMode(DrawingMode.DRAW);
                    mDrawView.setDrawWidth(4);
                    mZoomImageView.inPen = true;
                    // 选中item
                    ibWriteEraser.setImageResource(R.mipmap.ic_draw_eraser_n);
                    ibWriteEraser.setBackgroundColor(getResources().getColor(R.color.white));
                    ibWriteArrow.setImageResource(R.mipmap.ic_draw_arrow_n);
                    ibWriteArrow.setBackgroundColor(getResources().getColor(R.color.white));
                    ibWritePen.setBackgroundColor(getResources().getColor(R.color.color_draw_view_p));
                    isPen = true;
                    // 设置历史数据
                    mDrawView.mDrawMoveHistoryIndex = mDrawMoveHistoryIndex;
                    if (null != mDrawMoveHistory && mDrawMoveHistory.size() > 0) {
                        mDrawView.set(mDrawMoveHistory);
                    }
                }
            }, 100);
        }
    }
}
