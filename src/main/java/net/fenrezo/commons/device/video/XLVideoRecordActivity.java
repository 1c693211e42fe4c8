/*
 * Records a short video from the camera and lets the user keep or discard it before returning.
 * start() asks for camera and audio permission and launches the screen for a result only when both
 * are granted. Each onResume builds a fresh VideoRecorder over the SurfaceView unless the confirm
 * layout is showing, and each onPause releases it, so the camera is held only while the screen is
 * in front. The recorder reports back through VideoRecorderInterface, which moves the UI through
 * change2Idle, change2Recording and change2Finish. The finished clip plays in the embedded
 * VideoConfirmLayout, and finishOK returns its path while finishCancel deletes it.
 */
package net.fenrezo.commons.device.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;

import net.fenrezo.commons.R;
import net.fenrezo.commons.base.XLBaseActivity;
import net.fenrezo.commons.common.XLPermissionHelper;
import net.fenrezo.commons.datacache.CacheFileUtils;
import net.fenrezo.commons.device.video.camera.CameraWrapper;
import net.fenrezo.commons.device.video.camera.NativeCamera;
import net.fenrezo.commons.device.video.preview.IOrientationProvider;
import net.fenrezo.commons.device.video.recorder.AlreadyUsedException;
import net.fenrezo.commons.device.video.recorder.VideoConfirmLayout;
import net.fenrezo.commons.device.video.recorder.VideoRecorder;
import net.fenrezo.commons.device.video.recorder.VideoRecorderInterface;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.commons.tools.OrientationManager;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.wisdom.xuelewisdom.tool.UIUtils;

/**
 * 录制视频
 */

public class XLVideoRecordActivity extends XLBaseActivity implements VideoRecorderInterface, IOrientationProvider {
    /**
     * Intent extra key for the output path, used both for an optional path chosen by the caller
     * and for the path in the result.
     */
    public static final String ARG_VIDEO_PATH = "ARG_VIDEO_PATH";
    /**
     * Main-thread handler that runs the timer once a second; startTime holds the uptime at which
     * recording began.
     */
    private Handler customHandler = new Handler();
    private long startTime = 0L;

    private SurfaceView mSurfaceView;
    private TextView mTimerTv;

    private View mTimerContainer;
    private ImageView mRecordBtnIv;

    private VideoRecorder mVideoRecorder;
    private String mVideoPath;
    private View mActionContainer;
    private View mRecordDotView;
    /**
     * Tick counter whose parity blinks the recording dot: even ticks show it, odd ticks hide it.
     */
    private int mCount = 0;
    private VideoConfirmLayout mConfirmLayout;

    private OrientationManager mOrientationManager;

    /**
     * 启动录制Activity
     *
     * @param activity    activity
     * @param requestCode onActivityResult
     */
    public static void start(final Activity activity, final int requestCode) {
        XLPermissionHelper.requestCameraAndRecordAudioPermission(activity.getCurrentFocus(), new XLPermissionHelper.IPermissionCallBack() {
            @Override
            public void onResult(boolean isGranted) {
                // A denied request launches nothing, so the caller's onActivityResult is not
                // called.
                if (isGranted) {
                    Intent intent = new Intent(activity, XLVideoRecordActivity.class);
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        });
    }

    /**
     * 启动录制Activity
     *
     * @param fragment    fragment
     * @param requestCode onActivityResult
     */
    public static void start(final Fragment fragment, final int requestCode) {
        XLPermissionHelper.requestCameraAndRecordAudioPermission(fragment.getActivity().getCurrentFocus(), new XLPermissionHelper.IPermissionCallBack() {
            @Override
            public void onResult(boolean isGranted) {
                if (isGranted) {
                    Intent intent = new Intent(fragment.getContext(), XLVideoRecordActivity.class);
                    // Launches through the fragment, so the result is delivered to that fragment
                    // and not only to its activity.
                    fragment.startActivityForResult(intent, requestCode);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtil.immersiveWindow(this);
        setContentView(R.layout.activity_xlvideo_record);
        mOrientationManager = new OrientationManager(this);
    }

    @Override
    protected void onResume() {
        mOrientationManager.start();
        // After a take, the camera has already been released and the confirm layout is showing, so
        // resuming replays the clip instead of reopening the camera.
        if (mConfirmLayout.getVisibility() == View.VISIBLE) {
            mConfirmLayout.resume();
        } else {
            bindData();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        mOrientationManager.stop();
        // Stops an active take before the camera is released; stopRecording calls
        // onRecordingSuccess or onRecordingFailed directly, so the UI changes state before this
        // method continues.
        if (mVideoRecorder.isRecording()) {
            mVideoRecorder.stopRecording(null);
        }
        customHandler.removeCallbacks(updateTimerThread);
        // Camera and recorder are released on every pause, and onResume creates new ones.
        mVideoRecorder.releaseAllResources();
        mConfirmLayout.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mConfirmLayout.release();
        super.onStop();
    }


    @Override
    protected void initParams() {
        String cacheVideoRootPath = CacheFileUtils.getCacheVideoRootPath();
        long nowTimeMillis = System.currentTimeMillis();
        // Default output is the cache video root plus the current time in milliseconds, for
        // example <root>/123456789.mp4.
        mVideoPath = cacheVideoRootPath + File.separator + nowTimeMillis + ".mp4";
        // A path passed by the caller replaces the generated one.
        if (getIntent().hasExtra(ARG_VIDEO_PATH)) {
            mVideoPath = getIntent().getStringExtra(ARG_VIDEO_PATH);
        }
    }

    @Override
    protected void initViews() {
        mSurfaceView = bindView(R.id.sv_video_preview);
        mTimerContainer = bindView(R.id.ll_video_timerContainer);
        mTimerTv = bindView(R.id.tv_video_time);
        mRecordDotView = bindView(R.id.view_video_recordDot);
        mActionContainer = bindView(R.id.rl_video_recordContainer);
        mRecordBtnIv = bindViewWithClick(R.id.iv_video_recordBtn);
        mConfirmLayout = bindView(R.id.fl_video_confirmLayout);
        UIUtils.trySetRippleBg(bindViewWithClick(R.id.tv_video_cancel), R.drawable.selector_transparent_gray_circle);
        change2Idle();
    }

    private void bindData() {
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        // The camera wrapper takes the display rotation as it is when bindData runs.
        CameraWrapper cameraWrapper = new CameraWrapper(new NativeCamera(), defaultDisplay.getRotation());
        mVideoRecorder = new VideoRecorder(this, mVideoPath, cameraWrapper, mSurfaceView.getHolder());
        // Lets VideoRecorder take its orientation hint from OrientationManager instead of the
        // wrapper's default correction.
        mVideoRecorder.setOrientationProvider(this);
    }

    private void updateRecordingTime(int mins, int secs) {
        // Post-increment: the first tick uses 0 and shows the dot, the second uses 1 and hides it,
        // and so on.
        boolean visible = mCount++ % 2 == 0;
        mRecordDotView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        mTimerTv.setText(String.format("%02d:%02d", mins, secs));
    }

    private Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            // Example: 125300 ms elapsed gives secs 125, then mins 2 and secs 5, shown as "02:05".
            long timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            int secs = (int) (timeInMilliseconds / 1000);
            int mins = secs / 60;
            secs = secs % 60;
            updateRecordingTime(mins, secs);
            // Reschedules itself every 1000 ms until a state change removes it from customHandler.
            customHandler.postDelayed(this, 1000);
        }
    };

    void change2Recording() {
        mConfirmLayout.hide();
        mSurfaceView.setVisibility(View.VISIBLE);
        mActionContainer.setVisibility(View.VISIBLE);
        mRecordBtnIv.setImageResource(R.mipmap.btn_video_record_stop);
        mTimerTv.setVisibility(View.VISIBLE);
        startTime = SystemClock.uptimeMillis();
        // The first tick comes after 500 ms and later ones every 1000 ms after that.
        customHandler.postDelayed(updateTimerThread, 500);
    }

    void change2Idle() {
        mTimerContainer.setVisibility(View.VISIBLE);
        mConfirmLayout.hide();
        mSurfaceView.setVisibility(View.VISIBLE);
        mActionContainer.setVisibility(View.VISIBLE);
        mRecordDotView.setVisibility(View.VISIBLE);
        mTimerTv.setText("00:00");
        // Removing callbacks here stops any timer left over from a previous take.
        customHandler.removeCallbacks(updateTimerThread);
        mRecordBtnIv.setImageResource(R.mipmap.btn_video_record_start);
        mRecordBtnIv.setVisibility(View.VISIBLE);
        mSurfaceView.setVisibility(View.VISIBLE);
    }

    void change2Finish() {
        mTimerContainer.setVisibility(View.GONE);
        mSurfaceView.setVisibility(View.GONE);
        mActionContainer.setVisibility(View.GONE);
        customHandler.removeCallbacks(updateTimerThread);
        // Replaces the camera preview with playback of the recorded file.
        mConfirmLayout.show(mVideoPath);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_video_recordBtn) {
            toggleRecord();
        } else if (id == R.id.tv_video_cancel) {
            finishCancel();
        } else if (id == R.id.tv_video_leftText) {
            // The confirm layout's left button means record again: the recorder was released after
            // the last take, so a new one is built before returning to idle.
            bindData();
            change2Idle();
        } else if (id == R.id.tv_video_rightText) {
            finishOK();
        }
    }

    @Override
    public void onRecordingStarted() {
        change2Recording();
    }

    @Override
    public void onRecordingSuccess() {
        // Frees the camera as soon as the take ends, before the confirm layout starts playback.
        mVideoRecorder.releaseAllResources();
        change2Finish();
    }

    @Override
    public void onRecordingFailed(String message) {
        ToastUtil.shortShow(this, R.string.record_video_fail);
        // Any failure, including failure to open the camera or show the preview, closes the screen
        // as cancelled.
        finishCancel();
    }

    private void toggleRecord() {
        try {
            // toggleRecording throws AlreadyUsedException once releaseAllResources has dropped the
            // camera; the catch builds a new recorder and starts recording on it directly.
            mVideoRecorder.toggleRecording();
        } catch (AlreadyUsedException e) {
            bindData();
            mVideoRecorder.startRecording();
        }
        // The icon follows the recorder's real state, so a failed start leaves the start icon
        // showing.
        mRecordBtnIv.setImageResource(mVideoRecorder.isRecording() ? R.mipmap.btn_video_record_stop : R.mipmap.btn_video_record_start);
    }

    /**
     * 录制成功
     */

    private void finishOK() {
        Intent intent = new Intent();
        intent.putExtra(ARG_VIDEO_PATH, mVideoPath);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * 录制失败
     */

    private void finishCancel() {
        File file = new File(mVideoPath);
        // Deletes the output only when it exists and holds data; an empty or absent file is left
        // as it is.
        if (file.exists() && file.length() > 0) {
            file.delete();
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling and sets RESULT_CANCELED and deletes any partial
        // file.
        finishCancel();
    }

    @Override
    public int getScreenOrientation() {
        // Called by VideoRecorder while configuring a take, to choose the orientation hint for the
        // file.
        return mOrientationManager.getScreenOrientation();
    }
}
