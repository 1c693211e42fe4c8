/*
 * Builds a title-less tips dialog. The Builder keeps a context and a click listener. create()
 * inflates the class-goal tips layout, passes taps on the download text to that listener as the
 * negative button, and makes the close icon dismiss the dialog.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.wisdom.xuelewisdom.R;

public class ClassGoalTipsDialog extends Dialog {
    public ClassGoalTipsDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private OnClickListener negativeListener;
        private TextView btnDownload;

        public Builder(Context context) {
            this.context = context;
        }


        /**
         * Call this before the download view can be tapped, because its click handler invokes the
         * stored listener directly.
         */
        public Builder setNegativeButton(OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public ClassGoalTipsDialog create() {
            final ClassGoalTipsDialog dialog = new ClassGoalTipsDialog(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.dialog_class_goal_tips, null);
            // This must run before setContentView, because Android rejects window features
            // requested after the content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            btnDownload = (TextView) layout.findViewById(R.id.tv_class_goal_download);
            // The dialog stays open after this tap unless the listener dismisses it.
            btnDownload.setOnClickListener(v -> negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            // The close icon only dismisses and never notifies the negative listener.
            layout.findViewById(R.id.iv_eye_protect_alert_close).setOnClickListener(v -> dialog.dismiss());
            return dialog;
        }
    }
}
