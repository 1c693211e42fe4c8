package net.fenrezo.commons.resourceselect.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.fenrezo.commons.R;
import net.fenrezo.commons.resourceselect.imageloader.ResourceImageLoaderManager;
import net.fenrezo.commons.resourceselect.model.ResourceItem;

/**
 * Grid of local images (fileType 1) or videos (fileType 2), each with a select mark. Unless
 * noCamera is set, the first cell takes a new photo or video. Selection lives in
 * ResourceItem.isSelected.
 */
public class ResourceSelectAdapter extends RecyclerView.Adapter<ResourceSelectAdapter.ViewHolder> {

    private static final int TYPE_ADD = 0;
    private static final int TYPE_ITEM = 1;
    private static final int FILE_TYPE_VIDEO = 2;

    public boolean noCamera;

    private final Context mContext;
    private final int mFileType;
    private List<ResourceItem> mDataList;
    private OnItemClickListener mOnItemClickListener;

    public ResourceSelectAdapter(Context context, List<ResourceItem> dataList, int fileType) {
        mContext = context;
        mDataList = dataList;
        mFileType = fileType;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Shows dataList instead of the current list.
     */
    public void setAndRefresh(List<ResourceItem> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    public void selectItem(ViewHolder holder, ResourceItem item, boolean isSelect) {
        item.isSelected = isSelect;
        holder.ivSelect.setSelected(isSelect);
    }

    @Override
    public int getItemViewType(int position) {
        return !noCamera && position == 0 ? TYPE_ADD : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        int count = mDataList == null ? 0 : mDataList.size();
        return noCamera ? count : count + 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(createItemView(mContext));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.ivImage.setScaleType(ImageView.ScaleType.CENTER);
            holder.ivImage.setImageResource(mFileType == FILE_TYPE_VIDEO ? R.mipmap.ic_take_video : R.mipmap.ic_take_photo);
            holder.ivSelect.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onAddClick(holder);
                    }
                }
            });
            return;
        }

        final ResourceItem item = mDataList.get(noCamera ? position : position - 1);
        holder.ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (mFileType == FILE_TYPE_VIDEO) {
            ResourceImageLoaderManager.getImageLoader().loadVideoThumb(holder.ivImage, item.sourcePath);
        } else {
            ResourceImageLoaderManager.getImageLoader().loadImage(holder.ivImage, item.sourcePath);
        }
        holder.ivSelect.setVisibility(View.VISIBLE);
        holder.ivSelect.setSelected(item.isSelected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder, dataPosition(holder), item);
                }
            }
        });
        holder.ivSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is toggled first, so the listener sees the new isSelected and may undo it.
                selectItem(holder, item, !item.isSelected);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onSelectClick(holder, dataPosition(holder), item);
                }
            }
        });
    }

    /**
     * Index in the data list of the holder's item.
     */
    private int dataPosition(ViewHolder holder) {
        int position = holder.getAdapterPosition();
        return noCamera || position == RecyclerView.NO_POSITION ? position : position - 1;
    }

    /**
     * Square cell: the picture filling it, the select mark in the top right corner.
     */
    private View createItemView(Context context) {
        FrameLayout cell = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        int margin = dp(context, 1);
        RecyclerView.LayoutParams cellParams = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cellParams.setMargins(margin, margin, margin, margin);
        cell.setLayoutParams(cellParams);
        cell.setBackgroundColor(0xFFEEEEEE);

        ImageView image = new ImageView(context);
        image.setId(R.id.iv_image);
        cell.addView(image, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView select = new ImageView(context);
        select.setId(R.id.iv_select);
        StateListDrawable mark = new StateListDrawable();
        mark.addState(new int[]{android.R.attr.state_selected}, context.getResources().getDrawable(R.mipmap.ic_select_circle_checked));
        mark.addState(new int[]{}, context.getResources().getDrawable(R.mipmap.ic_select_circle));
        select.setImageDrawable(mark);
        int padding = dp(context, 6);
        select.setPadding(padding, padding, padding, padding);
        cell.addView(select, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return cell;
    }

    private static int dp(Context context, float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Holder of a cell with an image view (id iv_image) and a select mark (id iv_select).
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivImage;
        public ImageView ivSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.iv_image);
            ivSelect = (ImageView) itemView.findViewById(R.id.iv_select);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ViewHolder holder, int position, ResourceItem item);

        void onAddClick(ViewHolder holder);

        void onSelectClick(ViewHolder holder, int position, ResourceItem item);
    }
}
