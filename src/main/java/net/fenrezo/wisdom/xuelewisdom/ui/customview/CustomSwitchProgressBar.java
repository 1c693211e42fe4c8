/*
 * A compound view that places previous and next labels around a horizontal progress bar for
 * stepping through questions. Every constructor inflates the same layout and looks up the
 * children, so the setters rely on construction having finished. Callers push progress with
 * bindValues, then wire and restyle the two labels. Both setPreText and setPreEnable set the
 * previous label's color, so whichever runs last decides it.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.fenrezo.wisdom.xuelewisdom.R;

/**
 * 自定义的带有上一题、下一题的进度条
 */

public class CustomSwitchProgressBar extends RelativeLayout {

    private TextView mTv_pre;
    private TextView mTv_next;
    private ProgressBar mProgressBar;

    public CustomSwitchProgressBar(Context context) {
        super(context);
        initView();
    }

    public CustomSwitchProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomSwitchProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The inflated children are attached directly to this layout, so the findViewById calls
        // below search it.
        inflate(getContext(), R.layout.custom_switch_progressbar, this);

        mTv_pre = (TextView) findViewById(R.id.tv_pre);
        mTv_next = (TextView) findViewById(R.id.tv_next);
        mTv_pre.setTextColor(Color.parseColor("#333333"));
        mTv_next.setTextColor(Color.parseColor("#333333"));
        mProgressBar = (ProgressBar) findViewById(R.id.horizontal_progress_native);
    }

    public void bindValues(int currentItem, int questionAmount) {
        // A zero total leaves the bar's visibility and values unchanged. Otherwise, currentItem 3
        // with questionAmount 10 fills the bar to 30 percent.
        if (questionAmount == 0) return;
        mProgressBar.setVisibility(VISIBLE);
        mProgressBar.setMax(questionAmount);
        mProgressBar.setProgress(currentItem);

    }

    public void setOnPre(OnClickListener onPre) {
        mTv_pre.setOnClickListener(onPre);
    }

    public void setOnNext(OnClickListener onNext) {
        mTv_next.setOnClickListener(onNext);

    }

    public void setPreText(String text, boolean isAble) {
        // Null or empty text keeps the current label, while isAble chooses both the arrow icon and
        // the text color.
        if (!TextUtils.isEmpty(text)) {
            mTv_pre.setText(text);
        }
        if (isAble) {
            mTv_pre.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_arrow_left, 0, 0, 0);
            mTv_pre.setTextColor(getResources().getColor(R.color.color5a626b));
        } else {
            mTv_pre.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_arrow_left_gray, 0, 0, 0);
            mTv_pre.setTextColor(getResources().getColor(R.color.color4c5a626b));
        }
    }

    public void setNextText(String text, boolean isAble) {
        if (!TextUtils.isEmpty(text)) {
            mTv_next.setText(text);
        }
        // Unlike setPreText, only the color changes here, and the label's icons stay as they were.
        if (isAble) {
            mTv_next.setTextColor(getResources().getColor(R.color.color5a626b));
        } else {
            mTv_next.setTextColor(getResources().getColor(R.color.color4c5a626b));
        }
    }

    public void setPreEnable(boolean enable) {
        mTv_pre.setTextColor(Color.parseColor(enable ? "#333333" : "#999999"));
    }

    public void setNextEnable(boolean enable) {
        // This changes the label text, not the color: true shows "完成" (finish) and false shows
        // "下一题" (next question).
        mTv_next.setText(enable ? "完成" : "下一题");
    }


}
