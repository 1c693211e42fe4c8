/*
 * Plays one audio file in a screen with a single play/pause button and an elapsed-time label. The
 * shared XLAudioController singleton does the playback, and this activity registers itself as its
 * listener. The controller's callbacks track whether the media is prepared, switch the button icon
 * and format the time text. The activity pauses playback in onPause and releases the controller in
 * onDestroy.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.fenrezo.commons.base.XLBaseActivity;
import net.fenrezo.commons.tools.XLAudioController;
import net.fenrezo.wisdom.xuelewisdom.R;

public class AudioPreviewActivity extends XLBaseActivity implements View.OnClickListener, XLAudioController.IXLAudioListener {

    private boolean isPrepared = false;
    private ImageButton btn;
    private TextView time;

    private String mAudioUrl;
    private Intent intent;

    /**
     * Starts the screen for a result under request_code. The FLAG_ACTIVITY_CLEAR_TOP flag brings
     * back an existing instance instead of stacking a new one on top of it.
     */
    public static void show(Activity activity, int request_code, String url, String path) {
        Intent intent = new Intent(activity, AudioPreviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url", url);
        intent.putExtra("path", path);
        activity.startActivityForResult(intent, request_code);
    }

    /**
     * Same as the other overload, but a plain start with no result, so any Context can call it.
     */
    public static void show(Context activity, String url, String path) {
        Intent intent = new Intent(activity, AudioPreviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url", url);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }


    @Override
    protected void initParams() {
        intent = getIntent();
        String audioUrl = intent.getStringExtra("url");
        String audioPath = intent.getStringExtra("path");
        // A non-empty local path wins over the URL, so mAudioUrl holds whichever source is played.
        if (!TextUtils.isEmpty(audioPath)) {
            audioUrl = audioPath;
        }
        this.mAudioUrl = audioUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_preview_audio);
        // The listener must be set before play so the preparing and prepared callbacks reach this
        // activity.
        XLAudioController.getInstance().setListener(this);
        XLAudioController.getInstance().play(mAudioUrl);
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.btn:
                // isPrepared starts false and only onMediaPrepared sets it, so taps before loading
                // finishes just show a toast.
                if (!isPrepared) {
                    showToast("还在加载中");
                    return;
                }
                if (XLAudioController.getInstance().isPlaying()) {
                    pause();
                } else {
                    play();
                }
                break;
        }
    }

    /**
     * Sets the icon directly rather than waiting for onMediaStart, which sets the same icon again.
     */
    void play() {
        XLAudioController.getInstance().play(mAudioUrl);
        btn.setImageResource(R.mipmap.ic_audio_pause_big);
    }

    void pause() {
        XLAudioController.getInstance().pause();
        btn.setImageResource(R.mipmap.ic_audio_play_big);
    }


    @Override
    public void initViews() {

        btn = (ImageButton) bindViewWithClick(R.id.btn);
        time = ((TextView) bindView(R.id.time));
    }

    @Override
    protected void onDestroy() {
        // The controller is a shared singleton, so releasing it here also stops whatever it was
        // playing for this screen.
        XLAudioController.getInstance().release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        XLAudioController.getInstance().pause();
    }

    @Override
    public void onMediaPreparing() {
        isPrepared = false;
    }

    @Override
    public void onMediaPrepared() {
        isPrepared = true;
    }

    @Override
    public void onMediaStart() {
        btn.setImageResource(R.mipmap.ic_audio_pause_big);
    }

    @Override
    public void onMediaPause() {
        btn.setImageResource(R.mipmap.ic_audio_play_big);
    }

    @Override
    public void onMediaTimeUpdate(int currentMillionSeconds, int totalMillionSeconds) {
        // The milliseconds are split into h:mm:ss. For example, 3725000 ms gives d=3725, second=5,
        // m=62, minute=2, hour=1, shown as "01:02:05".
        int d = currentMillionSeconds / 1000;
        long second = d % 60;
        int m = d / 60;
        long minute = m % 60;
        long hour = m / 60;
        String hour_string = hour + "";
        // The hour is padded to two digits by hand; from 100 hours on it shows three digits.
        if (hour_string.length() == 1) {
            hour_string = "0" + hour_string;
        }
        time.setText(String.format("%s:%02d:%02d", hour_string, minute, second));
    }

    @Override
    public void onMediaStop() {
        btn.setImageResource(R.mipmap.ic_audio_play_big);
    }
}
