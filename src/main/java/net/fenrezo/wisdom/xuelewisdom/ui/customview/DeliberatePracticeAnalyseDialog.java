/*
 * Builds a title-less dialog that shows a title and an analysis text, with one button that hands
 * the dialog to the caller's negative listener. The Builder collects the listener and both strings
 * first; create then inflates the layout, fills the views from those fields and wires the button.
 * Setters therefore take effect only if they are called before create.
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
import net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext.MagicImageTextView;

public class DeliberatePracticeAnalyseDialog extends Dialog {
    public DeliberatePracticeAnalyseDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private Context context;
        private DialogInterface.OnClickListener negativeListener;

        private TextView btnClose;
        private TextView tvTitle;
        private MagicImageTextView tvAnalyse;
        private String title, analyse;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener onClickListener) {
            negativeListener = onClickListener;
            return this;
        }

        public Builder setTitleAndAnalyse(String title, String analyse) {
            this.title = title;
            this.analyse = analyse;
            return this;
        }


        public DeliberatePracticeAnalyseDialog create() {
            final DeliberatePracticeAnalyseDialog dialog = new DeliberatePracticeAnalyseDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_deliberate_practice_analyse, null);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // In this layout the close button has the id btn_start.
            btnClose = (TextView) view.findViewById(R.id.btn_start);
            tvAnalyse = (MagicImageTextView) view.findViewById(R.id.tv_analyse);
            tvTitle = (TextView) view.findViewById(R.id.tv_analyse_title);
            tvTitle.setText(title);
            // The analysis string goes through MagicImageTextView.bindData rather than setText.
            tvAnalyse.bindData(analyse);

            // Closing is left to the listener, which must be set before the button is clicked; the
            // click only reports BUTTON_NEGATIVE with this dialog.
            btnClose.setOnClickListener(v -> negativeListener.onClick(dialog, Dialog.BUTTON_NEGATIVE));
            return dialog;
        }
    }
}
