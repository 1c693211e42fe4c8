/*
 * Lists M_Resource items with a thumbnail and a select mark, using the holder class from
 * ResourceSelectAdapter. Selection lives on each item's isSelected field. A tap flips it, updates
 * the mark and then tells the optional listener, so the listener already sees the new state.
 * Binding restores the mark from isSelected, which keeps recycled rows in step with their items.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.fenrezo.commons.resourceselect.adapter.ResourceSelectAdapter.ViewHolder;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;
import net.fenrezo.wisdom.xuelewisdom.tool.UIUtils;

public class ResourceThirdPartySelectAdapter extends RecyclerView.Adapter<ViewHolder> {

    private Context mContext;
    private List<M_Resource> mDataList;

    private OnItemClickListener mOnItemClickListener;

    public ResourceThirdPartySelectAdapter(Context context, List<M_Resource> dataList) {
        this.mDataList = dataList;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recourse_select_image, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        // The click listener is replaced on every bind so that it captures the item now in this
        // row.
        final M_Resource item = mDataList.get(i);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value is the opposite of the mark's current state, so an unselected row
                // becomes selected on its first tap.
                selectItem(viewHolder, item, !viewHolder.ivSelect.isSelected());
                if (mOnItemClickListener != null) {
                    // getAdapterPosition is taken at tap time and can differ from the bind index i
                    // if the list changed since binding.
                    mOnItemClickListener.onItemClick(viewHolder, viewHolder.getAdapterPosition(), item);
                }

            }
        });
        UIUtils.bindResourceView(viewHolder.ivImage, item, false);

        selectCheck(viewHolder, item, item.isSelected);
    }

    public void selectItem(ViewHolder viewHolder, M_Resource item, boolean isSelect) {
        selectCheck(viewHolder, item, isSelect);
    }

    /**
     * Writes the flag to the item first, then mirrors it on the view. Subclasses can override this
     * one method to change how selection is stored or shown.
     */
    protected void selectCheck(ViewHolder holder, M_Resource item, boolean isSelect) {
        item.isSelected = isSelect;
        holder.ivSelect.setSelected(item.isSelected);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Swaps the list reference and redraws every row, and each item's selection flag goes with it
     * into the new list.
     */
    public void setAndRefresh(List<M_Resource> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }


    public interface OnItemClickListener {
        void onItemClick(ViewHolder viewHolder, int position, M_Resource resource);
    }
}
