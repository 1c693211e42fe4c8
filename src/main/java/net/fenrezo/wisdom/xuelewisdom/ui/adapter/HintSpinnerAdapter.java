package net.fenrezo.wisdom.xuelewisdom.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter whose row 0 is the hint and rows 1.. are the items of the list (by toString).
 * HintSpinner turns the rows back into list positions.
 */
public class HintSpinnerAdapter<T> extends BaseAdapter {
    private static final int HINT_COLOR = Color.parseColor("#999999");

    private Context mContext;
    private List<T> mList;
    private String mHint;

    public HintSpinnerAdapter(Context context, List<T> list, String hint) {
        mContext = context;
        mList = list;
        mHint = hint;
    }

    @Override
    public int getCount() {
        return mList.size() + 1;
    }

    /**
     * The hint for row 0, else the list item.
     */
    @Override
    public Object getItem(int position) {
        return position == 0 ? mHint : mList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * The hint row cannot be picked from the drop-down.
     */
    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bindRow(int position, View convertView, ViewGroup parent, int layoutId) {
        TextView textView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(layoutId, parent, false));
        if (position == 0) {
            textView.setText(mHint);
            textView.setTextColor(HINT_COLOR);
        } else {
            textView.setText(String.valueOf(mList.get(position - 1)));
            textView.setTextColor(Color.BLACK);
        }
        return textView;
    }
}
