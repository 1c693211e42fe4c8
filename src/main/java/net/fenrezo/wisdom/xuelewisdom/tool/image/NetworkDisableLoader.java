package net.fenrezo.wisdom.xuelewisdom.tool.image;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Model loader that never goes to the network. Glide looks in its caches before it asks the
 * loader for data, so with this loader an image shows only when it is cached; otherwise the
 * request fails and the target reports the failure (the callback of loadDrawable gets onFail
 * there, not from here).
 */
public class NetworkDisableLoader implements StreamModelLoader<String> {

    public NetworkDisableLoader(ILoadingCallback callback) {
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final String model, int width, int height) {
        return new DataFetcher<InputStream>() {
            @Override
            public InputStream loadData(Priority priority) throws Exception {
                throw new IOException("network disabled: " + model);
            }

            @Override
            public void cleanup() {
            }

            /**
             * The url itself, the same id the normal url loader uses, so the source cached by an
             * earlier load is found.
             */
            @Override
            public String getId() {
                return model;
            }

            @Override
            public void cancel() {
            }
        };
    }
}
