/*
 * Builds a non-cancelable, untitled dialog from the dialog_agreement layout, whose two agreement
 * links open AgreementActivity and whose quit and agree buttons forward to caller-supplied
 * listeners. Callers chain setNegativeButton and setPositiveButton on Builder and then call
 * create, which wires every click handler to the new dialog and returns it without showing it.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.ui.AgreementActivity;

public class AgreementDialog extends Dialog {

    public AgreementDialog(Context context) {
        super(context);
    }

    /**
     * Both listeners are read only when a button is clicked, and the click lambdas call them
     * without a null check, so both must be set before the user can click.
     */
    public static class Builder {

        private Context context;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private TextView btnClose;
        private TextView btnAgree;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setNegativeButton(OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public AgreementDialog create() {
            final AgreementDialog dialog = new AgreementDialog(context);
            View layout = LayoutInflater.from(context)
                    .inflate(R.layout.dialog_agreement, null);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // Back press and outside taps are both disabled, so the dialog closes only through
            // what the button listeners do.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            btnClose = (TextView) layout.findViewById(R.id.btn_quit);
            btnAgree = (TextView) layout.findViewById(R.id.btn_agree);

            // One Intent is shared by both links; each click overwrites its "type" extra before
            // starting the activity, so the value passed is 0 for the first link and 1 for the
            // second.
            final Intent intent = new Intent();
            intent.setClass(context, AgreementActivity.class);
            layout.findViewById(R.id.tv_agreement1).setOnClickListener(v -> {
                intent.putExtra("type", 0);
                context.startActivity(intent);
            });
            layout.findViewById(R.id.tv_agreement2).setOnClickListener(v -> {
                intent.putExtra("type", 1);
                context.startActivity(intent);
            });
            // The listener receives the dialog itself and the standard button constant, as
            // DialogInterface.OnClickListener expects, so it can dismiss the dialog.
            btnClose.setOnClickListener(v -> negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            btnAgree.setOnClickListener(v -> positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
            return dialog;
        }
    }
}
