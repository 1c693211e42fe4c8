package net.fenrezo.ensentol.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Loading dialog: a spinning progress bar in the given dialog theme.
 */
public class XLEnSentProgressDialog extends Dialog {

    public XLEnSentProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
    }
}
