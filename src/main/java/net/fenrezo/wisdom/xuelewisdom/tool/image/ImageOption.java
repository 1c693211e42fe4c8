/*
 * Holds the settings ImageManager reads to build one image request: placeholder and error
 * resources, forced size, network mode, disk caching, center crop, and one filter with its
 * parameters. Fields start unset or at defaults and are changed through setters. setRound and
 * setWaterMark also switch the filter, so the last one called decides which transformation
 * applies.
 */
package net.fenrezo.wisdom.xuelewisdom.tool.image;

import net.fenrezo.wisdom.xuelewisdom.tool.image.transform.RoundedCornersTransformation;

public class ImageOption {

    /**
     * Sentinel for unset resource ids, sizes, border values and watermark id; ImageManager skips
     * the matching step when it sees it.
     */
    public static final int VALUE_NOT_SET = -1;


    private int mLoadingDrawableId = VALUE_NOT_SET;
    private int mErrorDrawableId = VALUE_NOT_SET;
    private int mWidth = VALUE_NOT_SET;
    private int mHeight = VALUE_NOT_SET;
    /**
     * Corner radius in pixels, read only when the filter is Round.
     */
    private int mRoundCornerPX = 10;

    /**
     * How ImageManager fetches: Default loads normally. Wifi loads normally only on Wifi and
     * otherwise uses NetworkDisableLoader. Local always uses that loader.
     */
    public enum LoadNetWorkEnum {
        Wifi,
        Local,
        Default
    }

    /**
     * Selects the one transformation ImageManager applies; Default means none beyond optional
     * center crop.
     */
    public enum FilterEnum {
        Round,
        Circle,
        WaterMark,
        ColorFilter,
        WaterMarkColorFilter,
        Default
    }


    private RoundedCornersTransformation.CornerType mRoundCornerType = RoundedCornersTransformation.CornerType.ALL;

    private ImageOption.LoadNetWorkEnum mLoadNetWorkEnum = ImageOption.LoadNetWorkEnum.Default;
    private ImageOption.FilterEnum mFilterEnum = ImageOption.FilterEnum.Default;

    private boolean mIsCenterCrop = false;
    private int mWaterMarkResId = VALUE_NOT_SET;
    /**
     * Left at -1, this int read as an ARGB color is opaque white.
     */
    private int mBorderColor = VALUE_NOT_SET;
    private int mBorderPX = VALUE_NOT_SET;
    private boolean mIsCacheSource;

    /**
     * Watermark placement, one of the ImageTools gravity constants.
     */
    private int mWatermarkGravity = ImageTools.CENTER;

    /**
     * Color for the ColorFilter and WaterMarkColorFilter filters; 0 until set.
     */
    private int mFilterColor;


    public ImageOption() {

    }

    public ImageOption(int drawableId) {
        mLoadingDrawableId = drawableId;
    }

    /**
     * Round filter with the given radius; corner type stays ALL.
     */
    public ImageOption(int drawableId, int roundPX) {
        mLoadingDrawableId = drawableId;
        setFilterEnum(FilterEnum.Round);
        mRoundCornerPX = roundPX;
    }

    public int getLoadingDrawableId() {
        return mLoadingDrawableId;
    }

    public void setLoadingDrawableId(int loadingDrawableId) {
        mLoadingDrawableId = loadingDrawableId;
    }

    public int getErrorDrawableId() {
        return mErrorDrawableId;
    }

    public void setErrorDrawableId(int errorDrawableId) {
        mErrorDrawableId = errorDrawableId;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public ImageOption.LoadNetWorkEnum getLoadNetWorkEnum() {
        return mLoadNetWorkEnum;
    }

    public void setLoadNetWorkEnum(ImageOption.LoadNetWorkEnum loadNetWorkEnum) {
        mLoadNetWorkEnum = loadNetWorkEnum;
    }

    public ImageOption.FilterEnum getFilterEnum() {
        return mFilterEnum;
    }

    public void setFilterEnum(ImageOption.FilterEnum filterEnum) {
        mFilterEnum = filterEnum;
    }

    public int getRoundCornerPX() {
        return mRoundCornerPX;
    }

    public RoundedCornersTransformation.CornerType getRoundCornerType() {
        return mRoundCornerType;
    }

    public boolean isCenterCrop() {
        return mIsCenterCrop;
    }

    public void setCenterCrop(boolean centerCrop) {
        mIsCenterCrop = centerCrop;
    }

    public int getWaterMarkResId() {
        return mWaterMarkResId;
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    public void setBorderColor(int borderColor) {
        mBorderColor = borderColor;
    }

    public int getBorderPX() {
        return mBorderPX;
    }

    public void setBorderPX(int borderPX) {
        mBorderPX = borderPX;
    }

    public int getWatermarkGravity() {
        return mWatermarkGravity;
    }

    public boolean isCacheSource() {
        return mIsCacheSource;
    }

    public void setCacheSource(boolean cacheSource) {
        mIsCacheSource = cacheSource;
    }

    public int getFilterColor() {
        return mFilterColor;
    }

    public void setFilterColor(int filterColor) {
        mFilterColor = filterColor;
    }

    /**
     * Replaces whatever filter was set before, since only one filter is kept.
     */
    public void setRound(RoundedCornersTransformation.CornerType cornerType, int px) {
        setFilterEnum(FilterEnum.Round);
        mRoundCornerType = cornerType;
        mRoundCornerPX = px;
    }

    public void setWaterMark(int resId, int gravity) {
        setFilterEnum(FilterEnum.WaterMark);
        mWaterMarkResId = resId;
        mWatermarkGravity = gravity;
    }
}
