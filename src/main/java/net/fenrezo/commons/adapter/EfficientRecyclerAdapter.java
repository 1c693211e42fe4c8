package net.fenrezo.commons.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over a list of objects. Each row is inflated from
 * {@link #getLayoutResId(int)} and bound by a holder of {@link #getViewHolderClass(int)}, created by
 * reflection; holders declared as non-static inner classes get this adapter as their outer instance.
 */
public class EfficientRecyclerAdapter<T> extends RecyclerView.Adapter<EfficientViewHolder> {

    private final List<T> mObjects;
    private int mLayoutResId;
    private Class<? extends EfficientViewHolder> mViewHolderClass;
    private OnItemClickListener<T> mOnItemClickListener;

    /**
     * For subclasses that override getLayoutResId and getViewHolderClass (or onCreateViewHolder).
     * The list is used as given, not copied.
     */
    public EfficientRecyclerAdapter(List<T> objects) {
        mObjects = objects != null ? objects : new ArrayList<T>();
    }

    public EfficientRecyclerAdapter(int layoutResId, Class<? extends EfficientViewHolder> viewHolderClass, List<T> objects) {
        this(objects);
        mLayoutResId = layoutResId;
        mViewHolderClass = viewHolderClass;
    }

    public int getLayoutResId(int viewType) {
        return mLayoutResId;
    }

    public Class<? extends EfficientViewHolder> getViewHolderClass(int viewType) {
        return mViewHolderClass;
    }

    @Override
    public EfficientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResId(viewType), parent, false);
        return generateViewHolder(getViewHolderClass(viewType), view);
    }

    private EfficientViewHolder generateViewHolder(Class<? extends EfficientViewHolder> holderClass, View view) {
        try {
            Constructor<? extends EfficientViewHolder> constructor;
            EfficientViewHolder holder;
            Class<?> outerClass = holderClass.getEnclosingClass();
            if (holderClass.isMemberClass() && !Modifier.isStatic(holderClass.getModifiers())) {
                constructor = holderClass.getDeclaredConstructor(outerClass, View.class);
                constructor.setAccessible(true);
                holder = constructor.newInstance(this, view);
            } else {
                constructor = holderClass.getDeclaredConstructor(View.class);
                constructor.setAccessible(true);
                holder = constructor.newInstance(view);
            }
            return holder;
        } catch (Exception e) {
            throw new RuntimeException("Cannot create view holder " + holderClass, e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final EfficientViewHolder holder, int position) {
        T object = get(position);
        holder.setObject(object);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (mOnItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(EfficientRecyclerAdapter.this, v, get(adapterPosition), adapterPosition);
                }
            }
        });
        holder.updateView(holder.getContext(), object);
    }

    @Override
    public int getItemCount() {
        return mObjects.size();
    }

    public T get(int position) {
        return mObjects.get(position);
    }

    /**
     * The adapter's own list; changes made to it need a notifyDataSetChanged.
     */
    public List<T> getObjects() {
        return mObjects;
    }

    public void add(int position, T object) {
        mObjects.add(position, object);
        notifyDataSetChanged();
    }

    public void addAll(Collection<T> objects) {
        if (objects != null) {
            mObjects.addAll(objects);
        }
        notifyDataSetChanged();
    }

    public void remove(T object) {
        mObjects.remove(object);
        notifyDataSetChanged();
    }

    public void clear() {
        mObjects.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(EfficientRecyclerAdapter<T> adapter, View view, T object, int position);
    }
}
