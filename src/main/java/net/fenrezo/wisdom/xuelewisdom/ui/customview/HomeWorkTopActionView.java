/*
 * Wraps an inflated header layout with three text fields, an action button and a background view,
 * and exposes setters so callers can fill and style it without reaching the inner views. Every
 * constructor ends in initView, which inflates the layout into this view and caches the children.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.fenrezo.wisdom.xuelewisdom.R;

public class HomeWorkTopActionView extends RelativeLayout {

    private TextView mTv_finish_number;
    private TextView mTv_content;
    private TextView mTv_content2;
    private Button mBt_action;
    private RelativeLayout mView;

    public HomeWorkTopActionView(Context context) {
        super(context);
        initView();
    }

    public HomeWorkTopActionView(Context context, AttributeSet attrs) {
        // Passes defStyle 0 directly instead of chaining to the three-argument constructor; both
        // paths end in initView.
        super(context, attrs, 0);
        initView();
    }

    public HomeWorkTopActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        // Inflating with this as the parent attaches the layout, and the returned view is this
        // layout itself, so the lookups search its children.
        View view = View.inflate(getContext(), R.layout.fra_homework_top_action, this);
        mTv_finish_number = view.findViewById(R.id.tv_finish_number_homework);
        mTv_content = view.findViewById(R.id.tv_content_homework);
        mTv_content2 = view.findViewById(R.id.tv_content2_homework);
        mBt_action = view.findViewById(R.id.bt_acion_homework);
        mView = view.findViewById(R.id.view);
    }

    /**
     * A null or empty argument keeps the text already shown, so this method cannot clear a field.
     */
    public void setData(String finishNumber, String content, String content2){
        if(!TextUtils.isEmpty(finishNumber)){
            mTv_finish_number.setText(finishNumber);
        }
        if(!TextUtils.isEmpty(content)){
            mTv_content.setText(content);
        }
        if(!TextUtils.isEmpty(content2)){
            mTv_content2.setText(content2);
        }
    }

    public void setActionListener(OnClickListener listener){
        mBt_action.setOnClickListener(listener);
    }

    public void setActionVisible(boolean isVisible){
        mBt_action.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes a color resource id and resolves it, unlike setContentColor, which takes a resolved
     * color value.
     */
    public void setBg(int colorId) {
        mView.setBackgroundColor(getResources().getColor(colorId));
    }

    /**
     * Applies one resolved color value to all three text fields.
     */
    public void setContentColor(int color) {
        mTv_finish_number.setTextColor(color);
        mTv_content.setTextColor(color);
        mTv_content2.setTextColor(color);
    }

    public RelativeLayout getmView() {
        return mView;
    }

    public void setActionText(String text) {
        mBt_action.setText(text);
    }

    /**
     * Swaps the background drawable together with the enabled flag, so the disabled state also
     * looks disabled.
     */
    public void setActionEnable(boolean isEnable) {
        if (isEnable) {
            mBt_action.setEnabled(true);
            mBt_action.setBackgroundResource(R.drawable.round_square_white_3);
        } else {
            mBt_action.setEnabled(false);
            mBt_action.setBackgroundResource(R.drawable.round_square_white_disable);
        }
    }

}
