/*
 * Lists network names: each String item becomes the text of one row, with no other state or
 * interaction.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.commons.adapter.EfficientRecyclerAdapter;
import net.fenrezo.commons.adapter.EfficientViewHolder;
import net.fenrezo.wisdom.xuelewisdom.R;

/**
 * The raw base type is used, so the item type is not checked, and the holder expects each item to
 * be a String.
 */
public class WifiAdapter extends EfficientRecyclerAdapter {
    public WifiAdapter(List<String> objects) {
        super(R.layout.item_wifi, WifiViewHolder.class, objects);
    }

    public class WifiViewHolder extends EfficientViewHolder<String> {
        private TextView tvWifiName;

        public WifiViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void updateView(final Context context, String ssid) {
            tvWifiName = findViewByIdEfficient(R.id.tv_wifi_name);
            tvWifiName.setText(ssid);
        }
    }
}
