/*
 * Shows a fixed class-work question layout. onCreateView inflates fragment_class_work_question
 * without attaching it, because the fragment manager adds the returned view itself.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.fenrezo.wisdom.xuelewisdom.R;

public class ClassWorkQuestionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 填充布局
        View view = inflater.inflate(R.layout.fragment_class_work_question, container, false);

        return view;
    }
}
