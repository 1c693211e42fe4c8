/*
 * Shows short messages through ToastCompat. The text overloads feed into toastShow, and
 * toastBottom builds its own single-line bar along the bottom of the screen. The color, padding
 * and layout params are static, so they are computed once when the class loads and shared by every
 * toast.
 */
package net.fenrezo.commons.tools;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import net.fenrezo.commons.widget.custom.ToastCompat;

public class ToastUtil {
    private static final int COLOR_BLACK = Color.parseColor("#ee333333");
    private static final int DEFAULT_PADDING = DisplayUtil.dip2px(16);
    private static final ViewGroup.LayoutParams TOAST_LAYOUT_PARAM = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(50));

    public static void shortShow(Context context, CharSequence message) {
        // Null or empty text shows nothing. The resource-id overload below has no such check.
        if (!TextUtils.isEmpty(message)) {
            toastShow(context, message, Toast.LENGTH_SHORT);
        }
    }

    public static void shortShow(Context mContext, int msgId) {
        toastShow(mContext, msgId, Toast.LENGTH_SHORT);
    }

    /**
     * 显示气泡
     *
     * @param mContext
     * @param msgId    显示资源ID
     * @param length   显示时长。具体值为Toast.LENGTH_SHORT之类
     */
    public static void toastShow(Context mContext, int msgId, int length) {
        ToastCompat.makeText(mContext, msgId, length).show();
    }

    /**
     * 显示气泡
     *
     * @param mContext
     * @param msg      显示文字
     * @param length   显示时长。Toast.LENGTH_SHORT之类
     */
    public static void toastShow(Context mContext, CharSequence msg, int length) {
        ToastCompat.makeText(mContext, msg, length).show();
    }

    /**
     * The TextView fills the width at the bottom and cuts long text with an ending ellipsis on one
     * line.
     */
    public static Toast toastBottom(Context mContext, CharSequence msg, int length) {
        Toast result = new ToastCompat(mContext);
        result.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);

        TextView toastView = new TextView(mContext);
        toastView.setLayoutParams(TOAST_LAYOUT_PARAM);
        toastView.setBackgroundColor(COLOR_BLACK);
        toastView.setTextColor(Color.WHITE);
        toastView.setSingleLine();
        toastView.setEllipsize(TextUtils.TruncateAt.END);
        toastView.setPadding(DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING, DEFAULT_PADDING);
        toastView.setText(msg);

        result.setDuration(length);
        result.setView(toastView);
        // The toast is shown before it is returned, so callers get it back only to change or
        // cancel it.
        result.show();
        return result;
    }

    public static Toast toastBottom(Context mContext, CharSequence msg) {
        return toastBottom(mContext, msg, Toast.LENGTH_SHORT);
    }
}
