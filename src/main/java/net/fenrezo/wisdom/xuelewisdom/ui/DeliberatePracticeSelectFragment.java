/*
 * Shows one practice question at a time, lets the learner pick options or fill inline blanks,
 * submits the answer, marks each option right or wrong from the server reply, and then fetches the
 * next question. The factory packs the question and context ids into arguments. onCreate unpacks
 * them, and onCreateView wires the views and either renders the supplied question or fetches one.
 * The commit button alternates between submitting (state 0) and loading the next question (state
 * 1). After each submission a circular bar spins while a countdown timer polls the server for a
 * refreshed mKda value and animates the change; fill-in blanks are positioned over the question
 * text through the IEditTextListener callbacks.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.commons.protocol.RE_Result;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.widget.custom.ToastCompat;
import net.fenrezo.commons.widget.drawview.dictionaries.DrawMove;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.DP_Answer;
import net.fenrezo.wisdom.xuelewisdom.entity.DP_Back_Answer;
import net.fenrezo.wisdom.xuelewisdom.entity.DP_User_Answer;
import net.fenrezo.wisdom.xuelewisdom.entity.M_DP_Question;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Question;
import net.fenrezo.wisdom.xuelewisdom.entity.QuestionState;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_DP_Back_Answer;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_DP_Question;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_Tag;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.DeliberatePracticeSelectAdapter;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.CircleProgressBar;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext.MagicEditText;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext.MagicImageTextView;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;
import net.fenrezo.wisdom.xuelewisdom.utils.MyAccelerateDecelerateInterpolator;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLatexUIHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLPosition;

/**
 * Hosts the answer list, the inline blanks and the progress bar, and keeps per-session counters
 * that go into the report sent with Api.ready().BJDotPractice when the user leaves through either
 * back path.
 */
public class DeliberatePracticeSelectFragment extends Fragment implements MagicImageTextView.IEditTextListener {
    private static final String QUESTION = "QUESTION";
    private static final String KDA = "KDA";
    private static final String EXERCISE_ID = "EXERCISE_ID";
    private static final String TAG_NAME = "TAG_NAME";
    private static final String TAG_ID = "TAG_ID";
    private static final String UNIT_ID = "UNIT_ID";
    private static final String CCLID = "CCLID";
    private static final String TIMESTAMP = "TIMESTAMP";
    /**
     * View-tag key under which each blank caches its last XLPosition, so onPosChange can skip
     * layout reports that did not change.
     */
    private static final int TEXT_TAG_POSITION = R.id.magic_tag_position;
    private MagicImageTextView textImageViewContent;
    private OnFragmentInteractionListener mListener;
    /**
     * Multiplied by 100 wherever it feeds the progress bar, so 0.42 shows as 42; it is replaced by
     * the kmd value from submitTag replies.
     */
    float mKda;
    private String mExerciseId;
    M_DP_Question mQuestion;
    private TextView tvType;
    DeliberatePracticeSelectAdapter mDeliberatePracticeSelectAdapter;
    private TextView tvTitle;
    private RecyclerView recyclerView;

    FrameLayout mFlQuestionContainer;
    /**
     * Maps each answer id to the blank created for it; rebuilt by generateFillTextView and read by
     * onPosChange and onDataPrepared.
     */
    private HashMap<String, MagicEditText> mInputMagicEditTextMap;
    private HashMap<Integer, String> mUserInputTextList;
    private List<DrawMove> mDrawMoveHistory;
    public int mDrawMoveHistoryIndex = -1;

    TextView btnCommit;
    private RelativeLayout layoutBottom;
    private String mTagName;
    private int mTagId;
    /**
     * Five-second timer ticking every 500 ms, started after each submission; set to null in
     * onDetach so later calls to startCountGetKda and tick replies skip it.
     */
    private MyCount myCount;
    /**
     * Counts consecutive question fetches whose content came back empty; after 5 the screen gives
     * up, and a non-empty question resets it to 0.
     */
    private int retryCount;

    /**
     * 0 while the question is being answered, 1 after a successful submission while waiting for
     * the user to ask for the next question; it also gates option clicks.
     */
    public int state;
    private String mUnitId;
    private long mStartTime;
    /**
     * Adapter positions of the selected options, indexing into mQuestion.qAnswers; types 11 and 2
     * keep at most one entry here.
     */
    private ArrayList<Integer> selectIndex = new ArrayList<>();
    TextView btnPaper;
    private String mCclId;
    /**
     * Last timestamp seen from submitTag; a reply carrying a different one is treated as a fresh
     * value and stops the polling.
     */
    private long mTimeStamp;
    int type;
    /**
     * Single animator shared by the looping spinner and the one-shot progress animation; each
     * start ends the previous one so they never run together.
     */
    private ValueAnimator mAnimator;
    private XLLatexUIHelper mXLLatexUIHelper;
    private CircleProgressBar mCircleProgressBar;
    private long mEndTime;
    /**
     * Incremented once per rendered question; together with the correct-answer count it is sent in
     * the leave report.
     */
    private int exerciseQuestionCount;
    int exerciseRightQuestionCount;
    LinearLayout mAnswerContainer;

    /**
     * Every value goes into the argument bundle so it survives fragment re-creation; onCreate
     * reads the same keys back.
     */
    public static DeliberatePracticeSelectFragment newInstance(M_DP_Question question, float mKda, String tagName, String exerciseId, int tagId, String unitId, String cclId, long timeStamp) {
        DeliberatePracticeSelectFragment fragment = new DeliberatePracticeSelectFragment();
        Bundle args = new Bundle();
        args.putSerializable(QUESTION, question);
        args.putFloat(KDA, mKda);
        args.putString(TAG_NAME, tagName);
        args.putString(EXERCISE_ID, exerciseId);
        args.putInt(TAG_ID, tagId);
        args.putString(UNIT_ID, unitId);

        args.putString(CCLID, cclId);
        args.putLong(TIMESTAMP, timeStamp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The question type is copied from the question itself rather than passed separately, and
        // mStartTime marks when the question came into view for the qTime calculation.
        if (getArguments() != null) {
            mQuestion = (M_DP_Question) getArguments().getSerializable(QUESTION);
            mKda = getArguments().getFloat(KDA);
            mTagName = getArguments().getString(TAG_NAME);
            mExerciseId = getArguments().getString(EXERCISE_ID);
            mTagId = getArguments().getInt(TAG_ID);
            mUnitId = getArguments().getString(UNIT_ID);
            mCclId = getArguments().getString(CCLID);
            type = mQuestion.type;
            mUserInputTextList = new HashMap<>();
            mStartTime = new Date().getTime();
            mTimeStamp = getArguments().getLong(TIMESTAMP);
        }
        // With 5000 ms total and a 500 ms interval, the timer can fire up to about ten submitTag
        // requests before onFinish.
        myCount = new MyCount(5000, 500);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // onCreateView has already assigned mCircleProgressBar by this point; with mKda 0.42 the
        // bar animates from 0 to 42.
        setProgress(0, ((int) (mKda * 100)));
        // The root view must hold focus for the key listener below to receive the hardware back
        // key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Reports once on the key-down event only, and returning false lets the back press
        // continue to the activity as usual.
        view.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("exerciseId", mExerciseId);
                map.put("kpid", mTagId);
                map.put("kmd", mKda);
                map.put("exerciseQuestionCount", exerciseQuestionCount);
                map.put("exerciseRightQuestionCount", exerciseRightQuestionCount);

                // The report result is ignored in both callbacks; navigation never waits for it.
                Api.ready().BJDotPractice("1800111", map, mCclId, mUnitId, new ReqCallBack<RE_Result>() {
                    @Override
                    public void onReqSuccess(RE_Result result) {

                    }

                    @Override
                    public void onReqFailed(String errorMsg) {

                    }
                });
            }
            return false;
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_deliberate_practice_select, container, false);
        final Context context = view.getContext();

        // The login info path is reset to an empty list here and again before every question fetch
        // in getQue.
        XLLoginHelper.getInstance().getLoginInfo().setPath(new ArrayList<>());
        mXLLatexUIHelper = new XLLatexUIHelper(this);

        mDrawMoveHistory = new ArrayList<>();
        recyclerView = ((RecyclerView) view.findViewById(R.id.recyclerView_select));
        tvTitle = ((TextView) view.findViewById(R.id.tv_title));
        tvType = ((TextView) view.findViewById(R.id.tv_type));
        textImageViewContent = ((MagicImageTextView) view.findViewById(R.id.textImageView_content));
        mFlQuestionContainer = ((FrameLayout) view.findViewById(R.id.fl_questionContainer_homework));
        mAnswerContainer = ((LinearLayout) view.findViewById(R.id.layout_fill_answer));
        btnCommit = ((TextView) view.findViewById(R.id.btn_commit));
        btnPaper = ((TextView) view.findViewById(R.id.tv_paper));
        state = 0;
        mCircleProgressBar = ((CircleProgressBar) view.findViewById(R.id.custom_progress2));
        tvTitle.setText(mTagName);
        // Vertical scrolling is switched off together with nested scrolling, so the option list
        // sizes to its content and scrolls with its parent instead of on its own.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        // Sends the same report as the hardware back key, then leaves through the activity's back
        // handling.
        view.findViewById(R.id.iv_back).setOnClickListener(v -> {
            HashMap<String, Object> map = new HashMap<>();
            map.put("exerciseId", mExerciseId);
            map.put("kpid", mTagId);
            map.put("kmd", mKda);
            map.put("exerciseQuestionCount", exerciseQuestionCount);
            map.put("exerciseRightQuestionCount", exerciseRightQuestionCount);

            Api.ready().BJDotPractice("1800111", map, mCclId, mUnitId, new ReqCallBack<RE_Result>() {
                @Override
                public void onReqSuccess(RE_Result result) {

                }

                @Override
                public void onReqFailed(String errorMsg) {

                }
            });
            getActivity().onBackPressed();
        });
        // Reports the current question id, then opens PaperActivity; the button stays disabled
        // until onResume so repeated taps cannot open it twice.
        btnPaper.setOnClickListener(v -> {
            HashMap<String, Object> map = new HashMap<>();
            map.put("exerciseId", mExerciseId);
            map.put("kmd", mKda);
            map.put("questionId", mQuestion.qId);
            map.put("kpid", mTagId);
            Api.ready().BJDotPractice("1800110", map, mCclId, mUnitId, new ReqCallBack<RE_Result>() {
                @Override
                public void onReqSuccess(RE_Result result) {

                }

                @Override
                public void onReqFailed(String errorMsg) {

                }
            });
            btnPaper.setEnabled(false);
            startActivity(new Intent(getActivity(), PaperActivity.class));
        });
        btnCommit.setOnClickListener(v -> {
            //提交答案 去获取分数
            if (state == 0) {
                // The button stays disabled and the bar spins while the request is in flight; both
                // callbacks re-enable the button.
                btnCommit.setEnabled(false);
                startProgressAnimation();
                DP_Answer answer = new DP_Answer();
                long currentTime = new Date().getTime();
                // Time on the question in milliseconds, e.g. shown at 10000 and submitted at 25500
                // gives 15500.
                answer.qTime = currentTime - mStartTime;
                answer.wrappedQID = mQuestion.wrappedQID;
                List<DP_User_Answer> userAnswerList = new ArrayList<>();
                // type=3  不是选择题！
                if (type != 3) {
                    // Choice types send only the selected options' ids; fill-in questions send
                    // every blank with the text typed into it.
                    for (int i : selectIndex) {
                        M_DP_Question.M_Answers qAnswer = mQuestion.qAnswers.get(i);
                        DP_User_Answer uAnswer = new DP_User_Answer();
                        uAnswer.answerId = qAnswer.aId;
                        userAnswerList.add(uAnswer);
                    }
                } else {
                    for (M_DP_Question.M_Answers qAnswer : mQuestion.qAnswers) {
                        DP_User_Answer uAnswer = new DP_User_Answer();
                        uAnswer.answerId = qAnswer.aId;
                        uAnswer.userAnswer = qAnswer.myAnswer;
                        userAnswerList.add(uAnswer);
                    }
                }
                // 组织请求数据 开始请求
                answer.answers = new ArrayList<>();
                answer.answers.addAll(userAnswerList);

                Api.ready().submitQue(answer, mExerciseId, mTagId, mUnitId, new ReqCallBack<RE_DP_Back_Answer>() {
                    @Override
                    public void onReqSuccess(RE_DP_Back_Answer result) {
                        // Keeps the container's first child and removes everything added after it,
                        // i.e. the blanks from generateFillTextView; with 3 blanks the count is 4
                        // and indices 1 to 3 go.
                        mFlQuestionContainer.removeViews(1, mFlQuestionContainer.getChildCount() - 1);
                        // rw of 1 counts the question as answered correctly for the session
                        // report.
                        if (result.wrapper.rw == 1) {
                            exerciseRightQuestionCount++;
                        }
                        if (type != 3) {
                            // 获取id 对错
                            List<String> allaids = new ArrayList<>();
                            // For choice questions every id in resultDTOs marks a correct option:
                            // listed options get isTrue 1, selected but unlisted ones get -1, and
                            // unselected unlisted ones keep their value.
                            for (DP_Back_Answer.DP_Back_Answer_DTO mA : result.wrapper.resultDTOs) {
                                allaids.add(mA.aId);
                            }
                            for (M_DP_Question.M_Answers cAa : mQuestion.qAnswers
                            ) {
                                if (allaids.contains(cAa.aId)) {
                                    cAa.isTrue = 1;
                                } else {
                                    if (cAa.isSelect) {
                                        cAa.isTrue = -1;
                                    }
                                }
                            }
                            mDeliberatePracticeSelectAdapter.notifyDataSetChanged();

                        } else {
                            // For fill-in questions only DTOs with isRight 1 mark a blank correct,
                            // while every DTO is listed below the question as a numbered line.
                            mAnswerContainer.setVisibility(View.VISIBLE);
                            List<String> allaids = new ArrayList<>();
                            for (DP_Back_Answer.DP_Back_Answer_DTO mA : result.wrapper.resultDTOs) {
                                if (mA.isRight == 1) {
                                    allaids.add(mA.aId);
                                }

                                // 添加text_view
                                TextView textView = new TextView(context);
                                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins(10, 0, 10, 10);
                                textView.setLayoutParams(layoutParams);
                                // indexOf is zero-based, so the second DTO with content "x=2"
                                // shows as "2.   x=2".
                                textView.setText(1 + result.wrapper.resultDTOs.indexOf(mA) + ".   " + mA.aContent);
                                textView.setTextColor(Color.parseColor("#212121"));
                                mAnswerContainer.addView(textView);
                            }

                            // Every blank not confirmed correct becomes -1, then bindServerData
                            // rebuilds the blanks so they show the Correct or Wrong state.
                            for (M_DP_Question.M_Answers cAa : mQuestion.qAnswers
                            ) {
                                if (allaids.contains(cAa.aId)) {
                                    cAa.isTrue = 1;
                                } else {
                                    cAa.isTrue = -1;
                                }
                            }
                            bindServerData();
                        }
                        // Switches the button to the next-question role, hides the paper button
                        // and starts polling for the updated mKda value.
                        state = 1;
                        btnCommit.setText("下一题");
                        btnPaper.setVisibility(View.GONE);
                        btnCommit.setEnabled(true);
                        startCountGetKda();
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // Settling the bar at the current value ends the endless spinner started
                        // before the request.
                        setProgress((int) (mKda * 100), (int) (mKda * 100));
                        btnCommit.setEnabled(true);
                    }
                });
            } else if (state == 1) {//下一题
                // Clears the text, selections, blanks and answer lines, keeping the first child of
                // each container; the button stays disabled until getQue's callback re-enables it.
                textImageViewContent.bindData("");
                selectIndex.clear();
                btnCommit.setEnabled(false);
                mDeliberatePracticeSelectAdapter.clear();
                mFlQuestionContainer.removeViews(1, mFlQuestionContainer.getChildCount() - 1);
                mAnswerContainer.setVisibility(View.GONE);
                mAnswerContainer.removeViews(1, mAnswerContainer.getChildCount() - 1);
                getQue();
            }
        });
        // A supplied question without content is fetched instead of rendered; otherwise it is
        // shown right away.
        if (TextUtils.isEmpty(mQuestion.content)) {
            if (retryCount < 5) {
                retryCount++;
                getQue();

            }
        } else {
            retryCount = 0;
            setQuestionView();
        }
        return view;
    }

    /**
     * Requests the next question for the current mKda value and tag; success resets the answer
     * timer, state and buttons before rendering.
     */
    private void getQue() {
        XLLoginHelper.getInstance().getLoginInfo().setPath(new ArrayList<>());
        Api.ready().getQuestion(mExerciseId, mKda, mTagId, mUnitId, new ReqCallBack<RE_DP_Question>() {
            @Override
            public void onReqSuccess(RE_DP_Question result) {
                mStartTime = new Date().getTime();
                btnCommit.setText("提交答案");
                state = 0;
                btnPaper.setVisibility(View.VISIBLE);
                btnCommit.setEnabled(true);
                mQuestion = result.wrapper;
                type = mQuestion.type;
                // Empty content triggers another fetch, up to 5 in a row, after which the user
                // gets a toast and the screen closes.
                if (TextUtils.isEmpty(mQuestion.content)) {
                    if (retryCount < 5) {
                        retryCount++;
                        getQue();
                    } else {
                        ToastCompat.makeText(getActivity(), "取不到题目", Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                    }
                } else {
                    retryCount = 0;
                    setQuestionView();
                }

            }

            @Override
            public void onReqFailed(String errorMsg) {
                // On failure state is left as it was, so in state 1 pressing the re-enabled button
                // calls getQue again.
                ToastCompat.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                btnCommit.setEnabled(true);
            }
        });
    }

    /**
     * Creates the blanks first because the position callbacks look them up in
     * mInputMagicEditTextMap, then renders the question text with each answer's id and content so
     * the view can report where each blank belongs.
     */
    final void bindServerData() {
        generateFillTextView(true);
        textImageViewContent.setViewPositionListener(this);
        List<M_Question.AnswersEntity> answerEntityList = new ArrayList<>();
        for (M_DP_Question.M_Answers mAnswers : mQuestion.qAnswers) {
            M_Question.AnswersEntity answersEntity = new M_Question.AnswersEntity();
            answersEntity.setAnswerContent(mAnswers.aContent);
            answersEntity.setAnswerId(mAnswers.aId);
            answerEntityList.add(answersEntity);
        }
        textImageViewContent.bindData(mQuestion.content, answerEntityList);
    }

    /**
     * Builds one hidden blank per answer, sized to its longest accepted alternative; each stays
     * hidden until onPosChange gives it a position.
     */
    private void generateFillTextView(boolean isAnswerMode) {
        mInputMagicEditTextMap = new HashMap<>(mQuestion.qAnswers.size());

        final int size = mQuestion.qAnswers.size();

        for (int i = 0; i < size; i++) {
            final String aId = mQuestion.qAnswers.get(i).aId;
            MagicEditText editText = new MagicEditText(getContext());
            editText.setVisibility(View.GONE);
            String answer = mQuestion.qAnswers.get(i).myAnswer;
            String answerContent = mQuestion.qAnswers.get(i).aContent;
            editText.setTextLength(getAnswerTextLength(answerContent));
            mFlQuestionContainer.addView(editText);
            mInputMagicEditTextMap.put(aId, editText);
            // isTrue 0, 1 and -1 map to the NoText, Correct and Wrong states; any other value
            // leaves the blank without bound text.
            if (mQuestion.qAnswers.get(i).isTrue == 0) {
                editText.bindText(answer, QuestionState.InputStateEnum.NoText);
            } else if (mQuestion.qAnswers.get(i).isTrue == 1) {
                editText.bindText(answer, QuestionState.InputStateEnum.Correct);
            } else if (mQuestion.qAnswers.get(i).isTrue == -1) {
                editText.bindText(answer, QuestionState.InputStateEnum.Wrong);
            }


            // In answer mode each edit writes the typed text back into its answer and enables
            // commit only while every blank is non-empty.
            if (isAnswerMode) {
                int position = i;
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s == null) {
                            return;
                        }

                        // position is an effectively final copy of i, so each watcher updates its
                        // own answer.
                        mQuestion.qAnswers.get(position).myAnswer = editText.getRealText();
                        btnCommit.setEnabled(true);
                        btnCommit.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_round_blue));
                        for (M_DP_Question.M_Answers mQues : mQuestion.qAnswers) {
                            if (TextUtils.isEmpty(mQues.myAnswer)) {
                                btnCommit.setEnabled(false);
                                btnCommit.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_round_grey));
                                break;
                            }
                        }
                    }
                });

                //给最后一个设置 提交 按钮
                if (i == size - 1) {
                    // The last blank gets a Done action with the custom id 666; either action
                    // clicks commit if it is enabled and hides the keyboard, while earlier blanks
                    // move on with Next.
                    editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    editText.setImeActionLabel("提交", 666);
                    editText.setOnEditorActionListener((v, actionId, event) -> {
                        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == 666) {
                            if (btnCommit.isEnabled())
                                btnCommit.performClick();
                            //关闭 输入法
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                            return true;
                        }
                        return false;
                    });
                } else {
                    editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }
            }
        }
    }

    /**
     * Called once per shown question; mutations to qAnswers below are made visible by
     * notifyDataSetChanged.
     */
    private void setQuestionView() {
        exerciseQuestionCount++;
        mDeliberatePracticeSelectAdapter = new DeliberatePracticeSelectAdapter(mQuestion.qAnswers, type);
        recyclerView.setVisibility(View.VISIBLE);
        btnCommit.setEnabled(false);
        btnCommit.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_round_grey));

        // Types 11, 12 and 2 show the text plus the option list; type 3 draws blanks inside the
        // text and hides the list; any other value leaves the label and text unset.
        if (type == 11) {
            textImageViewContent.bindData(mQuestion.content);
            tvType.setText("单选题");
        } else if (type == 12) {
            textImageViewContent.bindData(mQuestion.content);
            tvType.setText("多选题");
        } else if (type == 2) {
            textImageViewContent.bindData(mQuestion.content);
            tvType.setText("判断题");
        } else if (type == 3) {
            tvType.setText("填空题");
            bindServerData();
            recyclerView.setVisibility(View.GONE);
        }

        mDeliberatePracticeSelectAdapter.notifyDataSetChanged();
        // Clicks only count in state 0, so options are frozen once the answer has been marked.
        mDeliberatePracticeSelectAdapter.setOnItemClickListener((adapter, view, item, position) -> {
            if (state == 0) {
                if (type == 11) {
                    // For types 11 and 2 a new choice replaces the previous one, e.g. [1] becomes
                    // [3] after tapping 3, and tapping the selected option does nothing, so the
                    // choice never becomes empty.
                    if (!selectIndex.contains(position)) {
                        if (!selectIndex.isEmpty()) {
                            mQuestion.qAnswers.get(selectIndex.get(0)).isSelect = false;
                            selectIndex.remove(0);
                        }
                        selectIndex.add(position);
                        mQuestion.qAnswers.get(position).isSelect = true;
                    }
                } else if (type == 12) {
                    if (selectIndex.contains(position)) {
                        mQuestion.qAnswers.get(position).isSelect = false;
                        // The list is searched for the value before removing by index, because
                        // remove(position) on a list of Integer would remove by index.
                        selectIndex.remove(selectIndex.indexOf(position));
                    } else {
                        selectIndex.add(position);
                        mQuestion.qAnswers.get(position).isSelect = true;
                    }
                } else if (type == 2) {
                    if (!selectIndex.contains(position)) {
                        if (!selectIndex.isEmpty()) {
                            mQuestion.qAnswers.get(selectIndex.get(0)).isSelect = false;
                            selectIndex.remove(0);
                        }
                        selectIndex.add(position);
                        mQuestion.qAnswers.get(position).isSelect = true;
                    }
                }

                mDeliberatePracticeSelectAdapter.notifyDataSetChanged();
                // Commit is enabled only while something is selected, so deselecting every
                // multiple-choice option disables it again.
                if (selectIndex.size() == 0) {
                    btnCommit.setEnabled(false);
                    btnCommit.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_round_grey));
                } else {
                    btnCommit.setEnabled(true);
                    btnCommit.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_round_blue));
                }
            }

        });
        recyclerView.setAdapter(mDeliberatePracticeSelectAdapter);
    }

    /**
     * Returns early if the bar is already in loading mode, so repeated calls do not restart the
     * spin.
     */
    private void startProgressAnimation() {
        // mode 1: loading
        if (mCircleProgressBar.mMode == 1) {
            return;
        }
        if (mAnimator != null) {
            mAnimator.end();
        }
        // Loops from -6 to 94 every 800 ms with no repeat limit; only setProgress ending the
        // animator stops it.
        mAnimator = ValueAnimator.ofInt(-6, 94);
        mAnimator.setInterpolator(new MyAccelerateDecelerateInterpolator());
        mCircleProgressBar.setProgressText("掌握程度计算中...");
        mCircleProgressBar.setMode(1);
        mAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            mCircleProgressBar.setProgress(value);
        });
        mAnimator.setRepeatCount(-1);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.setDuration(800);
        mAnimator.start();
    }

    /**
     * Ends whatever animation is running, including the endless spinner, then animates once over
     * 800 ms, e.g. from 40 to 55.
     */
    final void setProgress(int oldProgress, int progress) {
        if (mAnimator != null) {
            mAnimator.end();
        }
        mCircleProgressBar.setProgressText("");
        // mode 0: progress
        mCircleProgressBar.setMode(0);
        mAnimator = ValueAnimator.ofInt(oldProgress, progress);
        mAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            mCircleProgressBar.setProgress(value);
        });
        mAnimator.setRepeatCount(0);
        mAnimator.setDuration(800);
        mAnimator.start();
    }

    /**
     * Cancel before start restarts the full five-second window when a previous poll is still
     * running.
     */
    final void startCountGetKda() {
        if (myCount == null) {
            return;
        }
        myCount.cancel();
        myCount.start();
    }



    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Cancelling here stops further ticks from sending requests after the fragment is
        // detached.
        if (myCount != null) {
            myCount.cancel();
            myCount = null;
        }
    }

    /**
     * Each tick asks submitTag for a fresh value; the first reply whose timestamp differs animates
     * the bar and cancels the timer, and if none arrives within five seconds onFinish settles the
     * bar.
     */
    class MyCount extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link //#start()} until the countdown is done and {@link //#onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link //#onTick(long)} callbacks.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }


        @Override
        public void onFinish() {
            // Leaving the bar at the current value ends the spinner when no new value arrived in
            // time.
            setProgress((int) (mKda * 100), (int) (mKda * 100));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Several requests may be in flight at once; replies after the first fresh one carry
            // the same timestamp and change nothing.
            Api.ready().submitTag(mExerciseId, mTagId, mUnitId, new ReqCallBack<RE_Tag>() {
                @Override
                public void onReqSuccess(RE_Tag result) {
                    // E.g. with mKda 0.40 and kmd 0.55 the bar animates 40 to 55; mKda is updated
                    // after the animation starts so the start value is the old one.
                    if (mTimeStamp != result.wrapper.timestamp) {
                        mTimeStamp = result.wrapper.timestamp;
                        setProgress((int) (mKda * 100), (int) (result.wrapper.kmd * 100));
                        mKda = result.wrapper.kmd;
                        if (myCount != null) {
                            myCount.cancel();
                        }
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // A failed poll only stops the spinner; the timer keeps ticking and later
                    // replies can still update the value.
                    setProgress((int) (mKda * 100), (int) (mKda * 100));
                }
            });
        }
    }

    @Override
    public void onResume() {
        // Re-enables the paper button that was disabled when PaperActivity was opened.
        btnPaper.setEnabled(true);
        super.onResume();
    }

    @Override
    public void onDataPrepared(HashMap<String, String> editTextTypeMap) {
        mXLLatexUIHelper.onDataPrepared(editTextTypeMap, mInputMagicEditTextMap);
    }

    /**
     * The first report for a blank shows it and caches its position; identical later reports are
     * ignored; changed ones update the cached XLPosition in place and re-lay out the blank.
     */
    @Override
    public void onPosChange(String answerId, int x, int y, int width, int height) {
        final MagicEditText editText = mInputMagicEditTextMap.get(answerId);
        if (editText == null) {
            return;
        }
        if (editText.getVisibility() == View.GONE) {
            editText.setVisibility(View.VISIBLE);
        }

        XLPosition oldPos = (XLPosition) editText.getTag(TEXT_TAG_POSITION);

        if (oldPos == null) {
            editText.setTag(TEXT_TAG_POSITION, new XLPosition(x, y, width, height));
            refreshEditTextPosition(editText, x, y, width, height);
            return;
        }

        if (oldPos.equals(x, y, width, height)) {
            return;
        }

        oldPos.setX(x);
        oldPos.setY(y);
        oldPos.setWidth(width);
        oldPos.setHeight(height);

        refreshEditTextPosition(editText, x, y, width, height);
    }

    /**
     * Margins inside the FrameLayout act as absolute x and y offsets; the cast holds because every
     * blank is added to mFlQuestionContainer.
     */
    private void refreshEditTextPosition(MagicEditText targetEditText, int x, int y, int width, int height) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) targetEditText.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.setMargins(x, y, 0, 0);
        targetEditText.setLayoutParams(layoutParams);
    }

    /**
     * Accepted alternatives are separated by "||" or "|"; the longest one sets the blank width,
     * e.g. "3||three" gives 5, "a|bc" gives 2 and an empty string gives 0.
     */
    private int getAnswerTextLength(String answerText) {

        if (TextUtils.isEmpty(answerText)) {
            return 0;
        }

        // When "||" is present the split uses only double pipes, so single pipes inside an
        // alternative are kept as text.
        if (answerText.contains("||") || answerText.contains("|")) {
            String[] answerContents = answerText.split(answerText.contains("||") ? "\\|{2}" : "\\|");
            int maxLength = 0;
            for (String text : answerContents) {
                if (text.length() > maxLength) {
                    maxLength = text.length();
                }
            }
            return maxLength;
        } else {
            return answerText.length();
        }
    }
}
