/*
 * Shows one listening question: two players for the same tape at normal and 0.8 speed, a text
 * field for the answer, and a coloured result line once submitted. The HomeWorkQuestionFragment,
 * found in the activity by its class name, owns submission and the submitted flag. This fragment
 * copies the typed answer into the question's itemContent and passes it on through subAnswer or
 * subAnswerInSlide. resetData switches between answer mode and result mode based on that flag, and
 * playback stops on pause, on view destruction, on the "show" action and in save.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.commons.base.XLBaseFragment;
import net.fenrezo.ensentol.utils.XLSlowVoicePlayer;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Question_work;
import net.fenrezo.wisdom.xuelewisdom.tool.UIUtils;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.AudioImageIconView;

import org.xml.sax.XMLReader;

public class ListeningWorkFragment extends XLBaseFragment {

    private static final String PARAM_QUESTION = "question";
    private static final String PARAM_WORKID = "workId";

    private String queId;
    private String queType;
    private String workId;

    /**
     * Found by tag in initViews. Every submit path and resetData call into it, so it must already
     * be added under its class name.
     */
    private HomeWorkQuestionFragment mHomeWorkQuestionFragment;

    private ViewHolder holder;
    private AudioImageIconView play_slow;
    private AudioImageIconView play_normal;
    private M_Question_work mQuestion;


    public static ListeningWorkFragment newInstance(M_Question_work question, String workId) {
        ListeningWorkFragment fragment = new ListeningWorkFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_QUESTION, question);
        args.putString(PARAM_WORKID, workId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_listening_work;
    }

    @Override
    protected void initViews() {
        mHomeWorkQuestionFragment = (HomeWorkQuestionFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag(HomeWorkQuestionFragment.class.getName());
        // The holder is cached as the root view's tag, so the views are bound only when the root
        // view is first built.
        holder = (ViewHolder) rootView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            play_slow = bindView(R.id.listenAudio_slow);
            play_normal = bindView(R.id.listenAudio_normal);
            holder.et_answer = (EditText) bindViewWithClick(R.id.tv_answer_content);
            holder.tv_title = bindView(R.id.tv_title);
            holder.tv_result = bindViewWithClick(R.id.result);
            rootView.setTag(holder);
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            mQuestion = (M_Question_work) arguments.getSerializable(PARAM_QUESTION);
            play_normal.bindData(mQuestion.getTapeFileUrl());
            // The same tape URL is bound twice; the slow button plays it at 0.80 of normal speed.
            play_slow.bindData(mQuestion.getTapeFileUrl(), 0.80f);
            queId = mQuestion.getQueId();
            queType = mQuestion.getQueType();
            workId = arguments.getString(PARAM_WORKID);
        }
        resetData();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPause() {
        super.onPause();
        XLSlowVoicePlayer.getInstance().stop();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        XLSlowVoicePlayer.getInstance().stop();

    }

    @Override
    public boolean doAction(String actionCode, Object arg) {
        // "show" only stops audio and returns true. "commit" submits through subAnswerInSlide, and
        // any other code through subAnswer. Both paths are skipped when the answer is already
        // submitted or the field is empty, and both return false.
        if ("show".equals(actionCode)) {
            XLSlowVoicePlayer.getInstance().stop();
            return true;
        }
        if ("commit".equals(actionCode)) {
            if (mHomeWorkQuestionFragment.isSubStatus())
                return false;
            if (holder == null || TextUtils.isEmpty(holder.et_answer.getText().toString()))
                return false;
            mQuestion.itemContent = holder.et_answer.getText().toString();
            mHomeWorkQuestionFragment.subAnswerInSlide(mQuestion.answerId, queId, workId, queType, null, mQuestion.itemContent, "", 0, null, null);
            return false;
        }

        if (mHomeWorkQuestionFragment.isSubStatus())
            return false;
        if (holder == null || TextUtils.isEmpty(holder.et_answer.getText().toString()))
            return false;
        mQuestion.itemContent = holder.et_answer.getText().toString();
        mHomeWorkQuestionFragment.subAnswer(mQuestion.answerId, queId, workId, queType, null, mQuestion.itemContent, "", 0, null, null);
        return false;
    }

    @Override
    public void bindData() {

    }


    public void resetData() {
        if (holder == null || mQuestion == null) {
            return;
        }

        // The result line compares itemContent with the first entry of answerList. A match is
        // shown in green; otherwise itemContent is shown in red, followed by that entry in red
        // with strike-through. For itemContent "cat" and entry "dog", the line reads cat followed
        // by a struck-out dog.
        if (mQuestion.answerList != null && mQuestion.answerList.size() > 0) {
            if (mQuestion.itemContent.equals(mQuestion.answerList.get(0))) {
                holder.tv_result.setText(Html.fromHtml(String.format("<font color='green'>%s </font>", mQuestion.itemContent), null, tagHandler));
            } else {
                holder.tv_result.setText(Html.fromHtml(String.format("<font color='red'>%s </font><font color='red' style= 'text-decoration:line-through' " +
                        "><strike>%s </strike></font>", mQuestion.itemContent, mQuestion.answerList.get(0)), null, tagHandler));
            }
        }

        boolean subStatus = mHomeWorkQuestionFragment.isSubStatus();
        holder.et_answer.setEnabled(!subStatus);
        holder.et_answer.setVisibility(subStatus ? View.GONE : View.VISIBLE);
        // Finds the title view again by id; the holder's tv_title is set the same way further
        // down.
        bindView(R.id.tv_title).setVisibility(subStatus ? View.GONE : View.VISIBLE);

        // Prefills the field with the first answerList entry when there is one; any exception here
        // is swallowed.
        try {
            List<String> list = mQuestion.answerList;
            if (list != null && !list.isEmpty()) {
                String str = list.get(0);
                holder.et_answer.setText(str);
            }
        } catch (Exception e) {
        }


        // Once submitted, only the result line shows; otherwise only the field and the title show.
        if (subStatus) {
            holder.et_answer.setVisibility(View.GONE);
            holder.tv_title.setVisibility(View.GONE);
            holder.tv_result.setVisibility(View.VISIBLE);

        } else {
            holder.et_answer.setVisibility(View.VISIBLE);
            holder.tv_title.setVisibility(View.VISIBLE);
            holder.tv_result.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Stops playback, then, when the answer field is not empty, submits the entered answer and
     * stores it as the content.
     */
    public void save() {
        // Audio stops even when nothing ends up being saved.
        XLSlowVoicePlayer.getInstance().stop();
        if (holder == null)
            return;
        if (UIUtils.isViewEmpty(holder.et_answer))
            return;
        mQuestion.itemContent = holder.et_answer.getText().toString();
        mHomeWorkQuestionFragment.subAnswer(mQuestion.answerId, queId, workId, queType, null, mQuestion.itemContent, "", 0, null, null);
    }

    /**
     * Handles strike tags. The output length at the opening tag is kept in s and at the closing
     * tag in e, and a strike-through span covers s to e. If 4 characters come before the tag and
     * it wraps 4 more, the span covers 4 to 8. Only one pair is tracked, because each opening tag
     * overwrites s.
     */
    private Html.TagHandler tagHandler = new Html.TagHandler() {
        int s = 0;
        int e = 0;

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.toLowerCase().equals("strike")) {
                if (opening)// 表示标签开始
                {
                    startStrike(output);
                } else// 表示标签结束
                {
                    endStrike(output);
                }
            }
        }

        public void startStrike(Editable output) {
            s = output.length();
        }

        public void endStrike(Editable output) {
            e = output.length();
            output.setSpan(new StrikethroughSpan(), s, e, Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    };

    private class ViewHolder {
        EditText et_answer;
        TextView tv_title;
        TextView tv_result;
    }

}
