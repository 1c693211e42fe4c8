/*
 * Records a voice clip into a new MP3 cache file, lets the user play it back, and returns the file
 * path and duration to the caller. The screen runs as a four-state machine. The single controller
 * button calls changeWork, which picks the action for the current WorkStatus, and updateUI redraws
 * the button, timer and action panel for that state. Recorder progress and stop arrive through
 * MediaRecordUtil callbacks (onStatusChange, recordKeepTime) and playback progress through
 * XLMediaPlayer callbacks. Both feed the timer text through convertToTime. When canselect is set,
 * a result picked in SelectAudioActivity can be forwarded to the caller instead.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.imhuayou.task.Task;

import java.io.DataOutputStream;
import java.io.File;

import net.fenrezo.commons.base.XLBaseActivity;
import net.fenrezo.commons.common.XLPermissionHelper;
import net.fenrezo.commons.datacache.CacheFileUtils;
import net.fenrezo.commons.manager.XLMediaPlayer;
import net.fenrezo.commons.manager.XLMediaPlayerHelper;
import net.fenrezo.commons.widget.custom.ToastCompat;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.ui.common.SelectAudioActivity;
import net.fenrezo.wisdom.xuelewisdom.utils.MediaRecordUtil;

public class RecordAudioActivity extends XLBaseActivity implements XLMediaPlayer.XLMediaPlayerListener, MediaRecordUtil.RecorderStatusListener {

    /**
     * Result extra keys: ARG_PATH carries the MP3 path and ARG_TIME carries mTotalTime in
     * milliseconds, both put in the intent on upload.
     */
    public static final String ARG_PATH = "ARG_PATH";
    public static final String ARG_TIME = "ARG_TIME";
    private Handler handler = new Handler();
    private Long t_s = System.currentTimeMillis();
    private long n = 0;
    private View action_view;
    private ImageView image;
    private TextView time;

    private TextView select_audio;
    /**
     * Read from the "canselect" launch extra in initParams; it decides whether the select-audio
     * link is visible.
     */
    private boolean canselect = false;

    private ImageButton mBtnController;
    private TextView mTvTip;


    // work status
    private WorkStatus mCurrentWorkStatus = WorkStatus.RECORD;
    /**
     * States in the order of the usual cycle: RECORD is idle, RECORD_ING is recording,
     * RECORD_COMPLETE holds a kept clip, and RECORD_PLAY is playing it back. reset returns to
     * RECORD from any of them.
     */
    enum WorkStatus{
        RECORD,
        RECORD_ING,
        RECORD_COMPLETE,
        RECORD_PLAY;
    }

    /**
     * Starts the screen for a result from a fragment, so the result is delivered to that
     * fragment's onActivityResult with request code req.
     */
    public static void show(Fragment fragment,int req,boolean canselect) {
        Intent intent = new Intent();
        intent.putExtra("canselect",canselect);
        intent.setClass(fragment.getActivity(), RecordAudioActivity.class);
        fragment.startActivityForResult(intent,req);
    }

    /**
     * Activity variant; it passes the prepared intent carrying the canselect flag to the base
     * class show helper.
     */
    public static void show(Activity activity, int req, boolean canselect) {
        Intent intent = new Intent();
        intent.putExtra("canselect",canselect);
        show(activity,req, intent, RecordAudioActivity.class);
    }

    private boolean isRecording = false;
    // record
    private Task<Object, String, String> task_mp3;
    private short[] mBuffer;


    // record file
    private File tempFile = null;
    /**
     * Target file of the current recording. It is null until the first startRecord, gets a fresh
     * cache file on each start, and is deleted by reset.
     */
    private File mp3File = null;
    private net.fenrezo.wisdom.xuelewisdom.utils.MediaRecordUtil mMediaRecordUtil ;
    private DataOutputStream output = null;
    private boolean isSaved = false;
    /**
     * Length of the kept clip in milliseconds. It is set only when a recording stops at one second
     * or longer, is shown in RECORD_COMPLETE, and is returned as ARG_TIME.
     */
    private long mTotalTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_record_audio);
        // The recorder listener is wired before reset, and reset then deletes any old file and
        // draws the idle RECORD state.
        initRecorder();
        reset();
    }

    @Override
    protected void initParams() {
        canselect = getIntent().getBooleanExtra("canselect",false);
    }

    @Override
    protected void initViews() {
        select_audio = (TextView) bindViewWithClick(R.id.select_audio);
        mBtnController = (ImageButton) bindViewWithClick(R.id.btn);
        image = bindView(R.id.image);
        mTvTip = bindView(R.id.text);
        time = (TextView) bindViewWithClick(R.id.time);
        bindViewWithClick(R.id.close);
        bindViewWithClick(R.id.reset);
        bindViewWithClick(R.id.upload);
        bindView(R.id.info_pan);
        action_view = bindView(R.id.action_view);
        select_audio.setVisibility(canselect ?View.VISIBLE:View.GONE);

        // Requests the record-audio permission while the views are set up, before any recording is
        // attempted.
        XLPermissionHelper.requestRecordAudioPermission(select_audio,null);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn:
                // changeWork changes the state right away only for playback; start and stop move
                // it later through recorder callbacks, so this redraw shows whatever state is
                // current.
                changeWork();
                updateUI();
                break;

            case R.id.close:
                // Closing reports RESULT_CANCELED, so the caller receives no path.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;

            case R.id.reset:
                reset();
                break;

            case R.id.select_audio:
                // Request code 22 is matched in onActivityResult to forward the selection.
                SelectAudioActivity.show(this,22,false);
                break;
            case R.id.upload:
                // Only an existing file is returned. Callers check result code 1, not RESULT_OK,
                // which is the same code forwarded from the selector.
                if (CacheFileUtils.isExists(mp3File.getPath())) {
                    Intent intent = new Intent();
                    intent.putExtra(ARG_PATH, mp3File.getPath());
                    intent.putExtra(ARG_TIME, mTotalTime);
                    setResult(1, intent);
                    finish();
                } else {
                    showToast("请先录音");
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Button dispatch: RECORD starts recording, RECORD_ING stops it, RECORD_COMPLETE plays the
     * clip and RECORD_PLAY stops playback. Start and stop leave the state alone here; it moves
     * when onStatusChange reports STARTED or STOPPING.
     */
    private void changeWork(){
        switch (mCurrentWorkStatus){
            case RECORD:
                startRecord();
                break;
            case RECORD_ING:
                completeRecord();
                break;
            case RECORD_COMPLETE:
                playRecord();
                break;
            case RECORD_PLAY:
                stopPlayRecord();
                break;
        }
    }

    private void stopPlayRecord(){
        // Stops the player and goes back to the completed state; onCompletion and onDestroy call
        // this too.
        XLMediaPlayerHelper.getInstance().stopMedia();
        mCurrentWorkStatus = WorkStatus.RECORD_COMPLETE;
        updateUI();
    }

    private void playRecord(){
        // The listener is registered before the path is set. Playback itself begins in onPrepared,
        // which calls startMedia once the player reports it is ready.
        XLMediaPlayerHelper.getInstance().setMediaListener(this);
        XLMediaPlayerHelper.getInstance().setMediaPath(mp3File.getPath());
        mCurrentWorkStatus = WorkStatus.RECORD_PLAY;
        updateUI();
    }

    private void completeRecord(){
        // The state is not changed here; onStatusChange handles the STOPPING report and decides
        // whether the clip is kept.
        mMediaRecordUtil.stop();
    }

    private void startRecord(){
        // Without an external storage directory the screen shows a toast and stays in RECORD.
        if (!Environment.getExternalStorageDirectory().exists()) {
            ToastCompat.makeText(this,"No SDCard", Toast.LENGTH_LONG).show();
            return;
        }

        // Each recording gets a new .mp3 file under the records cache folder. The recorder needs
        // its source set and prepare called before start.
        mp3File = CacheFileUtils.getNewFile("/records",".mp3");
        mMediaRecordUtil.setRecordSource(mp3File);
        mMediaRecordUtil.prepare();
        mMediaRecordUtil.start(image);
    }

    private void reset(){
        // Stops any playback and deletes the current clip before going idle, so a later upload
        // finds no file.
        XLMediaPlayerHelper.getInstance().stopMedia();
        if (mp3File!=null && mp3File.exists()) {
            mp3File.delete();
        }
        mCurrentWorkStatus = WorkStatus.RECORD;
        updateUI();
    }

    private void release(){
        mMediaRecordUtil.release();
    }

    private void updateUI(){
        switch (mCurrentWorkStatus){
            case RECORD:
                mBtnController.setImageResource(R.mipmap.ic_audio_record);
                image.setVisibility(View.GONE);
                time.setVisibility(View.GONE);
                action_view.setVisibility(View.GONE);
                mTvTip.setText("点击录音");
                mTvTip.setVisibility(View.VISIBLE);
                // The idle state shows 00:00:00.
                convertToTime(0);
                break;
            case RECORD_ING:
                mBtnController.setImageResource(R.mipmap.ic_audio_stop);
                mTvTip.setVisibility(View.GONE);
                time.setVisibility(View.VISIBLE);
                action_view.setVisibility(View.GONE);
                break;
            case RECORD_COMPLETE:
                time.setVisibility(View.VISIBLE);
                mBtnController.setImageResource(R.mipmap.ic_audio_start);
                action_view.setVisibility(View.VISIBLE);
                // The completed state shows the clip's total length rather than the last playback
                // position.
                convertToTime(mTotalTime);
                break;
            case RECORD_PLAY:
                time.setVisibility(View.VISIBLE);
                mBtnController.setImageResource(R.mipmap.ic_audio_stop);
                action_view.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void initRecorder() {
        // The recorder comes from getInstance. This screen registers itself as its status
        // listener, and onDestroy releases it.
        mMediaRecordUtil = net.fenrezo.wisdom.xuelewisdom.utils.MediaRecordUtil.getInstance();
        mMediaRecordUtil.setRecorderStatusListener(this);
    }

    /**
     * Formats milliseconds as HH:MM:SS and drops partial seconds. For example, 3,725,400 ms gives
     * 3725 s, so hour = 1, minute = (3725 - 3600) / 60 = 2 and second = 3725 % 60 = 5, which
     * prints "01:02:05".
     */
    private void convertToTime(long time_update){
        int time = (int)(time_update/1000);
        int hour = time/3600;
        int minute = (time-hour*3600)/60;
        int second = time%60;
        String res_time = String.format("%02d:%02d:%02d", hour, minute, second);
        this.time.setText(res_time);
    }


    @Override
    protected void onDestroy() {
        // Playback is stopped and the listener detached before the recorder is released, so no
        // player callback reaches this screen afterwards.
        stopPlayRecord();
        XLMediaPlayerHelper.getInstance().setMediaListener(null);
        release();
        super.onDestroy();
    }

    @Override
    public void onCompletion(XLMediaPlayer mp) {
        // When playback ends, the screen returns to RECORD_COMPLETE.
        stopPlayRecord();
    }

    @Override
    public void onBufferingUpdate(XLMediaPlayer mp, int percent) {

    }

    @Override
    public void onPrepared(XLMediaPlayer mp) {
        // Clears the tip and starts playback once the player is prepared.
        mTvTip.setText("");
        XLMediaPlayerHelper.getInstance().startMedia();
    }

    @Override
    public void onSeekComplete(XLMediaPlayer mp) {

    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void onTimeUpdate(int position, int duration) {
        // The playback position in milliseconds drives the timer while the clip plays.
        convertToTime(position);
    }

    @Override
    public void onVolume(int volume) {

    }

    @Override
    public void onStoped() {
        // When the player reports it has stopped, the timer shows the full clip length again.
        mCurrentWorkStatus = WorkStatus.RECORD_COMPLETE;
        convertToTime(mTotalTime);
        updateUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A selection from SelectAudioActivity (request 22, result code 1) is passed on unchanged
        // as this screen's result.
        if (requestCode == 22 && resultCode == 1) {
            setResult(1,data);
            finish();
        }
    }

    @Override
    public void onStatusChange(net.fenrezo.wisdom.xuelewisdom.utils.MediaRecordUtil.RecordStatus srcRecordStatus) {
        switch (srcRecordStatus){
            case STARTED:
                mCurrentWorkStatus = WorkStatus.RECORD_ING;
                updateUI();
                break;
            case STOPPING:
                // Clips under 1000 ms are rejected. For example, 800 ms shows a toast, sets RECORD
                // and resets mTotalTime to 0, while 1500 ms sets RECORD_COMPLETE with mTotalTime =
                // 1500.
                if (mMediaRecordUtil.getDuration() < 1000){
                    showToast("录音时间过短");
                    mCurrentWorkStatus = WorkStatus.RECORD;
                    mTotalTime = 0;
                }else {
                    mCurrentWorkStatus = WorkStatus.RECORD_COMPLETE;
                    mTotalTime = mMediaRecordUtil.getDuration();
                }
                updateUI();
                break;
                default:
                    break;
        }
    }

    @Override
    public void recordKeepTime(long milliseconds) {
       // Elapsed recording time updates the timer while recording runs.
       convertToTime(milliseconds);
    }
}
