/*
 * Shows a feedback picture thumbnail with a chosen overlay that toggles on each tap. The view
 * stores the image path in filePath and the selection in isChosen, and a caller-supplied
 * OnPicClickListener is notified before each toggle. cancelChosen lets the owner clear the
 * selection from outside, for example when another picture is chosen.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;


public class FeedBackPicView extends RelativeLayout {

    private ImageView ivFeedBackPic;
    private ImageView ivFeedBackPicChosen;

    private OnPicClickListener mOnPicClickListener;

    /**
     * Holds the last path passed to setPic, so the owner can read which file this view shows.
     */
    public String filePath;

    public boolean isChosen;

    /**
     * Only this constructor inflates the layout; the image views used by setPic, cancelChosen and
     * the tap handler exist only for views built through it.
     */
    public FeedBackPicView(Context context) {
        super(context);
        initView();
    }


    public FeedBackPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedBackPicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FeedBackPicView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnPicClickListener(OnPicClickListener onPicClickListener) {
        mOnPicClickListener = onPicClickListener;
    }

    /**
     * Clears the selection without notifying the listener.
     */
    public void cancelChosen() {
        isChosen = false;
        ivFeedBackPicChosen.setVisibility(GONE);
    }

    private void initView() {
        View mView = View.inflate(getContext(), R.layout.feed_back_pic_view, this);
        ivFeedBackPic = ((ImageView) mView.findViewById(R.id.iv_feed_back_pic));
        ivFeedBackPicChosen = ((ImageView) mView.findViewById(R.id.iv_feed_back_pic_chosen));

        ivFeedBackPic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the toggle, so it sees the old isChosen value; it must
                // be set before the first tap, as it is called without a check.
                mOnPicClickListener.onPicClick(FeedBackPicView.this);
                if (isChosen) {
                    ivFeedBackPicChosen.setVisibility(View.GONE);
                } else {
                    ivFeedBackPicChosen.setVisibility(View.VISIBLE);
                }
                // Flips after updating the overlay, keeping isChosen equal to the overlay's
                // visibility.
                isChosen = !isChosen;
            }
        });
    }

    public void setPic(String feedPath) {
        // The path is recorded in filePath only after the image has been bound.
        ImageManager.bindImage(ivFeedBackPic, feedPath);
        DisplayUtil.px2dip(ivFeedBackPic.getLayoutParams().width);
        this.filePath = feedPath;
    }

    public interface OnPicClickListener {
        void onPicClick(FeedBackPicView feedBackPicView);
    }

}
