/*
 * Shows one judge, single-choice or multi-choice homework question with its attached files and one
 * option row per answer, and sends the chosen answer to the HomeWorkQuestionFragment found under
 * its class-name tag. initViews must run before bindData. initViews reads the question and workId
 * from the arguments, binds the views, and builds the resource grid's adapter and layout manager,
 * which bindData then fills. bindData numbers the options, works out each option's state from the
 * stored answer and the answer status, and builds the option views. Clicks go through
 * selectAnswer, which keeps mSelectedOptionViewList and mUserAnswerIdList in step, and
 * submitAnswer turns the selected ids into a single answer string.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.commons.adapter.EfficientRecyclerAdapter;
import net.fenrezo.commons.base.XLBaseFragment;
import net.fenrezo.commons.tools.Convert;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.commons.tools.Utils;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Question_work;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.ResourseViewHolder;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.SelectOptionViewForHomeWork;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.TapePlayView;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext.MagicImageTextView;
import net.fenrezo.wisdom.xuelewisdom.utils.ConstantHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.FileTypes;

public class SelectFragment extends XLBaseFragment {

    private static final String PARAM_QUESTION = "question";
    private static final String PARAM_WORKID = "workId";
    /**
     * View-tag key under which each option view holds its answer id; selectAnswer reads it back
     * when the view is clicked.
     */
    private static final int TEXT_TAG_ANSWER_ID = R.id.homework_tag_answer_id;

    private LinearLayout mAnswerContainer;
    private LinearLayout.LayoutParams mOptionLayoutParams;
    private int mOptionItemHeight;
    private List<SelectOptionViewForHomeWork> mSelectedOptionViewList;//显示输入选中的答案
    /**
     * Answer ids of the options now selected: server ids for choice questions, and "1" or "0" for
     * judge questions. getSelectAnswers builds the submitted string from this list.
     */
    private List<String> mUserAnswerIdList;
    /**
     * Answer id to display state, filled by getOptionState; it is null when the question type is
     * not one of the three handled types.
     */
    private HashMap<String, HomeWorkQuestionFragment.OptionStateEnum> mOptionAnswerEnum;
    private List<M_Question_work.Answers> mServerAnswerList;//服务器返回答案集合
    private List<String> mUserAnswerList;//提交上来的用户答案

    private String queId;
    private String queType;
    private String workId;
    /**
     * True for judge and single-choice questions. It decides whether a click replaces or toggles
     * the selection, and whether submitAnswer applies its one-option check.
     */
    boolean isSingleSelect;

    private M_Question_work mQuestion;

    private HomeWorkQuestionFragment mHomeWorkQuestionFragment;
    private MagicImageTextView homeWorkImageTextView;
    private TextView tvTitle;
    private TapePlayView mTapePlayView;
    private EfficientRecyclerAdapter questionResourceViewAdapter;
    private RecyclerView question_resource_grid_view;
    private List<M_Resource> resources;
    private GridLayoutManager mGridLayoutManager;
    private int questionType;
    /**
     * When a question has fewer non-tape files than this (but at least one), the grid switches to
     * 2 columns.
     */
    private final int MAX_COUNT_LINE = 3;
    /**
     * Last width spec seen by the grid's onMeasure. It starts at 0, so the first real measure also
     * triggers a rebind.
     */
    private int oldWidthSpec;

    public SelectFragment() {
    }


    /**
     * The question travels as a Serializable argument and is read back in initViews under the same
     * key.
     */
    public static SelectFragment newInstance(M_Question_work question, String workId) {
        SelectFragment fragment = new SelectFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_QUESTION, question);
        args.putString(PARAM_WORKID, workId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_select_homework_question;
    }

    @Override
    protected void initViews() {
        if (getArguments() != null) {
            mQuestion = (M_Question_work) getArguments().getSerializable(PARAM_QUESTION);
            workId = getArguments().getString(PARAM_WORKID);
        }

        mAnswerContainer = (LinearLayout) bindView(R.id.ll_select_container);
        // Both the click listener and submitAnswer call this fragment, so it must already be
        // registered under this tag when the user clicks.
        mHomeWorkQuestionFragment = (HomeWorkQuestionFragment)
                getActivity().getSupportFragmentManager().findFragmentByTag(HomeWorkQuestionFragment.class.getName());
        mOptionItemHeight = getResources().getDimensionPixelSize(R.dimen.select_option_height);

        homeWorkImageTextView = (MagicImageTextView) bindView(R.id.textImageView_homework);
        tvTitle = (TextView) bindView(R.id.tv_title);
        mTapePlayView = (TapePlayView) bindView(R.id.ll_subject_questionTape);
        // resources is still null at this point; bindData later fills the adapter through clear
        // and addAll.
        questionResourceViewAdapter = new EfficientRecyclerAdapter<>(R.layout.item_answer_resourse_view, ResourseViewHolder.class, resources);
        question_resource_grid_view = (RecyclerView) bindView(R.id.question_resource_grid_view);
        question_resource_grid_view.setAdapter(questionResourceViewAdapter);
        // Three columns by default, which bindData may reduce to 2. This manager is attached to
        // the RecyclerView only in bindData, and only when the question has files.
        mGridLayoutManager = new GridLayoutManager(getContext(),3){
            @Override
            public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, final int widthSpec, final int heightSpec) {
                super.onMeasure(recycler, state, widthSpec, heightSpec);
                // When the width spec changes, all items are rebound so their sizes follow the new
                // width.
                if(oldWidthSpec!=widthSpec){
                    questionResourceViewAdapter.notifyDataSetChanged();
                    oldWidthSpec=widthSpec;
                }
            }
        };
    }

    @Override
    public void bindData() {
        queId = mQuestion.getQueId();
        queType = mQuestion.getQueType();
        // questionType must be set before sortAnswers, because sortAnswers branches on it.
        questionType = Convert.toInt(queType);
        // Writes answwerNum into each option in place. getSelectOptionState, generateSelectView
        // and getSelectAnswers all match answers against these numbers.
        sortAnswers(mQuestion.getOptionList());
        mSelectedOptionViewList = new ArrayList<>();
        mUserAnswerIdList = new ArrayList<>();
        // This is the same list object that sortAnswers just numbered.
        mServerAnswerList = mQuestion.getOptionList();
        mUserAnswerList = mQuestion.answerList;
        mOptionLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int marginVertical = getResources().getDimensionPixelSize(R.dimen.select_option_vertical_margin);
        mOptionLayoutParams.setMargins(0, marginVertical, 0, marginVertical);

        // Must run after mServerAnswerList and mUserAnswerList are assigned, because
        // getSelectOptionState reads those fields rather than its parameters.
        mOptionAnswerEnum = getOptionState(mQuestion.getQueType(), getIsAnswerMode());

        // Any other type value builds no option views and leaves isSingleSelect false.
        switch (questionType) {
            case HomeWorkQuestionFragment.TYPE_JUDGE:
                tvTitle.setText("判断题");
                isSingleSelect = true;
                generateJudgeView();
                break;
            case HomeWorkQuestionFragment.TYPE_SINGLE_SELECT:
                tvTitle.setText("单选题");
                generateSelectView(mServerAnswerList);
                isSingleSelect = true;
                break;
            case HomeWorkQuestionFragment.TYPE_MULTI_SELECT:
                tvTitle.setText("多选题");
                isSingleSelect = false;
                generateSelectView(mServerAnswerList);
                break;
        }

        //渲染出题内容
        homeWorkImageTextView.bindData(mQuestion.getQueContent(), ConstantHelper.transAnswer(mQuestion.getOptionList()), 15);
        // Splits the files: an audio tape goes to the TapePlayView, and everything else goes to
        // the grid.
        if (mQuestion.getQueFile() != null) {
            resources = new ArrayList<>(mQuestion.getQueFile().size());
            M_Resource tempResource=null;
            for (int i = 0; i < mQuestion.getQueFile().size(); i++) {
                M_Resource resourceItem = mQuestion.getQueFile().get(i);
                //判断是否为录音文件
                if(resourceItem.isTape()&&FileTypes.isFileAudio(resourceItem.getFiletype())){
                    // If several files are audio tapes, the last one in the list is played. None
                    // of them are added to the grid.
                    tempResource=resourceItem;
                }else {
                    resources.add(resourceItem);
                }
            }
            // For example, 2 images give 2 columns, while 0 or 3 or more keep 3 columns.
            if(resources.size()>0&& resources.size()<MAX_COUNT_LINE){
                mGridLayoutManager.setSpanCount(2);
            }
            if(tempResource!=null){
                mTapePlayView.bindData(tempResource.getAudioTime(),tempResource.getUrl());
                mTapePlayView.setVisibility(View.VISIBLE);
            }
            question_resource_grid_view.setLayoutManager(mGridLayoutManager);
            // Replaces the static list shared with ResourseViewHolder with this question's grid
            // files, in the same order as the adapter.
            ResourseViewHolder.resources.clear();
            questionResourceViewAdapter.clear();
            questionResourceViewAdapter.addAll(resources);
            ResourseViewHolder.resources.addAll(resources);
            question_resource_grid_view.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public boolean doAction(String action,Object data) {
        // "commit" takes the slide submit path and every other action takes the plain path.
        // submitAnswer returns false in both cases.
        if ("commit".equals(action)) {
            return submitAnswer(true);
        } else {
            return submitAnswer(false);
        }
    }

    //获取选项展示的状态
    public HashMap<String, HomeWorkQuestionFragment.OptionStateEnum> getOptionState(String queType, boolean isAnswerMode) {
        switch (Convert.toInt(queType)) {
            case HomeWorkQuestionFragment.TYPE_JUDGE://判断
            case HomeWorkQuestionFragment.TYPE_SINGLE_SELECT:
            case HomeWorkQuestionFragment.TYPE_MULTI_SELECT:
                return getSelectOptionState(mServerAnswerList, mQuestion.getOptionList(), isAnswerMode);
        }
        return null;
    }

    //选择题状态显示
    private HashMap<String, HomeWorkQuestionFragment.OptionStateEnum> getSelectOptionState(List<M_Question_work.Answers> serverAnswerList, List<M_Question_work.Answers> userAnswerList, boolean isAnswerMode) {
        // The loop length comes from userAnswerList, but items are read from mServerAnswerList. In
        // answer mode an option is Selected or Empty. In review mode, selected options become
        // Correct or Wrong according to isCorrect, and the rest stay Empty.
        HashMap<String, HomeWorkQuestionFragment.OptionStateEnum> stateEnumHashMap = new HashMap<>(userAnswerList.size());
        //遍历选项 显示答案
        for (int i = 0; i < userAnswerList.size(); i++) {
            M_Question_work.Answers loopAnswer = mServerAnswerList.get(i);
            // Selection is a substring test on the first stored answer. For example, with stored
            // "13" and numbers "1","2","3", options 1 and 3 count as selected.
            boolean isAnswerSelected = mUserAnswerList != null && !mUserAnswerList.isEmpty() && mUserAnswerList.get(0).contains(loopAnswer.getAnswwerNum());
            if (isAnswerMode) {
                stateEnumHashMap.put(loopAnswer.getAnswerId(), isAnswerSelected ? HomeWorkQuestionFragment.OptionStateEnum.Selected : HomeWorkQuestionFragment.OptionStateEnum.Empty);
            } else if (!isAnswerSelected) {
                stateEnumHashMap.put(loopAnswer.getAnswerId(), HomeWorkQuestionFragment.OptionStateEnum.Empty);
            } else {
                stateEnumHashMap.put(loopAnswer.getAnswerId(), Utils.isYes(loopAnswer.getIsCorrect()) ? HomeWorkQuestionFragment.OptionStateEnum.Correct : HomeWorkQuestionFragment.OptionStateEnum.Wrong);
            }
        }
        return stateEnumHashMap;
    }

    /**
     * Judge options use their content as their number; the others get their 1-based position, so
     * the third option gets "3". A null or empty list is left untouched.
     */
    private void sortAnswers(List<M_Question_work.Answers> optionList) {
        if (optionList == null || optionList.size() == 0)
            return;
        if (questionType == HomeWorkQuestionFragment.TYPE_JUDGE) {
            for (int i = 0; i < optionList.size(); i++) {
                optionList.get(i).answwerNum = optionList.get(i).getAnswerContent();
            }
        } else {
            for (int i = 0; i < optionList.size(); i++) {
                optionList.get(i).answwerNum = i + 1 + "";
            }
        }


    }

    /**
     * Only status "1" gives review mode; "0", null or any other value gives answer mode.
     */
    private boolean getIsAnswerMode() {
        if ("0".equals(mQuestion.getAnswerStatus())) {
            //未作答 此时为答题模式
            return true;
        }
        return !"1".equals(mQuestion.getAnswerStatus());
    }

    /**
     * Clicking an option that is already selected de-selects it in multi-choice, or keeps it as
     * the only selection and re-submits in single-choice and judge. Clicking an unselected option
     * replaces the selection and submits at once in single-choice and judge, or adds it without
     * submitting in multi-choice.
     */
    private void selectAnswer(SelectOptionViewForHomeWork clickedOption) {
        if (clickedOption.getCurrentState() == HomeWorkQuestionFragment.OptionStateEnum.Selected) {
            if(questionType == HomeWorkQuestionFragment.TYPE_SINGLE_SELECT || questionType == HomeWorkQuestionFragment.TYPE_JUDGE) {
                for (int i=0;i<mSelectedOptionViewList.size();i++) {
                    removeSelect(mSelectedOptionViewList.get(i));
                }
                clickedOption.changeRender(HomeWorkQuestionFragment.OptionStateEnum.Selected);
                mSelectedOptionViewList.add(clickedOption);
                // The id list is cleared so that it holds only the clicked option's id.
                mUserAnswerIdList.clear();
                mUserAnswerIdList.add((String) clickedOption.getTag(TEXT_TAG_ANSWER_ID));
            }

            if (!isSingleSelect) {
                //多选 这里一定是选中 继而这里要取消选中
                removeSelect(clickedOption);
                // Removes the id string by equals, which keeps the id list in step with the view
                // list.
                mUserAnswerIdList.remove(clickedOption.getTag(TEXT_TAG_ANSWER_ID));
            } else {
                //单选提交答案
                submitAnswer(false);
            }
        } else {
            //之前并没有被选择
            if (isSingleSelect) {
                //单选 移除之前所有的选项
                for (int i = 0; i < mSelectedOptionViewList.size(); i++) {
                    removeSelect(mSelectedOptionViewList.get(i));
                }
                mUserAnswerIdList.clear();
                clickedOption.changeRender(HomeWorkQuestionFragment.OptionStateEnum.Selected);
                mSelectedOptionViewList.add(clickedOption);
                mUserAnswerIdList.add((String) clickedOption.getTag(TEXT_TAG_ANSWER_ID));

                submitAnswer(false);
            } else {
                //多选 存入当前点选的选项
                clickedOption.changeRender(HomeWorkQuestionFragment.OptionStateEnum.Selected);
                mSelectedOptionViewList.add(clickedOption);
                mUserAnswerIdList.add((String) clickedOption.getTag(TEXT_TAG_ANSWER_ID));
            }
        }

    }

    /**
     * Resets only the rendering and the view list; callers update mUserAnswerIdList themselves.
     */
    private void removeSelect(SelectOptionViewForHomeWork option) {
        option.changeRender(HomeWorkQuestionFragment.OptionStateEnum.Empty);
        mSelectedOptionViewList.remove(option);
    }

    //提交答案
    public boolean submitAnswer(boolean isSlide) {
        List<String> answers = getSelectAnswers(mUserAnswerIdList);
        // Length counts the characters of the joined numbers. Options A and C give "13", length 2,
        // which passes.
        if (!isSingleSelect && answers.get(0).length() == 1) {
            ToastUtil.shortShow(getActivity(), "多选题不可只选一个选项");
            return false;
        }
        if (!isSlide)
            mHomeWorkQuestionFragment.subAnswer(mQuestion.answerId, queId, workId, queType, answers, "", "", 0, null, null);
        else
            mHomeWorkQuestionFragment.subAnswerInSlide(mQuestion.answerId, queId, workId, queType, answers, "", "", 0, null, null);
        return false;
    }

    //获取提交的答案参数
    private List<String> getSelectAnswers(List<String> answerIdList) {
        List<String> list = new ArrayList<>();

        String answers = "";
        //判断题而且 answerIdList大于0才取[0]
        if (questionType == HomeWorkQuestionFragment.TYPE_JUDGE && answerIdList.size() > 0)
            answers = mUserAnswerIdList.get(0);
            //选择题的数据不一样 重新进行赋值
        else {
            for (M_Question_work.Answers loopAnswer : mServerAnswerList) {
                if (answerIdList.contains(loopAnswer.getAnswerId())) {
                    answers = answers + loopAnswer.getAnswwerNum();
                }
            }
        }
        list.add(answers);
        return list;
    }

    //生成选项并加入选项容器
    SelectOptionViewForHomeWork generateOption(String answerId, HomeWorkQuestionFragment.OptionStateEnum state) {
        SelectOptionViewForHomeWork optionView = new SelectOptionViewForHomeWork(getActivity());

        mAnswerContainer.addView(optionView, mOptionLayoutParams);
        optionView.setBackgroundResource(R.drawable.transparent_gray_selector);
        optionView.setMinimumHeight(mOptionItemHeight);
        //将可选的选项放入 过程存储
        if (state == HomeWorkQuestionFragment.OptionStateEnum.Empty || state == HomeWorkQuestionFragment.OptionStateEnum.Selected) {
            if (state == HomeWorkQuestionFragment.OptionStateEnum.Selected) {
                mSelectedOptionViewList.add(optionView);
                mUserAnswerIdList.add(answerId);
            }
        }
        optionView.setTag(TEXT_TAG_ANSWER_ID, answerId);
        optionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while the parent reports submit status or check mode.
                boolean isForbiddenChoice = mHomeWorkQuestionFragment.isSubStatus() || mHomeWorkQuestionFragment.getIsCheckMode();
                if (isForbiddenChoice) {
                    return;
                }
                SelectOptionViewForHomeWork optionView = (SelectOptionViewForHomeWork) v;
                selectAnswer(optionView);
            }
        });
        return optionView;
    }

    /**
     * Letters come from position, so the first option is A and the second is B. An exact match
     * between a stored answer and an option number overrides the mapped state with Selected. For
     * example, stored "2" marks B Selected even in review mode, while a multi-choice "13" matches
     * no option exactly and keeps the mapped states.
     */
    private void generateSelectView(List<M_Question_work.Answers> answers) {
        int i = 0;
        for (M_Question_work.Answers loopAnswer : answers) {
            char optionDescription = (char) ('A' + i);
            HomeWorkQuestionFragment.OptionStateEnum state = mOptionAnswerEnum.get(loopAnswer.getAnswerId());
            if (mUserAnswerList != null && !mUserAnswerList.isEmpty()) {
                for (String userAnswer : mUserAnswerList) {
                    if (userAnswer.equals(loopAnswer.getAnswwerNum())) {
                        state = HomeWorkQuestionFragment.OptionStateEnum.Selected;
                    }
                }
            }
            generateOption(loopAnswer.getAnswerId(), state).bindSelect(String.valueOf(optionDescription), loopAnswer.getAnswerContent(), state);
            i++;
        }
    }

    /**
     * Builds two options with fixed ids: "1" for true and "0" for false. A first stored answer of
     * "1" or "0" preselects the matching one; anything else leaves both Empty. It ignores
     * mOptionAnswerEnum, so review mode shows no Correct or Wrong here.
     */
    private void generateJudgeView() {
        SelectOptionViewForHomeWork trueOption, falseOption;
        String userAnswer = "";
        if(mUserAnswerList == null || mUserAnswerList.size() == 0) {
            userAnswer = "";
        } else {
            userAnswer = mUserAnswerList.get(0);
        }

        // The true option is always created first, so it sits above the false option whatever
        // order the bindJudge calls run in.
        if("1".equals(userAnswer)){
            trueOption = generateOption("1", HomeWorkQuestionFragment.OptionStateEnum.Selected);
            falseOption = generateOption("0", HomeWorkQuestionFragment.OptionStateEnum.Empty);
            trueOption.bindJudge(true, "正确", HomeWorkQuestionFragment.OptionStateEnum.Selected);
            falseOption.bindJudge(false, "错误", HomeWorkQuestionFragment.OptionStateEnum.Empty);
        } else if("0".equals(userAnswer)) {
            trueOption = generateOption("1", HomeWorkQuestionFragment.OptionStateEnum.Empty);
            falseOption = generateOption("0", HomeWorkQuestionFragment.OptionStateEnum.Selected);
            falseOption.bindJudge(false, "错误", HomeWorkQuestionFragment.OptionStateEnum.Selected);
            trueOption.bindJudge(true, "正确", HomeWorkQuestionFragment.OptionStateEnum.Empty);

        } else {
            trueOption = generateOption("1", HomeWorkQuestionFragment.OptionStateEnum.Empty);
            falseOption = generateOption("0", HomeWorkQuestionFragment.OptionStateEnum.Empty);
            falseOption.bindJudge(false, "错误", HomeWorkQuestionFragment.OptionStateEnum.Empty);
            trueOption.bindJudge(true, "正确", HomeWorkQuestionFragment.OptionStateEnum.Empty);
        }

    }


}
