/*
 * Supplies the Html.ImageGetter used to turn question HTML into spans. A source containing
 * CUSTOM_INPUT_TAG becomes a transparent drawable that reserves room for an input box. Its size
 * comes from a cached size stored with putImageSpanSize, or else from the width encoded in the
 * source, and is capped at mMaxWidth. Any other source gets a URLDrawable at once while the image
 * loads through the context's IImageQueue, or through ImageManager when there is none. When the
 * load finishes the target view relayouts, and each successful drawable is kept so
 * setMaxImageWidth can resize it later.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.fenrezo.commons.common.CommonUtil;
import net.fenrezo.commons.tools.ConvertUtil;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.core.image.IImageQueue;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ILoadingCallback;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;
import net.fenrezo.wisdom.xuelewisdom.R;

/**
 * 可能含有图片或者预留的输入框的html转换
 */

public class MagicImageGetter {

    /**
     * Both images, when set, get the fixed PLACE_HOLDER_WIDTH_PX by PLACE_HOLDER_HEIGHT_PX bounds.
     */
    private Drawable mErrorImage;
    private Drawable mPlaceHolder;
    //图片最大宽度
    private int mMaxWidth;

    //预留的输入框长度尺寸；
    private HashMap<String, Size> mInputSizeMap;
    /**
     * Requested to relayout after each load completes, because the drawable's size changes after
     * the text was laid out.
     */
    private View mTargetView;
    private Context mContext;

    /**
     * Keeps each load callback reachable from this getter until clearCallbackList is called.
     */
    private HashSet<ILoadingCallback> callbackList = new HashSet<>();
    private IImageQueue mImageQueue;

    /**
     * Filled only on successful loads. setMaxImageWidth resizes these, and
     * releasePreviousDrawables empties the list.
     */
    private List<URLDrawable> mSuccessDrawables = new ArrayList<>();

    public MagicImageGetter(View targetView) {
        // Default width is the screen width less 32dp, for example 1080 - 96 = 984 px at density
        // 3.
        mMaxWidth = DisplayUtil.getScreenWidth() - DisplayUtil.dip2px(32);
        mInputSizeMap = new HashMap<>(2);
        mTargetView = targetView;
        mContext = targetView.getContext();
        // The image queue is used only when the view's context itself implements IImageQueue.
        if (mContext instanceof IImageQueue) {
            mImageQueue = (IImageQueue) mContext;
        }
    }

    /**
     * This only drops the references; drawables already shown in text are untouched.
     */
    public void releasePreviousDrawables() {
        if (!CommonUtil.isEmpty(mSuccessDrawables)) {
            mSuccessDrawables.clear();
        }
    }

    public void setPlaceHolder(Drawable placeHolder) {
        if (placeHolder == null) {
            return;
        }
        mPlaceHolder = placeHolder;
        refreshPlaceHolderBounds(placeHolder);
    }

    public void setErrorImage(Drawable errorImage) {
        if (errorImage == null) {
            return;
        }
        mErrorImage = errorImage;
        refreshPlaceHolderBounds(errorImage);
    }

    private void ensurePlaceHolder() {
        if (mPlaceHolder != null) {
            return;
        }
        // The placeholder and the error image both fall back to the same loading mipmap.
        setPlaceHolder(mContext.getResources().getDrawable(R.mipmap.magic_text_image_loading));
    }

    private void ensureErrorImage() {
        if (mErrorImage != null) {
            return;
        }
        setErrorImage(mContext.getResources().getDrawable(R.mipmap.magic_text_image_loading));
    }

    public Drawable getErrorImage() {
        return mErrorImage;
    }

    public void setMaxImageWidth(int maxWidth) {
        // An unchanged width returns before touching any drawable.
        if (maxWidth == mMaxWidth) {
            return;
        }

        mMaxWidth = maxWidth;
        for (URLDrawable urlDrawable : mSuccessDrawables) {
            if (urlDrawable == null) {
                continue;
            }
            urlDrawable.refreshWidth(maxWidth);
        }
    }

    public int getMaxWidth() {
        return mMaxWidth;
    }

    public Size getImageSpanSize(String id) {
        return mInputSizeMap.get(id);
    }

    public void clearCallbackList() {
        callbackList.clear();
    }

    public Html.ImageGetter getAsyncImageGetter() {
        return asyncImageGetter;
    }

    /**
     * A size stored here replaces both the width decoded from the source and the default height
     * for that answer id.
     */
    public void putImageSpanSize(String id, int w, int h) {
        Size size = new Size(w, h);
        mInputSizeMap.put(id, size);
    }

    private Html.ImageGetter asyncImageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(final String source) {

            if (TextUtils.isEmpty(source)) {
                return null;
            }

            // Example: a source of CUSTOM_INPUT_TAG + "42,120,N" splits into three fields. The id
            // is "42" and the width is 120 unless "42" has a cached size. The height is
            // PLACE_HOLDER_HEIGHT_PX unless cached.
            if (source.contains(MagicImageHelper.CUSTOM_INPUT_TAG)) {
                //XXXX?,w,type
                ColorDrawable placeHolder = new ColorDrawable(Color.TRANSPARENT);
                int width = MagicImageHelper.PLACE_HOLDER_WIDTH_PX;
                int height = MagicImageHelper.PLACE_HOLDER_HEIGHT_PX;

                String[] inputInfo = MagicImageHelper.getXLInputInfo(source);
                if (!CommonUtil.isEmpty(inputInfo)) {
                    String inputAnswerId = MagicImageHelper.getInputAnswerId(inputInfo);
                    Size cacheSize = null;
                    if (mInputSizeMap.containsKey(inputAnswerId)) {
                        cacheSize = mInputSizeMap.get(inputAnswerId);
                    }

                    if (cacheSize != null) {
                        width = cacheSize.getWidth();
                        height = cacheSize.getHeight();
                    } else {
                        String width_ = MagicImageHelper.getInputWidth(inputInfo);
                        width = ConvertUtil.toIntForServer(width_);
                    }

                    // The cap applies to cached widths too, so an input never exceeds the image
                    // width limit.
                    width = Math.min(width, mMaxWidth);

                }

                placeHolder.setBounds(new Rect(0, 0, width, height));
                return placeHolder;
            }

            // Returned immediately in its loading state and filled in by the callback, since Html
            // needs a drawable synchronously.
            final URLDrawable urlDrawable = new URLDrawable(mContext);
            urlDrawable.loading();
            ILoadingCallback callback = new ILoadingCallback() {
                @Override
                public void onSuccess(Drawable drawable, Bitmap bitmap) {
                    // The image is scaled against the limit in force at load time, and
                    // setMaxImageWidth adjusts it later.
                    urlDrawable.setDrawable(drawable, mMaxWidth);
                    urlDrawable.success();
                    mSuccessDrawables.add(urlDrawable);
                    // The queue is told the task is done on both success and failure, the latter
                    // with null drawable and bitmap.
                    if (mImageQueue != null) {
                        mImageQueue.doneTask(source, drawable, bitmap);
                    }
                    //load finished , we must ensure the layout is the same as our expect.
                    mTargetView.requestLayout();
                }

                @Override
                public void onFail() {
                    // The error image is made to exist before the drawable is marked failed.
                    ensureErrorImage();
                    urlDrawable.failed();
                    if (mImageQueue != null) {
                        mImageQueue.doneTask(source, null, null);
                    }
                    mTargetView.requestLayout();

                }
            };
            // The callback is registered before the load starts.
            callbackList.add(callback);
            if (mImageQueue != null) {
                mImageQueue.addImageTask(source, callback);
            } else {
                ImageManager.loadDrawable(mContext, source, callback);
            }

            return urlDrawable;
        }
    };

    private void refreshPlaceHolderBounds(Drawable placeHolder) {
        placeHolder.setBounds(0, 0, MagicImageHelper.PLACE_HOLDER_WIDTH_PX, MagicImageHelper.PLACE_HOLDER_HEIGHT_PX);
    }

}
