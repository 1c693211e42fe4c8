/*
 * Login option row that shows an icon and a name; its constructors inflate nothing. init inflates
 * the layout into this view, fills the name and loads the icon through ImageManager with its
 * default option, then returns this so calls can chain.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Public_Login;

public class PublicLoginView extends LinearLayout {

    private ImageView mImageView;
    private TextView mTextView;

    public PublicLoginView(Context context) {
        super(context);
    }

    public PublicLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublicLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PublicLoginView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Each call inflates the layout again, adding another child row; the lookups find the first
     * matching views.
     */
    public PublicLoginView init(M_Public_Login data) {
        View.inflate(getContext(), R.layout.item_public_login_view, this);
        mImageView = (ImageView) findViewById(R.id.ic_public_login);
        mTextView = (TextView) findViewById(R.id.tv_public_login);

        mTextView.setText(data.name);
        ImageManager.bindImage(mImageView, data.icon, ImageManager.getCommonProvider().getDefaultOption());
        return this;
    }
}
