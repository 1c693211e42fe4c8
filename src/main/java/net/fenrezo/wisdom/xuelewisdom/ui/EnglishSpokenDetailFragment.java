/*
 * Shows one spoken English question and plays its reference tape at two rates. It records the
 * student reading the question text and has VoiceAnalysisManager score the reading. The parent
 * HomeWorkQuestionFragment, found in the activity by its class name as tag, decides whether the
 * answer or the result view shows, and it receives the recording on submit. A recording becomes
 * submittable only after an analysis returns a score of zero or more, which stores the file and
 * the score. The engine is created in initViews, initialized on a background task and released in
 * onDestroy, with mEngineLock keeping init and release from overlapping.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import net.fenrezo.android.lib.voiceanalysis.IVoiceAnalysisCallBack;
import net.fenrezo.android.lib.voiceanalysis.VoiceAnalysisManager;
import net.fenrezo.commons.base.XLBaseFragment;
import net.fenrezo.commons.common.XLPermissionHelper;
import net.fenrezo.commons.concurrent.XLTask;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.ensentol.utils.XLSlowVoicePlayer;
import net.fenrezo.ensentol.widget.RecordView;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Question_work;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.AudioImageIconView;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.Mp3PlayerView;

import org.json.JSONObject;

/**
 * 口语作业详情
 */
public class EnglishSpokenDetailFragment extends XLBaseFragment {

    private static final String PARAM_QUESTION = "question";
    private static final String PARAM_WORKID = "workId";

    private TextView mTv_english;
    private TextView mTv_chinese;
    private ImageButton btn_replay;
    private TextView tv_score;
    private TextView tv_score_label;
    private TextView tv_record_label;
    private TextView tv_highest_score;
    private TextView tv_replay_label;
    private TextView content;
    private RecordView btn_record;
    private View audio_view, result_view, do_view;
    private AudioImageIconView play_normal, play_slow;
    private FrameLayout additionalContainer;

    /**
     * Recording to upload; set only when an analysis gives a score of zero or more, and kept
     * through later failed or negative results.
     */
    private File map3File = null;
    private M_Question_work mQuestion;
    private String workId;
    /**
     * Last nonnegative score, sent with the upload and used to update the question's max score.
     */
    private int score;
    /**
     * Player for the student's saved answer audio; created in bindData only when that URL is
     * present.
     */
    Mp3PlayerView mMp3PlayerView;

    private HomeWorkQuestionFragment mHomeWorkQuestionFragment;

    public static EnglishSpokenDetailFragment newInstance(M_Question_work item, String workId) {
        EnglishSpokenDetailFragment fragment = new EnglishSpokenDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_QUESTION, item);
        args.putString(PARAM_WORKID, workId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_english_spoken_detail;
    }

    private VoiceAnalysisManager mVoiceAnalysisManager;
    /**
     * Guards the manager between the background init and onDestroy, so init never runs on a
     * released manager.
     */
    private final Object mEngineLock = new Object();

    @Override
    protected void initViews() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mQuestion = (M_Question_work) arguments.getSerializable(PARAM_QUESTION);
            workId = arguments.getString(PARAM_WORKID);
        }

        // Looked up before the question check; bindData and doAction use it to read the submit
        // state and to upload.
        mHomeWorkQuestionFragment = (HomeWorkQuestionFragment) getActivity().getSupportFragmentManager().findFragmentByTag(HomeWorkQuestionFragment.class.getName());
        // Without a question no views are bound and the engine is not created.
        if (mQuestion == null) return;

        do_view = bindView(R.id.do_view);
        result_view = bindView(R.id.result_view);
        content = bindView(R.id.content);
        audio_view = bindView(R.id.audio_view);
        play_normal = bindView(R.id.listenAudio_normal);
        play_normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play_normal.play();
            }
        });

        play_slow = bindView(R.id.listenAudio_slow);
        play_slow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play_slow.play();
            }
        });

        play_normal.bindData(mQuestion.getTapeFileUrl());
        // The slow button binds the same tape URL with a factor of 0.8.
        play_slow.bindData(mQuestion.getTapeFileUrl(), 0.8f);
        mTv_english = bindView(R.id.tv_english);
        mTv_chinese = bindView(R.id.tv_chinese);
        tv_highest_score = bindView(R.id.highest_score);
        tv_score = bindView(R.id.score);
        tv_score_label = bindView(R.id.score_label);

        btn_record = bindViewWithClick(R.id.record);
        tv_record_label = bindView(R.id.record_label);
        btn_replay = bindViewWithClick(R.id.replay);
        tv_replay_label = bindView(R.id.replay_label);
        additionalContainer = bindView(R.id.additionalContainer);
        initEngine();
    }

    private void initEngine() {
        // Keeps a second initViews call from creating another manager.
        if (mVoiceAnalysisManager != null) return;

        mVoiceAnalysisManager = new VoiceAnalysisManager(getActivity(), new IVoiceAnalysisCallBack() {
            @Override
            public void onRealTime(JSONObject resultData) {

            }

            @Override
            public void onAnalysisStart() {
                // Both tape buttons stay disabled while an analysis runs and are enabled again on
                // success or failure.
                play_normal.setEnabled(false);
                play_slow.setEnabled(false);
            }

            @Override
            public void onAnalysisSuccess(int score, JSONObject resultData) {
                if (resultData == null) {
                    // A success without result data is handled exactly like a failure.
                    onAnalysisFail();
                } else {
                    play_normal.setEnabled(true);
                    play_slow.setEnabled(true);
                    showAnalysisResult(score);
                }

            }

            @Override
            public void onAnalysisFail() {
                play_normal.setEnabled(true);
                play_slow.setEnabled(true);
                // Resets the record button and label; no score is shown and any stored recording
                // is kept.
                onStopped();
            }

            @Override
            public void onStopPlayRecord() {
                btn_replay.setSelected(false);
            }
        });

        new XLTask<Boolean>() {
            @Override
            protected Boolean doInBackground() {
                synchronized (mEngineLock) {
                    // If onDestroy already released and nulled the manager, init is skipped and
                    // false is returned.
                    if (mVoiceAnalysisManager == null) return false;
                    return mVoiceAnalysisManager.initEngineSync();
                }
            }

            @Override
            protected void onSuccess(Boolean result) {

            }
        }.execute();

    }

    @Override
    public void bindData() {


        mTv_english.setText(Html.fromHtml(mQuestion.getQueContent()));
        mTv_chinese.setText(Html.fromHtml(mQuestion.getTranslation()));

        content.setText(mQuestion.getQueContent());

        // The parent's submit state picks the view: submitted shows the result view, otherwise the
        // recording controls show.
        boolean subStatus = mHomeWorkQuestionFragment.isSubStatus();
        do_view.setVisibility(subStatus ? View.GONE : View.VISIBLE);
        result_view.setVisibility(subStatus ? View.VISIBLE : View.GONE);

        // An empty tape URL hides both tape buttons.
        if (TextUtils.isEmpty(mQuestion.getTapeFileUrl())) {
            audio_view.setVisibility(View.GONE);
        } else {
            audio_view.setVisibility(View.VISIBLE);
        }

        if (mQuestion.getResources() != null) {
            for (M_Resource resource : mQuestion.getResources()) {
                if ("5".equals(resource.getFiletype())) {
                    resource.getUrl();
                    break;
                } else {
                    if (!TextUtils.isEmpty(resource.getUrl())) {
                        resource.getUrl();
                    }
                }
            }
        }

        String voiceUrl = mQuestion.answertAudioUrl;
        if (TextUtils.isEmpty(voiceUrl)) {
            additionalContainer.setVisibility(View.GONE);
        } else {
            additionalContainer.setVisibility(View.VISIBLE);
            // Old views are cleared so that each bindData leaves a single player, 50 dp tall, for
            // the saved answer audio.
            additionalContainer.removeAllViews();
            mMp3PlayerView = new Mp3PlayerView(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dip2px(50));
            additionalContainer.addView(mMp3PlayerView, lp);
            mMp3PlayerView.bindData(voiceUrl);
        }

        // The highest score line is filled only for answer status "1", and it stays blank when no
        // max score is stored.
        if (!TextUtils.isEmpty(mQuestion.getAnswerStatus()) && mQuestion.getAnswerStatus().equals("1")) {
            String str = String.format(getString(R.string.xl_en_sent_test_highest_score), mQuestion.getMaxScore());
            tv_highest_score.setText(TextUtils.isEmpty(mQuestion.getMaxScore()) ? "" : str);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record:
                // Any tape playback is stopped before a recording starts or stops.
                XLSlowVoicePlayer.getInstance().stop();
                // The record button toggles: a second tap stops the recording, and the result
                // comes back through the analysis callbacks.
                if (mVoiceAnalysisManager.isRecording()) {
                    mVoiceAnalysisManager.stopRecord();
                } else {
                    XLPermissionHelper.requestRecordAudioPermission(tv_highest_score, isGranted -> {
                        if (isGranted) {
                            // Recording starts only once the permission is granted; on refusal
                            // nothing changes.
                            mVoiceAnalysisManager.startParagraphRead(mQuestion.getQueContent(), true);

                            btn_record.setSelected(true);
                            btn_record.startAnim();

                            String label = String.format(getString(R.string.xl_en_sent_speak_test_record_label_recording), 40);
                            tv_record_label.setText(label);
                        }
                    });
                }
                break;
            case R.id.replay:
                // Replay toggles playback of the last recording; when playback ends by itself,
                // onStopPlayRecord clears the button.
                if (mVoiceAnalysisManager.isPlayingRecord()) {
                    mVoiceAnalysisManager.stopPlayRecord();
                    btn_replay.setSelected(false);
                } else {
                    mVoiceAnalysisManager.playRecordAudio();
                    btn_replay.setSelected(true);
                }
                break;
        }
    }

    public void onStopped() {
        // Puts the record button and its label back to the idle state; called after each analysis
        // and before each action.
        btn_record.setSelected(false);
        btn_record.stopAnim();
        btn_record.setImageResource(R.drawable.en_sent_record_button_background);
        tv_record_label.setText(R.string.xl_en_sent_speak_test_record_label);
    }

    private void showAnalysisResult(final int score) {
        onStopped();

        btn_replay.setVisibility(View.VISIBLE);
        tv_replay_label.setVisibility(View.VISIBLE);

        // A negative score hides the score views and leaves map3File and score as they were; a 72
        // followed by -1 keeps the earlier recording and the 72.
        if (score >= 0) {
            map3File = new File(mVoiceAnalysisManager.getRecordFilePath());
            this.score = score;

            tv_score.setText(mQuestion.getMaxScoreDesc(score));
            tv_score.setVisibility(View.VISIBLE);
            tv_score_label.setVisibility(View.VISIBLE);

        } else {
            tv_score.setVisibility(View.GONE);
            tv_score_label.setVisibility(View.GONE);
        }
        // The max score is updated with this.score, so after a negative result the previous score
        // is applied again.
        String str = String.format(getString(R.string.xl_en_sent_test_highest_score), mQuestion.setMaxScore(this.score));
        tv_highest_score.setText(TextUtils.isEmpty(mQuestion.getMaxScore()) ? "" : str);

    }

    @Override
    public boolean doAction(String actionCode, Object obj) {
        // Every action first resets the record button and releases the answer audio player.
        onStopped();

        if (mMp3PlayerView != null)
            mMp3PlayerView.release();


        // "show" stops tape playback and recording and reports the action handled, with no upload.
        if ("show".equals(actionCode)) {
            XLSlowVoicePlayer.getInstance().stop();
            mVoiceAnalysisManager.stopRecord();
            return true;
        } else if ("commit".equals(actionCode)) {

            // With map3File null or its file missing, nothing is uploaded and false is returned.
            if (map3File == null || !map3File.exists())
                return false;

            ArrayList<M_Resource> addRes = new ArrayList<M_Resource>();
            if (map3File != null) {
                M_Resource resource = new M_Resource();
                resource.setPath(map3File);
                resource.setFilename(map3File.getName());
                // The recording is sent as a single resource of file type "5".
                resource.setFiletype("5");
                addRes.add(resource);
            }
            // Uploads with the last flag true for commit; the other branch makes the same call
            // with false. Both branches return false after the upload call.
            mHomeWorkQuestionFragment.subAnswerWithUpload(mQuestion.answerId, mQuestion.getQueId(), workId, mQuestion.getQueType(), null, null, "", score, addRes, null, true);
        } else {
            if (map3File == null || !map3File.exists())
                return false;

            ArrayList<M_Resource> addRes = new ArrayList<M_Resource>();
            if (map3File != null) {
                M_Resource resource = new M_Resource();
                resource.setPath(map3File);
                resource.setFilename(map3File.getName());
                resource.setFiletype("5");
                addRes.add(resource);
            }
            mHomeWorkQuestionFragment.subAnswerWithUpload(mQuestion.answerId, mQuestion.getQueId(), workId, mQuestion.getQueType(), null, null, "", score, addRes, null, false);
        }
        return false;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Tape playback stops whenever the fragment pauses, loses its view or stops.
        XLSlowVoicePlayer.getInstance().stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        XLSlowVoicePlayer.getInstance().stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (mEngineLock) {
            if (mVoiceAnalysisManager != null) {
                // Released under the lock, so a pending background init sees the null manager and
                // skips.
                mVoiceAnalysisManager.release();
                mVoiceAnalysisManager = null;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        XLSlowVoicePlayer.getInstance().stop();
        if (mMp3PlayerView != null)
            mMp3PlayerView.release();
    }

}
