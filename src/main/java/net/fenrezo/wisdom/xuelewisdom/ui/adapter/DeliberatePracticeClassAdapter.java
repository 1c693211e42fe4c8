/*
 * Lists units as a mix of chapter headers and class rows, each with its own layout.
 * getItemViewType maps unitType 1 to a chapter and any other value to a class. onCreateViewHolder
 * inflates the matching layout, and getViewHolderClass tells the base adapter the matching holder
 * class. Class rows pass taps on their start view to btnListener, with the unit's id and name.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.commons.adapter.EfficientRecyclerAdapter;
import net.fenrezo.commons.adapter.EfficientViewHolder;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Unit;

public class DeliberatePracticeClassAdapter extends EfficientRecyclerAdapter {

    public static final int TYPE_CHAPTERS = 1;
    public static final int TYPE_CLASS = 2;

    public DeliberatePracticeClassAdapter(List<M_Unit> objects) {
        // No single layout or holder class is passed here, so view creation depends on the
        // overrides below.
        super(objects);
    }

    @Override
    public EfficientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_CHAPTERS) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_deliberate_practice_chapter, parent, false);
            return new ChaptersViewHolder(view);
        }else if(viewType == TYPE_CLASS) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_deliberate_practice_class, parent, false);
            return new ClassViewHolder(view);
        }

        // getItemViewType only returns TYPE_CHAPTERS or TYPE_CLASS, so no other value reaches this
        // method from this adapter.
        return null;
    }

    @Override
    public int getItemViewType(int position) {

        // Each element is cast to M_Unit, so the list must hold only M_Unit objects.
        M_Unit m_unit = (M_Unit) get(position);
        if (m_unit.unitType == 1) {
            return TYPE_CHAPTERS;
        } else {
            return TYPE_CLASS;
        }
    }

    @Override
    public Class<? extends EfficientViewHolder> getViewHolderClass(int viewType) {

        // This must stay in step with onCreateViewHolder, so that both agree on the holder class
        // for each view type.
        switch (viewType) {
            case TYPE_CHAPTERS:
                return ChaptersViewHolder.class;
            case TYPE_CLASS:
                return ClassViewHolder.class;
        }
        return null;
    }

    public class ChaptersViewHolder extends EfficientViewHolder<M_Unit> {
        private TextView tvChapterName;

        public ChaptersViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void updateView(Context context, final M_Unit bean) {
            tvChapterName = findViewByIdEfficient(R.id.tv_chapter_name);

            tvChapterName.setText(bean.unitName);

        }
    }

    public class ClassViewHolder extends EfficientViewHolder<M_Unit> {
        private TextView tvClassName;
        private TextView tvStart;

        public ClassViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void updateView(Context context, final M_Unit bean) {
            tvClassName = findViewByIdEfficient(R.id.tv_class_name);
            tvStart = findViewByIdEfficient(R.id.tv_start);

            tvClassName.setText(bean.unitName);
            // btnListener is read at tap time, so it must be set before the user taps start.
            tvStart.setOnClickListener(v -> {
                btnListener.onStartBtnClick(bean.unitId,bean.unitName);
            });

        }
    }

    public StartListener btnListener;

    public interface StartListener{
        void onStartBtnClick(String unitId, String unitName);
    }
}
