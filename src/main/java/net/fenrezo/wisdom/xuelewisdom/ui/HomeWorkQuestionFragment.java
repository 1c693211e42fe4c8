/*
 * Runs one homework as a ViewPager of per-question HomeWorkQuestionDetailFragment pages, with the
 * shared progress bar and button that move between them. It times how long each question stays on
 * screen and sends answers through Api.subAnswer, either before moving on (subAnswer) or in the
 * background while paging (subAnswerInSlide). When a question carries images or audio, the answer
 * is stored in the local_ fields, BlockUploadActivity uploads the files, and onActivityResult
 * sends the stored answer with the uploaded resources. Moving past the last page hands control
 * back to the host activity through OnBackListener.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.commons.base.XLBaseFragment;
import net.fenrezo.commons.config.ConfigManager;
import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.commons.protocol.RE_Result;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.tools.Convert;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.commons.tools.Utils;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Question_work;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;
import net.fenrezo.wisdom.xuelewisdom.entity.M_WorkDetail;
import net.fenrezo.wisdom.xuelewisdom.event.HomeWorkSyscEvent;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.HomeWorkQuestionAdapter;
import net.fenrezo.wisdom.xuelewisdom.ui.common.BlockUploadActivity;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.CustomSwitchProgressBar;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;
import net.fenrezo.wisdom.xuelewisdom.utils.ResourceHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLMainControlCenter;

import org.json.JSONObject;

/**
 * The host activity must implement OnBackListener, because onAttach throws otherwise; the detail
 * pages call back into the public methods here to submit answers and move between pages.
 */
public class HomeWorkQuestionFragment extends Fragment implements View.OnClickListener {

    private static final String PARAM_WORKDETAIL = "workDetail";
    private static final String PARAM_POSITION = "position";
    private static final String PARAM_WORKID = "workId";
    private static final String PARAM_WORKTYPE = "workType";

    private static final String PARAM_FINISHSTATUS = "finishStatus";
    private static final String PARAM_IS_GET_WORK = "getWork";

    private M_WorkDetail workDetail;
    private String questionAmount;
    private String workId;
    private String workType;
    private String finishStatus;
    private List<M_Question_work> questions;
    private HomeWorkQuestionAdapter adapter;
    private ViewPager mViewPager;
    private View rootView;
    private CustomSwitchProgressBar switchProgressBar;
    private int mQuestionPosition;
    private boolean isLookAnswer = false;
    private String mCurrentQuestionId;
    private long mCurrentQuestionTakeTime;
    /**
     * Maps a question id to the total milliseconds spent on it across visits; it is created in
     * onCreateView and kept for as long as rootView is reused.
     */
    public HashMap<String, Integer> mQuestionTakeTimeList;
    /**
     * Holds the id of the question whose timer was stopped most recently, so a failed submission
     * can restart timing for that question.
     */
    private String mTempQuestionId;
    /**
     * Tracks the item at mQuestionPosition in workDetail.itemList, which is the same list as
     * questions; setVisibleForButton and slideToNext read its type.
     */
    private M_Question_work mCurrentQuestion;
    //防止viewPager状态不对时程序崩溃
    private boolean isFragmentStatOk = true;

    private TextView mTvBegin;

    public enum OptionStateEnum {
        Empty, Selected, Correct, Wrong, Disable
    }

    /**
     * These codes are compared with Convert.toInt(queType) when answers are sent; the four
     * objective types send their answer list unchanged.
     */
    public static final int TYPE_SINGLE_SELECT = 11;
    public static final int TYPE_MULTI_SELECT = 12;
    public static final int TYPE_JUDGE = 2;
    public static final int TYPE_FILL_TEXT = 3;
    public static final int TYPE_SUBJECTIVE = 4;

    public boolean isShowToaste;

    /**
     * 是否为从别人那获取的作业
     */
    private boolean mIsGetWork = false;

    /**
     * Holds the total shown in the progress bar, parsed from the question amount in initData.
     */
    private int count;

    /**
     * The isLookAnswer flag is stored under a literal key rather than a PARAM_ constant, and
     * onCreate reads it back under the same literal.
     */
    public static HomeWorkQuestionFragment newInstance(String workId, String workType, String finishStatus, M_WorkDetail workDetail, int postion, boolean isLookAnswer, boolean isGetWork) {
        HomeWorkQuestionFragment fragment = new HomeWorkQuestionFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_WORKID, workId);
        args.putSerializable(PARAM_WORKDETAIL, workDetail);
        args.putInt(PARAM_POSITION, postion);
        args.putString(PARAM_WORKTYPE, workType);
        args.putString(PARAM_FINISHSTATUS, finishStatus);
        args.putBoolean(PARAM_IS_GET_WORK, isGetWork);
        args.putBoolean("isLookAnswer", isLookAnswer);
        fragment.setArguments(args);
        return fragment;
    }

    public HomeWorkQuestionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            workDetail = (M_WorkDetail) getArguments().getSerializable(PARAM_WORKDETAIL);
            workId = getArguments().getString(PARAM_WORKID);
            // The stored position is the page that opens first; initData either starts at page 0
            // or jumps to this one.
            mQuestionPosition = getArguments().getInt(PARAM_POSITION);
            workType = getArguments().getString(PARAM_WORKTYPE);
            finishStatus = getArguments().getString(PARAM_FINISHSTATUS);
            isLookAnswer = getArguments().getBoolean("isLookAnswer");
            mIsGetWork = getArguments().getBoolean(PARAM_IS_GET_WORK);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once and then returned again when the fragment's view is
        // rebuilt, so initData, the listeners and the collected times are not reset.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_work_question, container, false);
            mQuestionTakeTimeList = new HashMap<>();
            mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager_homework_question);
            switchProgressBar = (CustomSwitchProgressBar) rootView.findViewById(R.id.custom_switch);
            mTvBegin = (TextView) rootView.findViewById(R.id.tv_begin_excersise);
            mTvBegin.setOnClickListener(this);
            initData();
        }
        return rootView;

    }


    public boolean getIsCheckMode() {
        return Utils.isYes(finishStatus) || mIsGetWork;
    }

    /**
     * isLookAnswer forces true; otherwise true only if workDetail exists and its subStatus counts
     * as "yes" for Utils.isYes.
     */
    public boolean isSubStatus() {
        if (isLookAnswer)
            return true;
        if (workDetail == null) {
            return false;
        }
        return Utils.isYes(workDetail.getSubStatus());
    }

    private OnBackListener mListener;

    /**
     * Builds one detail page per question, wires up the pager and progress bar, and starts timing
     * the opening question; it needs workDetail and its itemList to be set.
     */
    private void initData() {
        if (workDetail != null) {
            questionAmount = workDetail.getQuestionAmount();
            questions = workDetail.itemList;
        }
        adapter = new HomeWorkQuestionAdapter(this);
        List<HomeWorkQuestionDetailFragment> data = new ArrayList<>();
        Boolean hide = true;
        for (int i = 0; i < questions.size(); i++) {
            M_Question_work question = questions.get(i);
            // For question types 53, 54, 4 and 6, hide needs both check mode and submitted status;
            // every other type is hidden when either one holds. For example, a finished but
            // unsubmitted work hides a type 11 question but not a type 4 one.
            Boolean quesType = "53".equals(question.getQueType()) || "54".equals(question.getQueType()) || "4".equals(question.getQueType()) || "6".equals(question.getQueType());
            if (quesType) {
                hide = getIsCheckMode() && isSubStatus();
            } else {
                hide = getIsCheckMode() || isSubStatus();
            }
            data.add(HomeWorkQuestionDetailFragment.newInstance(i, question, workId, workType, mIsGetWork, hide));
        }
        adapter.add(data);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // When this runs, mQuestionPosition still holds the page being left, because
                    // it is updated only after this block, so fragment1 is the previous question.
                    XLBaseFragment fragment1 = adapter.getItem(mQuestionPosition);
                    //页面选中而操作选中
                    fragment1.doAction("show", "");
                    //上一页为填空题等而点击了下一页 提交上一页的答案
                    if (mQuestionPosition == position - 1) {
                        if (fragment1 instanceof HomeWorkQuestionDetailFragment && ("filltext".equals(((HomeWorkQuestionDetailFragment) fragment1).currentTag) ||
                                "subject".equals(((HomeWorkQuestionDetailFragment) fragment1).currentTag) ||
                                "multiselect".equals(((HomeWorkQuestionDetailFragment) fragment1).currentTag) ||
                                "englishspoken".equals(((HomeWorkQuestionDetailFragment) fragment1).currentTag) ||
                                "englishlisten".equals(((HomeWorkQuestionDetailFragment) fragment1).currentTag))) {
                            fragment1.doAction("commit", "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mQuestionPosition = position;
                switchProgressBar.setNextEnable(mQuestionPosition == questions.size() - 1);
                switchProgressBar.setPreEnable(mQuestionPosition != 0);
                mCurrentQuestion = workDetail.itemList.get(mQuestionPosition);
                // Starting the timer for the new question first stops and records the timer of the
                // question just left.
                startCountQuestionTime(questions.get(mQuestionPosition).getQueId());
                setVisibleForButton();
                switchProgressBar.bindValues(mQuestionPosition + 1, count);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //state的状态有三个，0表示什么都没做，1正在滑动，2滑动完毕
                if (state == 0 || state == 2) {
                    isFragmentStatOk = true;
                } else if (state == 1) {
                    // 设置正在滚动
                    isFragmentStatOk = false;
                }
            }
        });
        try {
            // A missing or non-numeric amount makes Integer.valueOf throw, so the progress bar
            // falls back to a total of 1; "12" gives 12, while null or "abc" gives 1.
            count = Integer.valueOf(questionAmount);
        } catch (Exception ex) {
            count = 1;
        }
        // Page 0 is already current, so onPageSelected will not fire; the progress bar and timer
        // are set here instead. Any other start position goes through setCurrentItem, and
        // onPageSelected does that work.
        if (mQuestionPosition == 0) {
            switchProgressBar.setPreEnable(false);
            switchProgressBar.bindValues(mQuestionPosition + 1, count);
            startCountQuestionTime(questions.get(mQuestionPosition).getQueId());
        } else {
            mViewPager.setCurrentItem(mQuestionPosition, true);
        }
        switchProgressBar.setOnPre(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideToPre();
            }
        });
        switchProgressBar.setOnNext(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideToNext();
            }
        });
        mCurrentQuestion = workDetail.itemList.get(mQuestionPosition);
    }

    /**
     * Refreshes the button states and then returns the id of the question the ViewPager shows,
     * which can differ from mCurrentQuestionId while no timer is running.
     */
    public String getmCurrentQuestionId() {
        switchProgressBar.setNextEnable(mQuestionPosition == questions.size() - 1);
        setVisibleForButton();
        return questions.get(mViewPager.getCurrentItem()).getQueId();
    }

    public void slideToNext() {
        //隐藏键盘
        ConfigManager.hideTheKeyboard(getActivity(), rootView);
        try {
            XLBaseFragment fragment = adapter.getItem(mQuestionPosition);
            // On the last page, a type 6 or type 4 question in an unsubmitted work sets
            // isShowToaste before the page handles the empty action.
            if (mQuestionPosition == questions.size() - 1
                    && (mCurrentQuestion.getQueType().equals("6") || mCurrentQuestion.getQueType().equals("4"))
                    && !Utils.isYes(workDetail.getSubStatus())) {
                isShowToaste = true;
            }
            // The current page decides through its doAction result whether to move on; for
            // example, it may submit first and advance later. If the page throws, the pager moves
            // on anyway.
            if (fragment.doAction("", "")) {
                goNext();
            }
        } catch (Exception e) {
            goNext();
        }
    }

    private void goNext() {
        try {
            int currentItem = mQuestionPosition + 1;
            // Going past the last question does not move the pager; it asks the host to go back
            // instead.
            if (currentItem >= questions.size()) {
                if (mListener != null) {
                    mListener.onBack();
                }
                return;
            }
            //检查是否是最后一道题
            switchProgressBar.setNextEnable(currentItem == questions.size() - 1);
            switchProgressBar.setPreEnable(true);
            mViewPager.setCurrentItem(currentItem, true);
            XLBaseFragment fragmentNext = adapter.getItem(currentItem);
            // The next page is told to show right away, without waiting for onPageSelected.
            if (fragmentNext != null) {
                fragmentNext.doAction("show", "");
            }
        } catch (IllegalStateException e) {

        }

    }

    public void slideToPre() {
        try {
            ConfigManager.hideTheKeyboard(getActivity(), rootView);
            // On the first page, this only disables the previous button and does nothing else.
            if (mQuestionPosition == 0) {
                switchProgressBar.setPreEnable(false);
                return;
            }
            int currentItem = mQuestionPosition - 1;
            switchProgressBar.setNextEnable(currentItem == questions.size() - 1);
            switchProgressBar.setPreEnable(currentItem != 0);
            mViewPager.setCurrentItem(currentItem, true);
        } catch (IllegalStateException e) {

        }
    }

    /**
     * Adds the time since the timer started to the question's running total and clears the current
     * id. For example, starting at 10,000 ms and stopping at 13,500 ms adds 3,500 to an earlier
     * 2,000, which stores 5,500. If nothing is being timed, it returns at once.
     */
    public void stopCountQuestionTime() {
        if (TextUtils.isEmpty(mCurrentQuestionId)) {
            return;
        }
        Date date = new Date();
        long takeTime = date.getTime() - mCurrentQuestionTakeTime;
        if (mQuestionTakeTimeList.containsKey(mCurrentQuestionId)) {
            takeTime += mQuestionTakeTimeList.get(mCurrentQuestionId);
        }
        // The total is cast to int, matching the map's Integer values.
        mQuestionTakeTimeList.put(mCurrentQuestionId, (int) takeTime);
        mTempQuestionId = mCurrentQuestionId;
        mCurrentQuestionId = "";
        mCurrentQuestionTakeTime = 0;
    }

    public void startCountQuestionTime(String queId) {
        // Stopping first means the time of the previous question is recorded before the new one
        // takes over, so time is never counted for two questions at once.
        stopCountQuestionTime();
        Date date = new Date();
        mCurrentQuestionTakeTime = date.getTime();
        mCurrentQuestionId = queId;
    }

    /**
     * Sends one answer and moves to the next page once the server accepts it; if the server
     * rejects it, the page stays and the question is timed again.
     */
    public void subAnswer(String answerId, final String queId, final String workId, final String queType, final List<String> objectiveAnswers, String subjectiveContent, final String listenContent, int score, JSONObject audio, List<M_Resource> resources) {
        stopCountQuestionTime();
        if (workDetail != null) {
            // A work with subStatus "1" is not sent again; the pager simply advances.
            if ("1".equals(workDetail.getSubStatus())) {
                goNext();
                return;
            }
            Integer takeTime = mQuestionTakeTimeList.get(queId);
            // The reported time is at least 1000 ms, so a question never timed or answered in 400
            // ms is reported as 1000.
            if (takeTime == null || takeTime < 1000) {
                takeTime = 1000;
            }
            List<String> mAnswers = new ArrayList<>();
            int mQueType = Convert.toInt(queType);
            if (TYPE_SINGLE_SELECT == mQueType || TYPE_MULTI_SELECT == mQueType || TYPE_JUDGE == mQueType || TYPE_FILL_TEXT == mQueType) {
                //选择题不处理 选了什么就传什么
                mAnswers = objectiveAnswers;
            } else {
                // Non-objective types send their text as a single-item list, or an empty list when
                // the text is empty.
                if (!TextUtils.isEmpty(subjectiveContent)) {
                    mAnswers.add(subjectiveContent);
                }
            }
            Api.ready().subAnswer(workId, answerId, queType, mAnswers, String.valueOf(takeTime), listenContent, score, audio, resources, new ReqCallBack<RE_Result>() {
                @Override
                public void onReqSuccess(RE_Result result) {
                    HomeWorkSyscEvent event = new HomeWorkSyscEvent();
                    event.setWorkId(workId);
                    event.setQueId(queId);
                    event.setQueType(queType);
                    event.setListenContent(listenContent);
                    // The posted event carries the objective answers as passed in, not the list
                    // that was sent.
                    event.setAnswer(objectiveAnswers);
                    RxBusManager.getInstance().post(event);
                    XLMainControlCenter.getInstance(getActivity()).putTempVariable("SUBJECTIVE_DO_HOMEWORK", false);
                    ToastUtil.shortShow(getActivity(), "提交成功");
                    goNext();
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    errorMsg = TextUtils.isEmpty(errorMsg) ? "提交失败" : errorMsg;
                    ToastUtil.shortShow(getActivity(), errorMsg);
                    // The failed question is timed again, picking up from its saved total when it
                    // is next stopped.
                    startCountQuestionTime(mTempQuestionId);
                }
            });
        } else {
            goNext();
        }
    }

    /**
     * Sends an answer while the pager is already moving, so it never calls goNext. It stops the
     * timer only if this question is the one being timed, because the timer may already belong to
     * the new page.
     */
    public void subAnswerInSlide(String answerId, final String queId, final String workId, final String queType, final List<String> objectiveAnswers, String subjectiveContent, final String listenContent, int score, JSONObject audio, List<M_Resource> resources) {
        if (queId != null && queId.equals(mCurrentQuestionId)) {
            stopCountQuestionTime();
        }
        Integer takeTime = mQuestionTakeTimeList.get(queId);
        if (takeTime == null || takeTime < 1000) {
            takeTime = 1000;
        }
        List<String> mAnswers = new ArrayList<>();
        int mQueType = Convert.toInt(queType);
        if (TYPE_SINGLE_SELECT == mQueType || TYPE_MULTI_SELECT == mQueType || TYPE_JUDGE == mQueType || TYPE_FILL_TEXT == mQueType) {
            mAnswers = objectiveAnswers;
        } else {
            if (!TextUtils.isEmpty(subjectiveContent)) {
                mAnswers.add(subjectiveContent);
            }
        }
        Api.ready().subAnswer(workId, answerId, queType, mAnswers, String.valueOf(takeTime), listenContent, score, audio, resources, new ReqCallBack<RE_Result>() {
            @Override
            public void onReqSuccess(RE_Result result) {
                HomeWorkSyscEvent event = new HomeWorkSyscEvent();
                event.setWorkId(workId);
                event.setQueId(queId);
                event.setQueType(queType);
                event.setListenContent(listenContent);
                event.setAnswer(objectiveAnswers);
                RxBusManager.getInstance().post(event);
                XLMainControlCenter.getInstance(getActivity()).putTempVariable("SUBJECTIVE_DO_HOMEWORK", false);
                ToastUtil.shortShow(getActivity(), "提交成功");
            }

            @Override
            public void onReqFailed(String errorMsg) {
                errorMsg = TextUtils.isEmpty(errorMsg) ? "提交失败" : errorMsg;
                ToastUtil.shortShow(getActivity(), errorMsg);
                // After a failure, timing restarts for the last stopped question only when no
                // other question is being timed, so a timer already running for the new page is
                // kept.
                if (TextUtils.isEmpty(mCurrentQuestionId)) {
                    startCountQuestionTime(mTempQuestionId);
                }
            }
        });
    }

    //上传完成后提交答案时使用
    private String local_answerId;
    private String local_queId;
    private String local_workId;
    private String local_queType;
    private List<String> local_objectiveAnswers;
    private String local_subjectiveContent;
    private String local_listenContent;
    private int local_scores;

    /**
     * Stops the timer, then returns early if workDetail is null or the work is already submitted.
     * Otherwise it stores the answer and either starts an upload or sends the answer directly with
     * no audio or resources; isSlide chooses between subAnswerInSlide and subAnswer.
     */
    public void subAnswerWithUpload(String answerId, String queId, String workId, String queType, ArrayList<String> objectiveAnswers, String subjectiveContent, String listenContent, int score, ArrayList<M_Resource> audio, ArrayList<M_Resource> resources, boolean isSlide) {
        stopCountQuestionTime();
        if (workDetail != null) {
            if ("1".equals(workDetail.getSubStatus())) {
                return;
            }
        } else {
            return;
        }
        local_answerId = answerId;
        local_queId = queId;
        local_workId = workId;
        local_queType = queType;
        local_objectiveAnswers = objectiveAnswers;
        local_subjectiveContent = subjectiveContent;
        local_listenContent = listenContent;
        local_scores = score;
        if ((resources != null && resources.size() > 0) || (audio != null && audio.size() > 0)) {
            //上传图片和音频
            uploadFiles(resources, audio, isSlide);
        } else {
            if (isSlide) {
                subAnswerInSlide(answerId, queId, workId, queType, objectiveAnswers, subjectiveContent, listenContent, score, null, null);
            } else {
                subAnswer(answerId, queId, workId, queType, objectiveAnswers, subjectiveContent, listenContent, score, null, null);
            }
        }
    }

    /**
     * 上传多个图片和音频
     */
    private void uploadFiles(List<M_Resource> resources, List<M_Resource> audios, boolean isSlide) {
        // Each image or audio resource is wrapped in its own ResourceHelper for the upload screen;
        // a null or empty list gives an empty helper list.
        ArrayList<ResourceHelper> resourceHelpers = new ArrayList<>();
        if (resources != null && resources.size() > 0) {
            for (M_Resource resource : resources) {
                ResourceHelper resourceHelper = new ResourceHelper();
                resourceHelper.setResource(resource);
                resourceHelpers.add(resourceHelper);
            }
        }

        ArrayList<ResourceHelper> audioHelpers = new ArrayList<>();
        if (audios != null && audios.size() > 0) {
            for (M_Resource audio : audios) {
                ResourceHelper resourceHelper = new ResourceHelper();
                resourceHelper.setResource(audio);
                audioHelpers.add(resourceHelper);
            }
        }
        // The request code records which send path to use later: 1001 leads to subAnswerInSlide
        // and 1000 to subAnswer in onActivityResult.
        if (isSlide)
            BlockUploadActivity.show(this, 1001, resourceHelpers, audioHelpers);
        else
            BlockUploadActivity.show(this, 1000, resourceHelpers, audioHelpers);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 38) {
            // 不处理
        } else if (requestCode == 1000) {
            // Only a positive resultCode leads to sending; a zero or negative code leaves the
            // stored answer unsent.
            if (resultCode > 0) {
                //将上传结果解析为资源后提交
                ArrayList<ResourceHelper> audio = (ArrayList<ResourceHelper>) data.getSerializableExtra("audio");
                ArrayList<ResourceHelper> helpers = (ArrayList<ResourceHelper>) data.getSerializableExtra("ResourceHelpers");
                ArrayList<M_Resource> resources = new ArrayList<>();
                if (helpers != null) {
                    for (ResourceHelper helper : helpers) {
                        M_Resource resource = helper.toResource();
                        resources.add(resource);
                    }
                }
                // Only the first uploaded audio is sent, as JSON, together with every uploaded
                // image resource.
                subAnswer(local_answerId, local_queId, local_workId, local_queType, local_objectiveAnswers,
                        local_subjectiveContent, local_listenContent, local_scores,
                        audio != null && audio.size() > 0 ? audio.get(0).toResource().toJson() : null, resources);
            }
        } else if (requestCode == 1001) {
            if (resultCode > 0) {
                //将上传结果解析为资源后提交
                ArrayList<ResourceHelper> audio = (ArrayList<ResourceHelper>) data.getSerializableExtra("audio");
                ArrayList<ResourceHelper> helpers = (ArrayList<ResourceHelper>) data.getSerializableExtra("ResourceHelpers");
                ArrayList<M_Resource> resources = new ArrayList<>();
                if (helpers != null) {
                    for (ResourceHelper helper : helpers) {
                        M_Resource resource = helper.toResource();
                        resources.add(resource);
                    }
                }
                subAnswerInSlide(local_answerId, local_queId, local_workId, local_queType, local_objectiveAnswers,
                        local_subjectiveContent, local_listenContent, local_scores,
                        audio != null && audio.size() > 0 ? audio.get(0).toResource().toJson() : null, resources);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_begin_excersise) {
            // 开始答题
            slideToNext();
        }
    }

    /**
     * The begin button is hidden by default and shown only when the current question is type 6 and
     * the next one exists and is not type 6. For example, with a type 6 question at position 2 and
     * a type 11 question at position 3, it shows on page 2.
     */
    public void setVisibleForButton() {
        mTvBegin.setVisibility(View.GONE);
        // For a submitted work, the button's label is changed here, but whether it shows still
        // depends on the type check below.
        if ("1".equals(workDetail.getSubStatus())) {
            mTvBegin.setText("查看习题");
        }
        if (mCurrentQuestion.getQueType().equals("6") && workDetail.itemList.size() > this.mQuestionPosition + 1 && !workDetail.itemList.get(mQuestionPosition + 1).getQueType().equals("6")) {
            mTvBegin.setVisibility(View.VISIBLE);
        }
    }

    //fragment and activity
    public interface OnBackListener {
        void onBack();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnBackListener fails here, as soon as it attaches, rather
        // than later in goNext.
        if (context instanceof OnBackListener) {
            mListener = (OnBackListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener means goNext skips the back callback once the fragment is
        // detached.
        mListener = null;
    }
}
