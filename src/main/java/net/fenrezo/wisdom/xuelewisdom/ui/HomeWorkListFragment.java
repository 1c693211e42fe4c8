/*
 * Shows one homework's questions in a pull list, sometimes under a header with the teacher's
 * comment or a retry button, and passes question taps to the host activity. initViews unpacks the
 * arguments written by newInstance and chooses and adds the header. bindData then takes the
 * detail's item list, regroups it into labelled sections by question type (except for work type
 * "8") and hands the sections to the adapter. Regrouping reorders mQuestionWorks into section
 * order and records the label count in tagCount, so both onItemClick methods and dealData work on
 * that reordered list. The host must implement OnQuestionListener, or onAttach throws.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fenrezo.commons.base.XLBaseFragment;
import net.fenrezo.commons.datacache.SettingUtil;
import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.commons.tools.Convert;
import net.fenrezo.commons.tools.DateUtil;
import net.fenrezo.commons.widget.custom.VPullListView;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Question_work;
import net.fenrezo.wisdom.xuelewisdom.entity.M_TapeFile;
import net.fenrezo.wisdom.xuelewisdom.entity.M_WorkDetail;
import net.fenrezo.wisdom.xuelewisdom.entity.M_WorkInfos;
import net.fenrezo.wisdom.xuelewisdom.event.HomeWorkSyscEvent;
import net.fenrezo.wisdom.xuelewisdom.event.PraiseSyscEvent;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.DoHomeWorkListAdapter;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.TapePlayView;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

import rx.Observable;

public class HomeWorkListFragment extends XLBaseFragment implements DoHomeWorkListAdapter.OnItemClickListener,
        AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Bundle keys that newInstance writes and initViews reads back; if a key changes in one place
     * it must change in the other.
     */
    private static final String PARAM_WORKDETAIL = "workDetail";
    private static final String PARAM_WORKTYPE = "workType";
    private static final String PARAM_WORKID = "workId";
    private static final String PARAM_CORRECT_STATUS = "PARAM_CORRECT_STATUS";

    private static final String PARAM_SUBSTATUS = "subStatus";
    private static final String PARAM_FINISHSTATUS = "finishStatus";
    private static final String PARAM_IS_GET_WORK = "getWork";
    private static final String PARAM_PUBLISHER = "publisher";
    private static final String OBJECTIVE_RESULT_FORMAT = "%s %d%%(%d)";
    private static final String SUBJECTIVE_RESULT_FORMAT = "%s (%d%%)";
    private M_WorkDetail workDetail;
    private VPullListView mListView;
    private DoHomeWorkListAdapter adapter;
    private TextView mTv_homework_title;
    private OnQuestionListener mListener;
    private String workType;
    private String workId;
    /**
     * Once bindData runs this is the same list object as workDetail.itemList; reArrangeData
     * reorders it in place, and every index handed to the listener points into it.
     */
    private List<M_Question_work> mQuestionWorks;
    private String correctStatus;
    /**
     * Index of the tapped question in mQuestionWorks, passed to the listener; bindData also
     * scrolls to it and then resets it to 0.
     */
    private int pos;
    private String subStatus;
    private String finishStatus;
    private boolean isLookAnswer = false;
    /**
     * Number of non-empty sections added by the last reArrangeData call; onItemClick subtracts it
     * from a list position to get a question index.
     */
    private int tagCount;
    private View headView;
    private ImageView mIv_head;
    private TextView mTv_username;
    private TextView mTv_post;
    private TextView mTv_comment;
    private TapePlayView mTapePlayView;
    private TextView mTv_ObjTittle;
    private TextView mTv_avgtime;
    private M_WorkInfos.Publisher publisher;
    private M_TapeFile tapeFile;
    private Observable<PraiseSyscEvent> praiseSyscEventObservable;
    private boolean mIsGetWork = false;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment HomeWorkListFragment.
     */
    public static HomeWorkListFragment newInstance(M_WorkDetail workDetail,
                                                   String workType,
                                                   String workId,
                                                   String correctStatus,
                                                   boolean isGetWork,
                                                   String subStatus,
                                                   M_WorkInfos.Publisher publisher,
                                                   String finishStatus
    ) {
        // Every value goes into the arguments Bundle rather than into fields, so the framework can
        // rebuild the fragment; none is read back until initViews.
        HomeWorkListFragment fragment = new HomeWorkListFragment();
        Bundle args = new Bundle();
        args.putSerializable(HomeWorkListFragment.PARAM_WORKDETAIL, workDetail);
        args.putString(HomeWorkListFragment.PARAM_WORKTYPE, workType);
        args.putString(HomeWorkListFragment.PARAM_WORKID, workId);
        args.putString(HomeWorkListFragment.PARAM_CORRECT_STATUS, correctStatus);
        args.putString(PARAM_SUBSTATUS, subStatus);
        args.putString(PARAM_FINISHSTATUS, finishStatus);
        args.putBoolean(PARAM_IS_GET_WORK, isGetWork);
        args.putSerializable(PARAM_PUBLISHER, publisher);
        fragment.setArguments(args);
        return fragment;
    }

    //1.数据重新整理 2记录添加了多少个标签 3.返回整理好的数据

    private Map<String, List<M_Question_work>> reArrangeData(List<M_Question_work> data) {
        // Built before the clear below because data is the same list as mQuestionWorks; these
        // references keep the questions so they can be written back in section order.
        List<M_Question_work> tempList = new ArrayList<>(data.size());
        Map<String, List<M_Question_work>> map = new LinkedHashMap<>();
        // Reset on each call so that binding again does not add to an old count.
        tagCount = 0;

        List<M_Question_work> choiceChildList = new ArrayList<>();//选择题
        List<M_Question_work> judgeChildList = new ArrayList<>();//判断题
        List<M_Question_work> fillTextChildList = new ArrayList<>();//填空题
        List<M_Question_work> subjectChildList = new ArrayList<>();//主观题
        List<M_Question_work> englishSpokenChildList = new ArrayList<>();//口语题
        List<M_Question_work> discussChildList = new ArrayList<>();//讨论题
        List<M_Question_work> englishListenChildList = new ArrayList<>();//听力题
        List<M_Question_work> enToCnChildList = new ArrayList<>();//英译中
        List<M_Question_work> cnToEnChildList = new ArrayList<>();//中译英
        List<M_Question_work> extracurricularWorkList = new ArrayList<>();//课外作业

        //遍历将数据塞入到对应的数据源中
        for (int i = 0; i < data.size(); i++) {
            M_Question_work question = data.get(i);
            // queType must be a decimal string, or parseInt throws and the regrouping stops. Types
            // 11 and 12 both go to the choice section.
            int queType = Integer.parseInt(question.getQueType());
            switch (queType) {
                case 11:
                case 12:
                    choiceChildList.add(question);
                    break;
                case 2:
                    judgeChildList.add(question);
                    break;
                case 3:
                    fillTextChildList.add(question);
                    break;
                case 51:
                    //口语
                    englishSpokenChildList.add(question);
                    break;
                case 52:
                    //听力题
                    englishListenChildList.add(question);
                    break;
                case 53:
                    //中译英
                    cnToEnChildList.add(question);
                    break;
                case 54:
                    //英译中
                    enToCnChildList.add(question);
                    break;
                case 4:
                    subjectChildList.add(question);
                    break;
                case 6:
                    discussChildList.add(question);
                    break;
                case 999:
                    //课外作业
                    extracurricularWorkList.add(question);
                    break;
                // A type with no case joins no section, so after regrouping it is gone from
                // mQuestionWorks and no index reaches it.
                default:
                    break;
            }
        }
        //将不为空的元素放入map中
        if (!extracurricularWorkList.isEmpty()) {
            tagCount++;
            map.put("课外作业", extracurricularWorkList);
            tempList.addAll(extracurricularWorkList);
        }
        if (!discussChildList.isEmpty()) {
            tagCount++;
            map.put("讨论题", discussChildList);
            tempList.addAll(discussChildList);
        }
        if (!subjectChildList.isEmpty()) {
            tagCount++;
            map.put("主观题", subjectChildList);
            tempList.addAll(subjectChildList);
        }
        if (!judgeChildList.isEmpty()) {
            tagCount++;
            map.put("判断题", judgeChildList);
            tempList.addAll(judgeChildList);
        }
        if (!fillTextChildList.isEmpty()) {
            tagCount++;
            map.put("填空题", fillTextChildList);
            tempList.addAll(fillTextChildList);
        }
        if (!choiceChildList.isEmpty()) {
            map.put("选择题", choiceChildList);
            tagCount++;
            tempList.addAll(choiceChildList);
        }
        if (!englishListenChildList.isEmpty()) {
            tagCount++;
            map.put("听力题", englishListenChildList);
            tempList.addAll(englishListenChildList);
        }
        if (!englishSpokenChildList.isEmpty()) {
            tagCount++;
            map.put("口语题", englishSpokenChildList);
            tempList.addAll(englishSpokenChildList);
        }
        if (!cnToEnChildList.isEmpty()) {
            tagCount++;
            map.put("中译英", cnToEnChildList);
            tempList.addAll(cnToEnChildList);
        }
        if (!enToCnChildList.isEmpty()) {
            tagCount++;
            map.put("英译中", enToCnChildList);
            tempList.addAll(enToCnChildList);
        }
        // Rewrites the shared list in place, which also reorders workDetail.itemList because both
        // names refer to one object.
        mQuestionWorks.clear();
        mQuestionWorks.addAll(tempList);
        return map;
    }

    /**
     * Puts every question, in its original order, into a single section under an empty label;
     * tagCount is left as it was.
     */
    private Map<String, List<M_Question_work>> noReArrangeData(List<M_Question_work> data) {
        Map<String, List<M_Question_work>> maps = new LinkedHashMap<>();
        maps.put("", data);
        return maps;
    }

    @Override
    public void onItemClick(String questionId) {
        // Looks the id up in the regrouped list; when no id matches, pos stays 0 and the first
        // question is opened.
        pos = 0;
        for (int i = 0; i < mQuestionWorks.size(); i++) {
            if (mQuestionWorks.get(i).getQueId().equals(questionId)) {
                pos = i;
                break;
            }
        }
        mListener.onQuestionClick(workId, workType, correctStatus, workDetail, pos, isLookAnswer, mIsGetWork);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Turns a list position into a question index by subtracting the section label count; e.g.
        // position 5 with tagCount 3 gives 2.
        pos = position - tagCount;
        // For work types "5" and "4" only one row is subtracted instead, so position 5 gives 4.
        if ("5".equals(workType) || "4".equals(workType)) {
            pos = position - 1;
        }
        mListener.onQuestionClick(workId, workType, correctStatus, workDetail, pos, isLookAnswer, mIsGetWork);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the registration lasts for the
        // fragment's whole lifetime.
        registerObservable();
    }


    @Override
    protected void initViews() {
        Bundle args = getArguments();
        mListView = bindView(R.id.recyclerView_do_homework);
        mTv_homework_title = bindView(R.id.tv_title_homework);
        if (args != null) {
            workDetail = (M_WorkDetail) args.getSerializable(PARAM_WORKDETAIL);
            workType = (String) args.get(PARAM_WORKTYPE);
            workId = args.getString(PARAM_WORKID);
            correctStatus = args.getString(PARAM_CORRECT_STATUS);
            subStatus = args.getString(PARAM_SUBSTATUS);
            finishStatus = args.getString(PARAM_FINISHSTATUS);
            mIsGetWork = args.getBoolean(PARAM_IS_GET_WORK);
            publisher = (M_WorkInfos.Publisher) args.getSerializable(PARAM_PUBLISHER);
            // workDetail must be present here. The correction header is used when both take-work
            // status and subStatus are "1". Otherwise work type "3" gets the retry header, and any
            // other case adds no header.
            if ("1".equals(workDetail.getTakeWorkStatus()) && "1".equals(subStatus)) {
                headView = LayoutInflater.from(getActivity()).inflate(R.layout.fra_correct, null);
                mIv_head = headView.findViewById(R.id.iv_head);
                mTv_username = headView.findViewById(R.id.tv_username);
                mTv_post = headView.findViewById(R.id.tv_post);
                mTv_comment = headView.findViewById(R.id.tv_teacher_comment);
                mTapePlayView = headView.findViewById(R.id.tapPlayView);
                mTv_avgtime = headView.findViewById(R.id.tv_avgtime);
                mTv_ObjTittle = headView.findViewById(R.id.tv_obj_title);
                // The replay image is visible only for work type "3".
                headView.findViewById(R.id.iv_game_begin_again).setVisibility("3".equals(workType) ? View.VISIBLE : View.GONE);
                bindHeadData();
                // The total time string from the detail is turned into display text by DateUtil.
                mTv_avgtime.setText(DateUtil.parseUsageTimeFromString(workDetail.getTotalTime()));
            } else if ("3".equals(workType)) {
                headView = LayoutInflater.from(getActivity()).inflate(R.layout.header_homework_list, null);
                mTv_avgtime = headView.findViewById(R.id.tv_avgtime);
                // Parents never see the retry button. Other users have it made visible only when
                // the submit count parses above 0 and subStatus is not "1"; e.g. submitAmout "2"
                // with subStatus "0" shows it, and "0" does not.
                if (XLLoginHelper.getInstance().isParent()) {
                    headView.findViewById(R.id.bt_again).setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(workDetail.getSubmitAmout()) && Integer.parseInt(workDetail.getSubmitAmout()) > 0 && !"1".equals(subStatus)) {
                        headView.findViewById(R.id.bt_again).setOnClickListener(this);
                        headView.findViewById(R.id.bt_again).setVisibility(View.VISIBLE);
                    }
                }
                headView.findViewById(R.id.bt_again).setOnClickListener(this);

                mTv_avgtime.setText(DateUtil.parseUsageTimeFromString(workDetail.getTotalTime()));
            }
            // headView is null unless one of the two branches above inflated it.
            if (headView != null) {
                mListView.addHeaderView(headView);
            }
        }
    }

    /**
     * Fills the correction header from publisher and workDetail; it needs the header views found
     * in initViews and a non-null publisher and workBase.
     */
    public void bindHeadData() {
        tapeFile = new M_TapeFile();
        tapeFile.setUrl(workDetail.getTapeFile());
        tapeFile.setTotalTime(workDetail.workBase.workCommentsDuration);
        if (!TextUtils.isEmpty(publisher.getUserHead())) {
            ImageManager.bindImage(mIv_head, publisher.getUserHead());
        }
        mTv_username.setText(publisher.getUserName());
        mTv_post.setText(publisher.getUserPosition());
        // With no comment text the tv_title label is hidden, so no empty comment block is shown.
        if (TextUtils.isEmpty(workDetail.getCommentContent())) {
            headView.findViewById(R.id.tv_title).setVisibility(View.GONE);
        } else {
            mTv_comment.setText(workDetail.getCommentContent());
        }

        // The tape player is shown only when the detail has a tape URL.
        if (!TextUtils.isEmpty(tapeFile.getUrl())) {
            mTapePlayView.bindData(tapeFile.getFileSize(), tapeFile.getUrl());
            // The duration goes through Convert.toLong and is divided by 1000 as an integer, so
            // 65400 shows "65".
            mTapePlayView.setText("" + Convert.toLong(tapeFile.getTotalTime()) / 1000);
            mTapePlayView.setVisibility(View.VISIBLE);
        } else {
            mTapePlayView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindData() {
        // Returns early, leaving the list without an adapter, when workDetail is missing or its
        // item list is null or empty.
        if (workDetail == null) {
            return;
        }
        mQuestionWorks = workDetail.itemList;
        if (mQuestionWorks == null || mQuestionWorks.isEmpty()) {
            return;
        }
        adapter = new DoHomeWorkListAdapter(getActivity(), correctStatus, subStatus, workDetail.getTakeWorkStatus(), workType);
        adapter.setFinishStatus(finishStatus);
        mListView.setAdapter(adapter);
        // Work type "8" keeps the original order in one unlabelled section. Every other type is
        // regrouped, which also sets tagCount and reorders mQuestionWorks.
        if ("8".equals(workType)) {
            //不需要重新排列数据
            adapter.setData(noReArrangeData(mQuestionWorks));
        } else {
            adapter.setData(reArrangeData(mQuestionWorks));
        }
        workDetail.itemList = mQuestionWorks;
        // Scrolls to the last tapped index, then resets it so the next bind starts at the top.
        mListView.setSelection(pos);
        pos = 0;
        mTv_homework_title.setVisibility(View.GONE);
        // Adapter item taps reach onItemClick(String) only when the work type is not "3" and the
        // user is not a parent.
        if (!"3".equals(workType) && !XLLoginHelper.getInstance().isParent()) {
            adapter.setOnItemClickListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterObservable();
    }

    private void unRegisterObservable() {
        // Guarded because nothing was registered if onCreate did not run; the same name and
        // observable used to register are used to unregister.
        if (praiseSyscEventObservable != null) {
            RxBusManager.getInstance().unregister(PraiseSyscEvent.class.getName(), praiseSyscEventObservable);
        }
    }

    private void registerObservable() {
        praiseSyscEventObservable = RxBusManager.
                getInstance().
                register(PraiseSyscEvent.class.getName(), PraiseSyscEvent.class);

    }

    /**
     * Fragment或者 Activity与 Fragment通信接口，处理主观题数据
     *
     * @return 完成的题数
     */
    public int dealData(HomeWorkSyscEvent event) {
        // For the question whose id matches the event, stores the event's first answer, or an
        // empty string when there is none, as its only answer. It clears scoreLevel for work types
        // "4" and "5" and marks the question finished. In the same pass it counts every question
        // whose answer status is "1"; e.g. statuses "1", "0", "1" return 2.
        int tempCount = 0;
        for (M_Question_work work : mQuestionWorks) {
            if (event.getQueId().equals(work.getQueId())) {
                //文本答案
                List<String> answer = event.getAnswer();
                String answerStr = "";
                if (answer != null && !answer.isEmpty()) {
                    answerStr = answer.get(0);
                }
                List<String> answerlist = new ArrayList<>();
                answerlist.add(answerStr);
                work.answerList = answerlist;
                if ("4".equals(workType) || "5".equals(workType)) {
                    work.scoreLevel = "";
                }

                work.finishStatus = "1";
            }
            if ("1".equals(work.getAnswerStatus())) {
                tempCount++;
            }
        }
        return tempCount;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.bt_again) {
            // Uses the stored game URL, and falls back to the built-in address when that setting
            // is empty.
            String url = TextUtils.isEmpty(SettingUtil.getGameUrl()) ? "https://h5work.example/work/" : SettingUtil.getGameUrl();
            // Appends token, workId, user id, school id and the current time in milliseconds as
            // query parameters, so the timeline value differs on each tap.
            String complteUrl =
                    String.format("%s?&token=%s&workId=%s&userId=%s&schoolId=%s&timeline=%d", url, XLLoginHelper.getInstance().getToken(),
                            workId, XLLoginHelper.getInstance().getUserId(),
                            XLLoginHelper.getInstance().getLoginInfo().getUser().getSchoolId(), System.currentTimeMillis());
            LessonSyncWebViewActivity.start(this, 0, "", complteUrl, true, true);

        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_homework_list;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnQuestionListener; otherwise attaching throws a
        // RuntimeException.
        if (context instanceof OnQuestionListener) {
            mListener = (OnQuestionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; the tap handlers call it without a null check, so they must not run
        // after detach.
        mListener = null;
    }


    @Override
    public boolean doAction(String actionCode, Object arg) {
        // Accepts any action code and does nothing.
        return true;
    }


    /**
     * Implemented by the host activity to open a question by its index in the regrouped list.
     */
    public interface OnQuestionListener {
        void onQuestionClick(String workId, String workType, String correctStatus, M_WorkDetail workDetail, int pos, boolean isLookAnswer, boolean isGetWork);
    }
}
