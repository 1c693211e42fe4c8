/*
 * Builds a fixed table of preset ImageOption instances keyed by int constants and hands them out
 * through named getters. The constructor creates every preset once, so each getter returns the
 * same shared object on every call for a given provider. Changing a returned option therefore
 * changes it for all later users of that provider. Keys 0 to 8 name the specific presets, and 3300
 * holds a plain default option.
 */
package net.fenrezo.core.image.option;

import android.graphics.Color;
import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.fenrezo.commons.R;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.core.image.ImageTools;
import net.fenrezo.core.image.transform.RoundedCornersTransformation.CornerType;

public class ImageOptionProvider {
    /**
     * Lies outside the 0 to 8 range, so it cannot collide with a preset key.
     */
    public static final int DEFAULT_OPTION = 3300;
    public static final int LOCAL_CACHE_OPTION = 0;
    public static final int SHAPE_ROUND_OPTION = 1;
    public static final int SHAPE_TOP_ROUND_OPTION = 2;
    public static final int SHAPE_CIRCLE_OPTION = 3;
    public static final int RAW_RATIO_OPTION = 4;
    public static final int VIDEO_OPTION = 5;
    public static final int CACHE_SOURCE_OPTION = 6;
    public static final int FADE_OPTION = 7;
    public static final int VIDEO_FADE_OPTION = 8;

    private SparseArray<ImageOption> mOptionPool;

    public ImageOptionProvider() {
        mOptionPool = new SparseArray<>(9);

        // Local network mode, with center crop turned off.
        ImageOption localOption = new ImageOption();
        localOption.setLoadNetWorkEnum(ImageOption.LoadNetWorkEnum.Local);
        localOption.setCenterCrop(false);
        mOptionPool.append(LOCAL_CACHE_OPTION, localOption);

        // setRound stores the corner type and radius and also selects the Round filter.
        ImageOption roundOption = new ImageOption();
        roundOption.setRound(CornerType.ALL, DisplayUtil.dip2px(5));
        mOptionPool.append(SHAPE_ROUND_OPTION, roundOption);

        ImageOption topRoundOption = new ImageOption();
        topRoundOption.setRound(CornerType.TOP, DisplayUtil.dip2px(8));
        // setRound already chose Round, so this call leaves the filter as it is.
        topRoundOption.setFilterEnum(ImageOption.FilterEnum.Round);
        mOptionPool.append(SHAPE_TOP_ROUND_OPTION, topRoundOption);

        ImageOption circleOption = new ImageOption();
        circleOption.setFilterEnum(ImageOption.FilterEnum.Circle);
        // A white border of dip2px(1), with R.mipmap.avatar_circle_gray as the loading drawable;
        // the rounding fields keep their defaults.
        circleOption.setBorderColor(Color.WHITE);
        circleOption.setBorderPX(DisplayUtil.dip2px(1));
        circleOption.setLoadingDrawableId(R.mipmap.avatar_circle_gray);
        mOptionPool.append(SHAPE_CIRCLE_OPTION, circleOption);

        ImageOption rawRatioOption = new ImageOption();
        rawRatioOption.setCenterCrop(false);
        // False is already the field default.
        rawRatioOption.setCacheSource(false);
        mOptionPool.append(RAW_RATIO_OPTION, rawRatioOption);

        ImageOption videoOption = new ImageOption();
        videoOption.setWaterMark(R.mipmap.gray_video_icon, ImageTools.CENTER);
        mOptionPool.append(VIDEO_OPTION, videoOption);

        ImageOption cacheSourceOption = new ImageOption();
        // The only preset with source caching turned on.
        cacheSourceOption.setCacheSource(true);
        mOptionPool.append(CACHE_SOURCE_OPTION, cacheSourceOption);

        ImageOption fadeOption = new ImageOption();
        fadeOption.setFilterEnum(ImageOption.FilterEnum.ColorFilter);
        fadeOption.setFilterColor(Color.GRAY);
        mOptionPool.append(FADE_OPTION, fadeOption);

        ImageOption videoFadeOption = new ImageOption();
        videoFadeOption.setFilterEnum(ImageOption.FilterEnum.WaterMarkColorFilter);
        videoFadeOption.setWaterMark(R.mipmap.gray_video_icon, ImageTools.CENTER);
        videoFadeOption.setFilterColor(Color.GRAY);
        mOptionPool.append(VIDEO_FADE_OPTION, videoFadeOption);

        // Appended last because SparseArray.append is optimized for a key larger than all existing
        // keys, and the keys here rise from 0 to 8 and then to 3300.
        mOptionPool.append(DEFAULT_OPTION, new ImageOption());

    }

    /**
     * SparseArray.get returns null for a missing key; the annotation does not limit optionFlag,
     * but every public getter passes a key stored in the constructor.
     */
    private ImageOption getLoaderOption(@UsefulOption int optionFlag) {
        return mOptionPool.get(optionFlag);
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


    /**
     * A source-only marker with no members that tags preset keys without checking their values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UsefulOption {

    }
}
