/*
 * Defines how the media picker asks for images and video thumbnails to be shown in an ImageView,
 * each with a variant that takes an animation flag.
 */
package net.fenrezo.commons.resourceselect.imageloader;

import android.widget.ImageView;

/**
 * 多媒体选择器需要请求图片的实现接口
 */
public interface IMediaImageLoader {
    /**
     * 加载图片
     */

    void loadImage(ImageView imageView, String path);

    void loadImage(ImageView imageView, String path, boolean hasAnimation);

    /**
     * 加载视频缩略图
     */
    void loadVideoThumb(ImageView imageView, String path);

    void loadVideoThumb(ImageView imageView, String path, boolean hasAnimation);

}
