/*
 * Recycler adapter that shows each public login entry as a name and an icon, using the
 * item_public_login_view layout and LoginItemsHolder, whose class the base adapter is given.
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
import net.fenrezo.wisdom.xuelewisdom.entity.M_Public_Login;

public class LoginItems extends EfficientRecyclerAdapter<M_Public_Login> {

    public LoginItems(List<M_Public_Login> objects) {
        super(R.layout.item_public_login_view, LoginItemsHolder.class, objects);
    }

    public class LoginItemsHolder extends EfficientViewHolder<M_Public_Login> {

        private ImageView mImageView;
        private TextView mTextView;

        public LoginItemsHolder(View itemView) {
            super(itemView);
        }

        /**
         * The text is set on each bind so a reused row shows the current entry, and the icon is
         * loaded by ImageManager with the common provider's default options.
         */
        @Override
        protected void updateView(Context context, M_Public_Login publicLogin) {
            mImageView = findViewByIdEfficient(R.id.ic_public_login);
            mTextView = findViewByIdEfficient(R.id.tv_public_login);

            mTextView.setText(publicLogin.name);

            ImageManager.bindImage(mImageView, publicLogin.icon
                    , ImageManager.getCommonProvider().getDefaultOption());
        }
    }
}
