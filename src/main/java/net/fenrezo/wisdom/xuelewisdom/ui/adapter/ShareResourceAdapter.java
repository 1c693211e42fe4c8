/*
 * Shows each Dynamic as a named tile whose image depends on its type string. Types "1", "4" and
 * "6" load smallUrl with a no-picture placeholder, and type "3" loads a thumbnail built from the
 * item's id and shows the play icon. Types "2", "5", "7", "8" and "9" each set a fixed icon.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.commons.adapter.EfficientRecyclerAdapter;
import net.fenrezo.commons.adapter.EfficientViewHolder;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.Dynamic;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageOption;

public class ShareResourceAdapter extends EfficientRecyclerAdapter<Dynamic> {
    public ShareResourceAdapter(List<Dynamic> objects) {
        super(R.layout.item_share_resource, ShareResourceHolder.class, objects);
    }

    public class ShareResourceHolder extends EfficientViewHolder<Dynamic> {
        private ImageView ivImage, ivIconPlay;
        private TextView tvResourceName;

        public ShareResourceHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void updateView(final Context context, Dynamic dynamic) {
            ivImage = findViewByIdEfficient(R.id.iv_image);
            tvResourceName = findViewByIdEfficient(R.id.iv_resource_name);
            ivIconPlay = findViewByIdEfficient(R.id.iv_icon_play);

            tvResourceName.setText(dynamic.name);
            // Reset before the switch so that a recycled tile that last held type "3" does not
            // keep its play icon.
            ivIconPlay.setVisibility(View.GONE);

            // A type outside "1" to "9" sets no image, so the tile keeps whatever its previous
            // binding drew.
            switch (dynamic.type) {
                case "1":
                    // Every network image here gets the same bg_no_pic option.
                    ImageManager.bindImage(ivImage, dynamic.smallUrl, new ImageOption(R.mipmap.bg_no_pic));
                    break;
                case "2":
                    ivImage.setImageResource(R.mipmap.icon_share_audio);
                    break;
                case "3":
                    // Only the id varies between items. The rest of the address is a fixed prefix
                    // and the ".jpg" suffix.
                    ImageManager.bindImage(ivImage, "https://dl.media-host.example/mediaimages/0/96x96_" + dynamic.id + ".jpg", new ImageOption(R.mipmap.bg_no_pic));
                    ivIconPlay.setVisibility(View.VISIBLE);
                    break;
                case "4":
                    ImageManager.bindImage(ivImage, dynamic.smallUrl, new ImageOption(R.mipmap.bg_no_pic));
                    break;
                case "5":
                    ivImage.setImageResource(R.mipmap.icon_share_word);
                    break;
                case "6":
                    ImageManager.bindImage(ivImage, dynamic.smallUrl, new ImageOption(R.mipmap.bg_no_pic));
                    break;
                case "7":
                    ivImage.setImageResource(R.mipmap.icon_share_txt);
                    break;
                case "8":
                    ivImage.setImageResource(R.mipmap.icon_share_excel);
                    break;
                case "9":
                    ivImage.setImageResource(R.mipmap.icon_share_wps);
                    break;
            }
        }
    }
}
