/*
 * Shows the answer options of a practice question, and the type given at construction decides how
 * they look. Each option's outline follows isSelect and its correctness mark follows isTrue. The
 * letter or yes/no icon comes from the row's position in the list, not from the option's data.
 * Judge questions show only the yes/no icon; single and multi select questions show a letter, a
 * divider and the option content.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import net.fenrezo.commons.adapter.EfficientRecyclerAdapter;
import net.fenrezo.commons.adapter.EfficientViewHolder;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_DP_Question;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext.MagicImageTextView;

public class DeliberatePracticeSelectAdapter extends EfficientRecyclerAdapter {

    public static final int TYPE_JUDGE = 2;
    public static final int TYPE_SINGLE_SELECT = 11;
    public static final int TYPE_MULTI_SELECT = 12;
    /**
     * Set once for the adapter's life and meant to be one of the TYPE constants. With any other
     * value the switch does nothing, so the icon, divider and content keep whatever state the
     * layout or a previous bind gave them.
     */
    private int type;

    public DeliberatePracticeSelectAdapter(List<M_DP_Question.M_Answers> objects,int type) {
        super(R.layout.item_deliberate_practice_select, DeliberatePracticeSelectHolder.class, objects);
        this.type = type;
    }

    public class DeliberatePracticeSelectHolder extends EfficientViewHolder<M_DP_Question.M_Answers> {

        private ImageView ivSelectOption;
        private ImageView tvLine;
        private MagicImageTextView tvSelectOptionContent;
        private ImageView ivTrueFalse;
        private RelativeLayout rlSelectLayout;

        public DeliberatePracticeSelectHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void updateView(Context context, M_DP_Question.M_Answers bean) {

            ivSelectOption = findViewByIdEfficient(R.id.iv_select_option);
            tvLine = findViewByIdEfficient(R.id.tv_line);
            tvSelectOptionContent = findViewByIdEfficient(R.id.tv_select_option_content);
            ivTrueFalse = findViewByIdEfficient(R.id.iv_true_false);
            rlSelectLayout = findViewByIdEfficient(R.id.rl_select_layout);

            // Both branches set a background, so a reused holder never keeps the previous row's
            // outline.
            if (bean.isSelect) {
                rlSelectLayout.setBackground(getContext().getResources().getDrawable(R.drawable.bg_round_stroke_blue));
            } else {
                rlSelectLayout.setBackground(getContext().getResources().getDrawable(R.drawable.bg_round_stroke_grey));
            }

            // isTrue has three states: 0 hides the mark, -1 shows the false icon and 1 shows the
            // true icon. Any other value leaves the mark as it was.
            if (bean.isTrue == 0) {
                ivTrueFalse.setVisibility(View.GONE);
            } else if (bean.isTrue == -1) {
                ivTrueFalse.setVisibility(View.VISIBLE);
                ivTrueFalse.setImageResource(R.mipmap.ic_dp_select_false);
            } else if (bean.isTrue == 1) {
                ivTrueFalse.setVisibility(View.VISIBLE);
                ivTrueFalse.setImageResource(R.mipmap.ic_dp_select_true);
            }
            switch (type) {
                case TYPE_JUDGE:
                    tvLine.setVisibility(View.GONE);
                    tvSelectOptionContent.setVisibility(View.GONE);
                    // getLayoutPosition is the row's index, so row 0 gets the yes icon and row 1
                    // the no icon. Only these two rows are given an icon here.
                    if (getLayoutPosition() == 0) {
                        ivSelectOption.setImageResource(R.mipmap.ic_dp_select_yes);
                    } else if (getLayoutPosition() == 1) {
                        ivSelectOption.setImageResource(R.mipmap.ic_dp_select_no);
                    }
                    break;
                case TYPE_SINGLE_SELECT:
                case TYPE_MULTI_SELECT:
                    tvLine.setVisibility(View.VISIBLE);
                    tvSelectOptionContent.setVisibility(View.VISIBLE);
                    // The index picks the letter icon: index 0 gives ic_dp_select_a and index 3
                    // gives ic_dp_select_d. Only the first eight rows, indices 0 to 7, get a
                    // letter.
                    if (getLayoutPosition() == 0) {
                        ivSelectOption.setImageResource(R.mipmap.ic_dp_select_a);
                    } else if (getLayoutPosition() == 1) {
                        ivSelectOption.setImageResource(R.mipmap.ic_dp_select_b);
                    } else if (getLayoutPosition() == 2) {
                        ivSelectOption.setImageResource(R.mipmap.ic_dp_select_c);
                    } else if (getLayoutPosition() == 3) {
                        ivSelectOption.setImageResource(R.mipmap.ic_dp_select_d);
                    } else if (getLayoutPosition() == 4) {
                        ivSelectOption.setImageResource(R.mipmap.ic_dp_select_e);
                    } else if (getLayoutPosition() ==5) {
                        ivSelectOption.setImageResource(R.mipmap.ic_dp_select_f);
                    } else if (getLayoutPosition() == 6) {
                        ivSelectOption.setImageResource(R.mipmap.ic_dp_select_g);
                    } else if (getLayoutPosition() == 7) {
                        ivSelectOption.setImageResource(R.mipmap.ic_dp_select_h);
                    }
                    // Content is bound only for select types, because judge rows hide the content
                    // view.
                    tvSelectOptionContent.bindData(bean.aContent);
                    break;
            }
        }
    }
}
