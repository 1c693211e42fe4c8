/*
 * Shows one homework question. It reads the question and work ids from its arguments in onCreate
 * and requests the question's detail from Api when bound. From the result it picks a child
 * fragment by question type and places it in the answer container. A loading dialog is shown only
 * when this question is the one selected in the parent HomeWorkQuestionFragment and its data has
 * not arrived yet. In check mode the answer-state view is filled from the loaded detail and made
 * visible, and doAction forwards actions to the child that was created last.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.fenrezo.commons.base.XLBaseFragment;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Question_work;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_GetQuestionDetail;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.AnswerStateView;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;

public class HomeWorkQuestionDetailFragment extends XLBaseFragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String PARAM_WORKID = "PARAM_WORKID";
    private static final String PARAM_QUESTION_INDEX = "PARAM_QUESTION_INDEX";
    private static final String PARAM_QUESTION = "question";
    private static final String PARAM_IS_CHECK_MODE = "isCheckMode";
    private static final String PARAM_IS_GET_WORK = "getWork";
    private static final String PARAM_WORKTYPE = "workType";
    private static final String PARAM_ANSWERID = "answerId";
    /**
     * Child fragment tags set by initfra; several question types share one tag, e.g. subjective
     * and discussion both use TAG_SUBJECT.
     */
    public static final String TAG_SELECT = "select";
    public static final String TAG_FILLTEXT = "filltext";
    public static final String TAG_SUBJECT = "subject";
    public static final String TAG_ENGLISHSPOKEN = "englishspoken";
    public static final String TAG_ENGLISH_LISTEN = "englishlisten";
    public static final String TAG_MULTI_SELECT = "multiselect";
    private String workId;
    private TextView mQueTypeTextView;
    private String queType;
    /**
     * Child created by the latest initfra call; it stays null until a detail loads, and until then
     * doAction only returns true.
     */
    private XLBaseFragment currentFra;
    /**
     * Set on the first successful response, so later getData calls for this question do not show
     * the loading dialog again.
     */
    private boolean isDataLoaded;
    private boolean mIsCheckMode;
    private boolean mIsGetWork;
    private M_Question_work question;
    public String currentTag;
    private String queId;
    private AnswerStateView answerStateView;
    private String workType;

    /**
     * @param question 试题
     * @return 新实例
     */
    public static HomeWorkQuestionDetailFragment newInstance(int index, M_Question_work question, String workId, String workType, boolean isGetWork, boolean isCheckMode) {
        HomeWorkQuestionDetailFragment fragment = new HomeWorkQuestionDetailFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_QUESTION_INDEX, index);
        args.putString(PARAM_WORKID, workId);
        args.putString(PARAM_WORKTYPE, workType);
        args.putSerializable(PARAM_QUESTION, question);
        args.putBoolean(PARAM_IS_GET_WORK, isGetWork);
        args.putBoolean(PARAM_IS_CHECK_MODE, isCheckMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            workId = args.getString(PARAM_WORKID);
            question = (M_Question_work) args.getSerializable(PARAM_QUESTION);// 数据
            mIsGetWork = args.getBoolean(PARAM_IS_GET_WORK);
            mIsCheckMode = args.getBoolean(PARAM_IS_CHECK_MODE);
            workType = args.getString(PARAM_WORKTYPE);
        }
        // A question argument is required, because queId and queType are read from it without a
        // check.
        queId = question.getQueId();
        queType = question.getQueType();
    }

    @Override
    protected void initViews() {
        mQueTypeTextView = bindView(R.id.questionType_studentQuestion);
        answerStateView = bindView(R.id.answerStateView_studentQuestion);
    }

    private void getData() {
        // Finds the parent by its class-name tag. The dialog appears only when that parent exists,
        // its current question is this one and no detail has loaded yet.
        HomeWorkQuestionFragment parentFra = (HomeWorkQuestionFragment) getFragmentManager().findFragmentByTag(HomeWorkQuestionFragment.class.getName());
        if (parentFra != null &&
                queId.equals(parentFra.getmCurrentQuestionId()) &&
                !isDataLoaded) {
            displayLoadingDlg(R.string.notify_Loading);
        }

        // The request uses workId and the question's answerId and is sent on every bind, even when
        // the dialog is skipped.
        Api.ready().getQuestionDetail(workId, question.answerId, new ReqCallBack<RE_GetQuestionDetail>() {
            @Override
            public void onReqSuccess(RE_GetQuestionDetail result) {
                // Marked loaded before the null and isAdded checks, so even a response that is
                // dropped stops the dialog from showing again.
                isDataLoaded = true;
                dismissLoadingDlg();
                // A null result, or one arriving after the question was left, leaves the dialog
                // dismissed and no child fragment shown.
                if (result == null || !isAdded()) {
                    return;
                }
                M_Question_work wrapper = result.wrapper;
                initfra(wrapper);
                if (mIsCheckMode) {
                    // In check mode the answer state is taken from the freshly loaded detail, not
                    // from the argument question.
                    answerStateView.bindValue(workId, wrapper, mIsGetWork, workType);
                    answerStateView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A failure only dismisses the dialog and shows any non-empty message; no child is
                // shown and isDataLoaded stays false, so a later bind can show the dialog again.
                dismissLoadingDlg();
                if (!TextUtils.isEmpty(errorMsg)) {
                    showToast(errorMsg);
                }
            }
        });
    }

    @Override
    public void bindData() {
        // 请求数据
        getData();
    }


    @Override
    public boolean doAction(String actionCode, Object arg) {
        // "show" reaches only the spoken-English and listening children, and "commit" goes to any
        // child. Any other code is forwarded as an empty action and its result is returned. With
        // no child, or after "show" or "commit", the method returns true.
        if (currentFra != null) {
            if ("show".equals(actionCode)) {
                if (currentFra instanceof EnglishSpokenDetailFragment) {
                    currentFra.doAction(actionCode, arg);
                } else if (currentFra instanceof ListeningWorkFragment) {
                    currentFra.doAction(actionCode, arg);
                }
            } else if ("commit".equals(actionCode)) {
                currentFra.doAction("commit", arg);
            } else {
                return currentFra.doAction("", "");
            }
        }
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_homework_question;
    }

    private void initfra(M_Question_work question) {
        if (question == null) {
            return;
        }
        // The type comes from the argument question, not the loaded detail, and a non-numeric
        // value throws. A type with no branch leaves currentFra as it was; on the first load that
        // is null, so pushToContainer shows nothing.
        int queTypeInt = Integer.parseInt(queType);
        if (11 == queTypeInt || 2 == queTypeInt) {// 判断或选择
            currentFra = SelectFragment.newInstance(question, workId);
            currentTag = TAG_SELECT;
        } else if (12 == queTypeInt) {//复选题

            currentFra = SelectFragment.newInstance(question, workId);
            currentTag = TAG_MULTI_SELECT;

        } else if (3 == queTypeInt) {// 填空
            currentFra = FillTextFragment.newInstance(question, workId);
            currentTag = TAG_FILLTEXT;
        } else if (4 == queTypeInt || 999 == queTypeInt) {// 主观题
            currentFra = SubjectiveInfoFragment.newInstance(question, workId);
            currentTag = TAG_SUBJECT;
        } else if (6 == queTypeInt) {// 讨论题
            currentFra = DiscussInfoFragment.newInstance(question, workId);
            currentTag = TAG_SUBJECT;
        } else if (51 == queTypeInt) {// 口语
            currentFra = EnglishSpokenDetailFragment.newInstance(question, workId);
            currentTag = TAG_ENGLISHSPOKEN;
        } else if (52 == queTypeInt) {//英语听力
            currentFra = ListeningWorkFragment.newInstance(question, workId);
            currentTag = TAG_ENGLISH_LISTEN;
        } else if ((54 == queTypeInt) || (53 == queTypeInt)) {//英译中、中译英
            // The translation types reuse the subjective fragment but take the listening tag.
            currentFra = SubjectiveInfoFragment.newInstance(question, workId);
            currentTag = TAG_ENGLISH_LISTEN;
        }

        pushToContainer(R.id.fl_homework_answerContainer, currentFra, currentTag);
    }


    /**
     * Replaces whatever child is in the container and adds the change to the child back stack
     * under the same tag. commitAllowingStateLoss lets the change commit even after state is
     * saved, but the change can then be lost when the state is restored.
     */
    private void pushToContainer(int id, Fragment fra, String tag) {
        if (fra == null) {
            return;
        }
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transation = manager.beginTransaction();
        transation.replace(id, fra, tag);
        transation.addToBackStack(tag);
        transation.commitAllowingStateLoss();
    }

}
