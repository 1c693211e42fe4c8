/*
 * Turns handwriting into a LaTeX formula and returns it to the caller. Strokes drawn on the
 * surface go to DrawManager, which shares its pen group with LatexRequestHelper. Pen callbacks
 * make the helper issue a recognition request, and the helper's onResultChange drives updateUI.
 * updateUI enables the add button only when both a formula and an image source exist, and it
 * starts an asynchronous preview load through an Html.ImageGetter. Most handlers use mDrawManager
 * and mLatexRequestHelper, which are assigned in initViews. Pressing add returns the formula, the
 * image and a tag as extras with RESULT_OK, and the static getters read them back from the result
 * intent.
 */
package net.fenrezo.android.handwrite.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.fenrezo.android.handwrite.R;
import net.fenrezo.android.handwrite.draw.DrawManager;
import net.fenrezo.android.handwrite.draw.OnDrawEdgeListener;
import net.fenrezo.android.handwrite.draw.OnPenFinishListener;
import net.fenrezo.android.handwrite.draw.penfactory.DrawPenFactory;
import net.fenrezo.android.handwrite.util.LaTeXHelper;
import net.fenrezo.android.handwrite.util.LatexBitmapCacheManager;
import net.fenrezo.android.handwrite.util.LatexRequestHelper;
import net.fenrezo.commons.base.XLBaseActivity;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.wisdom.xuelewisdom.tool.UIUtils;
import net.fenrezo.commons.widget.custom.XLActionbarLayout;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ILoadingCallback;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;

public class HandWriteLaTexActivity extends XLBaseActivity implements View.OnClickListener, OnPenFinishListener, OnDrawEdgeListener, LatexRequestHelper.OnResultChangeListener {

    /**
     * Keys of the result intent built by the add button; getLatexImg and getLatexFormula read the
     * image and formula keys.
     */
    public static final String LATEX_FORMULA = "LATEX_FORMULA";
    public static final String LATEX_IMG = "LATEX_IMG";
    public static final String LATEX_IMG_TAG = "LATEX_IMG_TAG";

    ImageView mIvHandWriteClear;
    ImageView mIvHandWriteRecovery;
    ImageView mIvHandWriteUndo;
    XLActionbarLayout mActionBarHandWrite;
    TextView mTvHandWritePreview;
    ImageView mIvHandWritePreview;
    SurfaceView mSurfaceHandWrite;
    Button mBtnHandWriteAdd;
    private ProgressBar mLoadingProgressBar;

    private DrawManager mDrawManager;
    private LatexRequestHelper mLatexRequestHelper;
    /**
     * Newest source passed to loadImage; a finished load whose source no longer matches is
     * ignored, so a slow older image cannot replace a newer preview.
     */
    private String mCurrentSource;
    /**
     * Set once the edge hint has been shown, so the toast appears at most once per activity
     * instance.
     */
    private boolean isToastEdge = false;
    /**
     * Starts false and changes only in onConfigurationChanged.
     */
    private boolean isLandscape = false;

    public static String getLatexImg(Intent intent) {
        return intent.getStringExtra(LATEX_IMG);
    }

    public static String getLatexFormula(Intent intent) {
        return intent.getStringExtra(LATEX_FORMULA);
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_hand_write_latex);
        setStatusBarColor(0xff3778d8);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initViews() {
        mIvHandWriteClear = (ImageView) bindView(R.id.iv_hand_write_clear);
        mIvHandWriteRecovery = (ImageView) bindView(R.id.iv_hand_write_recovery);
        mIvHandWriteUndo = (ImageView) bindView(R.id.iv_hand_write_undo);
        mActionBarHandWrite = (XLActionbarLayout) bindView(R.id.action_bar_hand_write);
        mTvHandWritePreview = (TextView) bindView(R.id.tv_hand_write_preview);
        mIvHandWritePreview = (ImageView) bindView(R.id.iv_hand_write_preview);
        mSurfaceHandWrite = (SurfaceView) bindView(R.id.surface_hand_write);
        mBtnHandWriteAdd = (Button) bindView(R.id.btn_hand_write_add);
        mLoadingProgressBar = (ProgressBar) bindView(R.id.pb_hand_write_progress);

        DrawPenFactory drawPenFactory = DrawPenFactory.createInstance();
        // Puts the drawing surface in the media-overlay layer, above a regular SurfaceView but
        // below the window's own views.
        mSurfaceHandWrite.setZOrderMediaOverlay(true);

        //全部绑定onClick
        mIvHandWriteUndo.setOnClickListener(this);
        mIvHandWriteRecovery.setOnClickListener(this);
        mIvHandWriteClear.setOnClickListener(this);
        mBtnHandWriteAdd.setOnClickListener(this);

        UIUtils.trySetRippleBg(mIvHandWriteUndo);
        UIUtils.trySetRippleBg(mIvHandWriteRecovery);
        UIUtils.trySetRippleBg(mIvHandWriteClear);

        // The manager is created only once; it must be bound and started before the request helper
        // below reads its pen group.
        if (mDrawManager == null) {
            mDrawManager = new DrawManager(drawPenFactory, this);
            mDrawManager.setPenFinishListener(this);
            mDrawManager.setOnDrawEdgeListener(this);
            mDrawManager.bindSurface(mSurfaceHandWrite);
            mDrawManager.startDrawing();
        }

        // The helper reads strokes from the same pen group the manager draws, so recognition sees
        // exactly what is on screen.
        mLatexRequestHelper = new LatexRequestHelper(mDrawManager.getPenGroup());
        mLatexRequestHelper.setOnResultChangeListener(this);

        // Nothing is drawn yet, so this first pass disables add, undo and redo.
        updateUI();
    }


    @Override
    public void onBackPressed() {
        // Back first removes the last stroke and leaves the screen only when nothing remains to
        // undo.
        if (mDrawManager != null && mDrawManager.canUndo()) {
            mDrawManager.undo();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_image) {
            finish();
        } else if (v == mIvHandWriteRecovery) {
            mDrawManager.recovery();
        } else if (v == mIvHandWriteUndo) {
            mDrawManager.undo();
        } else if (v == mIvHandWriteClear) {
            clear();
        } else if (v == mBtnHandWriteAdd) {
            // The add button is enabled only when both values are non-empty, so the formula, the
            // image and the tag built from them are all present here.
            Intent intent = new Intent();
            String value = mLatexRequestHelper.getFormula();
            String img = mLatexRequestHelper.getImg();
            intent.putExtra(LATEX_IMG_TAG, LaTeXHelper.generateTag(value, img));
            intent.putExtra(LATEX_FORMULA, value);
            intent.putExtra(LATEX_IMG, img);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    /**
     * Clears the strokes and the helper state, then collapses the preview's width to 0 because
     * loadImage gives it an explicit width.
     */
    private void clear() {
        mDrawManager.clear();
        mLatexRequestHelper.clearAndRequest();
        mIvHandWritePreview.setImageBitmap(null);
        mIvHandWritePreview.getLayoutParams().width = 0;
        updateUI();
    }


    @Override
    protected void onPause() {
        super.onPause();
        mLatexRequestHelper.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the refresh timer before release stops further scheduled frames against a
        // surface that is being unbound.
        mDrawManager.stopDrawing();
        mDrawManager.release();
    }

    @Override
    public void onPenStart() {
        mLatexRequestHelper.penStart();
        updateUI();
    }

    @Override
    public void onPenFinish() {
        // The request is issued before updateUI, so the progress bar shows whatever loading state
        // the request sets.
        requestLaTex();
        updateUI();
        mLatexRequestHelper.penFinish();
    }


    private void requestLaTex() {
        mLatexRequestHelper.request();
    }

    private void updateUI() {
        String latex = mLatexRequestHelper.getFormula();
        String imgSrc = mLatexRequestHelper.getImg();
        // Either value being empty counts as no result: add is disabled and the preview is
        // emptied.
        if (TextUtils.isEmpty(latex) || TextUtils.isEmpty(imgSrc)) {
            mBtnHandWriteAdd.setEnabled(false);
            mIvHandWritePreview.setImageDrawable(null);
        } else {
            mBtnHandWriteAdd.setEnabled(true);
            // The returned text is discarded; the call is made so that each image source in the
            // HTML reaches mImageGetter, which starts loadImage.
            Html.fromHtml(mLatexRequestHelper.getImg(), mImageGetter, null);
        }
        if (mLatexRequestHelper.isLoading()) {
            mLoadingProgressBar.setVisibility(View.VISIBLE);
        } else {
            mLoadingProgressBar.setVisibility(View.GONE);
        }

        // Undo and redo are disabled and dimmed to 30% opacity when the manager reports nothing to
        // undo or restore.
        if (mDrawManager.canUndo()) {
            mIvHandWriteUndo.setEnabled(true);
            mIvHandWriteUndo.setAlpha(1f);
        } else {
            mIvHandWriteUndo.setEnabled(false);
            mIvHandWriteUndo.setAlpha(0.3f);
        }
        if (mDrawManager.canRecovery()) {
            mIvHandWriteRecovery.setEnabled(true);
            mIvHandWriteRecovery.setAlpha(1f);
        } else {
            mIvHandWriteRecovery.setEnabled(false);
            mIvHandWriteRecovery.setAlpha(0.3f);
        }
    }

    /**
     * The preview is fitted to the view height, capped at the screen density with a floor of 1.5.
     * Example: view height 100, bitmap 200x50, density 3 gives scale min(2, 3) = 2. The bitmap is
     * first moved down by 25, then scaled about (0, 50): y 25 maps to 0 and y 75 maps to 100. The
     * view width becomes 400.
     */
    private void loadImage(final String source) {
        this.mCurrentSource = source;
        ImageManager.loadDrawable(this, source, new ILoadingCallback() {
            @Override
            public void onSuccess(Drawable drawable, Bitmap bitmap) {
                if (mCurrentSource.equals(source)) {
                    // The decoded bitmap is cached under its source string.
                    LatexBitmapCacheManager.getInstance().addBitmap(source, bitmap);

                    float hh = mIvHandWritePreview.getHeight();
                    float bh = bitmap.getHeight();
                    float bw = bitmap.getWidth();
                    float scale = hh / bh;
                    scale = Math.min(scale, DisplayUtil.getDensity() < 1.5f ? 1.5f : DisplayUtil.getDensity());
                    Matrix matrix = new Matrix();
                    if (hh > bh) {
                        //bitmap 小，移动到中间
                        matrix.postTranslate(0, (hh - bh) / 2);
                    }
                    matrix.postScale(scale, scale, 0, hh / 2);
                    bw = bw * scale;
                    //设置宽
                    mIvHandWritePreview.getLayoutParams().width = (int) bw;
                    mIvHandWritePreview.setScaleType(ImageView.ScaleType.MATRIX);
                    mIvHandWritePreview.setImageMatrix(matrix);
                    mIvHandWritePreview.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onFail() {
            }
        });
    }

    private Html.ImageGetter mImageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            loadImage(source);
            // Returning null gives fromHtml no drawable; the picture arrives later through
            // loadImage.
            return null;
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only this callback updates the orientation flag that onDrawEdge checks.
        this.isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (mLatexRequestHelper != null) {
            mLatexRequestHelper.reset();
        }
    }


    @Override
    public void onRecovery() {
        mLatexRequestHelper.recovery();
        updateUI();
    }

    @Override
    public void onUndo() {
        mLatexRequestHelper.undo();
        updateUI();
    }

    @Override
    public void onDrawEdge(boolean isX) {
        // The hint is shown only in portrait and only the first time strokes reach the right edge.
        if (!isToastEdge && !isLandscape) {
            isToastEdge = true;
            ToastUtil.toastBottom(this,"公式写不下？快来旋转屏幕试试！");
        }
    }

    @Override
    public void onResultChange() {
        // The helper reports each change in its formula, image or loading state here, and the
        // whole UI is refreshed.
        updateUI();
    }
}
