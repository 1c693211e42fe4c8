package net.fenrezo.ensentol.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Base for flat lists of T. It owns the item list, while subclasses supply the inflate/bind steps.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

    private Context mContext;
    protected List<T> mList;

    public BaseAdapter(Context context) {
        mContext = context;
        mList = new LinkedList<T>();
    }

    public Context getContext() {
        return mContext;
    }

    public float dip2px(float dipValue) {
        // Without a Context it falls back to system resources.
        Resources resources = mContext != null ? mContext.getResources() : Resources.getSystem();
        float scale = resources.getDisplayMetrics().density;
        return (dipValue * scale);
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V findViewById(View parent, int id) {
        return (V) parent.findViewById(id);
    }

    public List<T> getItems() {
        return mList;
    }

    public void addCollection(Collection<T> collection) {
        mList.addAll(collection);
    }

    public void clear() {
        mList.clear();
    }

    public void removeAll() {
        mList.clear();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is given. Binding always runs.
        if (null == convertView) {
            convertView = newView(mContext, position, parent);
        }
        bindView(convertView, position, getItem(position));
        return convertView;
    }

    protected abstract View newView(Context context, int position, ViewGroup parent);

    protected abstract void bindView(View convertView, int position, T data);
}
