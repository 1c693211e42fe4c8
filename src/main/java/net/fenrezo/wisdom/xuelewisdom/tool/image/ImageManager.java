/*
 * Builds Glide requests from an ImageOption and sends them either into an ImageView or into a
 * target that reports to an ILoadingCallback. Every bindImage and loadDrawable overload ends in
 * generateRequestBuilder. That method picks the request manager and chooses how the url is fetched
 * and cached. It then adds the listener, placeholder, error image, size and at most one
 * transformation. The only state is the static option and transformation providers, shared by all
 * calls, so an option fetched through getCommonProvider is the same object for every caller.
 */
package net.fenrezo.wisdom.xuelewisdom.tool.image;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import net.fenrezo.commons.protocol.ServerSetting;
import net.fenrezo.wisdom.xuelewisdom.tool.image.transform.TransformationProvider;

/**
 * 统一管理 Glide Image Provider
 */
public class ImageManager {

    /**
     * Light gray fill of the placeholder drawable used when an option sets no loading resource.
     */
    private static final int LOADING_COLOR = Color.parseColor("#e5e5e5");

    /**
     * One provider for the whole process; getCommonProvider and the overloads without an option
     * hand out its pooled instances, so changing one of them changes later loads that use it.
     */
    private static final ImageOptionProvider mOptionProvider = new ImageOptionProvider();
    private static final TransformationProvider mTransformProvider = new TransformationProvider();

    public static ImageOptionProvider getCommonProvider() {
        return mOptionProvider;
    }

    /**
     * Overloads taking only a view use the view's own context and the default option.
     */
    public static void bindImage(ImageView imageView, String url) {
        bindImage(imageView.getContext(), imageView, url, mOptionProvider.getDefaultOption());
    }

    public static void bindImage(ImageView imageView, String url, ImageOption imageOption) {
        bindImage(imageView.getContext(), imageView, url, imageOption);
    }

    public static void bindImage(ImageView imageView, String url, ImageOption imageOption, RequestListener l) {
        bindImage(imageView.getContext(), imageView, url, imageOption, l);
    }

    public static void bindImage(Context context, ImageView imageView, String url) {
        bindImage(context, imageView, url, mOptionProvider.getDefaultOption());
    }

    public static void bindImage(Context context, ImageView imageView, String url, ImageOption imageOption) {
        // A null fragment makes the builder use Glide.with(context), so the request follows that
        // context rather than a fragment.
        generateRequestBuilder(null, context, null, url, imageOption, null).into(imageView);
    }

    public static void bindImage(Context context, ImageView imageView, String url, ImageOption imageOption, RequestListener l) {
        generateRequestBuilder(null, context, null, url, imageOption, l).into(imageView);
    }

    public static void bindImage(Fragment fragment, ImageView imageView, String url) {
        bindImage(fragment, imageView, url, mOptionProvider.getDefaultOption());
    }

    public static void bindImage(Fragment fragment, ImageView imageView, String url, ImageOption imageOption) {
        generateRequestBuilder(fragment, null, null, url, imageOption, null).into(imageView);
    }

    /**
     * Without an explicit option the raw-ratio option is used here, not the default one.
     */
    public static void loadDrawable(Context context, String url, ILoadingCallback callback) {
        loadDrawable(context, url, callback, mOptionProvider.getRawRatioOption());
    }

    public static void loadDrawable(Context context, String url, ILoadingCallback callback, ImageOption imageOption) {
        // The callback goes to the builder too, so the loader built for the Wifi and Local modes
        // can receive it; bindImage passes null there.
        generateRequestBuilder(null, context, callback, url, imageOption, null).into(generateDrawableTarget(callback));
    }

    /**
     * As the Context form, with the request bound to the fragment's lifecycle.
     */
    public static void loadDrawable(Fragment fragment, String url, ILoadingCallback callback, ImageOption imageOption) {
        generateRequestBuilder(fragment, null, callback, url, imageOption, null).into(generateDrawableTarget(callback));
    }

    /**
     * Steps run in a fixed order: rewrite the url, choose the request manager and pick the fetch
     * and cache path from the network mode. Then it adds the listener, placeholder, error image
     * and size, and last the transformation, which ends the chain. The option must not be null, as
     * every step reads it.
     */
    private static DrawableRequestBuilder generateRequestBuilder(Fragment fragment,
                                                                 Context context,
                                                                 ILoadingCallback iLoadingCallback,
                                                                 String url,
                                                                 ImageOption imageOption,
                                                                 RequestListener l) {

        // The url goes through ServerSetting.rewrite before any request uses it.
        url = ServerSetting.rewrite(url);
        RequestManager baseRequestManager;
        if (fragment == null) {
            baseRequestManager = Glide.with(context);
        } else {
            // A fragment wins over any passed context: its context then serves the resource
            // lookup, the Wifi check and the transformations below.
            context = fragment.getContext();
            baseRequestManager = Glide.with(fragment);
        }

        DrawableRequestBuilder builder = null;

        // Default mode loads normally; with cache-source set, DiskCacheStrategy.ALL keeps both the
        // fetched data and the transformed result on disk.
        if (imageOption.getLoadNetWorkEnum() == ImageOption.LoadNetWorkEnum.Default) {
            if (imageOption.isCacheSource()) {
                builder = baseRequestManager.load(url).diskCacheStrategy(DiskCacheStrategy.ALL);
            } else {
                builder = baseRequestManager.load(url);
            }
        } else {
            switch (imageOption.getLoadNetWorkEnum()) {
                case Wifi:
                    // Wifi mode loads normally only when the Wifi check passes; otherwise it takes
                    // the same path as Local.
                    if (isWifiConnected(context)) {
                        if (imageOption.isCacheSource()) {
                            builder = baseRequestManager.load(url).diskCacheStrategy(DiskCacheStrategy.ALL);
                        } else {
                            builder = baseRequestManager.load(url);
                        }
                    } else {
                        // Glide's using() swaps in NetworkDisableLoader, handed the callback, and
                        // only the source data is disk-cached.
                        builder = baseRequestManager.using(new NetworkDisableLoader(iLoadingCallback))
                                .load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE);
                    }
                    break;

                case Local:
                    builder = baseRequestManager.using(new NetworkDisableLoader(iLoadingCallback))
                            .load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE);
                    break;
            }
        }

        // A listener is attached only by the bindImage overloads that take one.
        if (l != null) {
            builder.listener(l);
        }

        // The placeholder is the option's resource, loaded through the chosen context, or else a
        // new gray ColorDrawable.
        builder.placeholder(imageOption.getLoadingDrawableId() != ImageOption.VALUE_NOT_SET ?
                context.getResources().getDrawable(imageOption.getLoadingDrawableId()) : generateLoadingDrawable());

        // No error image is set when the option leaves the id at VALUE_NOT_SET.
        if (imageOption.getErrorDrawableId() != ImageOption.VALUE_NOT_SET) {
            builder.error(imageOption.getErrorDrawableId());
        }

        // Size is forced only when both sides are positive; the default of -1 on either side
        // leaves sizing to Glide and the target.
        if (imageOption.getWidth() > 0 && imageOption.getHeight() > 0) {
            builder.override(imageOption.getWidth(), imageOption.getHeight());
        }

        // The Default filter applies center crop only when asked. Any other filter applies exactly
        // one bitmap transformation and returns, so the center-crop flag has no effect for it.
        if (imageOption.getFilterEnum() == ImageOption.FilterEnum.Default) {
            if (imageOption.isCenterCrop()) {
                return builder.centerCrop();
            }
        } else {
            switch (imageOption.getFilterEnum()) {
                case ColorFilter:
                    return builder.bitmapTransform(mTransformProvider.getColorFilterTransformation(context,
                            imageOption.getFilterColor()));
                case Circle:
                    return builder.bitmapTransform(mTransformProvider.getCircleTransformation(context,
                            imageOption.getBorderPX(), imageOption.getBorderColor()));
                case Round:
                    return builder.bitmapTransform(mTransformProvider.getRoundTransformation(context,
                            imageOption.getRoundCornerPX(), imageOption.getRoundCornerType()));
                case WaterMark:
                    // With no watermark resource set, the switch breaks and the request is
                    // returned without a transformation.
                    if (imageOption.getWaterMarkResId() != ImageOption.VALUE_NOT_SET) {
                        return builder.bitmapTransform(mTransformProvider.getWatermarkTransformation(context,
                                imageOption.getWaterMarkResId(), imageOption.getWatermarkGravity()));
                    }
                    break;
                case WaterMarkColorFilter:
                    return builder.bitmapTransform(mTransformProvider.getWaterMarkColorFilterTransformation(context,
                            imageOption.getWaterMarkResId(), imageOption.getWatermarkGravity(), imageOption.getFilterColor()));
            }
        }
        return builder;
    }

    /**
     * False when the context is null or the system gives no Wifi NetworkInfo; otherwise the result
     * of isAvailable on it.
     */
    private static boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetwork = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetwork != null) {
                return wifiNetwork.isAvailable();
            }
        }
        return false;
    }

    /**
     * Target for loadDrawable: a load failure reaches onFail after the default handling. Success
     * is reported only for a GlideBitmapDrawable whose bitmap exists and has bytes. Any other
     * drawable type, such as an animated one, is reported as a failure.
     */
    private static SimpleTarget generateDrawableTarget(final ILoadingCallback loadingCallback) {
        return new SimpleTarget<GlideDrawable>() {

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                loadingCallback.onFail();
            }

            @Override
            public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                if (!(glideDrawable instanceof GlideBitmapDrawable)) {
                    loadingCallback.onFail();
                    return;
                }
                GlideBitmapDrawable resource = (GlideBitmapDrawable) glideDrawable;
                // A zero byte count is treated as an empty decode and goes to onFail like a
                // missing bitmap.
                if (resource == null || resource.getBitmap() == null || resource.getBitmap().getByteCount() == 0) {
                    loadingCallback.onFail();
                } else {
                    loadingCallback.onSuccess(resource, resource.getBitmap());
                }
            }
        };
    }


    /**
     * A new drawable per call, so placeholders of different requests never share one instance.
     */
    private static Drawable generateLoadingDrawable() {
        return new ColorDrawable(LOADING_COLOR);
    }


}
