/*
 * Binds a list of ReceiveChannel entries into item_channel rows, each showing a name and an image.
 * The base adapter builds a ChannelViewHolder from the layout and holder class given in the
 * constructor, then calls updateView with each row's entry.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.commons.adapter.EfficientRecyclerAdapter;
import net.fenrezo.commons.adapter.EfficientViewHolder;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.ReceiveChannel;

public class ChannelAdapter extends EfficientRecyclerAdapter {

    public ChannelAdapter(List<ReceiveChannel> objects) {
        super(R.layout.item_channel, ChannelViewHolder.class, objects);
    }

    public class ChannelViewHolder extends EfficientViewHolder<ReceiveChannel>{

        private ImageView ivChannelImage;
        private TextView tvChannelName;

        public ChannelViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void updateView(Context context, ReceiveChannel bean) {

            ivChannelImage = findViewByIdEfficient(R.id.iv_channel_image);
            tvChannelName = findViewByIdEfficient(R.id.tv_channel_name);

            // An entry whose userid is exactly "pclive" gets a fixed label and the local
            // blackboard icon instead of its own name and avatar. Calling equals on the literal
            // also handles a null userid, which goes to the else branch.
            if ("pclive".equals(bean.userid)) {
                tvChannelName.setText("黑板屏幕");
                ivChannelImage.setImageResource(R.mipmap.ic_blackboard);
            } else {
                tvChannelName.setText(bean.userName);
                ImageManager.bindImage(ivChannelImage,bean.userHead, ImageManager.getCommonProvider().getCircleAvatarOption());
            }
        }
    }
}
