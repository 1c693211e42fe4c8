/*
 * Shows one image in a zoomable view and, when draw mode is on, lets the user write on it and
 * upload the result. Loading starts with a cached low-resolution copy when a separate small URL is
 * given, then fetches the full image. The full image replaces the copy once it arrives, and a flag
 * stops a late small copy from overwriting it. In draw mode, a toolbar drives a DrawView overlay
 * with pen colours, an eraser, undo/redo and an arrow tool. The first pen press after the full
 * image loads links the overlay to the zoom view's matrices. Saving merges the strokes with the
 * loaded bitmap into a PNG and starts BlockUploadActivity with request code 1000; onActivityResult
 * then posts a class feedback record and disables further saving.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.fenrezo.commons.datacache.CacheFileUtils;
import net.fenrezo.commons.protocol.RE_Result;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.protocol.ResultJson;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.commons.widget.drawview.enums.DrawingMode;
import net.fenrezo.commons.widget.drawview.views.DrawView;
import net.fenrezo.commons.widget.image.ZoomImageView;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ILoadingCallback;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.ClassState;
import net.fenrezo.wisdom.xuelewisdom.entity.M_ClassFeedbackUpload;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;
import net.fenrezo.wisdom.xuelewisdom.entity.M_User;
import net.fenrezo.wisdom.xuelewisdom.tcp.AssistRemoteTcpClient;
import net.fenrezo.wisdom.xuelewisdom.tcp.RemoteTcpClient;
import net.fenrezo.wisdom.xuelewisdom.ui.common.BlockUploadActivity;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.ResourceHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

/**
 * Fragment that serves as the click listener for every toolbar button; onClick dispatches on the
 * clicked view's id.
 */
public class XLImagePreviewFragment extends Fragment implements View.OnClickListener {

    /**
     * Keys for the arguments Bundle, written by newInstance and read back in onCreate.
     */
    private static final String PARAM_IMAGE_URL = "PARAM_IMAGE_URL";
    private static final String PARAM_SMALL_IMAGE_URL = "PARAM_SMALL_IMAGE_URL";
    private static final String PARAM_DRAW_MODE = "PARAM_DRAW_MODE";
    /**
     * Full image URL; also the key passed to ReceiveMsgHelper for isExist and addUpPicID.
     */
    private String mImageUrl;
    private String mSmallImageUrl;
    private boolean mDrawMode = false; // 是否为画笔模式

    /**
     * Set to true only by a successful full-image load; it blocks the small-image callback and
     * gates the pen button.
     */
    private boolean mIsRawDataLoaded; // 原图是否已经加载

    private ZoomImageView mZoomImageView;
    private DrawView mDrawView;
    private View mLoadingView;
    private ImageButton ibWritePenRed, ibWriteSave, ibWriteEraser, ibWritePre, ibWriteNext, ibWritePenWhite,
            ibWritePenBlack, ibWriteArrow, ibWritePen, ibWriteHelp;
    private LinearLayout llDrawColor;
    private RelativeLayout rlDrawtips;

    private OnImageFragmentListener mListener;

    /**
     * Bitmap of the full image, kept only in draw mode; on save it is handed to mergeBitmap
     * together with the strokes.
     */
    private Bitmap mBitmap;
    /**
     * True once startDraw() has done its one-time setup; the eraser and save buttons do nothing
     * until then.
     */
    private boolean startDraw;
    /**
     * True while the pen tool is selected, so a second pen press toggles the colour palette
     * instead of reselecting the pen.
     */
    private boolean isPen;
    /**
     * ResourceHelper built for the most recent save.
     */
    ResourceHelper helper;
    private ImageButton lastButton;

    /**
     * Plain preview: no small URL and no drawing toolbar.
     */
    public static XLImagePreviewFragment newInstance(String imageUrl) {
        return newInstance(imageUrl, null, false);
    }

    public static XLImagePreviewFragment newInstance(String imageUrl, String smallImageUrl, boolean drawMode) {
        XLImagePreviewFragment fragment = new XLImagePreviewFragment();
        Bundle args = new Bundle();
        // A String is Serializable, so onCreate can read this value back with getString.
        args.putSerializable(PARAM_IMAGE_URL, imageUrl);
        args.putBoolean(PARAM_DRAW_MODE, drawMode);
        // The small URL is stored only when it is non-empty; when the key is absent, onCreate
        // reads null, which TextUtils.isEmpty also treats as empty.
        if (!TextUtils.isEmpty(smallImageUrl)) {
            args.putString(PARAM_SMALL_IMAGE_URL, smallImageUrl);
        }
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_preview, container, false);
    }

    /**
     * Without arguments, both URLs stay null and draw mode stays off, so renderImageView later
     * shows the empty-address toast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        mImageUrl = bundle.getString(PARAM_IMAGE_URL);
        mSmallImageUrl = bundle.getString(PARAM_SMALL_IMAGE_URL);
        mDrawMode = bundle.getBoolean(PARAM_DRAW_MODE);
        mIsRawDataLoaded = false;
    }

    /**
     * Toolbar views are looked up and wired only in draw mode; otherwise those fields stay null,
     * and onClick is never reached because no listener is registered.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingView = view.findViewById(R.id.imagePreview_progressBar);
        mZoomImageView = (ZoomImageView) view.findViewById(R.id.imagePreview_image);
        mDrawView = (DrawView) view.findViewById(R.id.draw_view);
        if (mDrawMode) {
            view.findViewById(R.id.ll_draw_button).setVisibility(View.VISIBLE);
            ibWritePenWhite = (ImageButton) view.findViewById(R.id.ib_write_white);
            ibWritePenRed = (ImageButton) view.findViewById(R.id.ib_write_red);
            ibWritePenBlack = (ImageButton) view.findViewById(R.id.ib_write_black);
            ibWritePre = (ImageButton) view.findViewById(R.id.ib_write_pre);
            ibWriteNext = (ImageButton) view.findViewById(R.id.ib_write_next);
            ibWriteEraser = (ImageButton) view.findViewById(R.id.ib_write_eraser);
            ibWriteSave = (ImageButton) view.findViewById(R.id.ib_write_save);
            ibWriteArrow = (ImageButton) view.findViewById(R.id.ib_write_arrow);
            ibWritePen = (ImageButton) view.findViewById(R.id.ib_write_pen);
            llDrawColor = (LinearLayout) view.findViewById(R.id.ll_draw_color);
            rlDrawtips = (RelativeLayout) view.findViewById(R.id.rl_draw_tips);
            ibWriteHelp = (ImageButton) view.findViewById(R.id.ib_write_help);
            ibWriteEraser.setOnClickListener(this);
            ibWritePre.setOnClickListener(this);
            ibWriteNext.setOnClickListener(this);
            ibWritePenRed.setOnClickListener(this);
            ibWritePenWhite.setOnClickListener(this);
            ibWritePenBlack.setOnClickListener(this);
            ibWriteArrow.setOnClickListener(this);
            ibWritePen.setOnClickListener(this);
            ibWriteHelp.setOnClickListener(this);
            // Save gets a listener only when ReceiveMsgHelper has no record for this image URL;
            // otherwise it shows the disabled icon, and a tap does nothing.
            if (!ReceiveMsgHelper.getInstance().isExist(mImageUrl)) {
                ibWriteSave.setOnClickListener(this);
            } else {
                ibWriteSave.setImageResource(R.mipmap.ic_write_save_dis);
            }
            view.findViewById(R.id.tv_draw_tip_i_know).setOnClickListener(this);
            if (!ReceiveMsgHelper.getInstance().getHasDraw()) {
                rlDrawtips.setVisibility(View.VISIBLE);
            }
        } else {
            // Outside draw mode, the overlay is hidden so touches and rendering belong to the zoom
            // view alone.
            mDrawView.setVisibility(View.GONE);
        }
        renderImageView();
    }

    /**
     * 加载图片时, 先从本地缓存加载 smallUrl, 同时加载imageUrl
     */
    private void renderImageView() {
        // Example: with small "s" and full "f", both loads start; with small null and full "f",
        // only "f" loads; when both are equal, the image loads once.
        final boolean smallUrlEmpty = TextUtils.isEmpty(mSmallImageUrl);
        final boolean imageUrlEmpty = TextUtils.isEmpty(mImageUrl);
        if (smallUrlEmpty && imageUrlEmpty) {
            ToastUtil.shortShow(getContext(), "预览失败，图片地址为空");
            return;
        }

        // Both URLs being empty has already returned, so equality here means one real URL, which
        // is loaded once as the full image.
        if (TextUtils.equals(mSmallImageUrl, mImageUrl)) {
            loadImageData(mImageUrl);
            return;
        }

        // Exactly one URL is present; it is loaded as the full image, so the flag, spinner and
        // bitmap still get set.
        if (smallUrlEmpty || imageUrlEmpty) {
            loadImageData(smallUrlEmpty ? mImageUrl : mSmallImageUrl);
            return;
        }
        // The low-resolution copy is requested with the local-cache option and bound to this
        // fragment.
        ImageManager.loadDrawable(this, mSmallImageUrl, new ILoadingCallback() {
            @Override
            public void onSuccess(Drawable drawable, Bitmap bitmap) {
                // If the full image has already arrived, the copy is dropped so it cannot replace
                // the sharper image.
                if (mIsRawDataLoaded) {
                    return;
                }
                // The copy is centred as-is; the full-image callback switches the scale type to
                // MATRIX for zooming.
                mZoomImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                mZoomImageView.setImageDrawable(drawable);
            }

            @Override
            public void onFail() {

            }
        }, ImageManager.getCommonProvider().getLocalCacheOption());

        // The full load starts immediately rather than after the copy, so either may finish first,
        // and the flag settles which one stays.
        loadImageData(mImageUrl);
    }

    /**
     * Shows the spinner and loads the image with the raw-ratio option; this is the only path that
     * sets mIsRawDataLoaded and mBitmap.
     */
    public void loadImageData(String imageUrl) {
        mLoadingView.setVisibility(View.VISIBLE);
        ImageManager.loadDrawable(getContext(), imageUrl, new ILoadingCallback() {
            @Override
            public void onSuccess(Drawable drawable, Bitmap bitmap) {
                // MATRIX lets ZoomImageView position the image through its own matrices, and
                // refreshScale runs only after the new drawable is in place.
                mZoomImageView.setScaleType(ImageView.ScaleType.MATRIX);
                mZoomImageView.setImageDrawable(drawable);
                mZoomImageView.refreshScale();
                mIsRawDataLoaded = true;
                mLoadingView.setVisibility(View.GONE);
                // The bitmap is kept only in draw mode, the only mode whose save path merges it.
                if (mDrawMode) {
                    mBitmap = bitmap;
                }
            }

            @Override
            public void onFail() {
                // On failure, only the spinner is hidden; the flag stays false, so the pen button
                // stays inert.
                mLoadingView.setVisibility(View.GONE);
            }
        }, ImageManager.getCommonProvider().getRawRatioOption());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The pen waits for the full image, because startDraw reads the drawable bounds and
            // saving merges mBitmap.
            case R.id.ib_write_pen:
                if (!mIsRawDataLoaded) return;
                startDraw();
                // If the pen is already active, a press toggles the palette and shows the pressed
                // (_p) or normal (_n) pen icon for the current colour. Switching from another tool
                // shows the normal icon. A colour other than black, red or white leaves the icon
                // unchanged.
                if (isPen) {
                    if (llDrawColor.getVisibility() == View.GONE) {
                        llDrawColor.setVisibility(View.VISIBLE);
                        if (mDrawView.mDrawColor == getResources().getColor(R.color.black))
                            ibWritePen.setImageResource(R.mipmap.ic_draw_pen_black_p);
                        else if (mDrawView.mDrawColor == getResources().getColor(R.color.red))
                            ibWritePen.setImageResource(R.mipmap.ic_draw_pen_red_p);
                        else if (mDrawView.mDrawColor == getResources().getColor(R.color.white))
                            ibWritePen.setImageResource(R.mipmap.ic_draw_pen_white_p);
                    } else {
                        llDrawColor.setVisibility(View.GONE);
                        if (mDrawView.mDrawColor == getResources().getColor(R.color.black))
                            ibWritePen.setImageResource(R.mipmap.ic_draw_pen_black_n);
                        else if (mDrawView.mDrawColor == getResources().getColor(R.color.red))
                            ibWritePen.setImageResource(R.mipmap.ic_draw_pen_red_n);
                        else if (mDrawView.mDrawColor == getResources().getColor(R.color.white))
                            ibWritePen.setImageResource(R.mipmap.ic_draw_pen_white_n);
                    }
                } else {
                    if (mDrawView.mDrawColor == getResources().getColor(R.color.black))
                        ibWritePen.setImageResource(R.mipmap.ic_draw_pen_black_n);
                    else if (mDrawView.mDrawColor == getResources().getColor(R.color.red))
                        ibWritePen.setImageResource(R.mipmap.ic_draw_pen_red_n);
                    else if (mDrawView.mDrawColor == getResources().getColor(R.color.white))
                        ibWritePen.setImageResource(R.mipmap.ic_draw_pen_white_n);
                }
                // The pen width is reset to 4 here because the eraser sets it to 32.
                mDrawView.setDrawingMode(DrawingMode.DRAW);
                mDrawView.setDrawWidth(4);
                mZoomImageView.inPen = true;
                ibWriteEraser.setImageResource(R.mipmap.ic_draw_eraser_n);
                ibWriteEraser.setBackgroundColor(getResources().getColor(R.color.white));
                ibWriteArrow.setImageResource(R.mipmap.ic_draw_arrow_n);
                ibWriteArrow.setBackgroundColor(getResources().getColor(R.color.white));
                ibWritePen.setBackgroundColor(getResources().getColor(R.color.color_draw_view_p));
                // isPen is set only after the check above, so that check sees the tool selected
                // before this press.
                isPen = true;
                break;
            // Each colour button sets the stroke colour, returns the overlay to DRAW mode and
            // highlights only its own swatch and the matching pressed pen icon.
            case R.id.ib_write_black:
                mDrawView.setDrawColor(getResources().getColor(R.color.black));
                mDrawView.setDrawingMode(DrawingMode.DRAW);
                ibWritePen.setImageResource(R.mipmap.ic_draw_pen_black_p);
                ibWritePenRed.setImageResource(R.mipmap.ic_write_red_n);
                ibWritePenBlack.setImageResource(R.mipmap.ic_write_black);
                ibWritePenWhite.setImageResource(R.mipmap.ic_write_white_n);
                break;
            case R.id.ib_write_red:
                mDrawView.setDrawColor(getResources().getColor(R.color.red));
                mDrawView.setDrawingMode(DrawingMode.DRAW);
                ibWritePen.setImageResource(R.mipmap.ic_draw_pen_red_p);
                ibWritePenRed.setImageResource(R.mipmap.ic_write_red);
                ibWritePenBlack.setImageResource(R.mipmap.ic_write_black_n);
                ibWritePenWhite.setImageResource(R.mipmap.ic_write_white_n);
                break;
            case R.id.ib_write_white:
                mDrawView.setDrawColor(getResources().getColor(R.color.white));
                mDrawView.setDrawingMode(DrawingMode.DRAW);
                ibWritePen.setImageResource(R.mipmap.ic_draw_pen_white_p);
                ibWritePenRed.setImageResource(R.mipmap.ic_write_red_n);
                ibWritePenBlack.setImageResource(R.mipmap.ic_write_black_n);
                ibWritePenWhite.setImageResource(R.mipmap.ic_write_white);
                break;
            // Undo and redo are applied only when DrawView reports a step is available.
            case R.id.ib_write_pre:
                if (mDrawView.canUndo()) {
                    mDrawView.undo();
                }
                break;
            // The eraser is ignored until the pen has run startDraw, since the overlay is not
            // linked to the image before then.
            case R.id.ib_write_eraser:
                if (!startDraw) return;
                isPen = false;
                ibWriteEraser.setImageResource(R.mipmap.ic_draw_eraser);
                ibWriteEraser.setBackgroundColor(getResources().getColor(R.color.color_draw_view_p));
                ibWriteArrow.setImageResource(R.mipmap.ic_draw_arrow_n);
                ibWriteArrow.setBackgroundColor(getResources().getColor(R.color.white));
                ibWritePen.setBackgroundColor(getResources().getColor(R.color.white));
                if (mDrawView.mDrawColor == getResources().getColor(R.color.black))
                    ibWritePen.setImageResource(R.mipmap.ic_draw_pen_black_n);
                else if (mDrawView.mDrawColor == getResources().getColor(R.color.red))
                    ibWritePen.setImageResource(R.mipmap.ic_draw_pen_red_n);
                else if (mDrawView.mDrawColor == getResources().getColor(R.color.white))
                    ibWritePen.setImageResource(R.mipmap.ic_draw_pen_white_n);
                // inPen stays true while erasing, as it does for the pen; only the arrow button
                // clears it.
                mZoomImageView.inPen = true;
                llDrawColor.setVisibility(View.GONE);
                // The eraser uses a width of 32, against 4 for the pen.
                mDrawView.setDrawingMode(DrawingMode.ERASER);
                mDrawView.setDrawWidth(32);
                break;
            // The arrow tool clears inPen on the zoom view, deselects the pen and eraser, and
            // closes the palette.
            case R.id.ib_write_arrow:
                mZoomImageView.inPen = false;
                isPen = false;
                ibWriteEraser.setImageResource(R.mipmap.ic_draw_eraser_n);
                ibWriteEraser.setBackgroundColor(getResources().getColor(R.color.white));
                ibWriteArrow.setImageResource(R.mipmap.ic_draw_arrow_p);
                ibWriteArrow.setBackgroundColor(getResources().getColor(R.color.color_draw_view_p));
                ibWritePen.setBackgroundColor(getResources().getColor(R.color.white));
                if (mDrawView.mDrawColor == getResources().getColor(R.color.black))
                    ibWritePen.setImageResource(R.mipmap.ic_draw_pen_black_n);
                else if (mDrawView.mDrawColor == getResources().getColor(R.color.red))
                    ibWritePen.setImageResource(R.mipmap.ic_draw_pen_red_n);
                else if (mDrawView.mDrawColor == getResources().getColor(R.color.white))
                    ibWritePen.setImageResource(R.mipmap.ic_draw_pen_white_n);
                llDrawColor.setVisibility(View.GONE);

                break;
            case R.id.ib_write_next:
                if (mDrawView.canRedo()) {
                    mDrawView.redo();
                }
                break;
            // Saving needs the drawing setup to have run, and a confirmation dialog stands between
            // the tap and the upload.
            case R.id.ib_write_save:
                if (!startDraw) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("上传");
                builder.setMessage("请确认完成书写，确认上传后笔记将不可再替换修改");
                builder.setPositiveButton("确认上传", (dialog, which) -> {
                    dialog.dismiss();
                    // Strokes are merged onto the full-image bitmap, so the saved PNG contains
                    // both the image and the writing.
                    Bitmap mergeBitmap = mDrawView.mergeBitmap(mBitmap);
                    try {
                        Bitmap bitmap = mergeBitmap;
                        String format = "png";
                        // A new cache file under "/write" with a ".png" suffix receives the merged
                        // image at PNG quality 100.
                        File file = CacheFileUtils.getNewFile("/write", "." + format);
                        file.createNewFile();
                        // try-with-resources closes the stream even if compress throws.
                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        }
                        ArrayList<ResourceHelper> resourceHelpers = new ArrayList<>();
                        M_Resource resource = new M_Resource();
                        resource.setPath(file.getPath());
                        resource.setFiletype("6");
                        resource.setMediaId(0);
                        helper = new ResourceHelper();
                        helper.setResource(resource);
                        resourceHelpers.add(helper);
                        // Request code 1000 is the value onActivityResult matches; the list holds
                        // the single PNG resource.
                        BlockUploadActivity.show(this, 1000, resourceHelpers, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtil.shortShow(getActivity(), "上传失败");
                    }
                });
                builder.setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                });
                builder.show();
                break;
            case R.id.tv_draw_tip_i_know:
                rlDrawtips.setVisibility(View.GONE);
                break;
            case R.id.ib_write_help:
                rlDrawtips.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * One-time setup guarded by the startDraw flag; later pen presses skip straight past it.
     */
    private void startDraw() {
        if (!startDraw) {
            // The zoom view gets the DrawView as its listener, and inPen starts false until a tool
            // sets it.
            mZoomImageView.mOnImageViewListener = mDrawView;
            mZoomImageView.drawMode = true;
            mZoomImageView.inPen = false;
            mDrawView.setOnDrawViewListener(new DrawView.OnDrawViewListener() {
                @Override
                public void onRequestText() {

                }

                @Override
                public void onStartDrawing() {
                    // When a stroke begins, the palette closes and the pen icon reverts to its
                    // normal state for the current colour.
                    llDrawColor.setVisibility(View.GONE);
                    if (mDrawView.mDrawColor == getResources().getColor(R.color.black))
                        ibWritePen.setImageResource(R.mipmap.ic_draw_pen_black_n);
                    else if (mDrawView.mDrawColor == getResources().getColor(R.color.red))
                        ibWritePen.setImageResource(R.mipmap.ic_draw_pen_red_n);
                    else if (mDrawView.mDrawColor == getResources().getColor(R.color.white))
                        ibWritePen.setImageResource(R.mipmap.ic_draw_pen_white_n);
                }

                @Override
                public void onEndDrawing() {
                    mDrawView.invalidate();
                }

                @Override
                public void onAllMovesPainted() {

                }

                @Override
                public void onClearDrawing() {

                }
            });
            // A transparent overlay background keeps the image visible under the strokes.
            mDrawView.setBackgroundDrawColor(getResources().getColor(R.color.transparent));
            mDrawView.setVisibility(View.VISIBLE);
            // The host is told that writing has started, at most once per fragment instance,
            // because of the flag guard.
            mListener.onDrawStart();
            startDraw = true;
            // Matrix.mapRect(dst, src) writes into its first argument, so `src` receives the
            // drawable bounds mapped through the inverse initial scale. For example, with a
            // uniform scale of 2, bounds 0,0,100,100 become 0,0,50,50.
            RectF src = new RectF();
            RectF dst = new RectF(mZoomImageView.getDrawable().getBounds());
            Matrix scaleMatrix = mZoomImageView.mInitScaleMatrix;
            Matrix inverse = new Matrix();
            scaleMatrix.invert(inverse);
            inverse.mapRect(src, dst);
            mDrawView.dst = src;
            // The zoom view's Matrix objects are assigned by reference, so both views read the
            // same instances as the user zooms.
            mDrawView.mInitScaleMatrix = mZoomImageView.mInitScaleMatrix;
            mDrawView.mScaleMatrix = mZoomImageView.mScaleMatrix;
            mDrawView.setDrawWidth(4);
            lastButton = ibWriteArrow;
        }
    }

    /**
     * The host must implement OnImageFragmentListener; any other context throws a RuntimeException
     * during attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnImageFragmentListener) {
            mListener = (OnImageFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Clearing the listener on detach drops the reference to the host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback to the host, fired from startDraw the first time drawing is set up.
     */
    public interface OnImageFragmentListener {
        //开始书写
        void onDrawStart();
    }

    /**
     * Handles the return from BlockUploadActivity: any positive result code counts as success, and
     * the first ResourceHelper in the "ResourceHelpers" extra is turned into a feedback upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode > 0) {
                ArrayList<ResourceHelper> resourceHelpers = (ArrayList<ResourceHelper>) data.getSerializableExtra("ResourceHelpers");
                Api.ready().uploadcfbfile(generatePost(resourceHelpers.get(0).toResource()), new ReqCallBack<RE_Result>() {
                    @Override
                    public void onReqSuccess(RE_Result result) {
                        ToastUtil.shortShow(getActivity(), "上传成功");
                        // clientType 2 selects AssistRemoteTcpClient to send the feedback notice;
                        // any other value uses RemoteTcpClient.
                        if (ReceiveMsgHelper.getInstance().clientType == 2) {
                            AssistRemoteTcpClient.getInstance(getActivity()).setFeedBack();
                        } else {
                            RemoteTcpClient.getInstance(getActivity()).setFeedBack();
                        }
                        BJDot(resourceHelpers.get(0).toResource().getFilekey());
                        // The image URL is recorded with ReceiveMsgHelper, and the save button is
                        // disabled for this view.
                        ReceiveMsgHelper.getInstance().addUpPicID(mImageUrl);
                        ibWriteSave.setImageResource(R.mipmap.ic_write_save_dis);
                        ibWriteSave.setEnabled(false);
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        ToastUtil.shortShow(getActivity(), "上传失败");
                    }
                });
            } else {
                // A zero or negative result code from the upload activity is reported as a
                // failure.
                ToastUtil.shortShow(getActivity(), "上传失败");
            }
        }
    }

    /**
     * Builds the feedback record: class and student come from the logged-in user, unit and
     * uploader from the current class state, and a single resource entry from the uploaded file.
     */
    M_ClassFeedbackUpload generatePost(M_Resource resource) {
        M_ClassFeedbackUpload ret = new M_ClassFeedbackUpload();
        M_User user = XLLoginHelper.getInstance().getLoginInfo().getUser();
        ClassState classState = ReceiveMsgHelper.getInstance().getWisdomInfo();
        ret.setClassId(user.getClassId());
        ret.setClassName(user.getClassName());
        ret.setStudentId(user.getUserid());
        ret.setUnitId(classState.teachingId);
        ret.setUploadUserId(classState.teacherId);

        M_ClassFeedbackUpload.ResourcesEntity entity = new M_ClassFeedbackUpload.ResourcesEntity();
        entity.setFileKey(resource.getFilekey());
        entity.setFileExtension(resource.getExtension());
        entity.setFileName(resource.getFilename());
        entity.setFileSize(resource.getFilesize());
        ret.setResources(entity);
        return ret;
    }

    /**
     * Posts the file key with fileClass 99 under code "1800095"; both the success and failure
     * callbacks are empty, so the outcome does not affect the UI.
     */
    private void BJDot(String fileKey) {
        HashMap<String, Object> uploadInfo = new HashMap<>();
        uploadInfo.put("fileKey", fileKey);
        uploadInfo.put("fileClass", 99);
        Api.ready().BJDot("1800095", uploadInfo, new ReqCallBack<ResultJson>() {
            @Override
            public void onReqSuccess(ResultJson result) {
            }

            @Override
            public void onReqFailed(String errorMsg) {

            }
        });
    }
}
