/*
 * Shows one subjective homework question, lets a student answer it with typed text, picked images
 * or videos and one recorded audio clip, and submits that answer. The question detail is loaded
 * from the server, and one of three layouts is chosen from the question's answer status, the
 * finish status and the submit status: read-only answered, overdue, or open for answering.
 * Attachments live in the shared `resources` list, and the recording lives in `audioFile`. On
 * submit, any files without a diskId go through BlockUploadActivity, its result returns through
 * onActivityResult, and then the answer is posted. A successful post broadcasts a change event and
 * reloads the question into its answered layout.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.fenrezo.commons.base.XLBaseFragment;
import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.commons.manager.XLMediaPlayer;
import net.fenrezo.commons.manager.XLMediaPlayerHelper;
import net.fenrezo.commons.protocol.RE_Result;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.tools.Convert;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.commons.tools.NumberUtil;
import net.fenrezo.commons.widget.custom.CustomMaterialDialog;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Question_work;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_QusetionDetail;
import net.fenrezo.wisdom.xuelewisdom.event.HomeWorkChangeEvent;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.XLResourceForViewAdapter;
import net.fenrezo.wisdom.xuelewisdom.ui.common.BlockUploadActivity;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.AnswerStateView;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.HomeWorkTopActionView;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext.MagicImageTextView;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.TapePlayView;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;
import net.fenrezo.wisdom.xuelewisdom.utils.ResUtils;
import net.fenrezo.wisdom.xuelewisdom.utils.ResourceHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.ResourceSelectHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLMainControlCenter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and as the delete listener of the attachment grid
 * adapter, so both paths edit the same `resources` list.
 */
public class ExtraHomeWorkFragment extends XLBaseFragment implements View.OnClickListener, XLResourceForViewAdapter.ResourceListener {
    /**
     * Bundle keys that newInstance writes and initViews reads; the two sides must stay in step.
     */
    private static final String PARAM_WORKID = "workId";
    private static final String PARAM_WORKTYPE = "workType";
    private static final String PARAM_TEACHERID = "teacherId";
    private static final String PARAM_FINISHSTATUS = "finishStatus";
    private static final String PARAM_GET_WORK = "getwork";
    private String mWorkId;
    private String workType;
    private String teacherId;
    private HomeWorkTopActionView homeWorkTopActionView;
    private MagicImageTextView homeWorkImageTextView;
    private View alreadyView;
    private View overDateView;
    private EditText answerEditText;
    private TextView alreadyTimeTv;
    private TextView resourceCountTv;
    private MagicImageTextView overHomeWorkImageTv;
    private GridView scrollGridView;
    private View audioView;
    private TapePlayView tapePlayView;// 声音播放
    private String finishStatus;
    private View audioDeleteView;
    private XLResourceForViewAdapter resourceForViewAdapter;
    private View addResourceView;
    /**
     * Attachments currently shown in the grid. An entry with a non-empty diskId has already been
     * uploaded and is sent as it is; the others must be uploaded before submitting.
     */
    private List<M_Resource> resources = new LinkedList<>();
    private M_Question_work questionDetail;
    private View audioRecordView;
    private View answerInfoView;
    private static final String PARAM_SUBSTATUS = "subStatus";
    /**
     * Set only when the recorder returns a file that exists and is not empty, and cleared by the
     * delete button. A non-null value means an audio clip will be uploaded on submit.
     */
    private File audioFile;
    /**
     * Recording length as reported by the recorder under ARG_TIME. It is sent as the audio
     * resource's file duration.
     */
    private long audioTime;
    /**
     * Set when the layout is first requested. submit subtracts it from the current time to report
     * how long answering took.
     */
    private long startTime;
    private String subStatus;
    /**
     * Request code for BlockUploadActivity; its result is handled in onActivityResult. Recording
     * uses the literal code 23 instead.
     */
    public static final int UPLOAD_RESOURCES = 4;
    public static final int SELECT_RESOURCES = 5;
    private TextView mCheckAnswer;
    private boolean mIsGetWork = false;

    /**
     * Packs every argument into the fragment's Bundle so the values survive recreation. initViews
     * reads them back with the same keys.
     */
    public static ExtraHomeWorkFragment newInstance(String workId,
                                                    String workType, String teacherId,
                                                    String finishStatus,
                                                    boolean isGetWork, String subStatus) {

        ExtraHomeWorkFragment fragment = new ExtraHomeWorkFragment();

        Bundle bundle = new Bundle();

        bundle.putString(PARAM_WORKID, workId);
        bundle.putString(PARAM_WORKTYPE, workType);
        bundle.putString(PARAM_TEACHERID, teacherId);
        bundle.putString(PARAM_FINISHSTATUS, finishStatus);
        bundle.putBoolean(PARAM_GET_WORK, isGetWork);
        bundle.putString(PARAM_SUBSTATUS, subStatus);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        // The adapter has to exist before initViews, because initViews attaches it to the grid.
        // The start time is taken here, so the reported answer time counts from the moment the
        // view is built.
        resourceForViewAdapter = new XLResourceForViewAdapter(getContext());
        resourceForViewAdapter.setResourceListener(this);
        resourceForViewAdapter.setIsTransparent(true);
        startTime = System.currentTimeMillis();
        return R.layout.fra_question_info;
    }

    @Override
    protected void initViews() {
        // With no arguments, every string field stays null and mIsGetWork stays false. loadData
        // then falls through to its open-for-answering branch unless the server says the question
        // is answered.
        Bundle param = getArguments();
        if (param != null) {
            mWorkId = param.getString(PARAM_WORKID);
            workType = param.getString(PARAM_WORKTYPE);
            teacherId = param.getString(PARAM_TEACHERID);
            finishStatus = param.getString(PARAM_FINISHSTATUS);
            mIsGetWork = param.getBoolean(PARAM_GET_WORK);
            subStatus = param.getString(PARAM_SUBSTATUS);
        }

        homeWorkTopActionView = (HomeWorkTopActionView) bindView(R.id.top_view);
        // The top bar starts as 0 of 1 done, because this screen always holds exactly one
        // question.
        homeWorkTopActionView.setData("0/1 完成", "交作业后老师可以批阅", "交作业后可参与作业交流");
        homeWorkTopActionView.setActionText("交作业");
        homeWorkTopActionView.setActionListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doSubmitAnswer();
            }
        });

        homeWorkImageTextView = (MagicImageTextView) bindView(R.id.tv_content);
        resourceCountTv = (TextView) bindView(R.id.tv_answer_content2);
        audioView = bindView(R.id.rl_audio_container);
        tapePlayView = (TapePlayView) bindView(R.id.tapPlayView_subjective);
        audioRecordView = bindViewWithClick(R.id.bt_record);
        audioDeleteView = bindViewWithClick(R.id.bt_delete_view);
        scrollGridView = (GridView) bindView(R.id.gv_photo_list);
        scrollGridView.setAdapter(resourceForViewAdapter);
        addResourceView = bindViewWithClick(R.id.bt_addphfix);

        alreadyView = bindView(R.id.already_homework_view);
        overDateView = bindView(R.id.over_homework_view);
        overHomeWorkImageTv = (MagicImageTextView) bindView(R.id.over_homework_content);
        alreadyTimeTv = (TextView) bindView(R.id.already_tv_time);
        answerInfoView = bindView(R.id.tv_answer_tv);
        answerEditText = (EditText) bindView(R.id.tv_answer_content);
        TextView tvCountOverDate = (TextView) bindView(R.id.tv_count_over_date);
        tvCountOverDate.setText("1/1");
        // Every edit re-runs doCheckFillAnswer, so the shared "has unsaved work" flag tracks the
        // typed text.
        answerEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                doCheckFillAnswer();
            }
        });
        mCheckAnswer = (TextView) bindViewWithClick(R.id.check_answer);
    }

    /**
     * Hides the record button when exactly 9 attachments are present and shows it otherwise. It
     * also publishes SUBJECTIVE_DO_HOMEWORK in XLMainControlCenter: the flag is true only while
     * the editor is enabled and there is trimmed text, an attachment or a recording. Once loadData
     * has disabled the editor after a submit, the flag is always false.
     */
    private void doCheckFillAnswer() {
        if (resources.size() == 9) {
            audioRecordView.setVisibility(View.INVISIBLE);
        } else {
            audioRecordView.setVisibility(View.VISIBLE);
        }

        if (answerEditText.isEnabled() && (!TextUtils.isEmpty(answerEditText.getText().toString().trim()) || !resources.isEmpty() || (audioFile != null))) {
            XLMainControlCenter.getInstance(getActivity()).putTempVariable("SUBJECTIVE_DO_HOMEWORK", true);
        } else {
            XLMainControlCenter.getInstance(getActivity()).putTempVariable("SUBJECTIVE_DO_HOMEWORK", false);
        }
    }

    /**
     * Blocks parents, then requires non-empty text. Only an empty string is rejected here; text
     * made only of spaces passes this check.
     */
    private void doSubmitAnswer() {
        if (XLLoginHelper.getInstance().isParent()) {
            showToast("家长不能答题");
            return;
        }

        //文字描述检查
        if (TextUtils.isEmpty(answerEditText.getText().toString())) {
            showToast("回答内容不能为空");
            return;
        }

        // With no attachments and no recording there is nothing to upload, so the answer is posted
        // right away with null audio and null pictures.
        if (!(!resources.isEmpty() || (audioFile != null))) {
            submit(null, null);
            return;
        }

        ArrayList<ResourceHelper> needUploadResources = new ArrayList<>();
        // Collects only attachments that have not been uploaded yet. Already uploaded ones are
        // added back later, from `resources`, in onActivityResult.
        for (M_Resource resource : resources) {
            //diskId不为空代表已经上传
            if (TextUtils.isEmpty(resource.getDiskId())) {
                ResourceHelper helper = new ResourceHelper();
                helper.setResource(resource);
                needUploadResources.add(helper);
            }
        }
        ArrayList<ResourceHelper> needUploadAudio = new ArrayList<>();

        // The recording is always uploaded again as a new resource. Type "5" is the same marker
        // loadData uses to separate audio from the grid attachments.
        if (audioFile != null) {
            M_Resource audioResource = new M_Resource();
            audioResource.setPath(audioFile);
            audioResource.setFiletype("5");
            audioResource.setFileDuration(audioTime + "");

            ResourceHelper helper = new ResourceHelper();
            helper.setResource(audioResource);
            needUploadAudio.add(helper);
        }

        // The upload screen reports back through onActivityResult with UPLOAD_RESOURCES. The final
        // submit happens there, not here.
        BlockUploadActivity.show(this, UPLOAD_RESOURCES, needUploadResources, needUploadAudio);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_addphfix:
                // Tells the picker whether a recording exists, along with the current list, so it
                // can account for what is already chosen.
                ResourceSelectHelper.showImageAndVideoSelectWithUploaded(this, scrollGridView, SELECT_RESOURCES, resources, audioFile != null);
                break;
            case R.id.bt_record:
                // Request code 23 is matched in onActivityResult, which reads ARG_PATH and
                // ARG_TIME from the result.
                RecordAudioActivity.show(this, 23, false);
                break;
            case R.id.bt_delete_view:
                // Dropping the file reference is enough to leave the audio out of the next submit.
                // The flag is then re-checked because the answer may now be empty.
                audioFile = null;
                audioRecordView.setVisibility(View.VISIBLE);
                audioView.setVisibility(View.GONE);
                doCheckFillAnswer();
                break;
            case R.id.check_answer:
                checkAnswer();
                break;
        }

    }

    /**
     * Shows an informational dialog. Confirming it only dismisses the dialog and hides the
     * check-answer button; no data is loaded.
     */
    private void checkAnswer() {
        final CustomMaterialDialog dialog = new CustomMaterialDialog(getContext());
        dialog.setTitle("下次要记得及时交作业");
        dialog.setMessage("现在可以查看本次作业的答案(主观题无法查看)，并参与作业交流。");
        dialog.setPositiveButton("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mCheckAnswer.setVisibility(View.GONE);
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 23:
                // This branch runs only for a positive result code, so Activity.RESULT_OK (-1) and
                // RESULT_CANCELED (0) are ignored here. The intent is assumed to be non-null.
                if (resultCode > 0) {
                    String path = data.getStringExtra("ARG_PATH");
                    File getFile = new File(path);
                    // A missing or empty file leaves any earlier recording in place, but the flag
                    // is still refreshed.
                    if (getFile.exists() && getFile.length() > 0) {
                        audioFile = getFile;
                        audioTime = data.getLongExtra("ARG_TIME", 0);
                        audioView.setVisibility(View.VISIBLE);
                        audioRecordView.setVisibility(View.GONE);
                        tapePlayView.bindData(audioTime, path);
                    }
                    doCheckFillAnswer();
                }
                break;
            case UPLOAD_RESOURCES:
                if (resultCode > 0) {
                    // Each upload list returned by BlockUploadActivity is read back from the
                    // intent extras.
                    ArrayList<ResourceHelper> needUploadAudio = (ArrayList<ResourceHelper>) data.getSerializableExtra("audio");
                    ArrayList<ResourceHelper> needUploadResources = (ArrayList<ResourceHelper>) data.getSerializableExtra("ResourceHelpers");

                    // Builds the picture list from two sources: attachments already uploaded
                    // before (those with a diskId), plus newly uploaded ones that came back with a
                    // filekey. For example, 3 attachments where 1 was uploaded earlier and 2 were
                    // uploaded now, one of them without a filekey, give 2 entries.
                    JSONArray pictureArray = new JSONArray();
                    for (M_Resource uploaded : resources) {
                        //diskId不为空代表已经上传
                        if (!TextUtils.isEmpty(uploaded.getDiskId())) {
                            pictureArray.put(uploaded.toJson());
                        }
                    }
                    if (needUploadResources != null) {
                        for (ResourceHelper helper : needUploadResources) {
                            M_Resource resource = helper.toResource();
                            if (!TextUtils.isEmpty(resource.getFilekey())) {
                                pictureArray.put(resource.toJson());
                            }
                        }
                    }
                    JSONObject audio = null;
                    // Only the first returned audio resource is sent; the list holds at most one,
                    // as built in doSubmitAnswer.
                    if (needUploadAudio != null && needUploadAudio.size() > 0) {
                        audio = needUploadAudio.get(0).toResource().toJson();
                    }
                    submit(audio, pictureArray);
                }
                break;
            case SELECT_RESOURCES:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker result is merged with the current list into a new list.
                    // `resources` is then replaced in place, so the adapter and the grid height
                    // are rebuilt from it.
                    List<M_Resource> temp =
                            ResUtils.processResourceSelectWithUploaded(data, resources);
                    resources.clear();
                    resources.addAll(temp);
                    resourceForViewAdapter.removeAll();
                    resourceForViewAdapter.addCollection(resources);
                    resourceForViewAdapter.notifyDataSetChanged();
                    setListViewHeightBasedOnChildren(scrollGridView);
                    if (!resources.isEmpty()) {
                        resourceCountTv.setTextColor(Color.parseColor("#3333FF"));
                        resourceCountTv.setText(String.valueOf(resources.size()));
                        scrollGridView.setVisibility(View.VISIBLE);
                        ExtraHomeWorkFragment.this.setListViewHeightBasedOnChildren(scrollGridView);
                    } else {
                        resourceCountTv.setTextColor(Color.parseColor("#999999"));
                        resourceCountTv.setText("还没上传附件");
                        scrollGridView.setVisibility(View.GONE);
                    }
                    doCheckFillAnswer();
                }
                break;
        }
    }

    /**
     * Posts the answer text, the time taken and the optional audio and pictures. The time is sent
     * as milliseconds in string form: a start at 10:00:00.000 and a submit at 10:01:30.500 give
     * "90500". This requires questionDetail to be set, so loadData must have succeeded first.
     */
    private void submit(JSONObject audio, JSONArray picture) {
        String content = answerEditText.getText().toString();
        long endTime = System.currentTimeMillis();
        String useTime = String.valueOf(endTime - startTime);

        Api.ready().studentHomeworkSubAnswer("",
                questionDetail.getQueType(),
                content,
                useTime,
                audio,
                picture,
                new ReqCallBack<RE_Result>() {
                    @Override
                    public void onReqSuccess(RE_Result result) {
                        // Broadcasts the commit for this work id. Setting subStatus to "1" makes
                        // the reload show the read-only answered layout, provided the server now
                        // reports the question as answered and finishStatus is not "1".
                        RxBusManager.getInstance().post(new HomeWorkChangeEvent(HomeWorkChangeEvent.ChangeType.COMMIT, mWorkId));
                        subStatus = "1";
                        loadData();
                    }

                    @Override
                    public void onReqFailed(String errorMessage) {
                        if (!TextUtils.isEmpty(errorMessage)) {
                            showToast(errorMessage);
                        }
                    }
                }
        );
    }

    @Override
    public boolean doAction(String command, Object data) {
        return true;
    }

    @Override
    public void onDeleteClick(XLResourceForViewAdapter.ResourceHolder resource) {
        resources.remove(resource.getResource());
        resourceForViewAdapter.removeAll();
        resourceForViewAdapter.addCollection(resources);
        resourceForViewAdapter.notifyDataSetChanged();
        if (!resources.isEmpty()) {
            resourceCountTv.setTextColor(Color.parseColor("#3333FF"));
            resourceCountTv.setText(String.valueOf(resources.size()));
            scrollGridView.setVisibility(View.VISIBLE);
            ExtraHomeWorkFragment.this.setListViewHeightBasedOnChildren(scrollGridView);
        } else {
            resourceCountTv.setTextColor(Color.parseColor("#999999"));
            resourceCountTv.setText("还没上传附件");
            scrollGridView.setVisibility(View.GONE);
        }
        doCheckFillAnswer();
    }

    /**
     * Gives the grid a fixed height so every row shows at once. Only the first item of each row is
     * measured, and its height plus one spacing is added per row. For example, 7 items in 3
     * columns are measured at indexes 0, 3 and 6; rows of 100px with 10px spacing give 330px. Any
     * exception is swallowed, which leaves the height unchanged.
     */
    public void setListViewHeightBasedOnChildren(GridView listView) {

        try {
            // 获取GridView对应的Adapter
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                return;
            }
            int totalHeight = 0;

            int columns = listView.getNumColumns();
            // Stepping by the column count visits one item per row. This assumes all items in a
            // row are as tall as the first one.
            for (int i = 0; i < listAdapter.getCount(); i += columns) {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有行的总高度

                // getVerticalSpacing is available from API level 16 (Jelly Bean) onward.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    totalHeight = totalHeight + listView.getVerticalSpacing();
                } else {
                    // 低版本获取不到 verticalSpacing，只能使用固定间距
                    int padding = listView == scrollGridView ? DisplayUtil.dip2px(8) : DisplayUtil.dip2px(32);
                    totalHeight = totalHeight + padding;
                }
            }

            // The computed height replaces whatever height the layout declared.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight;
            listView.setLayoutParams(params);
        } catch (Exception e) {
        }
    }

    @Override
    public void bindData() {
        loadData();
    }

    /**
     * Hides the whole view until the response arrives, so no partially filled layout is shown. If
     * the request fails, the root view stays hidden and only the error toast is shown.
     */
    private void loadData() {
        displayLoadingDlg("正在加载中");
        rootView.setVisibility(View.GONE);
        Api.ready().getQuestionDetail(mWorkId, "", new ReqCallBack<RE_QusetionDetail>() {
            @Override
            public void onReqSuccess(RE_QusetionDetail result) {
                dismissLoadingDlg();
                rootView.setVisibility(View.VISIBLE);
                questionDetail = result.getQuestion();
                //answerStatus 0为未作答。1为已作答
                if ("1".equals(questionDetail.getAnswerStatus())) {
                    // Answered case. If the answer was submitted here (subStatus "1") and the work
                    // is not finished, the answer is shown read-only in layout_2. Otherwise
                    // layout_1 shows the answer state and a SubjectiveInfoFragment.
                    View view1 = bindView(R.id.layout_1);
                    View view2 = bindView(R.id.layout_2);
                    if ("1".equals(subStatus) && !"1".equals(finishStatus)) {
                        view1.setVisibility(View.GONE);
                        view2.setVisibility(View.VISIBLE);
                        String subjectiveContent = questionDetail.getSubjectiveContent();
                        // The editor is disabled, which also forces doCheckFillAnswer to report no
                        // pending work from now on.
                        answerEditText.setEnabled(false);
                        if (!TextUtils.isEmpty(subjectiveContent)) {
                            answerEditText.setText(subjectiveContent);
                        }
                        answerEditText.setBackgroundResource(0);
                        resourceForViewAdapter.setIsCanDelete(false);
                        addResourceView.setVisibility(View.GONE);
                        alreadyView.setVisibility(View.VISIBLE);
                        homeWorkTopActionView.setVisibility(View.GONE);
                        answerInfoView.setVisibility(View.GONE);
                        overDateView.setVisibility(View.GONE);
                        // Usage time comes from the server in milliseconds and is shown in
                        // seconds, with a minimum of 1. For example, "2500" shows 2 seconds, and
                        // "400" shows 1 second instead of 0.
                        int useTime = NumberUtil.strToInt(questionDetail.getUsageTime()) / 1000;
                        alreadyTimeTv.setText(String.format("共1题目,用时%d秒", useTime <= 0 ? 1 : useTime));
                        audioRecordView.setVisibility(View.GONE);
                        List<M_Resource> resourceList = questionDetail.getResources();
                        M_Resource audio = null;
                        // The first resource of type "5" is taken out as the audio clip, and the
                        // rest fill the grid. The removal changes the list returned by
                        // questionDetail itself.
                        if (resourceList != null && !resourceList.isEmpty()) {
                            for (M_Resource item : resourceList) {
                                if ("5".equals(item.getFiletype())) {
                                    audio = item;
                                    break;
                                }
                            }
                            if (audio != null) {
                                resourceList.remove(audio);
                            }
                            resources.clear();
                            resources.addAll(resourceList);
                        }
                        if (resources != null && !resources.isEmpty()) {
                            resourceCountTv.setText(String.valueOf(resources.size()));
                            resourceCountTv.setTextColor(Color.parseColor("#3333FF"));
                            resourceForViewAdapter.removeAll();
                            resourceForViewAdapter.addCollection(resources);
                            scrollGridView.setAdapter(resourceForViewAdapter);
                            scrollGridView.setVisibility(View.VISIBLE);
                            ExtraHomeWorkFragment.this.setListViewHeightBasedOnChildren(scrollGridView);
                        } else {
                            resourceCountTv.setTextColor(Color.parseColor("#3333FF"));
                            resourceCountTv.setText(String.valueOf(0));
                            scrollGridView.setVisibility(View.GONE);
                        }

                        String audioUrl = "";
                        if (audio != null) {
                            audioUrl = audio.getUrl();
                        }

                        // Without an audio URL the audio row keeps its earlier visibility.
                        if (!TextUtils.isEmpty(audioUrl)) {
                            audioView.setVisibility(View.VISIBLE);
                            audioDeleteView.setVisibility(View.GONE);
                            audioRecordView.setVisibility(View.GONE);
                            // The player is first bound with the stored duration. Its label is
                            // then replaced once the real duration is measured from the URL.
                            tapePlayView.bindData(Convert.toLong(audio.getFileDuration()), audioUrl);
                            XLMediaPlayerHelper.getInstance().getAudioDuration(audioUrl, new XLMediaPlayer.AudioListener() {
                                @Override
                                public void updateAudioDuration(int duration) {
                                    // Formats milliseconds as minutes and seconds, dropping the
                                    // minutes when there are none. For example, 75000 becomes
                                    // 1'15", and 9000 becomes 9".
                                    int audioTime = duration / 1000;
                                    int min = audioTime / 60;
                                    int second = audioTime % 60;
                                    String time = (min > 0 ? min + "'" : "") + second + "\"";
                                    tapePlayView.setText(time);
                                }
                            });
                        }
                    } else {
                        view1.setVisibility(View.VISIBLE);
                        view2.setVisibility(View.GONE);
                        AnswerStateView answerStateView = (AnswerStateView) bindView(R.id.answer_state_question_detail);
                        answerStateView.setVisibility(View.VISIBLE);
                        answerStateView.bindValue(mWorkId, questionDetail, mIsGetWork, workType);
                        SubjectiveInfoFragment subjectiveFragment = SubjectiveInfoFragment.newInstance(questionDetail,mWorkId);
                        // Shows the question and answer details inside a child container. It is
                        // added to the child back stack.
                        pushToContainer(R.id.topview_container, subjectiveFragment, "");

                    }
                    homeWorkImageTextView.bindData(questionDetail.getQueContent());
                } else if ("0".equals(questionDetail.getAnswerStatus()) && "1".equals(finishStatus)) {
                    View view1 = bindView(R.id.layout_1);
                    View view2 = bindView(R.id.layout_2);
                    view1.setVisibility(View.GONE);
                    view2.setVisibility(View.VISIBLE);
                    overDateView.setVisibility(View.VISIBLE);
                    TextView tvCountOverDate = (TextView) bindView(R.id.tv_count_over_date);
                    tvCountOverDate.setText("0/1");//主观作业都是1道
                    TextView tvOverTime = (TextView) bindView(R.id.tv_time);
                    tvOverTime.setText("");
                    overHomeWorkImageTv.setVisibility(View.VISIBLE);
                    overHomeWorkImageTv.bindData(questionDetail.getQueContent());
                    View checkAnswerView = bindView(R.id.check_answer);
                    checkAnswerView.setVisibility(View.GONE);
                    View homeWorkview = bindView(R.id.homework_view);
                    homeWorkview.setVisibility(View.GONE);
                } else {
                    // Any other status is treated as open for answering: the editor is enabled and
                    // the submit bar is shown.
                    View view1 = bindView(R.id.layout_1);
                    View view2 = bindView(R.id.layout_2);
                    view1.setVisibility(View.GONE);
                    view2.setVisibility(View.VISIBLE);
                    homeWorkTopActionView.setVisibility(View.VISIBLE);
                    homeWorkTopActionView.getmView().setVisibility(View.VISIBLE);
                    alreadyView.setVisibility(View.GONE);
                    resourceCountTv.setText("还没上传附件");
                    answerEditText.setEnabled(true);
                    answerInfoView.setVisibility(View.VISIBLE);
                    homeWorkImageTextView.bindData(questionDetail.getQueContent());
                }
            }

            @Override
            public void onReqFailed(String errorMessage) {
                dismissLoadingDlg();
                if (!TextUtils.isEmpty(errorMessage)) {
                    showToast(errorMessage);
                }
            }
        });
    }

    /**
     * A null fragment is ignored. commitAllowingStateLoss lets the commit go through even after
     * the host state is saved, in which case the transaction may be lost on restore. This can
     * happen because the call comes from a network callback.
     */
    private void pushToContainer(int containerId, Fragment fragment, String tag) {
        if (fragment == null) {
            return;
        }
        FragmentManager supportFragmentManager = getChildFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        beginTransaction.replace(containerId, fragment, tag);
        beginTransaction.addToBackStack(tag);
        beginTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tapePlayView != null) {
            tapePlayView.stopPlay();
        }
    }
}
