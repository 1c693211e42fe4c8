/*
 * A mutable set of display settings for one image load: placeholder and error drawables, target
 * size, corner rounding, watermark, border, tint color, caching and network mode. Most int fields
 * start at VALUE_NOT_SET so an unset value can be told from a real one, while rounding defaults to
 * 10 px on all corners and center crop defaults to on. Only one FilterEnum is held, and
 * setFilterEnum, setRound and setWaterMark each overwrite it.
 */
package net.fenrezo.core.image.option;

import net.fenrezo.core.image.ImageTools;
import net.fenrezo.core.image.transform.RoundedCornersTransformation.CornerType;

/**
 * 图片显示选项
 */
public class ImageOption {
    
    /** 加载中默认显示图 */
    private int mLoadingDrawableId = ImageOption.VALUE_NOT_SET;
    /** 加载失败时默认显示图 */
    private int mErrorDrawableId = ImageOption.VALUE_NOT_SET;
    
    /** 要显示的图片的宽 */
    private int mWidth = ImageOption.VALUE_NOT_SET;
    /** 要显示的图片的高 */
    private int mHeight = ImageOption.VALUE_NOT_SET;
    /** 显示图片的圆角半径 */
    private int mRoundCornerPX = 10;

    /** 显示图片的圆角类型 */
    private CornerType mRoundCornerType = CornerType.ALL;

    /** 加载网络图片的方式 */
    private ImageOption.LoadNetWorkEnum mLoadNetWorkEnum = LoadNetWorkEnum.Default;
    /** Filter 方式*/
    private ImageOption.FilterEnum mFilterEnum = FilterEnum.Default;
    /** 是否裁剪*/
    private boolean mIsCenterCrop = true;
    /** 是否缓存原图*/
    private boolean mIsCacheSource;
    /** 添加的水印图*/
    private int mWaterMarkResId = VALUE_NOT_SET;
    /** 边框的颜色*/
    private int mBorderColor = VALUE_NOT_SET;
    /** 边框的宽*/
    private int mBorderPX = VALUE_NOT_SET;
    /** 水印位置*/
    private int mWatermarkGravity = ImageTools.CENTER;
    /** 颜色Filter*/
    private int mFilterColor;

    /**
     * Read as an ARGB color, -1 is opaque white, so for mBorderColor this marker cannot be told
     * apart from a real white border.
     */
    public static final int VALUE_NOT_SET = -1;
    
    public enum FilterEnum {
        Round, Circle, WaterMark, ColorFilter, WaterMarkColorFilter, Default

    }
    public enum LoadNetWorkEnum {
        Wifi, Local, Default

    }

    public ImageOption() {
    }

    /**
     * Sets only the loading placeholder; every other field keeps its default.
     */
    public ImageOption(int imagePlaceHolder) {
        mLoadingDrawableId = imagePlaceHolder;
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

    public FilterEnum getFilterEnum() {
        return mFilterEnum;
    }

    public void setFilterEnum(FilterEnum filterEnum) {
        mFilterEnum = filterEnum;
    }

    /**
     * Stays 10 unless setRound is called, whatever the current filter is.
     */
    public int getRoundCornerPX() {
        return mRoundCornerPX;
    }

    public CornerType getRoundCornerType() {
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

    /**
     * Starts at 0, which is fully transparent, rather than at VALUE_NOT_SET.
     */
    public void setFilterColor(int filterColor) {
        mFilterColor = filterColor;
    }

    /**
     * Also selects the Round filter, replacing any earlier filter choice.
     */
    public void setRound(CornerType cornerType, int px) {
        setFilterEnum(FilterEnum.Round);
        mRoundCornerType = cornerType;
        mRoundCornerPX = px;
    }

    /**
     * Also selects the WaterMark filter, replacing any earlier filter choice; gravity takes one of
     * the ImageTools position constants.
     */
    public void setWaterMark(int waterMarkResId, int gravity) {
        setFilterEnum(FilterEnum.WaterMark);
        mWaterMarkResId = waterMarkResId;
        mWatermarkGravity = gravity;
    }
    
}
