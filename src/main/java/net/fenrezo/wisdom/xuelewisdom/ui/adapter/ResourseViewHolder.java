/*
 * Binds an M_Resource into a ResourceView and handles its taps. For filetype "6" it opens
 * XLImagePreviewActivity paging through every item of the adapter the holder is bound to, or
 * previews just the tapped resource when that adapter holds nothing. The static resources list is
 * shared by every instance and is filled through setResources.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.commons.adapter.EfficientRecyclerAdapter;
import net.fenrezo.commons.adapter.EfficientViewHolder;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;
import net.fenrezo.wisdom.xuelewisdom.ui.XLImagePreviewActivity;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.ResourceView;
import net.fenrezo.wisdom.xuelewisdom.utils.ResUtils;

public class ResourseViewHolder extends EfficientViewHolder<M_Resource> implements ResourceView.ResourceViewListener {
    /**
     * One list serves all holders of this class in the process, so setResources changes it for
     * every holder at once.
     */
    public static List<M_Resource> resources = new ArrayList<>();
    private ResourceView resourceView;

    public ResourseViewHolder(View itemView) {
        super(itemView);
        resourceView = findViewByIdEfficient(R.id.resourse_content);
    }

    @Override
    protected void updateView(Context context, M_Resource object) {
        resourceView.setData(object, 2);
        resources.size();
        // The display options and the listener are applied again on every bind, after the data is
        // set.
        resourceView
                .setResourceShow(true)
                .setMulti(true)
                .setListener(this);

    }

    public static void setResources(List<M_Resource> resource) {
        // Replaces what earlier calls left with the given list.
        resources.clear();
        resources.addAll(resource);
    }

    @Override
    public void onCheckedChanged(ResourceView resourceView, boolean isSelect) {

    }

    @Override
    public void onDelete(ResourceView resourceView) {

    }

    @Override
    public void onClick(ResourceView resourceView) {
        // The preview pages through this holder's own list, not what another question left in the
        // shared one.
        List<M_Resource> resources = ((EfficientRecyclerAdapter<M_Resource>) getBindingAdapter()).getObjects();
        if ("6".equals(resourceView.getResource().getFiletype())) {
            if (resources.size() > 0) {
                // The current path comes from getAvailablePath while the list comes from
                // getResUrlList. When the two don't match, the lookup returns -1 and the preview
                // starts at the first image.
                String currentPhotoUrl = ResUtils.getAvailablePath(resourceView.getResource());
                List<String> allImage = ResUtils.getResUrlList(resources);
                int index = allImage.indexOf(currentPhotoUrl);
                if (index < 0) {
                    index = 0;
                }
                List<String> allImageSmall = ResUtils.getResSmallUrlList(resources);
                // The Activity is taken from the ResourceView's own context, so the view must sit
                // inside an Activity.
                XLImagePreviewActivity.start((Activity) resourceView.getContext(), resourceView, allImage, allImageSmall, index, false);
            } else {
                // With an empty list, the preview shows only this one resource.
                List<String> path = new ArrayList<>();
                path.add(ResUtils.getAvailablePath(resourceView.getResource()));
                XLImagePreviewActivity.start((Activity) resourceView.getContext(), path, 0);
            }
        }
    }
}
