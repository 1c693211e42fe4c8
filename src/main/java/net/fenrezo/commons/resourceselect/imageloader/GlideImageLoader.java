/*
 * Implements the picker's image-loading contract by passing every request to
 * ImageManager.bindImage, picking a display option from ImageManager's common provider. One shared
 * instance is created lazily on first use under a class lock. The animated overloads add a fade
 * option and fall back to the plain overloads when no animation is wanted.
 */
package net.fenrezo.commons.resourceselect.imageloader;

import android.widget.ImageView;

import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;

public class GlideImageLoader implements IMediaImageLoader {

    private static GlideImageLoader instance;

    public static GlideImageLoader getInstance() {
        if (instance == null) {
            synchronized (GlideImageLoader.class) {
                if (instance == null) {
                    instance = new GlideImageLoader();
                }
            }
        }

        return instance;
    }

    /**
     * Uses the two-argument bindImage, so no provider option is passed for plain images.
     */
    public void loadImage(final ImageView imageView, String path) {
        ImageManager.bindImage(imageView, path);
    }

    @Override
    public void loadImage(final ImageView imageView, String path, boolean hasAnimation) {
        if (hasAnimation) {
            ImageManager.bindImage(imageView, path, ImageManager.getCommonProvider().getFadeOption());
        } else {
            loadImage(imageView, path);
        }
    }

    /**
     * Video thumbnails always carry the provider's video option, so the plain and animated
     * thumbnail paths differ only in the fade.
     */
    public void loadVideoThumb(ImageView imageView, String path) {
        ImageManager.bindImage(imageView, path, ImageManager.getCommonProvider().getVideoOption());
    }

    @Override
    public void loadVideoThumb(final ImageView imageView, String path, boolean hasAnimation) {
        if (hasAnimation) {
            ImageManager.bindImage(imageView, path, ImageManager.getCommonProvider().getVideoFadeOption());
        } else {
            loadVideoThumb(imageView, path);
        }
    }
}
