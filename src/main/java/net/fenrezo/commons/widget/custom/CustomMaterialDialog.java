package net.fenrezo.commons.widget.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Material-style dialog with a title, a message or custom view, and text buttons. The button
 * listeners are plain click listeners: the dialog stays open until a listener calls dismiss().
 * Setters chain; show() builds the dialog from the current settings.
 */
public class CustomMaterialDialog {

    private static final int COLOR_BUTTON = 0xFF3778D8;

    private final Context mContext;
    private AlertDialog mDialog;
    private String mTitle;
    private String mMessage;
    private View mView;
    private String mPositiveText;
    private View.OnClickListener mPositiveListener;
    private String mNegativeText;
    private View.OnClickListener mNegativeListener;

    public CustomMaterialDialog(Context context) {
        mContext = context;
    }

    public CustomMaterialDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public CustomMaterialDialog setMessage(String message) {
        mMessage = message;
        return this;
    }

    public CustomMaterialDialog setView(View view) {
        mView = view;
        return this;
    }

    public CustomMaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
        return this;
    }

    public CustomMaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        mNegativeText = text;
        mNegativeListener = listener;
        return this;
    }

    public void show() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new AlertDialog.Builder(mContext).setView(buildContent()).create();
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private View buildContent() {
        int padding = dp(24);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, dp(8));
        root.setBackgroundColor(Color.WHITE);

        if (!TextUtils.isEmpty(mTitle)) {
            TextView title = new TextView(mContext);
            title.setText(mTitle);
            title.setTextSize(20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextColor(0xDE000000);
            title.setPadding(0, 0, 0, dp(16));
            root.addView(title);
        }
        if (!TextUtils.isEmpty(mMessage)) {
            TextView message = new TextView(mContext);
            message.setText(mMessage);
            message.setTextSize(16);
            message.setTextColor(0x8A000000);
            message.setLineSpacing(dp(4), 1);
            root.addView(message);
        }
        if (mView != null) {
            // A view shown by an earlier dialog must leave that dialog first.
            if (mView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            root.addView(mView);
        }

        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(16), 0, 0);
        if (mNegativeText != null) {
            buttons.addView(createButton(mNegativeText, mNegativeListener));
        }
        if (mPositiveText != null) {
            buttons.addView(createButton(mPositiveText, mPositiveListener));
        }
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private Button createButton(String text, View.OnClickListener listener) {
        Button button = new Button(mContext);
        button.setText(text);
        button.setTextColor(COLOR_BUTTON);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(listener);
        return button;
    }

    private int dp(float value) {
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
