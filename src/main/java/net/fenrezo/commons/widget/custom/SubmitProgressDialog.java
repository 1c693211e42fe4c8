/*
 * A centered dialog over a progress layout whose message can be changed while it shows; the
 * one-argument constructor applies a default style.
 */
package net.fenrezo.commons.widget.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import net.fenrezo.commons.R;

public class SubmitProgressDialog extends Dialog {

    private TextView textView;

    public SubmitProgressDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
    }

    public SubmitProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_submit_process_dialog);
        // The text view exists only after onCreate, which runs on first show, so setProgressText
        // called before then changes nothing because of its null check.
        textView = (TextView) findViewById(R.id.progress_text);
        getWindow().getAttributes().gravity = Gravity.CENTER;
    }

    public void setProgressText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }
}
