/*
 * Static view helpers used around resource lists and screens. bindResourceView sets a type icon
 * from XLFileExtension first. Depending on the type code and on whether a local path or remote url
 * exists, it then replaces that icon with a capture icon, an image loaded through ImageManager or
 * a local video thumbnail. bindLocalVideoThumb builds that thumbnail in an AbsTask and overlays a
 * play icon cached once in XLMainControlCenter under PLAY_ICON_KEY. It stores the combined bitmap
 * in x.cache() keyed by file path. The other helpers handle ripple backgrounds, hiding the
 * keyboard, reflective text checks, root view lookup and alpha.
 */
package net.fenrezo.wisdom.xuelewisdom.tool;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import java.lang.reflect.Method;

import net.fenrezo.commons.tools.BitmapUtils;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.commons.tools.Utils;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;
import net.fenrezo.core.xUtils.common.task.AbsTask;
import net.fenrezo.core.xUtils.common.util.BitmapUtil;
import net.fenrezo.core.xUtils.x;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;
import net.fenrezo.wisdom.xuelewisdom.utils.FileTypes;
import net.fenrezo.wisdom.xuelewisdom.utils.XLFileExtension;
import net.fenrezo.wisdom.xuelewisdom.utils.XLMainControlCenter;

public class UIUtils {
    private static final String PLAY_ICON_KEY = "PLAY_ICON_KEY";

    /**
     * As trySetRippleBg(View, int) with the transparent-gray selector before Lollipop.
     */
    public static void trySetRippleBg(View view) {
        trySetRippleBg(view, R.drawable.selector_transparent_gray);
    }

    /**
     * On Lollipop and later defBgResId is ignored and the theme's selectableItemBackground is
     * used; the TypedArray is recycled only after its drawable has been set.
     */
    public static void trySetRippleBg(View view, int defBgResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedArray array = generateRippleTypedArray(view.getContext());
            setRippleBg(view, array);
            array.recycle();
        } else {
            view.setBackgroundResource(defBgResId);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no focused view getCurrentFocus() is null and the call throws; the catch turns
            // that into a no-op.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static boolean isViewEmpty(Object view) {
        try {
            if (view == null) {
                return true;
            }
            // True for null, for objects without a public no-arg getText, and for getText
            // returning null or empty text, since every failure lands in the catch; e.g. a
            // TextView showing "" is empty, one showing "a" is not.
            Method getText = view.getClass().getMethod("getText");
            if (getText != null) {
                return TextUtils.isEmpty(getText.invoke(view).toString()) ? true : false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * 绑定文件图标  fileType 为 1 ，6 ，等 文件类型
     *
     * @param ivItemResourceIcon
     * @param resource
     */
    public static void bindResourceView(ImageView ivItemResourceIcon, M_Resource resource, boolean showCapture) {
        String fileUrl = resource.getPath();
        String url = Utils.getAvailableStr(resource.getSmallurl(), resource.getUrl());
        String fileType = XLFileExtension.getFileType(resource.getFiletype(), resource.getExtension());
        // This icon stays as the fallback for every type and case the code below does not replace.
        ivItemResourceIcon.setImageResource(XLFileExtension.getIcons(fileType));

        // Capture icons replace it only when showCapture is on and neither a local path nor a
        // remote url exists; this branch always returns.
        if (showCapture && (TextUtils.isEmpty(fileUrl) && TextUtils.isEmpty(url))) {
            if (FileTypes.isFileImage(fileType)) {
                ivItemResourceIcon.setImageResource(R.mipmap.ic_take_photo);
            } else if (FileTypes.isFileVideo(fileType)) {
                ivItemResourceIcon.setImageResource(R.mipmap.ic_take_video);
            }
            return;
        }
        if (fileType.equals("6")) {
            String imagePath = Utils.getAvailableStr(resource.getPath(), url);
            // A local path is bound directly; without one the remote url is loaded with the
            // cache-source option.
            if (TextUtils.isEmpty(resource.getPath())) {
                ImageManager.bindImage(ivItemResourceIcon, imagePath, ImageManager.getCommonProvider().getCacheSourceOption());
            } else {
                ImageManager.bindImage(ivItemResourceIcon, resource.getPath());
            }
        } else if (fileType.equals("4")) {
            // A local file gets a generated thumbnail; otherwise the remote url is loaded with the
            // video option.
            if (!TextUtils.isEmpty(fileUrl)) {
                UIUtils.bindLocalVideoThumb(ivItemResourceIcon, fileUrl);
            } else {
                ImageManager.bindImage(ivItemResourceIcon.getContext(), ivItemResourceIcon, url, ImageManager.getCommonProvider().getVideoOption());
            }
        }
    }

    public static void bindLocalVideoThumb(final ImageView ivItemResourceIcon, final String fileUrl) {
        if (ivItemResourceIcon == null || TextUtils.isEmpty(fileUrl)) {
            return;
        }
        ColorDrawable colorDrawable = UIUtils.getLoadingDrawable();
        ivItemResourceIcon.setImageDrawable(colorDrawable);

        // The tag records which file this view was last asked to show, so onSuccess drops a late
        // result for a view reused for another file.
        ivItemResourceIcon.setTag(R.id.xl_video_tag, fileUrl);
        x.task().start(new AbsTask<Bitmap>() {

            @Override
            protected Bitmap doBackground() throws Throwable {
                // A cached combined bitmap is reused; otherwise a mini thumbnail is made, overlaid
                // with the play icon and cached, and null is returned when no frame could be read.
                Bitmap bitmap = x.cache().getAsBitmap(fileUrl);
                if (bitmap != null) {
                    return bitmap;
                }
                bitmap = ThumbnailUtils.createVideoThumbnail(fileUrl, MediaStore.Video.Thumbnails.MINI_KIND);
                if (bitmap != null && bitmap.getByteCount() != 0) {
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    Bitmap playIcon = UIUtils.getPlayIcon(ivItemResourceIcon.getContext());
                    Bitmap rst = BitmapUtil.combineBitmap(drawable, playIcon);
                    x.cache().put(fileUrl, rst);
                    return rst;
                }
                return null;
            }

            @Override
            protected void onSuccess(Bitmap result) {
                Object tag = ivItemResourceIcon.getTag(R.id.xl_video_tag);
                if (tag == null) {
                    return;
                }
                String url = (String) tag;
                if (!TextUtils.isEmpty(url) && TextUtils.equals(url, fileUrl)) {
                    ivItemResourceIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ivItemResourceIcon.setImageBitmap(result);
                }
            }

            // Errors are ignored, leaving the gray placeholder in place.
            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
            }
        });
    }


    public static ColorDrawable getLoadingDrawable() {
        // A new drawable is built on each call, so callers never share bounds or state.
        return new ColorDrawable(Color.parseColor("#e5e5e5"));
    }

    public static Bitmap getPlayIcon(Context context) {
        cachePlayIcon(context);
        return (Bitmap) XLMainControlCenter.getInstance(context).getTempVariable(PLAY_ICON_KEY);
    }

    public static void cachePlayIcon(Context context) {
        XLMainControlCenter instance = XLMainControlCenter.getInstance(context);
        if (instance.getTempVariable(PLAY_ICON_KEY) == null) {
            // The cast requires the mipmap to load as a BitmapDrawable; the icon is scaled to 26dp
            // by 26dp once and reused after that.
            BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.mipmap.gray_video_icon);
            Bitmap bitmap = drawable.getBitmap();
            instance.putTempVariable(PLAY_ICON_KEY, BitmapUtils.resizeImage(bitmap, DisplayUtil.dip2px(26), DisplayUtil.dip2px(26)));
        }
    }


    /**
     * The caller must recycle the returned TypedArray, as trySetRippleBg does.
     */
    public static TypedArray generateRippleTypedArray(Context context) {
        int[] colorAttr = new int[]{
                android.R.attr.selectableItemBackground
        };
        return context.getTheme().obtainStyledAttributes(colorAttr);
    }

    public static void setRippleBg(View view, TypedArray rippleTypedArray) {
        // Index 0 is the only attribute requested by generateRippleTypedArray.
        Drawable rippleDrawable = rippleTypedArray.getDrawable(0);
        view.setBackgroundDrawable(rippleDrawable);
    }


    public static ViewGroup getAndroidContentView(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    public static ViewGroup getAppRootView(Activity activity) {
        // Child 0 of the content frame is the layout set by setContentView, or null if none has
        // been set.
        return (ViewGroup) (getAndroidContentView(activity).getChildAt(0));
    }

    public static int calcColorWithAlpha(int color, int alpha) {
        // Alpha 255 returns color unchanged, keeping any alpha it already had; other values
        // replace its alpha, e.g. 0xFF336699 with 128 gives 0x80336699.
        if (alpha == 255) {
            return color;
        }
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
