/*
 * Shows books as rows, each with a one-letter subject badge and a name. A selected book is drawn
 * in a highlighted style with select and delete icons. A tap on the badge of a selected book sends
 * that book's id to the public btnListener, which must be set before such a tap.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.commons.adapter.EfficientRecyclerAdapter;
import net.fenrezo.commons.adapter.EfficientViewHolder;
import net.fenrezo.commons.widget.custom.CircleTextView;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Book;

public class DeliberatePracticeBookAdapter extends EfficientRecyclerAdapter {

    /**
     * The list is raw, but each element must be an M_Book because the holder is typed on M_Book.
     */
    public DeliberatePracticeBookAdapter(List objects) {
        super(R.layout.item_deliberate_practice_book, DeliberatePracticeBookHolder.class, objects);
    }

    public class DeliberatePracticeBookHolder extends EfficientViewHolder<M_Book> {
        private CircleTextView tvBookIcon;
        private TextView tvBookName;
        private ImageView ivSelect,ivDel;

        public DeliberatePracticeBookHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void updateView(Context context, final M_Book bean) {
            tvBookIcon = findViewByIdEfficient(R.id.tv_book_icon);
            tvBookName = findViewByIdEfficient(R.id.tv_book_name);
            ivSelect = findViewByIdEfficient(R.id.iv_select);
            ivDel = findViewByIdEfficient(R.id.iv_del);

            // The badge shows the first character of subjectName, or nothing when that name is
            // null or empty; for example "Math" gives "M".
            tvBookIcon.setText(TextUtils.isEmpty(bean.subjectName) ? "" : bean.subjectName.substring(0, 1));
            tvBookName.setText(bean.bookName);
            // A new click listener replaces the old one on each bind. It checks isSelect at tap
            // time on the bean captured for this bind.
            tvBookIcon.setOnClickListener(v -> {
                if (bean.isSelect) btnListener.onDelBtnClick(bean.bookId);
            });
            // Both branches set every color and visibility because holders are reused. Without
            // that, a row last bound to a selected book would keep its icons.
            if (bean.isSelect) {
                getView().setBackgroundColor(Color.parseColor("#000000"));
                tvBookIcon.setTextColor(Color.parseColor("#ffffff"));
                tvBookName.setTextColor(Color.parseColor("#ffffff"));
                ivSelect.setVisibility(View.VISIBLE);
                // For selected rows, the first letter set above is overwritten with spaces, so
                // only the colored circle shows.
                tvBookIcon.setText("    ");
                ivDel.setVisibility(View.VISIBLE);
                tvBookIcon.setCircleColor(Color.parseColor("#f44646"));
            } else {
                getView().setBackgroundColor(Color.parseColor("#232428"));
                tvBookIcon.setCircleColor(Color.parseColor("#263b44"));
                tvBookIcon.setTextColor(Color.parseColor("#666668"));
                tvBookName.setTextColor(Color.parseColor("#666668"));
                ivSelect.setVisibility(View.GONE);
                ivDel.setVisibility(View.GONE);
            }

        }
    }

    public BookItemListener btnListener;

    public interface BookItemListener{
        void onDelBtnClick(String bookId);
    }
}
