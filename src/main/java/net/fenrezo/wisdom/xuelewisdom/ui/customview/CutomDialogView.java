/*
 * A linear layout that inflates the custom dialog layout into itself, binds one image view and one
 * text view, and presets the text to a fixed default message. Callers can then swap in a bitmap
 * with setTopImage or replace the message with setTvMessage. All three constructors run the same
 * initView, so both child views exist before any setter can be called.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.fenrezo.wisdom.xuelewisdom.R;

public class CutomDialogView extends BaseLinearLayout {
    private TextView mTextView;
    private ImageView mImageView;


    public CutomDialogView(Context context) {
        super(context);
        initView();

    }

    public CutomDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CutomDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public static CutomDialogView create(Context context) {
        return new CutomDialogView(context);
    }

    private void initView() {
        // Passing this as the root attaches the inflated children to this view, which the two
        // bindView lookups below rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.fra_custom_dialog, this);
        mImageView = (ImageView) bindView(R.id.iv_top_image_dialog);
        mTextView = (TextView) bindView(R.id.tv_content_dialog);
        mTextView.setText("交作业后,老师随时都有可能检查作业,因此作业无法再次修改,请认真检查");

    }


    @Override
    public void onClick(View v) {

    }

    public void setTopImage(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    public void setTvMessage(String s) {
        mTextView.setText(s);
    }

}
