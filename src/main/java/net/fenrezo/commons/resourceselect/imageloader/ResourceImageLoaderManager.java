/*
 * Holds the image loader the picker uses. It defaults to the shared GlideImageLoader when the
 * holder class is first touched, and setMediaImageLoader replaces it for every later caller.
 */
package net.fenrezo.commons.resourceselect.imageloader;

public class ResourceImageLoaderManager {

    private static class SingletonHolder {
        private static IMediaImageLoader mediaImageLoader = GlideImageLoader.getInstance();
    }

    public static IMediaImageLoader getImageLoader() {
        return SingletonHolder.mediaImageLoader;
    }

    public static void setMediaImageLoader(IMediaImageLoader mediaImageLoader) {
        SingletonHolder.mediaImageLoader = mediaImageLoader;
    }
}
