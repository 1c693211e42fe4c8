package net.fenrezo.commons.widget.vpullscrollview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.fenrezo.commons.R;

/**
 * Default pull header: arrow, progress bar and tip text, from the pull-list header layout.
 */
public class VPullRefreshHead implements VPullRefreshListener {

    private final View mHeadView;
    private final ImageView mArrowImageView;
    private final ProgressBar mProgressBar;
    private final TextView mTipsTextView;
    private final int mHeadHeight;

    public VPullRefreshHead(Context context) {
        mHeadView = LayoutInflater.from(context).inflate(R.layout.view_pulllist_header, null);
        mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
        mProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
        mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
        mArrowImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
        mProgressBar.setVisibility(View.GONE);
        // Measured unconstrained, so the height is the layout's natural one.
        mHeadView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeadView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mHeadHeight = mHeadView.getMeasuredHeight();
    }

    @Override
    public int getElasticHeight() {
        return mHeadHeight;
    }

    @Override
    public View getElasticLayout() {
        return mHeadView;
    }

    /**
     * Refreshing (2) and done (3) end the pull: the arrow drops its flip and points down again for
     * the next pull.
     */
    @Override
    public void changeElasticState(int state, boolean isBack) {
        if (state == 2 || state == 3) {
            mArrowImageView.clearAnimation();
        }
    }

    @Override
    public void showArrow(int visibility) {
        mArrowImageView.setVisibility(visibility);
    }

    @Override
    public void showProgressBar(int visibility) {
        mProgressBar.setVisibility(visibility);
    }

    @Override
    public void setTips(String tips) {
        mTipsTextView.setText(tips);
    }

    @Override
    public void clearAnimation() {
        mArrowImageView.clearAnimation();
    }

    @Override
    public void startAnimation(Animation animation) {
        mArrowImageView.startAnimation(animation);
    }
}
