package net.fenrezo.core.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import net.fenrezo.wisdom.xuelewisdom.tool.image.ILoadingCallback;

/**
 * 图片加载队列：由承载图文控件的 Context 实现，控件把要加载的图片交给它，加载完成后回调 doneTask。
 */
public interface IImageQueue {
    void addImageTask(String url, ILoadingCallback callback);

    void doneTask(String url, Drawable drawable, Bitmap bitmap);
}
