package net.fenrezo.commons.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of an {@link EfficientRecyclerAdapter} row. Views found through
 * {@link #findViewByIdEfficient(int)} are cached, so repeated look-ups in updateView are cheap.
 */
public abstract class EfficientViewHolder<T> extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private T mObject;

    public EfficientViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Binds the row to object; called by the adapter for every bind.
     */
    protected abstract void updateView(Context context, T object);

    void setObject(T object) {
        mObject = object;
    }

    public T getObject() {
        return mObject;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewByIdEfficient(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return (V) view;
    }

    public View getView() {
        return itemView;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public void setText(int viewId, CharSequence text) {
        TextView textView = findViewByIdEfficient(viewId);
        textView.setText(text);
    }
}
