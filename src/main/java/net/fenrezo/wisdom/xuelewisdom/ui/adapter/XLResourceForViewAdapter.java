/*
 * Builds grid or list cells for M_Resource items entirely in code: a RelativeLayout holding a
 * full-size image and a small delete button in the top-right corner, with a ResourceHolder stored
 * as the cell's tag. bindView reloads the image through that holder. When the image is tapped and
 * canOpen is set, the holder opens the file through FileIntentUtils with the whole item list and
 * the item's index. A tap on the delete button is reported to the ResourceListener.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import net.fenrezo.ensentol.adapter.BaseAdapter;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;
import net.fenrezo.wisdom.xuelewisdom.tool.UIUtils;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.CustomGridView;
import net.fenrezo.wisdom.xuelewisdom.utils.FileIntentUtils;

public class XLResourceForViewAdapter extends BaseAdapter<M_Resource> {
    /**
     * Read at tap time, so changing it affects cells that already exist.
     */
    public boolean canOpen = true;
    //是否可删除
    private boolean isCanDelete = true;
    //背景是否透明
    private boolean isTransparent = false;

    /**
     * Replaces the base class's list reference directly, and nothing here notifies of the change.
     */
    public void setList(List<M_Resource> list) {
        this.mList = list;
    }

    public XLResourceForViewAdapter(Context context) {
        super(context);
    }

    private ResourceListener resourceListener;

    public void setResourceListener(ResourceListener resourceListener) {
        this.resourceListener = resourceListener;
    }

    public void setIsCanDelete(boolean isCanDelete) {
        this.isCanDelete = isCanDelete;
    }

    public void setIsTransparent(boolean isTransparent) {
        this.isTransparent = isTransparent;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Inside a CustomGridView both become the
        // column width, which gives square cells.
        int w = -1;
        int h = -2;
        if (parent instanceof CustomGridView) {
            w = h = ((CustomGridView) parent).getColumnWidth();
        }

        RelativeLayout relativeLayout = new RelativeLayout(context);
        // Background and delete visibility are read only here, when a cell is built, and bindView
        // does not reapply them. So setIsTransparent and setIsCanDelete take effect only for cells
        // created afterwards.
        if (!isTransparent) {
            relativeLayout.setBackgroundColor(0xFFB5B5B5);
        }
        relativeLayout.setLayoutParams(new AbsListView.LayoutParams(w, h));

        ResourceHolder holder = new ResourceHolder();
        holder.view = relativeLayout;
        holder.imageView = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        holder.imageView.setLayoutParams(layoutParams);

        holder.delete = new ImageButton(context);
        // setBackground exists from Jelly Bean on, and older releases need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.delete.setBackground(null);
        } else {
            holder.delete.setBackgroundDrawable(null);
        }

        RelativeLayout.LayoutParams deleteLayout = new RelativeLayout.LayoutParams((int) dip2px(18), (int) dip2px(18));
        deleteLayout.setMargins(0, (int) dip2px(4), (int) dip2px(4), 0);
        deleteLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        holder.delete.setLayoutParams(deleteLayout);
        holder.delete.setImageResource(R.mipmap.ic_delete_resource);
        // A focusable button inside a list cell can keep the row itself from receiving clicks.
        holder.delete.setFocusable(false);

        relativeLayout.addView(holder.imageView);
        relativeLayout.addView(holder.delete);

        // The tag is how bindView gets the holder back for a reused cell.
        relativeLayout.setTag(holder);

        holder.delete.setOnClickListener(holder);
        holder.delete.setVisibility(isCanDelete ? View.VISIBLE : View.GONE);
        holder.imageView.setOnClickListener(holder);
        return relativeLayout;
    }

    @Override
    protected void bindView(View convertView, int position, M_Resource data) {
        ResourceHolder holder = (ResourceHolder) convertView.getTag();
        // Only the image and the remembered resource change per bind.
        holder.loadImage(data);
    }

    public class ResourceHolder implements View.OnClickListener {
        View view;
        ImageView imageView;
        public ImageButton delete;

        private M_Resource resource;

        private void loadImage(M_Resource data) {
            resource = data;
            UIUtils.bindResourceView(imageView, data, true);
        }

        public M_Resource getResource() {
            return resource;
        }

        @Override
        public void onClick(View v) {
            // Both views share this listener, so the clicked view decides the action: the image
            // opens the file, and any other view counts as the delete button.
            if (v == imageView) {
                if (canOpen) {
                    // The index is found by equality in getItems(), and the opener receives the
                    // full list together with that index.
                    FileIntentUtils.showFile(getContext(), getItems(), getItems().indexOf(resource), v);
                }
            } else {
                if (resourceListener != null) {
                    resourceListener.onDeleteClick(this);
                }
            }
        }
    }

    public interface ResourceListener {
        void onDeleteClick(ResourceHolder holder);
    }

}
