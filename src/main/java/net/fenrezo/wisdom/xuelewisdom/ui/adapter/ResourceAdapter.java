/*
 * Shows each M_Resource in a ResourceView. When a resource with filetype "6" is tapped, it opens
 * XLImagePreviewActivity over the URLs of the adapter's whole list, starting at the tapped one.
 * Every view type uses the same layout and holder class.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.commons.adapter.EfficientRecyclerAdapter;
import net.fenrezo.commons.adapter.EfficientViewHolder;
import net.fenrezo.commons.tools.Utils;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;
import net.fenrezo.wisdom.xuelewisdom.ui.XLImagePreviewActivity;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.ResourceView;
import net.fenrezo.wisdom.xuelewisdom.utils.ResUtils;

public class ResourceAdapter extends EfficientRecyclerAdapter<M_Resource> {

    public ResourceAdapter(List<M_Resource> objects) {
        super(objects);
    }

    @Override
    public Class<? extends EfficientViewHolder<? extends M_Resource>> getViewHolderClass(int viewType) {
        return ResourceViewHolder.class;
    }

    @Override
    public int getLayoutResId(int viewType) {
        return R.layout.item_answer_resourse_view;
    }

    /**
     * The holder is its own ResourceView listener, and only the click callback does any work.
     */
    public class ResourceViewHolder extends EfficientViewHolder<M_Resource> implements ResourceView.ResourceViewListener {
        private List<M_Resource> resources = new ArrayList<>();
        private ResourceView resourceView;

        public ResourceViewHolder(View itemView) {
            super(itemView);
            resourceView = findViewByIdEfficient(R.id.resourse_content);
            // Display options and the listener are set once per holder, since they do not depend
            // on the item, and updateView then only swaps the data.
            resourceView
                    .setResourceShow(true)
                    .setMulti(true)
                    .setListener(this);
            // The holder keeps the list that getObjects() returns at construction, and onClick
            // reads from it later.
            resources = getObjects();
        }

        @Override
        protected void updateView(Context context, M_Resource object) {
            resourceView.setData(object, 2);
        }


        @Override
        public void onCheckedChanged(ResourceView resourceView, boolean isSelect) {

        }

        @Override
        public void onDelete(ResourceView resourceView) {

        }

        @Override
        public void onClick(ResourceView resourceView) {
            // With no list there is nothing to page through, so taps are ignored.
            if (Utils.isEmpty(resources)) {
                return;
            }

            if ("6".equals(resourceView.getResource().getFiletype())) {
                List<String> allImage = ResUtils.getResUrlList(resources);
                List<String> allImageSmall = ResUtils.getResSmallUrlList(resources);
                // The tapped resource's URL is looked up in the full list by equality, and when it
                // is absent the preview opens at position 0. For example, three URLs with the
                // tapped one second gives index 1.
                int index = allImage.indexOf(resourceView.getResource().getUrl());

                // getContext() is cast to Activity, so the adapter must be attached under an
                // Activity context.
                XLImagePreviewActivity.start((Activity) getContext(), resourceView, allImage, allImageSmall, index == -1 ? 0 : index, false);
            }
        }
    }
}
