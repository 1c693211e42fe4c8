/*
 * Shows a dialog fragment with a fixed title over a progress layout, which the user cannot
 * dismiss.
 */
package net.fenrezo.commons.widget.custom;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import net.fenrezo.commons.R;

public class ProgressBarDialogFragment  extends DialogFragment{

    private View view;

    /**
     * A new fragment each call, so each show has its own and none outlives its activity.
     */
    public static ProgressBarDialogFragment getInstance(){
        return new ProgressBarDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("请稍等");
        view = inflater.inflate(R.layout.progress_layout, container);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and touches outside do not dismiss it, so the caller must dismiss it when
        // the work ends.
        setCancelable(false);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
