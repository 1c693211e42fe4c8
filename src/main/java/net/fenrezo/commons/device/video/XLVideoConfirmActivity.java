/*
 * Shows a recorded video for review and returns the user's choice to the caller. start() launches
 * this screen for a result with the path in the ARG_VIDEO_PATH extra; initParams reads that path
 * and initViews passes it to the VideoConfirmLayout, which plays it in a loop. The layout's two
 * text buttons reach onClick: the left one ends with RESULT_CANCELED, the right one with RESULT_OK
 * and the same path in ARG_VIDEO_PATH. The lifecycle callbacks pass pause, resume and release on
 * to the layout, so they need initViews to have bound mConfirmLayout first.
 */
package net.fenrezo.commons.device.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.fenrezo.commons.R;
import net.fenrezo.commons.base.XLBaseActivity;
import net.fenrezo.commons.device.video.recorder.VideoConfirmLayout;
import net.fenrezo.commons.tools.DisplayUtil;

public class XLVideoConfirmActivity extends XLBaseActivity {

    private String mVideoPath;
    private VideoConfirmLayout mConfirmLayout;

    /**
     * 启动视频确认Activity
     *
     * @param activity    activity
     * @param requestCode onActivityResult
     * @param path        视频文件
     */
    public static void start(Activity activity, int requestCode, String path) {
        Intent intent = new Intent(activity, XLVideoConfirmActivity.class);
        // Uses the record screen's extra key, so both screens pass the path in and out under the
        // same key.
        intent.putExtra(XLVideoRecordActivity.ARG_VIDEO_PATH, path);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtil.immersiveWindow(this);
        setContentView(R.layout.activity_xlvideo_confirm);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback only if the matching pause() stopped a video that was playing.
        mConfirmLayout.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mConfirmLayout.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops playback in onStop, so the player is freed whenever the screen leaves view and not
        // only when it finishes.
        mConfirmLayout.release();
    }

    @Override
    protected void initParams() {
        mVideoPath = getIntent().getStringExtra(XLVideoRecordActivity.ARG_VIDEO_PATH);
    }

    @Override
    protected void initViews() {
        mConfirmLayout = bindView(R.id.fl_video_confirm);
        mConfirmLayout.bindData(mVideoPath);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_video_leftText) {
            finishCancel();
        } else if (id == R.id.tv_video_rightText) {
            finishOK();
        }
    }

    /**
     * 录制成功
     */
    void finishOK() {
        Intent intent = new Intent();
        intent.putExtra(XLVideoRecordActivity.ARG_VIDEO_PATH, mVideoPath);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * 录制失败
     */
    void finishCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishCancel();
    }
}
