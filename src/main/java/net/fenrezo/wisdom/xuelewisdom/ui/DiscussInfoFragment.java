/*
 * Shows one subjective discussion question from a homework set and either collects the student's
 * answer or displays an answer that is already in. newInstance stores the question and work id as
 * arguments, and initViews reads them back and binds every view. initViews then calls reset, which
 * fills the question text, question attachments and audio. It also picks one of two modes. In the
 * read-only mode it shows the stored answer, the student's resources and teacher comments built in
 * code; in the editing mode it offers a text field, audio recording and an image/video picker.
 * Edits to the text, the attachment list (selected) or the recording (tapeFile, tape) run
 * doCheckFillAnswer, which flags on XLMainControlCenter whether anything differs from the stored
 * answer. doAction and save pass the answer to the host HomeWorkQuestionFragment for upload.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fenrezo.commons.adapter.EfficientRecyclerAdapter;
import net.fenrezo.commons.base.XLBaseFragment;
import net.fenrezo.commons.manager.XLMediaPlayerHelper;
import net.fenrezo.commons.tools.Convert;
import net.fenrezo.commons.tools.DatetimeUtils;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.commons.tools.Utils;
import net.fenrezo.commons.tools.XLAudioController;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_CommentInfos;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Question_work;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;
import net.fenrezo.wisdom.xuelewisdom.tool.UIUtils;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.ResourceAdapter;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.XLResourceForViewAdapter;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.TapePlayView;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext.MagicImageTextView;
import net.fenrezo.wisdom.xuelewisdom.utils.ResUtils;
import net.fenrezo.wisdom.xuelewisdom.utils.ResourceSelectHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLMainControlCenter;

public class DiscussInfoFragment extends XLBaseFragment implements XLResourceForViewAdapter.ResourceListener, XLAudioController.IXLAudioListener {
    private static final String PARAM_QUESTION = "question";
    private static final String PARAM_WORKID = "workId";
    /**
     * Request code that ties the RecordAudioActivity launched in onClick to its result branch in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_ADD_RECORD = 23;
    private EditText contentEdit;
    private MagicImageTextView contentTv;
    private MagicImageTextView contentMt;
    private ImageButton recordIb;
    private TapePlayView record_view_result;
    private TapePlayView mtTapePlayView;
    private TapePlayView mtTapePlayViewSub;
    private TextView recordTimeTv;
    private ImageButton recordDeleteBtn;
    private ImageView recordStatusIv;
    private View addResourceView;
    /**
     * Adapter for the student's own editable attachments in resourcesGridView; its delete
     * callbacks arrive in onDeleteClick.
     */
    private XLResourceForViewAdapter mAdapter;
    private GridLayoutManager mGridLayoutManager;
    private TextView amountTv;
    private GridView resourcesGridView;
    private M_Question_work mQuestion;
    private View doView;
    private View recordView;
    private View resultView;
    private View llResultView;
    private TextView answerTv;
    private GridView student_resources_grid_view;
    private RecyclerView question_resource_grid_view;
    private TextView studentLabelsLayout;
    private LinearLayout commentsLayout;
    private TextView commentsLabelsLayout;
    private String queId;
    private String workId;
    private List<M_Resource> resources;
    /**
     * Recording made in this session, kept only when the returned file exists and is non-empty;
     * save uploads it and it takes play priority over tape.
     */
    private File tapeFile;
    /**
     * Length of tapeFile as returned by the recorder; updateViews divides it by 1000 for the time
     * label and save sends it unchanged as the duration.
     */
    private long tapeTime;
    /**
     * Recording that was already in the question's resources, chosen in reset; cleared together
     * with tapeFile by the delete button.
     */
    private M_Resource tape;
    /**
     * Host fragment found by tag; when it is null, reset uses the read-only mode and save accepts
     * without uploading.
     */
    private HomeWorkQuestionFragment mHomeWorkQuestionFragment;
    private XLResourceForViewAdapter resourceForViewAdapter;
    private EfficientRecyclerAdapter questionResourceViewAdapter;
    private View mLineView;

    /**
     * Widest column count of the question resource grid; reset narrows the span below this when
     * there are fewer resources.
     */
    private final int MAX_COUNT_LINE = 3;
    //用于记录当前已选中的资源
    private ArrayList<M_Resource> selected = new ArrayList<>();

    /**
     * Set to true after a picker result or a delete; nothing here sets it back to false, so once
     * the attachments change the answer counts as changed for the rest of this fragment's life.
     */
    private boolean mChangeResource = false;


    /**
     * Packs the question (Serializable) and work id into the argument bundle; initViews is where
     * they are unpacked.
     */
    public static DiscussInfoFragment newInstance(
            M_Question_work question, String workId) {
        DiscussInfoFragment fragment = new DiscussInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_QUESTION, question);
        args.putString(PARAM_WORKID, workId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        // Arguments are unpacked here instead of in a constructor because the fragment framework
        // recreates fragments through the no-argument constructor and restores only the bundle.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mQuestion = (M_Question_work) bundle.getSerializable(PARAM_QUESTION);
            workId = bundle.getString(PARAM_WORKID);
            queId = mQuestion.getQueId();
        }
        //获得与该fragment关联的Activity的Fragmentmanager，从而获得该HomeWorkQuestionFragment实例，进而调用方法
        mHomeWorkQuestionFragment = (HomeWorkQuestionFragment) getActivity()
                .getSupportFragmentManager().findFragmentByTag(HomeWorkQuestionFragment.class.getName());

        mAdapter = new XLResourceForViewAdapter(getContext());
        mAdapter.setResourceListener(this);

        /*选择显示学生与题目本身的资源adapter*/
        resourceForViewAdapter = new XLResourceForViewAdapter(getContext());
        resourceForViewAdapter.setIsCanDelete(false);
        resourceForViewAdapter.setIsTransparent(false);

        //根据scoreLevel决定资源是否可以打开
        mAdapter.canOpen = !"0".equals(mQuestion.scoreLevel);
        resourceForViewAdapter.canOpen = !"0".equals(mQuestion.scoreLevel);
        mGridLayoutManager = new GridLayoutManager(getContext(), 3);
        questionResourceViewAdapter = new ResourceAdapter(resources);
        contentTv = (MagicImageTextView) bindView(R.id.dis_tv_content);
        contentMt = (MagicImageTextView) bindView(R.id.dis_tv_content_subed);
        contentEdit = (EditText) bindView(R.id.dis_content);
        recordIb = (ImageButton) bindViewWithClick(R.id.dis_record);
        recordView = bindView(R.id.dis_record_view);
        recordTimeTv = (TextView) bindViewWithClick(R.id.dis_record_time);
        recordDeleteBtn = (ImageButton) bindViewWithClick(R.id.dis_record_delete);
        recordStatusIv = (ImageView) bindView(R.id.dis_record_status);
        addResourceView = bindViewWithClick(R.id.dis_add_resource);
        amountTv = (TextView) bindView(R.id.dis_amount);
        resourcesGridView = (GridView) bindView(R.id.dis_resources);
        resourcesGridView.setAdapter(mAdapter);
        doView = bindView(R.id.dis_do_view);
        resultView = bindView(R.id.dis_result_view);
        answerTv = (TextView) bindView(R.id.dis_answer);
        studentLabelsLayout = (TextView) bindView(R.id.dis_label_student_resources);
        student_resources_grid_view = (GridView) bindView(R.id.dis_student_resources_grid_view);
        question_resource_grid_view = (RecyclerView) bindView(R.id.dis_question_resource_grid_view);
        student_resources_grid_view.setAdapter(resourceForViewAdapter);
        question_resource_grid_view.setAdapter(questionResourceViewAdapter);
        commentsLayout = (LinearLayout) bindView(R.id.dis_comments);
        commentsLabelsLayout = (TextView) bindView(R.id.dis_label_comments);
        record_view_result = (TapePlayView) bindView(R.id.dis_record_view_result);
        mtTapePlayView = (TapePlayView) bindView(R.id.dis_resource_tape);
        mtTapePlayViewSub = (TapePlayView) bindView(R.id.dis_resource_tape_subed);
        mLineView = bindView(R.id.dis_tv_line);
        llResultView = bindView(R.id.ll_result_view);
        // Only afterTextChanged does work, and only while the field is enabled, so text set while
        // the field is disabled does not touch the homework flag.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (contentEdit.isEnabled()) {
                    doCheckFillAnswer();
                }
            }
        });
        // With no question, the field views stay bound but reset, updateViews and the root click
        // binding are skipped.
        if (mQuestion == null) {
            return;
        }
        updateViews();
        reset();
        // A tap on the root layout goes to onClick, which hides the soft keyboard.
        bindViewWithClick(R.id.rl_discuss_info);
    }

    @Override
    public boolean doAction(String action, Object obj) {
        if ("commit".equals(action)) {
            return save(true);
        } else {
            return save(false);
        }
    }

    /**
     * Stores the list as selected even when it is null, then syncs the attachment adapter, grid
     * visibility and count label; a null or empty list hides the grid and shows the hint in place
     * of a count.
     */
    public void setResources(ArrayList<M_Resource> resources) {
        selected = resources;
        if (resources != null && mAdapter != null) {
            mAdapter.removeAll();
            mAdapter.addCollection(resources);
            mAdapter.notifyDataSetChanged();
        }
        if (resourcesGridView != null) {
            resourcesGridView.setVisibility(resources != null && resources.size() > 0 ? View.VISIBLE : View.GONE);
        }

        if (amountTv != null) {
            if (resources != null && resources.size() > 0) {
                // The count label shows the number of attachments, for example "4" for four picked
                // items.
                amountTv.setText("" + resources.size());
            } else {
                amountTv.setText("");
                amountTv.setHint("添加附件");
            }
        }
    }
    /**
     * Writes the SUBJECTIVE_DO_HOMEWORK temp variable: true when the typed text differs from the
     * stored answer, the attachments changed, or a new recording exists with no earlier recording
     * from the resources. Otherwise it writes false.
     */
    private void doCheckFillAnswer() {
        String text = contentEdit.getText().toString();
        // The record button is hidden only when exactly nine attachments are selected; any other
        // count shows it.
        if (selected.size() == 9) {
            recordIb.setVisibility(View.INVISIBLE);
        } else {
            recordIb.setVisibility(View.VISIBLE);
        }
        // With no stored answer, any non-empty text counts as a change. With a stored answer
        // "abc", typing "abcd" gives true, and going back to "abc" gives false unless
        // mChangeResource is set or tapeFile exists while tape is null.
        if (mQuestion == null || TextUtils.isEmpty(mQuestion.getSubjectiveContent())) {
            if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                // A new recording counts as a change only when no recording from the resources
                // exists (tape == null).
                if (mChangeResource || (tape == null && tapeFile != null)) {
                    XLMainControlCenter.getInstance(getActivity()).putTempVariable("SUBJECTIVE_DO_HOMEWORK", true);
                    return;
                } else {
                    XLMainControlCenter.getInstance(getActivity()).putTempVariable("SUBJECTIVE_DO_HOMEWORK", false);
                    return;
                }
            } else {
                XLMainControlCenter.getInstance(getActivity()).putTempVariable("SUBJECTIVE_DO_HOMEWORK", true);
                return;
            }
        } else {
            if (mQuestion.getSubjectiveContent().equals(text)) {
                if (mChangeResource || (tape == null && tapeFile != null)) {
                    XLMainControlCenter.getInstance(getActivity()).putTempVariable("SUBJECTIVE_DO_HOMEWORK", true);
                    return;
                } else {
                    XLMainControlCenter.getInstance(getActivity()).putTempVariable("SUBJECTIVE_DO_HOMEWORK", false);
                    return;
                }
            } else {
                XLMainControlCenter.getInstance(getActivity()).putTempVariable("SUBJECTIVE_DO_HOMEWORK", true);
                return;
            }
        }
    }

    /**
     * Left empty; all loading happens in initViews and reset.
     */
    @Override
    public void bindData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_discuss_info;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.dis_record:
                // Opens the recorder; the path and length come back in onActivityResult under
                // REQUEST_CODE_ADD_RECORD.
                RecordAudioActivity.show(DiscussInfoFragment.this, REQUEST_CODE_ADD_RECORD, false);
                break;
            case R.id.dis_record_time:
                // The local recording is played before the stored one. The status icon is selected
                // while playing and cleared in onMediaStop, which is why this fragment registers
                // itself as the listener first.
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
            case R.id.dis_record_delete:
                // Clears both recordings, so updateViews hides the record row. The flag is then
                // recomputed, and with no other change it can fall back to false.
                tapeFile = null;
                tape = null;
                updateViews();
                XLMediaPlayerHelper.getInstance().stopMedia();
                doCheckFillAnswer();
                break;
            case R.id.dis_add_resource:
                // isUploaded is true when either kind of recording exists; it is passed to the
                // picker with the current selection.
                boolean isUploaded = false;
                if (tapeFile != null || tape != null) {
                    isUploaded = true;
                }
                // Request code 70 must match the case 70 branch of onActivityResult that reads the
                // picker's result.
                ResourceSelectHelper.showImageAndVideoSelectWithUploaded(DiscussInfoFragment.this, doView, 70, selected, isUploaded);
                break;
            case R.id.rl_discuss_info:
                UIUtils.hideSoftKeyboard(((Activity) getContext()));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Picker result: ResUtils merges the returned data with the current selection into a
            // new list. setResources then shows it and stores it as selected.
            case 70:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    ArrayList<M_Resource> arrayList = ResUtils.processResourceSelectWithUploaded(data, selected);
                    setResources(arrayList);
                    mChangeResource = true;
                    doCheckFillAnswer();
                }
                break;
            case REQUEST_CODE_ADD_RECORD:
                // The recorder branch accepts only a positive result code, not Activity.RESULT_OK.
                if (resultCode > 0) {
                    if (data == null) {
                        return;
                    }
                    String path = data.getStringExtra("ARG_PATH");
                    File file = new File(path);
                    // tapeTime is updated even when the file is rejected, but updateViews shows it
                    // only when tapeFile is set; a missing or empty file keeps any earlier
                    // tapeFile.
                    tapeTime = data.getLongExtra("ARG_TIME", 0);
                    if (file.exists() && file.length() > 0) {
                        tapeFile = file;
                    }
                    updateViews();
                    doCheckFillAnswer();
                }
                break;
        }
    }

    /**
     * Refreshes the recording widgets from tape and tapeFile. record_view_result plays only the
     * stored recording, while recordView with its time label appears when either exists.
     */
    private void updateViews() {
        if (tape != null) {
            record_view_result.setVisibility(View.VISIBLE);
            record_view_result.bindData(Convert.toLong(tape.getFileDuration()), tape.getUrl());
        } else {
            record_view_result.setVisibility(View.GONE);
        }
        if (tapeFile == null && tape == null) {
            recordView.setVisibility(View.GONE);
        } else {
            recordView.setVisibility(View.VISIBLE);
            // The local recording's length wins over the stored one; for example tapeTime 12500
            // gives 12500 / 1000 = 12 and the label reads 12".
            recordTimeTv.setText(String.format("%d\"", tapeFile != null ? tapeTime / 1000 : tape != null ? tape.getAudioTime() / 1000 : 0));
        }
    }

    /**
     * Rebuilds the whole page from mQuestion, so it can be called again after the question or host
     * state changes. isSubmitWorkMode chooses between the read-only result view and the editable
     * answer view.
     */
    public void reset() {
        //getIsCheckMode：是否作为老师可以批改
        boolean isSubmitWorkMode = mHomeWorkQuestionFragment == null || mHomeWorkQuestionFragment.isSubStatus() || mHomeWorkQuestionFragment.getIsCheckMode();
        if (mQuestion != null) {
            contentTv.bindData(mQuestion.getQueContent());
            contentMt.bindData(mQuestion.getQueContent());
            if (mQuestion.getQueFile() != null) {
                // Question attachments are split: tape entries go to the two TapePlayViews (the
                // later one wins if there are several), and all others go to the resource grid.
                resources = new ArrayList<>(mQuestion.getQueFile().size());
                for (int i = 0; i < mQuestion.getQueFile().size(); i++) {
                    M_Resource resource = mQuestion.getQueFile().get(i);
                    if (resource.isTape()) {
                        mtTapePlayView.setVisibility(View.VISIBLE);
                        mtTapePlayView.bindData(Convert.toLong(resource.getFileDuration()), resource.getUrl());
                        mtTapePlayViewSub.setVisibility(View.VISIBLE);
                        mtTapePlayViewSub.bindData(Convert.toLong(resource.getFileDuration()), resource.getUrl());
                    } else {
                        resources.add(resource);
                    }
                }
                //根据资源的多少动态改变每行的列数3/2/1
                if (resources.size() > 0 && resources.size() < MAX_COUNT_LINE) {
                    mGridLayoutManager.setSpanCount(resources.size());
                } else if (Utils.isEmpty(resources)) {
                    mLineView.setVisibility(View.GONE);
                }
                question_resource_grid_view.setLayoutManager(mGridLayoutManager);
                questionResourceViewAdapter.clear();
                questionResourceViewAdapter.addAll(resources);
                question_resource_grid_view.setVisibility(View.VISIBLE);
                mLineView.setVisibility(Utils.isEmpty(resources) ? View.GONE : View.VISIBLE);
            }
            String text = mQuestion.getSubjectiveContent(); //答案
            // Read-only mode: answer text and resources are shown but cannot be edited, and
            // teacher comments are listed.
            if (isSubmitWorkMode) {
                doView.setVisibility(View.GONE);
                llResultView.setVisibility(View.GONE);
                resultView.setVisibility(View.VISIBLE);
                answerTv.setText(text);
                tape = null;
                List<M_Resource> list = new ArrayList<>();
                if (mQuestion.getResources() != null) {
                    for (M_Resource resource : mQuestion.getResources()) {
                        // In this mode the stored recording is the first resource that is a tape
                        // and has file class "1"; every other resource, including later tapes,
                        // goes to the student resource grid.
                        if (tape == null && resource.isTape() && resource.getFileClass().equals("1")) {
                            tape = resource;
                        } else {
                            list.add(resource);
                        }
                    }
                }
                if (tape != null) {
                    record_view_result.setVisibility(View.VISIBLE);
                    record_view_result.bindData(Convert.toLong(tape.getFileDuration()), tape.getUrl());
                } else {
                    record_view_result.setVisibility(View.GONE);
                }
                resourceForViewAdapter.removeAll();
                resourceForViewAdapter.addCollection(list);
                if (list.size() > 0) {
                    studentLabelsLayout.setVisibility(View.VISIBLE);
                    // The count is appended to whatever text the label already holds, separated by
                    // four spaces.
                    studentLabelsLayout.append("    " + list.size());
                } else {
                    studentLabelsLayout.setVisibility(View.GONE);
                }
                // Old comment rows are removed first so that calling reset again does not
                // duplicate them.
                commentsLayout.removeAllViews();
                if (mQuestion.getCommentInfos() != null) {
                    //如果有老师点评评论
                    commentsLabelsLayout.setVisibility(View.VISIBLE);
                    commentsLayout.setVisibility(View.VISIBLE);
                    // Layout sizes are converted from dp to pixels once, outside the loop, and
                    // shared by every comment row.
                    int marginp16 = DisplayUtil.dip2px(16);
                    int marginp8 = DisplayUtil.dip2px(8);
                    int marginp40 = DisplayUtil.dip2px(40);
                    int paddingp2 = DisplayUtil.dip2px(2);
                    int marginp24 = DisplayUtil.dip2px(24);
                    int heightp1 = DisplayUtil.dip2px(1);
                    // Each comment becomes a RelativeLayout row with a 32dp avatar and the name
                    // 40dp from the left. The position badge sits 80dp from the left, the time is
                    // aligned right, and the comment text sits 40dp left and 24dp down; a 1dp grey
                    // divider follows each row.
                    for (M_CommentInfos comment : mQuestion.getCommentInfos()) {
                        RelativeLayout relativeLayout = new RelativeLayout(getContext());
                        LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        relativeLayoutParams.setMargins(marginp16, marginp8, marginp16, marginp8);
                        relativeLayout.setLayoutParams(relativeLayoutParams);
                        ImageView imageView = new ImageView(getContext());
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                                marginp16 * 2, marginp16 * 2));
                        relativeLayout.addView(imageView);
                        TextView userNameTv = new TextView(getContext());
                        RelativeLayout.LayoutParams userNameTvParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, marginp16);
                        userNameTvParams.setMargins(marginp40, 0, 0, 0);
                        userNameTv.setLayoutParams(userNameTvParams);
                        userNameTv.setTextSize(12);
                        userNameTv.setTextColor(0xff212121);
                        userNameTv.setGravity(Gravity.CENTER_VERTICAL);
                        userNameTv.setText(comment.getUserName());
                        relativeLayout.addView(userNameTv);
                        TextView userTypeTv = new TextView(getContext());
                        RelativeLayout.LayoutParams userTypeTvParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        userTypeTvParams.setMargins(marginp40 * 2, 0, 0, 0);
                        userTypeTv.setLayoutParams(userTypeTvParams);
                        userTypeTv.setTextSize(10);
                        userTypeTv.setPadding(paddingp2, 0, paddingp2, 0);
                        // User type "1" gets the rounded orange background; both cases use the
                        // same grey text color.
                        if ("1".equals(comment.getUserType())) {
                            userTypeTv.setTextColor(0xff757575);
                            userTypeTv.setBackgroundResource(R.drawable.round_orange_1);
                        } else {
                            userTypeTv.setTextColor(0xff757575);
                        }
                        userTypeTv.setText(comment.getUserPosition());
                        relativeLayout.addView(userTypeTv);
                        TextView commentTimeTv = new TextView(getContext());
                        RelativeLayout.LayoutParams commentTimeTvParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, marginp16);
                        commentTimeTvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        commentTimeTv.setLayoutParams(commentTimeTvParams);
                        commentTimeTv.setTextSize(12);
                        commentTimeTv.setTextColor(0xff666666);
                        commentTimeTv.setGravity(Gravity.CENTER_VERTICAL);
                        // The comment time is turned from its long value into a date string and
                        // then into the display format.
                        commentTimeTv.setText(DatetimeUtils.transferDateTimeForSB(DatetimeUtils.transLong2String(comment.getCommentTime())));
                        relativeLayout.addView(commentTimeTv);
                        TextView commentContenTv = new TextView(getContext());
                        RelativeLayout.LayoutParams commentContenTvParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        commentContenTvParams.setMargins(marginp40, marginp24, 0, 0);
                        commentContenTv.setLayoutParams(commentContenTvParams);
                        commentContenTv.setTextSize(12);
                        commentContenTv.setTextColor(0xff212121);
                        commentContenTv.setText(comment.getCommentContent());
                        relativeLayout.addView(commentContenTv);
                        commentsLayout.addView(relativeLayout);
                        View lineView = new View(getContext());
                        LinearLayout.LayoutParams lineViewParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, heightp1);
                        lineViewParams.setMargins(marginp16, 0, marginp16, 0);
                        lineView.setLayoutParams(lineViewParams);
                        lineView.setBackgroundColor(0xffe0e0e0);
                        commentsLayout.addView(lineView);
                        // The avatar image is bound after the row is attached to the layout.
                        ImageManager.bindImage(imageView, comment.getUserHead());
                    }
                } else {
                    commentsLabelsLayout.setVisibility(View.GONE);
                    commentsLayout.setVisibility(View.GONE);
                }
            } else {
                // Editing mode: the stored recording is the first resource that is a tape, has an
                // empty filetype, or has filetype "5". filetype "5" is also what save gives new
                // recordings, so an uploaded recording is found again here.
                tape = null;
                List<M_Resource> list = new ArrayList<>();
                if (mQuestion.getResources() != null) {
                    for (M_Resource resource : mQuestion.getResources()) {
                        if (tape == null && (resource.isTape() || TextUtils.isEmpty(resource.getFiletype()) || "5".equals(resource.getFiletype()))) {
                            tape = resource;
                        } else {
                            list.add(resource);
                        }
                    }
                }
                // setResources takes an ArrayList and keeps it as selected, so the attachments are
                // copied into a new mutable list.
                ArrayList<M_Resource> arrayList = new ArrayList<>();
                arrayList.addAll(list);
                setResources(arrayList);//附件
                // isSubmitWorkMode is false in this branch, so the field and the record, add and
                // delete buttons are enabled. Enabling the field before setText lets the text
                // watcher run doCheckFillAnswer for the stored answer.
                contentEdit.setEnabled(!isSubmitWorkMode);
                if (!TextUtils.isEmpty(text)) {
                    contentEdit.setText(text);
                }
                doView.setVisibility(View.VISIBLE);
                llResultView.setVisibility(View.VISIBLE);
                resultView.setVisibility(View.GONE);
                recordIb.setEnabled(!isSubmitWorkMode);
                addResourceView.setEnabled(!isSubmitWorkMode);
                recordDeleteBtn.setEnabled(!isSubmitWorkMode);

                updateViews();
            }
        }
    }

    @Override
    public void onDeleteClick(XLResourceForViewAdapter.ResourceHolder resource) {
        selected.remove(resource.getResource());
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
        if (amountTv != null && amountTv != null) {
            if (selected != null && selected.size() > 0) {
                amountTv.setText("" + selected.size());
            } else {
                amountTv.setText("");
                amountTv.setHint("添加附件");
            }
        }
        mChangeResource = true;
        doCheckFillAnswer();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Releases the shared audio controller whenever the fragment stops, which ends any
        // playback started from the record time label.
        XLAudioController.getInstance().release();
    }

    /**
     * Returns true when saving can go ahead without an upload here: no host fragment, or an empty
     * answer while the host's isShowToaste is false. It returns false after an empty-answer toast
     * or after the answer is handed to the host for upload.
     */
    public boolean save(boolean isSlide) {
        if (mHomeWorkQuestionFragment == null) {
            return true;
        }
        // An empty answer blocks saving only when the host wants the toast shown; otherwise the
        // empty answer is accepted without uploading.
        if (UIUtils.isViewEmpty(contentEdit)) {
            if (mHomeWorkQuestionFragment.isShowToaste) {
                ToastUtil.shortShow(getActivity(), "请输入答案！");
                return false;
            }  else return true;
        }
        // This local list and the local tape hide the fields of the same names; only the new
        // recording is added, and the stored tape is not sent again.
        ArrayList<M_Resource> resources = new ArrayList<>();
        if (tapeFile != null) {
            M_Resource tape = new M_Resource();
            tape.setPath(tapeFile);
            tape.setFiletype("5");
            // The recording is sent with filetype "5" and its duration as a decimal string of
            // tapeTime.
            tape.setFileDuration(tapeTime + "");
            resources.add(tape);
        }
        // The text answer, the new recording list and the selected attachments go to the host in
        // one call, with isSlide forwarded unchanged.
        mHomeWorkQuestionFragment.subAnswerWithUpload(mQuestion.answerId, mQuestion.getQueId(), workId, mQuestion.getQueType(), null, contentEdit.getText().toString(), "", 0, resources, selected, isSlide);
        return false;
    }

    /**
     * Of the player callbacks, only onMediaStop does any work; the preparing, start, progress and
     * pause callbacks are empty.
     */
    @Override
    public void onMediaPreparing() {

    }

    @Override
    public void onMediaPrepared() {

    }

    @Override
    public void onMediaStart() {

    }

    @Override
    public void onMediaTimeUpdate(int currentMillionSeconds, int totalMillionSeconds) {

    }

    @Override
    public void onMediaPause() {

    }

    @Override
    public void onMediaStop() {
        // Clears the playing state set in onClick; the null check covers a stop event that arrives
        // before the views are bound.
        if (recordStatusIv != null) {
            recordStatusIv.setSelected(false);
        }
    }
}
