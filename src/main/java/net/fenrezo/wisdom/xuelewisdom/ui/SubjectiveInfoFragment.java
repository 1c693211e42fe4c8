/*
 * Shows one subjective homework question and lets the student answer it, or shows the submitted
 * answer when the page is read-only. The answer can be text, one voice recording and picked
 * images, videos or handwriting images. newInstance puts the serialized question and work id in
 * the arguments. initViews reads them, finds the parent HomeWorkQuestionFragment by tag,
 * subscribes to handwriting WriteEvents, binds views, then runs updateViews and reset to pick the
 * edit view or the result view. Every edit ends in doCheckFillAnswer, which stores a
 * "SUBJECTIVE_DO_HOMEWORK" changed-flag in XLMainControlCenter. save, reached through doAction,
 * hands text, a new recording and the selected resources to the parent fragment for upload.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.commons.adapter.EfficientRecyclerAdapter;
import net.fenrezo.commons.base.XLBaseFragment;
import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.commons.manager.XLMediaPlayerHelper;
import net.fenrezo.commons.tools.DatetimeUtils;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.wisdom.xuelewisdom.tool.UIUtils;
import net.fenrezo.commons.tools.XLAudioController;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_CommentInfos;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Question_work;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;
import net.fenrezo.wisdom.xuelewisdom.event.DrawChangeEvent;
import net.fenrezo.wisdom.xuelewisdom.event.WriteEvent;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.ResourceAdapter;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.ResourseViewHolder;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.XLResourceForViewAdapter;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.TapePlayView;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext.MagicImageTextView;
import net.fenrezo.wisdom.xuelewisdom.utils.ConstantHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.FileTypes;
import net.fenrezo.wisdom.xuelewisdom.utils.ResUtils;
import net.fenrezo.wisdom.xuelewisdom.utils.ResourceSelectHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLMainControlCenter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class SubjectiveInfoFragment extends XLBaseFragment
        implements XLResourceForViewAdapter.ResourceListener, XLAudioController.IXLAudioListener {
    /**
     * Bundle keys written by newInstance and read back in initViews.
     */
    private static final String PARAM_QUESTION = "question";
    private static final String PARAM_WORKID = "workId";
    /**
     * Adapter for the editable attachment grid; deletions come back through onDeleteClick because
     * this fragment is set as its listener.
     */
    private XLResourceForViewAdapter mAdapter;
    private MagicImageTextView contentTv;
    private AppCompatEditText contentEdit;
    private TextView answerTv;
    private TextView studentLabelsLayout;
    private LinearLayout commentsLayout;
    private TextView commentsLabelsLayout;
    private View doView;
    private View resultView;
    private ImageButton recordIb;
    private View recordView;
    private View record_view_result;
    private TextView recordTimeTv;
    private TextView record_time_result;
    private ImageButton recordDeleteBtn;
    private ImageView recordStatusIv;
    private ImageView record_status_result;
    private TextView tvUploadPic;
    private TextView tvUploadVideo;
    private TextView tvWrite;
    private GridView resourcesGridView;
    private GridView student_resources_grid_view;
    private RecyclerView question_resource_grid_view;
    private TextView tvTitle;
    private final int MAX_COUNT_LINE = 3;
    /**
     * Attachments of the answer being edited. setResources replaces it, dealWritePic appends to it
     * and onDeleteClick removes from it. Its size limits handwriting and, at 9, hides the record
     * button.
     */
    private ArrayList<M_Resource> selected = new ArrayList<>();
    /**
     * Question attachments without the question's own audio; rebuilt in reset on each call and fed
     * to questionResourceViewAdapter.
     */
    private List<M_Resource> resources;
    private EfficientRecyclerAdapter questionResourceViewAdapter;
    private GridLayoutManager mGridLayoutManager;
    /**
     * Set to true once the attachment list is changed by picking, handwriting or deleting.
     * doCheckFillAnswer counts it as an edit even when the text is unchanged.
     */
    private boolean mChangeResource = false;

    private OnSubjectiveFragmentListener mListener;

    /**
     * Read-only adapter for the submitted attachments in the result view; items cannot be deleted.
     */
    private XLResourceForViewAdapter resourceForViewAdapter;
    private TapePlayView mTapePlayView;
    /**
     * Length in milliseconds of the latest local recording, taken from the recorder's result.
     */
    private long tapeTime;
    /**
     * Voice answer already stored on the question's resources; chosen in reset.
     */
    private M_Resource tape;
    /**
     * Local file of a new recording. When set, it is shown and played before tape, and only this
     * file is uploaded as audio by save.
     */
    private File tapeFile;
    private M_Question_work mQuestion;
    private String workId;
    private String queId;
    /**
     * Parent found by tag. When it is null, reset uses check mode and save returns true at once.
     */
    private HomeWorkQuestionFragment mHomeWorkQuestionFragment;

    private Observable<DrawChangeEvent> mDrawChangeEventObservable;
    private Observable<WriteEvent> mWriteEventObservable;
    /**
     * Last width spec seen by the question grid's layout manager; starts at 0, so the first
     * measure always counts as a change.
     */
    private int oldWidthSpec;

    /**
     * The question must be Serializable because it travels in the arguments bundle.
     */
    public static SubjectiveInfoFragment newInstance(M_Question_work question, String workId) {
        SubjectiveInfoFragment fragment = new SubjectiveInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_QUESTION, question);
        args.putString(PARAM_WORKID, workId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_subjective_info;
    }

    @Override
    protected void initViews() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mQuestion = (M_Question_work) bundle.getSerializable(PARAM_QUESTION);
            workId = bundle.getString(PARAM_WORKID);
            // queId is kept apart because the WriteEvent subscriber compares it on every event.
            queId = mQuestion.getQueId();
        }
        tvTitle = bindView(R.id.tv_que_title);
        // Looks the parent up in the activity's support fragment manager under its class name; it
        // is null if no fragment was added with that tag.
        mHomeWorkQuestionFragment = (HomeWorkQuestionFragment) getActivity()
                .getSupportFragmentManager()
                .findFragmentByTag(HomeWorkQuestionFragment.class.getName()
                );
        // Must run after queId is set, since the subscriber reads queId.
        registerObservable();

        mAdapter = new XLResourceForViewAdapter(getContext());
        mAdapter.setResourceListener(this);

        //是否可以打开
        mAdapter.canOpen = !"0".equals(mQuestion.scoreLevel);

        // Uses the same scoreLevel rule as mAdapter, but deletion and transparency are turned off
        // because this grid only shows submitted work.
        resourceForViewAdapter = new XLResourceForViewAdapter(getContext());
        resourceForViewAdapter.setIsCanDelete(false);
        resourceForViewAdapter.setIsTransparent(false);
        resourceForViewAdapter.canOpen = !"0".equals(mQuestion.scoreLevel);

        questionResourceViewAdapter = new ResourceAdapter(resources);
        // Three-column grid. When the width spec changes, for example from 0 to the first real
        // width, the adapter is notified so its items are bound again for the new width.
        mGridLayoutManager = new GridLayoutManager(getContext(), 3) {
            @Override
            public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
                super.onMeasure(recycler, state, widthSpec, heightSpec);
                if (oldWidthSpec != widthSpec) {
                    questionResourceViewAdapter.notifyDataSetChanged();
                    oldWidthSpec = widthSpec;
                }
            }
        };

        contentTv = bindView(R.id.tv_content);
        contentEdit = bindView(R.id.content);
        recordIb = bindViewWithClick(R.id.record);
        recordView = bindView(R.id.record_view);
        recordTimeTv = bindViewWithClick(R.id.record_time);
        recordDeleteBtn = bindViewWithClick(R.id.record_delete);
        recordStatusIv = bindView(R.id.record_status);
        tvUploadPic = bindViewWithClick(R.id.tv_upload_pic);

        tvUploadVideo = bindViewWithClick(R.id.tv_upload_video);
        tvWrite = bindViewWithClick(R.id.tv_write);
        resourcesGridView = bindView(R.id.resources);
        resourcesGridView.setAdapter(mAdapter);

        doView = bindView(R.id.do_view);
        resultView = bindView(R.id.result_view);
        answerTv = bindView(R.id.answer);
        studentLabelsLayout = bindView(R.id.label_student_resources);
        student_resources_grid_view = bindView(R.id.student_resources_grid_view);
        question_resource_grid_view = bindView(R.id.question_resource_grid_view);
        student_resources_grid_view.setAdapter(resourceForViewAdapter);
        question_resource_grid_view.setAdapter(questionResourceViewAdapter);
        commentsLayout = bindView(R.id.comments);
        commentsLabelsLayout = bindView(R.id.label_comments);
        record_view_result = bindView(R.id.record_view_result);
        record_time_result = bindViewWithClick(R.id.record_time_result);
        record_status_result = bindView(R.id.record_status_result);

        mTapePlayView = bindView(R.id.ll_subject_questionTape);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an enabled, editable field updates the changed-flag, so text in a disabled
                // field does not mark the homework as edited.
                if (contentEdit.isEnabled()) {
                    doCheckFillAnswer();
                }

            }
        });

        // updateViews and reset both read mQuestion, so both are skipped when there is none.
        if (mQuestion == null) {
            return;
        }
        // updateViews runs before reset chooses tape, and reset calls it again in edit mode, so
        // the record row ends up matching the chosen tape.
        updateViews();
        reset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerObservable in initViews, so the bus stops delivering to this fragment
        // once it is destroyed.
        unRegisterObservable();
    }

    private void unRegisterObservable() {
        if (mDrawChangeEventObservable != null) {
            RxBusManager.getInstance().unregister(DrawChangeEvent.class.getName(), mDrawChangeEventObservable);
        }

        if (mWriteEventObservable != null) {
            RxBusManager.getInstance().unregister(WriteEvent.class.getName(), mWriteEventObservable);
        }
    }

    private void registerObservable() {
        //手写
        mWriteEventObservable = RxBusManager.getInstance().register(WriteEvent.class.getName(), WriteEvent.class);
        // Buffers up to 1000 events and handles them on the main thread. Only events whose id
        // matches this question are taken, so several copies of this fragment can share the bus.
        mWriteEventObservable.onBackpressureBuffer(1000)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (queId.equals(event.id)) {
                        dealWritePic(event.path);
                    }
                });
    }

    @Override
    public void bindData() {

    }

    @Override
    public boolean doAction(String action, Object object) {
        // The "commit" action submits the answer; any other action, null included, saves without
        // submitting. The result is what save returns.
        if ("commit".equals(action)) {
            return save(true);
        }
        return save(false);
    }

    /**
     * Keeps the given list itself as selected. The grid is hidden when the list is null or empty;
     * the adapter is refreshed only when both list and adapter exist.
     */
    public void setResources(ArrayList<M_Resource> resources) {
        selected = resources;
        if (resources != null && mAdapter != null) {
            mAdapter.removeAll();
            mAdapter.addCollection(selected);
            mAdapter.notifyDataSetChanged();
        }
        if (resourcesGridView != null)
            resourcesGridView.setVisibility(resources != null && resources.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 修改入口
     */
    private void doCheckFillAnswer() {
        // Works out whether the answer differs from what was saved and stores the result as the
        // flag. Example: saved text "abc", field "abc", no attachment change, an existing tape and
        // no new file gives false. A new recording with no existing tape fails the tape check and
        // gives true.
        String textContent = contentEdit.getText().toString();
        // parseInt throws NumberFormatException when the question type is not numeric.
        int queType = Integer.parseInt(mQuestion.getQueType());
        // The record button is hidden when there are 9 attachments or when the type is 53 or 54,
        // which also lose the upload area in updateViews.
        if (selected.size() == 9 || 54 == queType || 53 == queType) {
            recordIb.setVisibility(View.GONE);
        } else {
            recordIb.setVisibility(View.VISIBLE);
        }
        // When saved text exists, any difference in the field is an edit. When none exists, any
        // non-empty text is an edit.
        if (mQuestion != null && !TextUtils.isEmpty(mQuestion.getSubjectiveContent())) {
            if (!mQuestion.getSubjectiveContent().equals(textContent)) {
                XLMainControlCenter.getInstance(getActivity()).putTempVariable("SUBJECTIVE_DO_HOMEWORK", true);
                return;
            }
        } else if (!TextUtils.isEmpty(contentEdit.getText().toString())) {
            XLMainControlCenter.getInstance(getActivity()).putTempVariable("SUBJECTIVE_DO_HOMEWORK", true);
            return;
        }
        // The text is unchanged here, so the answer counts as unchanged only with no attachment
        // change and no new recording, or with an existing tape.
        if (!mChangeResource && (tape != null || tapeFile == null)) {
            XLMainControlCenter.getInstance(getActivity()).putTempVariable("SUBJECTIVE_DO_HOMEWORK", false);
            return;
        }
        XLMainControlCenter.getInstance(getActivity()).putTempVariable("SUBJECTIVE_DO_HOMEWORK", true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Request code 23 is handled in onActivityResult, where the returned file becomes
            // tapeFile.
            case R.id.record:
                RecordAudioActivity.show(this, 23, false);
                break;
            case R.id.record_time:
                // A new local recording is played before the stored tape. The status icon stays
                // selected until onMediaStop clears it.
                if (tapeFile != null) {
                    recordStatusIv.setSelected(true);
                    XLAudioController.getInstance().setListener(this);
                    XLAudioController.getInstance().play(tapeFile.getPath());
                } else if (tape != null) {
                    recordStatusIv.setSelected(true);
                    XLAudioController.getInstance().setListener(this);
                    XLAudioController.getInstance().play(tape.getUrl());
                }
                break;
            case R.id.record_time_result:
                if (tape != null) {
                    record_status_result.setSelected(true);
                    XLAudioController.getInstance().setListener(this);
                    XLAudioController.getInstance().play(tape.getUrl());
                }
                break;
            // Drops both the new and the stored recording, stops playback, and brings the record
            // button back through updateViews.
            case R.id.record_delete:
                tape = null;
                tapeFile = null;
                updateViews();
                XLMediaPlayerHelper.getInstance().stopMedia();
                doCheckFillAnswer();
                break;
            case R.id.tv_upload_pic:
                // Request code 70 is handled in onActivityResult. The current selection and
                // whether a recording exists are passed to the picker.
                ResourceSelectHelper.showImageSelect(this,
                        doView,
                        70,
                        selected,
                        tapeFile != null || tape != null);

                break;
            case R.id.tv_upload_video:
                ResourceSelectHelper.showVideoSelect(this,
                        doView,
                        70,
                        selected,
                        tapeFile != null || tape != null);
                break;
            case R.id.tv_write:
                //判断附件个数
                if (selected.size() < 9 && (tapeFile != null || tape != null ? selected.size() < 8 : selected.size() < 9)) {
                    // The host starts handwriting; the finished image returns as a WriteEvent,
                    // which goes to dealWritePic.
                    mListener.onWriteClick(mQuestion);
                } else {
                    ToastUtil.shortShow(getActivity(), "附件达上限");
                }
                break;
        }
    }

    /**
     * 上传图片，手写信息
     */
    private void dealWritePic(String imgUrl) {
        // Wraps the path in the same extra a picker result uses, so ResUtils.processResourceSelect
        // can turn it into resources like any picked image.
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(imgUrl);
        Intent intent = new Intent();
        intent.putExtra("PARAM_SELECTED_LIST", arrayList);
        selected.addAll(ResUtils.processResourceSelect(intent, null));
        mAdapter.removeAll();
        mAdapter.addCollection(selected);
        mAdapter.notifyDataSetChanged();
        mChangeResource = true;
        // The grid is shown unconditionally because at least one item was just added.
        resourcesGridView.setVisibility(View.VISIBLE);
        doCheckFillAnswer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 23:
                // Only positive result codes count here, so RESULT_CANCELED (0) and RESULT_OK (-1)
                // leave the recording unchanged.
                if (resultCode > 0) {
                    if (data == null) {
                        return;
                    }
                    String path = data.getStringExtra("ARG_PATH");
                    File file = new File(path);
                    tapeTime = data.getLongExtra("ARG_TIME", 0);
                    // tapeFile is replaced only by an existing, non-empty file, while tapeTime
                    // takes the returned value either way.
                    if (file.exists() && file.length() > 0) {
                        tapeFile = file;
                    }
                    updateViews();
                    doCheckFillAnswer();
                }
                break;
            case 70:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    // Merges the picker result with the current selection; setResources then makes
                    // the merged list the new selected.
                    ArrayList<M_Resource> resources = ResUtils.processResourceSelectWithUploaded(data, selected);
                    setResources(resources);
                    mChangeResource = true;
                    doCheckFillAnswer();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 进入界面更新UI
     */
    private void updateViews() {
        //录音
        if (tapeFile != null || tape != null) {
            // The edit-mode and result-mode record rows are toggled together, and the record
            // button shows only when there is no recording.
            recordView.setVisibility(View.VISIBLE);
            record_view_result.setVisibility(View.VISIBLE);
            recordIb.setVisibility(View.GONE);
        } else {
            recordView.setVisibility(View.GONE);
            record_view_result.setVisibility(View.GONE);
            recordIb.setVisibility(View.VISIBLE);
        }
        // Types 53 and 54 lose the upload area, and any type other than 4 loses handwriting; these
        // views are only hidden here, never shown again.
        int queType = Integer.parseInt(mQuestion.getQueType());
        if (54 == queType || 53 == queType) {
            rootView.findViewById(R.id.rl_up_file).setVisibility(View.GONE);
        }
        if (4 != queType) {
            tvWrite.setVisibility(View.GONE);
        }
        switch (queType) {
            //主观题
            case 4:
                tvTitle.setText("主观题");
                break;
            case 53:
                tvTitle.setText("中译英");
                // Type 53 shows the translation text. In edit mode reset binds the question
                // content first and then calls this method, so the translation stays; in check
                // mode reset's binding comes last.
                contentTv.bindData(mQuestion.translation, ConstantHelper.transAnswer(mQuestion.optionList), 15);
                break;
            case 54:
                tvTitle.setText("英译中");
                break;
            //课外作业
            case 999:
                tvTitle.setText("课外作业");
                break;
            default:
                break;
        }
        // Shows whole seconds, the new recording first. Example: tapeTime 12500 ms gives 12".
        recordTimeTv.setText(String.format("%d\"", tapeFile != null ? tapeTime / 1000 : (tape != null ? tape.getAudioTime() / 1000 : 0)));
        record_time_result.setText(String.format("%d\"", tape != null ? tape.getAudioTime() / 1000 : 0));
    }

    public void reset() {
        // Read-only when there is no parent, or the parent reports submitted status or check mode.
        boolean mIsCheckMode = mHomeWorkQuestionFragment == null || mHomeWorkQuestionFragment.isSubStatus() || mHomeWorkQuestionFragment.getIsCheckMode();
        if (mQuestion != null) {
            contentTv.bindData(mQuestion.getQueContent(), ConstantHelper.transAnswer(mQuestion.optionList), 15);
            if (mQuestion.getQueFile() != null) {
                resources = new ArrayList<>(mQuestion.getQueFile().size());
                M_Resource audioResource = null;
                // The question's audio goes to the tape player and every other file goes to the
                // grid. If several files match, the last one is played.
                for (int i = 0; i < mQuestion.getQueFile().size(); i++) {
                    M_Resource item = mQuestion.getQueFile().get(i);
                    if (item.isTape() && FileTypes.isFileAudio(item.getFiletype())) {
                        audioResource = item;
                    } else {
                        resources.add(item);
                    }
                }
                //显示音频
                if (audioResource != null) {
                    mTapePlayView.bindData(audioResource.getAudioTime(), audioResource.getUrl());
                    mTapePlayView.setVisibility(View.VISIBLE);
                }
                //显示资源
                question_resource_grid_view.setLayoutManager(mGridLayoutManager);
                // ResourseViewHolder keeps a static list shared by all holders, so it is cleared
                // before this question's resources replace it.
                ResourseViewHolder.resources.clear();
                questionResourceViewAdapter.clear();
                questionResourceViewAdapter.addAll(resources);
                ResourseViewHolder.setResources(resources);
                question_resource_grid_view.setVisibility(View.VISIBLE);
            }
            // 作答内容
            String content = mQuestion.getSubjectiveContent();
            // 已提交或查看模式,显示结果页面
            if (mIsCheckMode) {
                tape = null;
                doView.setVisibility(View.GONE);
                resultView.setVisibility(View.VISIBLE);
                answerTv.setText(content);

                List<M_Resource> answerRes = new ArrayList<M_Resource>();
                if (mQuestion.getResources() != null) {
                    for (M_Resource resource : mQuestion.getResources()) {
                        // Operator precedence matters here: a tape resource is taken only while
                        // none is chosen yet, but a resource with an empty type or type "5" always
                        // replaces it. So the last such resource wins.
                        if ((tape == null && resource.isTape() || TextUtils.isEmpty(resource.getFiletype())
                                || "5".equals(resource.getFiletype()))) {
                            tape = resource;
                        } else {
                            answerRes.add(resource);
                        }
                    }
                }
                if (tape != null) {
                    record_view_result.setVisibility(View.VISIBLE);
                    record_time_result.setText(String.format("%d\"", tape != null ? tape.getAudioTime() / 1000 : 0));
                } else {
                    record_view_result.setVisibility(View.GONE);
                }
                resourceForViewAdapter.removeAll();
                resourceForViewAdapter.addCollection(answerRes);
                if (answerRes.size() > 0) {
                    studentLabelsLayout.setVisibility(View.VISIBLE);
                } else {
                    studentLabelsLayout.setVisibility(View.GONE);
                }
                // Cleared first so that repeated reset calls do not stack comment rows.
                commentsLayout.removeAllViews();
                // 显示批语列表
                List<M_CommentInfos> comments = mQuestion.getCommentInfos();
                if (comments != null) {
                    commentsLabelsLayout.setVisibility(View.VISIBLE);
                    commentsLayout.setVisibility(View.VISIBLE);
                    // 固定参数
                    int margin = DisplayUtil.dip2px(16);
                    int rightMargin = DisplayUtil.dip2px(8);
                    int leftMargin = DisplayUtil.dip2px(40);
                    int padding = DisplayUtil.dip2px(2);
                    int topMargin = DisplayUtil.dip2px(24);
                    int height = DisplayUtil.dip2px(1);
                    for (M_CommentInfos item : comments) {
                        RelativeLayout relativeLayout = new RelativeLayout(getContext());// 创建Relativelayout对象
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(margin, rightMargin, margin, rightMargin);
                        relativeLayout.setLayoutParams(layoutParams);

                        ImageView headImageIv = new ImageView(getContext());
                        headImageIv.setLayoutParams(new ViewGroup.LayoutParams(2 * margin, 2 * margin));
                        relativeLayout.addView(headImageIv);

                        TextView userNameTv = new TextView(getContext());
                        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, margin);
                        layoutParams1.setMargins(leftMargin, 0, 0, 0);
                        userNameTv.setLayoutParams(layoutParams1);
                        userNameTv.setTextSize(12);
                        userNameTv.setTextColor(0xFF212121);
                        userNameTv.setGravity(Gravity.CENTER_VERTICAL);
                        userNameTv.setText(item.getUserName());
                        relativeLayout.addView(userNameTv);

                        TextView tagTv = new TextView(getContext());
                        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams2.setMargins(2 * leftMargin, 0, 0, 0);
                        tagTv.setLayoutParams(layoutParams2);
                        tagTv.setTextSize(10);
                        tagTv.setPadding(padding, 0, padding, 0);
                        // Only user type "1" gets the orange tag background; both kinds use the
                        // same text color.
                        if ("1".equals(item.getUserType())) {
                            tagTv.setTextColor(0xFF757575);
                            tagTv.setBackgroundResource(R.drawable.round_orange_1);
                        } else {
                            tagTv.setTextColor(0xFF757575);
                        }
                        tagTv.setText(item.getUserPosition());
                        relativeLayout.addView(tagTv);

                        TextView timeTv = new TextView(getContext());
                        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, margin);
                        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        timeTv.setLayoutParams(layoutParams3);
                        timeTv.setTextSize(12);
                        timeTv.setTextColor(0xFF666666);
                        timeTv.setGravity(Gravity.CENTER_VERTICAL);
                        // The comment time is turned into a date string and then into the display
                        // form by DatetimeUtils.
                        timeTv.setText(DatetimeUtils.transferDateTimeForSB(DatetimeUtils.transLong2String(item.getCommentTime())));
                        relativeLayout.addView(timeTv);

                        TextView contentTv = new TextView(getContext());
                        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams4.setMargins(leftMargin, topMargin, 0, 0);
                        contentTv.setLayoutParams(layoutParams4);
                        contentTv.setTextSize(12);
                        contentTv.setTextColor(0xFF212121);
                        contentTv.setText(item.getCommentContent());
                        relativeLayout.addView(contentTv);


                        commentsLayout.addView(relativeLayout);

                        // A 1dp grey divider follows every comment row, the last one included.
                        View view = new View(getContext());
                        LinearLayout.LayoutParams viewLayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                        viewLayoutparams.setMargins(margin, 0, margin, 0);
                        view.setLayoutParams(viewLayoutparams);
                        view.setBackgroundColor(0xFFE0E0E0);
                        commentsLayout.addView(view);
                        // The avatar is loaded after its row is added to the layout.
                        ImageManager.bindImage(headImageIv, item.getUserHead());
                    }
                } else {
                    commentsLabelsLayout.setVisibility(View.GONE);
                    commentsLayout.setVisibility(View.GONE);
                }

            } else {
                //录音
                tape = null;
                //图片
                List<M_Resource> res = new ArrayList<M_Resource>();
                if (mQuestion.getResources() != null) {
                    for (M_Resource resource : mQuestion.getResources()) {
                        // Unlike the check-mode loop, only the first matching resource becomes the
                        // tape here; later matches stay in the attachment list.
                        if (tape == null && (resource.isTape() || TextUtils.isEmpty(resource.getFiletype()) || "5".equals(resource.getFiletype()))) {
                            tape = resource;
                        } else {
                            res.add(resource);
                        }
                    }
                }
                // A fresh ArrayList holds the attachments, so selected can be changed without
                // touching the local list.
                ArrayList<M_Resource> resources = new ArrayList<>();
                resources.addAll(res);
                setResources(resources);
                contentEdit.setEnabled(!mIsCheckMode);
                // Setting text fires the watcher, so doCheckFillAnswer runs against the saved
                // content and finds no change.
                if (!TextUtils.isEmpty(content)) {
                    contentEdit.setText(content);
                }
                doView.setVisibility(View.VISIBLE);
                resultView.setVisibility(View.GONE);
                recordDeleteBtn.setEnabled(!mIsCheckMode);
                if (mIsCheckMode) {
                    tvUploadPic.setVisibility(View.GONE);
                    tvUploadVideo.setVisibility(View.GONE);
                    tvWrite.setVisibility(View.GONE);
                    recordIb.setVisibility(View.GONE);
                }
                // Runs after tape is chosen, so the record row and time reflect the stored
                // recording.
                updateViews();
            }
        }
    }

    @Override
    public void onPause() {
        // When the question's own audio plays, every player is released; otherwise only playback
        // started by this fragment stops.
        if (mTapePlayView != null && mTapePlayView.isPlaying()) {
            //题目音频正在播放,释放全部
            XLAudioController.getInstance().release();
        } else {
            //只释放由本页面触发的播放
            XLAudioController.getInstance().releaseByTrigger(this);
        }
        super.onPause();
    }

    @Override
    public void onDeleteClick(XLResourceForViewAdapter.ResourceHolder holder) {
        // Removes the resource behind the deleted cell, then rebuilds the adapter from selected so
        // the grid and the list stay in step.
        selected.remove(holder.getResource());
        mAdapter.removeAll();
        mAdapter.addCollection(selected);
        mAdapter.notifyDataSetChanged();

        if (resourcesGridView != null) {
            if (selected.size() > 0) {
                resourcesGridView.setVisibility(View.VISIBLE);
            } else {
                resourcesGridView.setVisibility(View.GONE);
            }
        }
        mChangeResource = true;
        doCheckFillAnswer();
    }

    /**
     * 调用XLAudioController停止和销毁音频
     */
    @Override
    public void onStop() {
        super.onStop();
        // Runs whether or not this fragment started the playback.
        XLAudioController.getInstance().release();
    }

    /**
     * 提交作答或者保存作业
     */
    public boolean save(boolean needCommit) {
        // Returns true when nothing was handed on without a message, and false when a toast was
        // shown or the upload was started.
        if (mHomeWorkQuestionFragment == null) {
            return true;
        }
        // An answer counts as empty with no text, no selected attachments and no new recording; a
        // stored tape alone does not fill it.
        if (UIUtils.isViewEmpty(contentEdit) && selected.size() <= 0 && tapeFile == null) {
            if (mHomeWorkQuestionFragment.isShowToaste) {
                ToastUtil.shortShow(getActivity(), "请输入答案！");
            } else {
                return true;
            }
        } else {
            ArrayList<M_Resource> uploadSelected = new ArrayList<>();
            if (tapeFile != null) {
                // A new recording is sent as file type "5", with its length in milliseconds as
                // text.
                M_Resource resource = new M_Resource();
                resource.setPath(tapeFile);
                resource.setFiletype("5");
                resource.setFileDuration(tapeTime + "");
                uploadSelected.add(resource);
            }
            // selected is passed beside the new uploads, and needCommit decides between submitting
            // and saving.
            mHomeWorkQuestionFragment.subAnswerWithUpload(mQuestion.answerId, mQuestion.getQueId(), workId, mQuestion.getQueType(), null, contentEdit.getText().toString(), "", 0,
                    uploadSelected, selected, needCommit);
        }
        return false;
    }

    @Override
    public void onMediaPreparing() {

    }

    @Override
    public void onMediaPrepared() {

    }

    @Override
    public void onMediaTimeUpdate(int currentMillionSeconds, int totalMillionSeconds) {

    }

    @Override
    public void onMediaStart() {

    }

    @Override
    public void onMediaPause() {

    }

    /**
     * Clears both play indicators, since either record row could have started the playback.
     */
    @Override
    public void onMediaStop() {
        if (recordStatusIv != null) {
            recordStatusIv.setSelected(false);
        }
        if (record_status_result != null) {
            record_status_result.setSelected(false);
        }
    }

    /**
     * The host activity must implement this; onAttach enforces it, and this fragment calls
     * onWriteClick to start handwriting.
     */
    public interface OnSubjectiveFragmentListener {
        void onWriteClick(M_Question_work question);

        void onWriteCancel();

        void onWriteComplete(String uploadFilePath, String queId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener throws a RuntimeException.
        if (context instanceof OnSubjectiveFragmentListener) {
            mListener = (OnSubjectiveFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to its host.
        mListener = null;
    }


}
