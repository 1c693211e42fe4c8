/*
 * Recycler adapter that lists classes by name, one item_class row per M_Class.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.commons.adapter.EfficientRecyclerAdapter;
import net.fenrezo.commons.adapter.EfficientViewHolder;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Class;

public class MultiClassAdapter extends EfficientRecyclerAdapter<M_Class> {

    public MultiClassAdapter(List<M_Class> objects) {
        super(R.layout.item_class, MultiClassViewHolder.class, objects);
    }

    public class MultiClassViewHolder extends EfficientViewHolder<M_Class> {
        private TextView tvClassName;

        public MultiClassViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks up the name view on each bind and sets it to the class's className.
         */
        @Override
        protected void updateView(Context context, M_Class mClass) {
            tvClassName = findViewByIdEfficient(R.id.tv_class_name);
            tvClassName.setText(mClass.className);
        }
    }
}
