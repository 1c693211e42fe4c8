package net.fenrezo.wisdom.xuelewisdom.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * List adapter over groups: each group gives one header row followed by its item rows, in the
 * order of the map.
 *
 * @param <H> the header of a group
 * @param <T> an item
 */
public abstract class AbstractGroupedAdapter<H, T> extends BaseAdapter {

    /**
     * One row: a header row has no item; an item row keeps its group's header.
     */
    protected class Row {
        final H header;
        final T item;
        final boolean isHeader;

        Row(H header, T item, boolean isHeader) {
            this.header = header;
            this.item = item;
            this.isHeader = isHeader;
        }
    }

    private Context mContext;
    /**
     * The flattened rows; null until setData.
     */
    protected List<Row> items;

    public AbstractGroupedAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Replaces the rows with the groups of data and refreshes the list.
     */
    public void setData(Map<H, List<T>> data) {
        items = new ArrayList<>();
        if (data != null) {
            for (Map.Entry<H, List<T>> entry : data.entrySet()) {
                items.add(new Row(entry.getKey(), null, true));
                if (entry.getValue() != null) {
                    for (T item : entry.getValue()) {
                        items.add(new Row(entry.getKey(), item, false));
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public boolean isItemHeader(int position) {
        return items.get(position).isHeader;
    }

    /**
     * The header of the row's group (the row itself for a header row).
     */
    public H getHeader(int position) {
        return items.get(position).header;
    }

    /**
     * The item of an item row; null for a header row.
     */
    @Override
    public T getItem(int position) {
        return items.get(position).item;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView when there is one, else a new view of layoutId.
     */
    public View getReusableView(View convertView, int layoutId) {
        if (convertView != null) {
            return convertView;
        }
        return LayoutInflater.from(mContext).inflate(layoutId, null);
    }
}
