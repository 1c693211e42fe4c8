/*
 * Renders each M_Point as a practice row with its name, its kmd as a whole percentage in one of
 * two colours, an analyse entry shown only when the point has a description, and a start button
 * greyed out and disabled when noTi is set. Both clickable views forward to the public btnListener
 * with the row's layout position, so the owner must assign btnListener before any row is tapped.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import net.fenrezo.commons.adapter.EfficientRecyclerAdapter;
import net.fenrezo.commons.adapter.EfficientViewHolder;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Point;

public class PointDeliberatePracticeRecyclerViewAdapter extends EfficientRecyclerAdapter<M_Point> {

    /**
     * Read by the click lambdas when a tap happens, not when the row is bound, so reassigning it
     * also affects rows already on screen.
     */
    public OnListFragmentInteractionListener btnListener;

    public PointDeliberatePracticeRecyclerViewAdapter() {
        super(R.layout.item_deliberate_practice_point, PointDeliberatePracticeHolder.class, new ArrayList());
    }

    public class PointDeliberatePracticeHolder extends EfficientViewHolder<M_Point> {
        private TextView tvPointName;
        private TextView tvKDA;
        private TextView tvAnalyse;
        private TextView btnDo;

        public PointDeliberatePracticeHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void updateView(final Context context, final M_Point point) {
            tvPointName = findViewByIdEfficient(R.id.tv_point_name);
            tvKDA = findViewByIdEfficient(R.id.tv_kda);
            tvAnalyse = findViewByIdEfficient(R.id.tv_analyse);
            btnDo = findViewByIdEfficient(R.id.btn_do);

            tvPointName.setText(point.tName);
            // The threshold is 75 on the 0–100 scale: kmd 0.756 gives 75.6 and the first colour,
            // while kmd 0.749 gives 74.9 and the second.
            if (point.kmd * 100 >= 75) {
                tvKDA.setTextColor(Color.parseColor("#1bc285"));
            } else {
                tvKDA.setTextColor(Color.parseColor("#f95a5a"));
            }

            // Each branch sets visibility, enabled state, text colour and background together,
            // because a recycled row may last have held a point with the opposite noTi value.
            if (point.noTi) {
                findViewByIdEfficient(R.id.tv_text_no).setVisibility(View.VISIBLE);
                btnDo.setEnabled(false);
                btnDo.setTextColor(Color.parseColor("#e0e0e0"));
                btnDo.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_round_stroke_grey2));
            } else {
                findViewByIdEfficient(R.id.tv_text_no).setVisibility(View.GONE);
                btnDo.setEnabled(true);
                btnDo.setTextColor(Color.parseColor("#4285f4"));
                btnDo.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_round_stroke_blue2));
            }

            // The cast truncates, so 0.756 reads "75%" and 0.999 reads "99%".
            tvKDA.setText((int) (point.kmd * 100) + "%");
            if (TextUtils.isEmpty(point.tDescription)) {
                tvAnalyse.setVisibility(View.GONE);
            } else {
                tvAnalyse.setVisibility(View.VISIBLE);
            }
            // getLayoutPosition is read when the tap happens, so the listener gets the row's
            // current place even if rows moved after binding.
            tvAnalyse.setOnClickListener(v -> btnListener.onAnalyse(point, getLayoutPosition()));
            btnDo.setOnClickListener(v -> btnListener.onStart(point.tId, point.kmd, getLayoutPosition()));
        }

    }

    public interface OnListFragmentInteractionListener {
        void onStart(int tId, float kmd, int position);

        void onAnalyse(M_Point point, int position);
    }
}
