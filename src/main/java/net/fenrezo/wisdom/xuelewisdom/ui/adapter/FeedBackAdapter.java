/*
 * Shows a list of feedback pictures; a row is either waiting for upload, with an add button and a
 * gray picture, or already uploaded, with a loaded thumbnail and a friendly upload time. Clicks go
 * to the public btnListener, which has to be assigned before any row is tapped, because the click
 * lambdas call it without a null check.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.commons.adapter.EfficientRecyclerAdapter;
import net.fenrezo.commons.adapter.EfficientViewHolder;
import net.fenrezo.commons.tools.DatetimeUtils;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_FeedBack;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;

public class FeedBackAdapter extends EfficientRecyclerAdapter<M_FeedBack> {

    /**
     * Only read inside the click lambdas at click time, so it can be set after rows are bound but
     * must not be null when a click happens.
     */
    public BtnListener btnListener;

    public FeedBackAdapter(List<M_FeedBack> objects) {
        super(R.layout.item_feed_back, FeedBackViewHolder.class, objects);
    }

    public class FeedBackViewHolder extends EfficientViewHolder<M_FeedBack> {

        private TextView tvWaitForUpload;
        private ImageView ibFeedBack;
        private ImageView ivFeedBack;
        private TextView tvFeedBackTime;
        private TextView tvFeedBackGroup;

        public FeedBackViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Views are looked up on each bind through findViewByIdEfficient. Each branch sets both
         * visibility and click state, because the holder is reused for rows in the other upload
         * state.
         */
        @Override
        protected void updateView(Context context, final M_FeedBack feedBack) {

            tvWaitForUpload = findViewByIdEfficient(R.id.tv_wait_for_upload);
            ibFeedBack = findViewByIdEfficient(R.id.ib_feed_back);
            ivFeedBack = findViewByIdEfficient(R.id.iv_feed_back);
            tvFeedBackTime = findViewByIdEfficient(R.id.iv_feed_back_time);
            tvFeedBackGroup = findViewByIdEfficient(R.id.iv_feed_back_group);

            //上传状态为0时表示等待上传
            if (feedBack.uploadStatus == 0) {
                //等待上传
                tvWaitForUpload.setVisibility(View.VISIBLE);
                tvFeedBackTime.setVisibility(View.GONE);
                ibFeedBack.setVisibility(View.VISIBLE);
                // The picture is filled with the gray color resource and its click handler is
                // removed, so a waiting row only reacts to the add button, which passes the row's
                // fbtype.
                ivFeedBack.setImageResource(R.color.gray);
                ivFeedBack.setOnClickListener(null);
                ibFeedBack.setOnClickListener(v -> btnListener.onFeedBackBtnClick(feedBack.fbtype, feedBack));
            } else {
                //已经上传成功
                tvWaitForUpload.setVisibility(View.GONE);
                tvFeedBackTime.setVisibility(View.VISIBLE);
                ibFeedBack.setVisibility(View.GONE);

                // The thumbnail address is built by inserting the row's filekey into a fixed URL
                // pattern.
                String url = String.format("https://dl.images-cloud.example/images/320x320_%s.jpg", feedBack.filekey);
                ImageManager.bindImage(ivFeedBack, url);
                tvFeedBackTime.setText(DatetimeUtils.friendlyTime(feedBack.uploadTime));
                ivFeedBack.setOnClickListener(v -> btnListener.onFeedBackPicClick(ivFeedBack, feedBack));
            }

            // Feedback of fbtype 1 shows no group name and all other types show groupChildName;
            // the text is cleared rather than skipped so a reused row does not keep an earlier
            // name.
            if (feedBack.fbtype == 1) {
                tvFeedBackGroup.setText("");
            } else {
                tvFeedBackGroup.setText(feedBack.groupChildName);
            }
        }
    }

    public interface BtnListener {
        //添加图片按钮
        void onFeedBackBtnClick(int fbType, M_FeedBack feedBack);

        //图片点击事件
        void onFeedBackPicClick(View view, M_FeedBack feedBack);
    }
}
