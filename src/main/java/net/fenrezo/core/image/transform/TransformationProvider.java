/*
 * Hands out shared Glide transformations, creating one only when no live instance exists for its
 * parameters. Every getter builds a string key from a kind prefix plus its arguments, looks it up
 * through getTransformation, and on a miss builds the transformation and stores it with
 * putTransformation. Entries are held weakly, so an instance survives only while some caller still
 * references it; after it is collected the same key yields a new one.
 */
package net.fenrezo.core.image.transform;

import android.content.Context;

import com.bumptech.glide.load.Transformation;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Description: 为了复用 Transformation ，而设计获取 Transformation
 */
public class TransformationProvider {
    private static final String CIRCLE_KEY = "CIRCLE";
    private static final String ROUND_KEY = "ROUND";
    private static final String WATER_MARK_KEY = "WATER_MARK_KEY";
    private static final String COLOR_FILTER_KEY = "COLOR_FILTER_KEY";
    private static final String WATER_MARK_COLOR_FILTER_KEY = "WATER_MARK_COLOR_FILTER_KEY";

    /**
     * Maps key to weak reference; a cleared reference stays in the map until the next put for that
     * key replaces it.
     */
    private HashMap<String, WeakReference<Transformation>> mTransformProvider = new HashMap<String, WeakReference<Transformation>>(
            5);

    public Transformation getCircleTransformation(Context context, int border,int borderColor) {
        // Arguments are joined with no separator, e.g. border 2 and color 255 give "CIRCLE2255".
        String key = CIRCLE_KEY + border +borderColor ;
        Transformation transformation = getTransformation(key);
        if (transformation == null) {
            transformation = new CropCircleTransformation(context, border,borderColor);
            putTransformation(key, transformation);
        }
        return transformation;
    }

    public Transformation getRoundTransformation(Context context, int round,RoundedCornersTransformation.CornerType cornerType) {
        // cornerType is appended through its string form, after the radius.
        String key = ROUND_KEY + round + cornerType;
        Transformation transformation = getTransformation(key);
        if (transformation == null) {
            // The third argument is always 0 here, so only round and cornerType vary between
            // cached instances.
            transformation = new RoundedCornersTransformation(context, round, 0, cornerType);
            putTransformation(key, transformation);
        }
        return transformation;
    }

    public Transformation getWatermarkTransformation(Context context, int waterMarkResId, int gravity) {
        String key = WATER_MARK_KEY + gravity + waterMarkResId;
        Transformation transformation = getTransformation(key);
        if (transformation == null) {
            transformation = new WatermarkTransformation(context, waterMarkResId, gravity);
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

    public Transformation getWaterMarkColorFilterTransformation(Context context, int waterMarkResId, int gravity, int color) {
        String key = WATER_MARK_COLOR_FILTER_KEY + gravity + waterMarkResId + color;
        Transformation transformation = getTransformation(key);
        if (transformation == null) {
            transformation = new WatermarkColorFilterTransformation(context, waterMarkResId, gravity, color);
            putTransformation(key, transformation);
        }
        return transformation;
    }

    private Transformation getTransformation(String key) {
        // Returns null both when the key was never stored and when its referent has been garbage
        // collected; every getter treats either case as a miss and builds a new instance.
        if (mTransformProvider.containsKey(key) && mTransformProvider.get(key).get() != null) {
            return mTransformProvider.get(key).get();
        }
        return null;
    }


    private void putTransformation(String key, Transformation transformation) {
        mTransformProvider.put(key, new WeakReference<Transformation>(transformation));
    }


}
