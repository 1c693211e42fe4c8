/*
 * Builds a fixed set of ImageOption presets once and hands out the same instances by key. The
 * constructor fills a SparseArray keyed by the option constants, and each getter is a lookup into
 * it, so a preset changed by one caller is changed for all. The UsefulOption annotation is
 * source-only and just limits which ints lint accepts for a lookup.
 */
package net.fenrezo.wisdom.xuelewisdom.tool.image;

import android.util.SparseArray;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.wisdom.xuelewisdom.tool.image.transform.RoundedCornersTransformation;

public class ImageOptionProvider {

    /**
     * Keys are the option constants; entries are only added in the constructor.
     */
    private SparseArray<ImageOption> mOptionPool;

    public static final int LOCAL_CACHE_OPTION = 0;
    public static final int SHAPE_ROUND_OPTION = 1;
    public static final int SHAPE_TOP_ROUND_OPTION = 2;
    public static final int SHAPE_CIRCLE_OPTION = 3;
    public static final int RAW_RATIO_OPTION = 4;
    public static final int VIDEO_OPTION = 5;
    public static final int CACHE_SOURCE_OPTION = 6;
    public static final int FADE_OPTION = 7;
    public static final int VIDEO_FADE_OPTION = 8;


    /**
     * Stands apart from 0 to 8; appended last, it keeps the keys in rising order, the case
     * SparseArray.append handles by adding at the end.
     */
    public static final int DEFAULT_OPTION = 3300;

    public ImageOptionProvider() {
        mOptionPool = new SparseArray<>(9);

        ImageOption localOption = new ImageOption();
        // Local mode with center crop, so ImageManager always routes these loads through
        // NetworkDisableLoader.
        localOption.setLoadNetWorkEnum(ImageOption.LoadNetWorkEnum.Local);
        localOption.setCenterCrop(true);
        mOptionPool.append(LOCAL_CACHE_OPTION, localOption);

        ImageOption roundOption = new ImageOption();
        roundOption.setRound(RoundedCornersTransformation.CornerType.ALL, DisplayUtil.dip2px(5));
        mOptionPool.append(SHAPE_ROUND_OPTION, roundOption);

        // Differs from the round preset only in corner set and size: TOP with dip2px(8) here, ALL
        // with dip2px(5) there.
        ImageOption topRoundOption = new ImageOption();
        topRoundOption.setRound(RoundedCornersTransformation.CornerType.TOP, DisplayUtil.dip2px(8));
        topRoundOption.setFilterEnum(ImageOption.FilterEnum.Round);
        mOptionPool.append(SHAPE_TOP_ROUND_OPTION, topRoundOption);

        ImageOption circleOption = new ImageOption();
        circleOption.setFilterEnum(ImageOption.FilterEnum.Circle);
        // White border of dip2px(1) pixels drawn around the circle crop.
        circleOption.setBorderColor(0xFFFFFFFF);
        circleOption.setBorderPX(DisplayUtil.dip2px(1));
        mOptionPool.append(SHAPE_CIRCLE_OPTION, circleOption);

        ImageOption rawRatio = new ImageOption();
        rawRatio.setCenterCrop(false);
        mOptionPool.append(RAW_RATIO_OPTION, rawRatio);

        // The video preset carries no settings of its own, same as the default.
        mOptionPool.append(VIDEO_OPTION, new ImageOption());

        ImageOption cacheSource = new ImageOption();
        cacheSource.setCacheSource(true);
        mOptionPool.append(CACHE_SOURCE_OPTION, cacheSource);

        ImageOption fade = new ImageOption();
        fade.setFilterEnum(ImageOption.FilterEnum.ColorFilter);
        // Gray multiply color shared by both fade presets.
        fade.setFilterColor(0xFF888888);
        mOptionPool.append(FADE_OPTION, fade);

        ImageOption videoFade = new ImageOption();
        videoFade.setFilterEnum(ImageOption.FilterEnum.WaterMarkColorFilter);
        videoFade.setFilterColor(0xFF888888);
        mOptionPool.append(VIDEO_FADE_OPTION, videoFade);


        mOptionPool.append(DEFAULT_OPTION, new ImageOption());
    }

    @IntDef({LOCAL_CACHE_OPTION, SHAPE_ROUND_OPTION, SHAPE_CIRCLE_OPTION, SHAPE_TOP_ROUND_OPTION, VIDEO_FADE_OPTION,
            FADE_OPTION, CACHE_SOURCE_OPTION, RAW_RATIO_OPTION, VIDEO_OPTION, DEFAULT_OPTION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface UsefulOption {
    }

    /**
     * Returns the pooled instance itself, and null for a key not in the pool.
     */
    private ImageOption getLoaderOption(@UsefulOption int type) {
        return mOptionPool.get(type);
    }

    public ImageOption getDefaultOption() {
        return getLoaderOption(DEFAULT_OPTION);
    }

    public ImageOption getRoundOption() {
        return getLoaderOption(SHAPE_ROUND_OPTION);
    }

    public ImageOption getCircleAvatarOption() {
        return getLoaderOption(SHAPE_CIRCLE_OPTION);
    }

    public ImageOption getTopRoundOption() {
        return getLoaderOption(SHAPE_TOP_ROUND_OPTION);
    }

    public ImageOption getLocalCacheOption() {
        return getLoaderOption(LOCAL_CACHE_OPTION);
    }

    public ImageOption getRawRatioOption() {
        return getLoaderOption(RAW_RATIO_OPTION);
    }

    public ImageOption getVideoOption() {
        return getLoaderOption(VIDEO_OPTION);
    }

    public ImageOption getCacheSourceOption() {
        return getLoaderOption(CACHE_SOURCE_OPTION);
    }

    public ImageOption getFadeOption() {
        return getLoaderOption(FADE_OPTION);
    }

    public ImageOption getVideoFadeOption() {
        return getLoaderOption(VIDEO_FADE_OPTION);
    }


}
