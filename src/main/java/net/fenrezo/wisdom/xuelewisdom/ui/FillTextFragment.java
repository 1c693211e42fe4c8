/*
 * Shows a fill-in-the-blank question. A MagicImageTextView renders the question text and reports
 * where each blank lands, and numbered placeholder views are moved over those blanks inside a
 * FrameLayout. onCreate reads the question and work id from the arguments and finds the host
 * HomeWorkQuestionFragment by tag. initViews creates one hidden placeholder per server answer.
 * bindData fills the answer area with editable inputs or with result rows, depending on check or
 * submitted mode, and sets up the audio and image resources. Text typed into the inputs is kept
 * per answer id in editHashMap, and submitAnswer turns it into an ordered list for the host
 * fragment.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.commons.adapter.EfficientRecyclerAdapter;
import net.fenrezo.commons.base.XLBaseFragment;
import net.fenrezo.commons.common.CommonUtil;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Question;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Question_work;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.ResourseViewHolder;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.HomeWorkEditText;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.InputPlaceHolderView;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.TapePlayView;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext.MagicImageTextView;
import net.fenrezo.wisdom.xuelewisdom.utils.ConstantHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.FileTypes;
import net.fenrezo.wisdom.xuelewisdom.utils.XLDomHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLPosition;

/**
 * 填空Fragment
 */
public class FillTextFragment extends XLBaseFragment implements MagicImageTextView.IEditTextListener {
    private final int MAX_COUNT_LINE = 3;
    /**
     * Last width measure spec seen by the grid layout manager; when it changes, the whole adapter
     * is refreshed so resource cells are rebound for the new width.
     */
    private int oldWidthSpec;

    private static final String PARAM_QUESTION = "question";
    private static final String PARAM_WORKID = "workId";
    /**
     * Blank width in characters of the question text size; used both for the placeholder cell
     * width and as the blank length passed to the text view.
     */
    private static final int INPUT_DEFAULT_LENGTH = 4;
    /**
     * Index of the last blank, which is the answer count minus one, so -1 when there are none; the
     * input at this index gets a Done IME action instead of Next.
     */
    private int maxIndex;

    private LinearLayout mAnswerContainer;
    private FrameLayout mQuestionContainer;
    private M_Question_work question;
    private MagicImageTextView homeWorkImageTextView;

    private String workId;
    /**
     * Blanks defined by the question, in display order; their answer ids are the keys of both
     * editHashMap and mHolderViewMap.
     */
    private List<M_Question_work.Answers> mServerAnswers;
    private LinearLayout.LayoutParams mOptionLayoutParam;
    /**
     * Previously stored answers, matched to blanks by index; may be null or shorter than the blank
     * list.
     */
    private List<String> mUserAnswers;
    private LinearLayout.LayoutParams mEditTextContainerLayout;
    /**
     * Current text per answer id; seeded with the initial text when each input is created and
     * overwritten on every text change.
     */
    private HashMap<String, String> editHashMap;

    /**
     * True when the host is in check mode or the question is submitted; selects result rows
     * instead of inputs.
     */
    private boolean mIsCheckMode;
    /**
     * Keyed by answer id, which must match the tag the text view passes to onPosChange.
     */
    private HashMap<String, InputPlaceHolderView> mHolderViewMap; //占位View,用于对齐
    private int mColorRed, mColorGreen, mPlaceHolderColor;

    private HomeWorkQuestionFragment mHomeWorkQuestionFragment;
    private TapePlayView mTapePlayView;
    private EfficientRecyclerAdapter questionResourceViewAdapter;
    private RecyclerView question_resource_grid_view;
    private List<M_Resource> resources;
    private GridLayoutManager mGridLayoutManager;
    /**
     * Copied from the host in bindData; controls whether correct answers are shown and whether
     * user answers are colored.
     */
    private boolean isSubStatus = false;

    /**
     * The question goes into the argument bundle as a Serializable and the work id as a string, so
     * onCreate can read them back after fragment recreation.
     */
    public static FillTextFragment newInstance(M_Question_work question, String workId) {

        FillTextFragment fragment = new FillTextFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_QUESTION, question);
        args.putString(PARAM_WORKID, workId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            question = (M_Question_work) bundle.getSerializable(PARAM_QUESTION);
            workId = bundle.getString(PARAM_WORKID);
        }

        // Requires the arguments from newInstance: question is dereferenced even if the bundle was
        // absent.
        mServerAnswers = question.optionList;
        mUserAnswers = question.answerList;
        mHolderViewMap = new HashMap<>(mServerAnswers.size());
        maxIndex = mServerAnswers.size() - 1;
        // The host is looked up by its class-name tag in the activity's fragment manager; bindData
        // and submitAnswer call into it, so it must be registered under that tag.
        mHomeWorkQuestionFragment = (HomeWorkQuestionFragment) getActivity().getSupportFragmentManager().findFragmentByTag(HomeWorkQuestionFragment.class.getName());
        editHashMap = new HashMap<>();
        mColorRed = getResources().getColor(R.color.red_darker);
        mColorGreen = getResources().getColor(R.color.md_green);
        mPlaceHolderColor = getResources().getColor(R.color.purple);

    }

    @Override
    protected void initViews() {

        mAnswerContainer = (LinearLayout) bindView(R.id.homework_AnswerContainer);
        mQuestionContainer = (FrameLayout) bindView(R.id.homework_question_Container);
        homeWorkImageTextView = (MagicImageTextView) bindView(R.id.textImageView_homework);
        homeWorkImageTextView.setViewPositionListener(this);

        // Each input row spans the full width, is 40dp tall and has 6dp margins above and below.
        mEditTextContainerLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(40));
        mEditTextContainerLayout.setMargins(0, DisplayUtil.dip2px(6), 0, DisplayUtil.dip2px(6));

        //生成坑位View 并对齐
        int serverAnswerNum = mServerAnswers.size();
        // Example: a 16px text size gives a 64px wide cell, room for four characters.
        int cellWidth = (int) (homeWorkImageTextView.getTextSize() * INPUT_DEFAULT_LENGTH);
        int cellHeight = getResources().getDimensionPixelSize(R.dimen.magic_edit_text_line_height);
        for (int i = 0; i < serverAnswerNum; i++) {
            M_Question_work.Answers answers = mServerAnswers.get(i);
            generatePlaceHolder(i, cellWidth, cellHeight, answers.getAnswerId());
        }

        //题目音频
        mTapePlayView = (TapePlayView) bindView(R.id.ll_subject_questionTape);
        //题目图片资源
        questionResourceViewAdapter = new EfficientRecyclerAdapter<>(R.layout.item_answer_resourse_view, ResourseViewHolder.class, resources);
        question_resource_grid_view = (RecyclerView) bindView(R.id.question_resource_grid_view);
        question_resource_grid_view.setAdapter(questionResourceViewAdapter);
        // Three-column grid whose onMeasure override watches for width changes.
        mGridLayoutManager = new GridLayoutManager(getContext(), 3) {
            @Override
            public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
                super.onMeasure(recycler, state, widthSpec, heightSpec);
                // Only a new width spec triggers notifyDataSetChanged, so repeated measures at the
                // same width do not rebind every item.
                if (oldWidthSpec != widthSpec) {
                    questionResourceViewAdapter.notifyDataSetChanged();
                    oldWidthSpec = widthSpec;
                }
            }
        };


    }

    @Override
    public void bindData() {
        int serverAnswerNum = mServerAnswers.size();

        // Copies of the server answers in the entity type the text view takes for laying out its
        // blanks.
        List<M_Question.AnswersEntity> answerList = new ArrayList<>(serverAnswerNum);
        isSubStatus = mHomeWorkQuestionFragment.isSubStatus();
        mIsCheckMode = mHomeWorkQuestionFragment.getIsCheckMode() || isSubStatus;

        if (mIsCheckMode) {
            // Result rows use full width and wrap their height; this param is set only here, and
            // only result rows use it.
            XLDomHelper.setVisible(rootView, R.id.tv_select_title, false);
            mOptionLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        for (int i = 0; i < serverAnswerNum; i++) {
            M_Question_work.Answers answers = mServerAnswers.get(i);
            M_Question.AnswersEntity answersEntity = new M_Question.AnswersEntity();
            answersEntity.setAnswerContent(answers.getAnswerContent());
            answersEntity.setAnswerId(answers.getAnswerId());
            answersEntity.setIsCorrect(answers.getIsCorrect());
            answerList.add(answersEntity);

            if (mIsCheckMode) {
                generateResultText(i, answersEntity);
            } else {
                generateEditText(i);
            }
        }

        // The blank length handed to the text view is the same INPUT_DEFAULT_LENGTH used for the
        // placeholder width.
        homeWorkImageTextView.bindData(question.getQueContent(), answerList, INPUT_DEFAULT_LENGTH);
        // Forces another layout and redraw of the question text 600 ms after its content is bound;
        // the null check guards against the field being cleared in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (homeWorkImageTextView!=null){
                    homeWorkImageTextView.requestLayout();
                    homeWorkImageTextView.invalidate();
                }

            }
        },600);



        //题目所带资源文件
        M_Resource mTapeResource = null;
        // Files flagged as tape with an audio type go to the tape player, and if there are
        // several, the last one wins; every other file goes to the grid.
        if (question.getQueFile() != null) {
            resources = new ArrayList<>(question.getQueFile().size());
            for (int i = 0; i < question.getQueFile().size(); i++) {
                M_Resource m_resource = question.getQueFile().get(i);
                if (m_resource.isTape() && FileTypes.isFileAudio(m_resource.getFiletype()))
                    mTapeResource = m_resource;
                else {
                    resources.add(m_resource);
                }
            }

            // One or two resources use two columns; zero or three or more keep the three set at
            // creation.
            if (resources.size() > 0 && resources.size() < 3) {
                mGridLayoutManager.setSpanCount(2);
            }

            if (mTapeResource != null) {
                mTapePlayView.bindData(mTapeResource.getAudioTime(), mTapeResource.getUrl());
                mTapePlayView.setVisibility(View.VISIBLE);
            }
            question_resource_grid_view.setLayoutManager(mGridLayoutManager);
            // ResourseViewHolder keeps a static resource list that is cleared and refilled
            // together with the adapter, so both hold the same items in the same order.
            ResourseViewHolder.resources.clear();
            questionResourceViewAdapter.clear();
            questionResourceViewAdapter.addAll(resources);
            ResourseViewHolder.resources.addAll(resources);
            question_resource_grid_view.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 提交答案
     */
    public boolean submitAnswer(boolean isSlide) {
        // Gathers a marker for each non-empty input. If every input is empty, nothing is sent and
        // true is returned; false means the answers were handed to the host.
        List<Boolean> b = new ArrayList<>();
        for (String mapString : editHashMap.values()) {
            if (!TextUtils.isEmpty(mapString))
                b.add(true);
        }
        // In check mode no inputs exist, so the map is empty and submission is skipped here.
        if (b.isEmpty())
            return true;
        if (editHashMap != null && !editHashMap.isEmpty()) {
            List<String> uploadList = new ArrayList<>(editHashMap.size());
            // The upload list follows server blank order rather than map order, so entry i belongs
            // to blank i.
            for (M_Question_work.Answers answers : mServerAnswers) {
                uploadList.add(editHashMap.get(answers.getAnswerId()));
            }
            // isSlide picks subAnswerInSlide instead of subAnswer; all other arguments are the
            // same.
            if (!isSlide) {
                mHomeWorkQuestionFragment.subAnswer(question.answerId, question.getQueId(), workId, question.getQueType(), uploadList, "", "", 0, null, null);
            } else {
                mHomeWorkQuestionFragment.subAnswerInSlide(question.answerId, question.getQueId(), workId, question.getQueType(), uploadList, "", "", 0, null, null);
            }
            return false;
        }
        return true;
    }

    /**
     * 生成占位的View
     */
    private void generatePlaceHolder(int position, final int cellWidth, final int cellHeight, String answerId) {
        InputPlaceHolderView placeHolderView = new InputPlaceHolderView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(cellWidth, cellHeight);
        mQuestionContainer.addView(placeHolderView, layoutParams);

        // Label is the 1-based blank number, e.g. position 0 shows "1".
        String placeHolder = String.valueOf(position + 1);
        placeHolderView.bindData(placeHolder, cellWidth, cellHeight);
        placeHolderView.setTextColor(mPlaceHolderColor);
        mHolderViewMap.put(answerId, placeHolderView);
        // Stays hidden until onPosChange first reports a position for its answer id.
        placeHolderView.setVisibility(View.GONE);
    }

    private void generateResultText(int index, M_Question.AnswersEntity currentServerAnswer) {
        // One result row per blank, added to the answer container below.
        View relativeLayoutView = LayoutInflater.from(getContext()).inflate(R.layout.item_fill_text_question_answer, null);
        TextView questionIndex = (TextView) relativeLayoutView.findViewById(R.id.fill_text_title);
        String indexText = "空格";
        // Label is a fixed prefix followed by a circled form of the index.
        questionIndex.setText(String.format("%s%s", indexText, ConstantHelper.getCircleText(index)));
        MagicImageTextView userAnswerText = (MagicImageTextView) relativeLayoutView.findViewById(R.id.fill_text_student_answer);
        // The user's text is shown only when a non-null entry exists at this index; otherwise the
        // field is bound to an empty string.
        if (!(mUserAnswers == null || mUserAnswers.size() <= index || mUserAnswers.get(index) == null)) {
            String userAnswer = mUserAnswers.get(index);
            // Colors are applied only when the question is both submitted and in check mode. The
            // trimmed user text is compared to the server content: " cat " against "cat" gives
            // green, anything else gives red.
            if (isSubStatus && mHomeWorkQuestionFragment.getIsCheckMode()) {
                if (userAnswer.trim().equals(mServerAnswers.get(index).getAnswerContent())) {

                    userAnswerText.bindData("<font color=\"#07ba39\">" + userAnswer + "</font>");
                } else {
                    userAnswerText.bindData("<font color=\"#ec1e1e\">" + userAnswer + "</font>");
                }
            } else {
                userAnswerText.bindData(userAnswer);
            }
        } else {
            userAnswerText.bindData("");
        }
        MagicImageTextView currentCorrectAnswer = (MagicImageTextView) relativeLayoutView.findViewById(R.id.fill_text_correct_answer);
        // The correct answer is shown only for a submitted question with non-empty answer content.
        if (currentServerAnswer == null || TextUtils.isEmpty(currentServerAnswer.getAnswerContent()) || !isSubStatus) {
            currentCorrectAnswer.setVisibility(View.GONE);

        } else {
            currentCorrectAnswer.bindData(currentServerAnswer.getAnswerContent());
            currentCorrectAnswer.setVisibility(View.VISIBLE);
        }


        mAnswerContainer.addView(relativeLayoutView, mOptionLayoutParam);
    }

    private void generateEditText(final int index) {
        final M_Question_work.Answers answers = mServerAnswers.get(index);

        HomeWorkEditText editText = new HomeWorkEditText(getContext());

        // Hint names the blank by its circled number.
        editText.setHint(String.format("输入空格%s答案", CommonUtil.getCircleNumberChar(index)));
        editText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_line_gray));
        editText.setLayoutParams(mEditTextContainerLayout);
        editText.setPadding(DisplayUtil.dip2px(5), 0, 0, 0);
        editText.setMaxLines(1);
        editText.setSingleLine(true);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setFocusableInTouchMode(true);
        String text = "";
        // A null or short answer list leaves the input empty; an out-of-range index throws, the
        // exception is ignored and text stays "".
        try {

            if (mUserAnswers != null && !mUserAnswers.isEmpty()) {
                text = mUserAnswers.get(index);
                editText.setText(text);
            }

        } catch (Exception ignored) {
        }
        // The initial value is stored even when empty, so every blank has a key before any typing.
        editHashMap.put(answers.getAnswerId(), text);
        // Every input except the last moves focus to the next one; the last closes with Done.
        editText.setImeOptions(index < maxIndex ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the map in step with each edit, keyed by the answer id captured when this
                // input was created.
                editHashMap.put(answers.getAnswerId(), s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        mAnswerContainer.addView(editText);
    }

    @Override
    public boolean doAction(String action, Object param) {
        // "commit" submits through the slide path; any other action uses the normal path.
        if ("commit".equals(action)) {
            return submitAnswer(true);
        } else {
            return submitAnswer(false);
        }
    }

    @Override
    public void onPosChange(String tag, int x, int y, int width, int height) {

        // The tag is an answer id; tags without a placeholder are ignored.
        View editText = mHolderViewMap.get(tag);
        if (editText ==null){
            return;
        }
        // The first position report makes the placeholder visible.
        if (editText.getVisibility() == View.GONE) {
            editText.setVisibility(View.VISIBLE);
        }

        // The last position is stored in the view tag, so layout params change only when x, y,
        // width or height differs from the previous report.
        XLPosition xlPostion = (XLPosition) editText.getTag();
        if (xlPostion == null) {
            xlPostion = new XLPosition(x, y, width, height);
            editText.setTag(xlPostion);
            refreshEditTextPosition(editText, x, y, width);
            return;
        }

        if (xlPostion.equals(x, y, width, height)) {
            return;
        }

        xlPostion.setX(x);
        xlPostion.setY(y);
        xlPostion.setWidth(width);
        xlPostion.setHeight(height);

        refreshEditTextPosition(editText, x, y, width);

    }

    /**
     * Width follows the blank, and left and top margins place the view at x, y inside the
     * FrameLayout; height keeps the cell height set in generatePlaceHolder.
     */
    private void refreshEditTextPosition(View targetView, int x, int y, int width) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) targetView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.setMargins(x, y, 0, 0);
        targetView.setLayoutParams(layoutParams);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_fill_text_homework;
    }

    @Override
    public void onDataPrepared(HashMap<String, String> prepareMap) {

    }
}
