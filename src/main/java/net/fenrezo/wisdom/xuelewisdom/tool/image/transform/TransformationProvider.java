/*
 * Hands out Glide transformations for circle crops, rounded corners, watermarks, color filters,
 * and watermark plus color filter, reusing an instance while something else still holds it. Each
 * getter builds a string key from its prefix and arguments and asks getTransformation for a live
 * instance. On a miss it constructs a new one and stores it through putTransformation. The map
 * holds only weak references, so a cached instance lives only as long as a caller keeps it
 * strongly. After that, the next request for the same key builds a fresh one.
 */
package net.fenrezo.wisdom.xuelewisdom.tool.image.transform;

import android.content.Context;

import com.bumptech.glide.load.Transformation;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Caches transformations by their parameters, held weakly.
 */
public class TransformationProvider {

    private static final String CIRCLE_KEY = "CIRCLE";
    private static final String ROUND_KEY = "ROUND";
    private static final String WATER_MARK_KEY = "WATER_MARK_KEY";
    private static final String COLOR_FILTER_KEY = "COLOR_FILTER_KEY";
    private static final String WATER_MARK_COLOR_FILTER_KEY = "WATER_MARK_COLOR_FILTER_KEY";

    /**
     * Entries whose referent was collected stay in the map until the same key is stored again,
     * which replaces them.
     */
    private HashMap<String, WeakReference<Transformation>> mTransformProvider = new HashMap<>(5);

    public Transformation getCircleTransformation(Context context, int borderWidth, int borderColor) {
        // The key joins the prefix and parameters with an underscore between each. For example,
        // width 2 and color 5 give "CIRCLE_2_5".
        String key = CIRCLE_KEY + "_" + borderWidth + "_" + borderColor;
        Transformation transformation = getTransformation(key);
        if (transformation == null) {
            transformation = new CropCircleTransformation(context, borderWidth, borderColor);
            putTransformation(key, transformation);
        }
        return transformation;
    }

    public Transformation getRoundTransformation(Context context, int roundingRadius, RoundedCornersTransformation.CornerType cornerType) {
        // Unlike the circle key there is no separator: radius 8 gives ROUND8 followed by the
        // corner type's string form.
        String key = ROUND_KEY + roundingRadius + cornerType;
        Transformation transformation = getTransformation(key);
        if (transformation == null) {
            // The third argument is always 0 here, which is why it is not part of the key.
            transformation = new RoundedCornersTransformation(context, roundingRadius, 0, cornerType);
            putTransformation(key, transformation);
        }
        return transformation;
    }

    public Transformation getWatermarkTransformation(Context context, int watermarkResId, int watermarkGravity) {
        String key = WATER_MARK_KEY + watermarkGravity + watermarkResId;
        Transformation transformation = getTransformation(key);
        if (transformation == null) {
            transformation = new WatermarkTransformation(context, watermarkResId, watermarkGravity);
            putTransformation(key, transformation);
        }
        return transformation;
    }

    public Transformation getColorFilterTransformation(Context context, int color) {
        String key = COLOR_FILTER_KEY + color;
        Transformation transformation = getTransformation(key);
        if (transformation == null) {
            transformation = new ColorFilterTransformation(context, color);
            putTransformation(key, transformation);
        }
        return transformation;
    }

    public Transformation getWaterMarkColorFilterTransformation(Context context, int watermarkResId, int watermarkGravity, int color) {
        String key = WATER_MARK_COLOR_FILTER_KEY + watermarkGravity + watermarkResId + color;
        Transformation transformation = getTransformation(key);
        if (transformation == null) {
            transformation = new WatermarkColorFilterTransformation(context, watermarkResId, watermarkGravity, color);
            putTransformation(key, transformation);
        }
        return transformation;
    }

    private Transformation getTransformation(String key) {
        // A missing key and a cleared reference both count as a miss and return null.
        if (!mTransformProvider.containsKey(key) || mTransformProvider.get(key).get() == null) {
            return null;
        }
        // The reference is read a second time; if it was cleared in between, this also returns
        // null, which callers treat as a miss and rebuild.
        return mTransformProvider.get(key).get();
    }

    private void putTransformation(String key, Transformation transformation) {
        mTransformProvider.put(key, new WeakReference<>(transformation));
    }

}
