package net.fenrezo.commons.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of an {@link EfficientRecyclerAdapter} row. Views found through
 * {@link #findViewByIdEfficient(int)} are cached, so repeated look-ups in updateView are cheap.
 */
public abstract class EfficientViewHolder<T> extends RecyclerView.ViewHolder {

    private final ViewHolder mViews;
    private T mObject;

    public EfficientViewHolder(View itemView) {
        super(itemView);
        mViews = new ViewHolder(itemView);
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

    public <V extends View> V findViewByIdEfficient(int id) {
        return mViews.getView(id);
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
