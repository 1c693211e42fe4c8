/*
 * Plays the audio URL passed in the "url" extra through a Player helper. A seek bar, time labels
 * and a WaveView animation follow the play state. initViews registers the prepared and completion
 * listeners before playUrl starts loading, so the prepared callback is the point where playback,
 * the timer and the wave actually begin. isPlaying drives the play/pause toggle. Completion,
 * onPause and a pause click set it to false.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import net.fenrezo.commons.base.XLBaseActivity;
import net.fenrezo.commons.tools.DatetimeUtils;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.tool.Player;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.WaveView;

public class AudioPlayActivity extends XLBaseActivity {

    private ImageView btnPlayUrl;
    private SeekBar skbProgress;
    private Player player;
    private TextView tvCurrentTime, tvEndTime;
    private WaveView wvAudio;

    /**
     * Set to true as soon as loading starts, before the media is prepared, so a first click before
     * preparation takes the pause branch.
     */
    private boolean isPlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_play);
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void initViews() {
        btnPlayUrl = (ImageView) findViewById(R.id.app_video_play);
        btnPlayUrl.setOnClickListener(new ClickEvent());
        tvCurrentTime = (TextView) findViewById(R.id.tv_currentTime);
        tvEndTime = (TextView) findViewById(R.id.tv_endTime);

        wvAudio = (WaveView) findViewById(R.id.wv_audio);

        skbProgress = (SeekBar) findViewById(R.id.SoundSeekBar);
        // The bar stays disabled until onPrepared, when the duration is known. Seek positions
        // depend on getDuration.
        skbProgress.setEnabled(false);
        skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());

        // The Player is given the seek bar and the current-time label, and its mediaPlayer is used
        // directly below.
        player = new Player(skbProgress, tvCurrentTime);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        isPlaying = true;
        // Listeners are attached before playUrl so the prepared and completion callbacks are in
        // place when loading finishes.
        player.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {     // 装载完毕回调
            @Override
            public void onPrepared(MediaPlayer mp) {
                //更新音乐文件的总长度
                skbProgress.setEnabled(true);
                player.startTime();
                mp.start();
                wvAudio.start();

                // getDuration returns milliseconds. They are formatted as a clock string for the
                // end label.
                tvEndTime.setText(DatetimeUtils.formatMillionSecondsForClock(player.mediaPlayer.getDuration()));
            }
        });

        // 设置播放结束时触发的事件
        player.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // On completion the bar is moved to 100, the play icon is restored and the wave
                // stops, so the next click restarts playback through play().
                skbProgress.setProgress(100);
                btnPlayUrl.setImageResource(R.mipmap.ic_play_arrow_white_24dp);
                wvAudio.stop();
                isPlaying = false;
            }
        });

        player.playUrl(url);
        btnPlayUrl.setImageResource(R.mipmap.ic_pause_white_24dp);
    }

    @Override
    protected void onPause() {
        // The null check skips UI changes if initViews never created the player.
        if (player != null) {
            btnPlayUrl.setImageResource(R.mipmap.ic_play_arrow_white_24dp);
            player.pause();
            wvAudio.stop();
            isPlaying = false;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        player.stop();
        super.onDestroy();
    }


    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        /**
         * Target position in milliseconds, recomputed on every bar change and applied only when
         * the touch ends.
         */
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Multiplying before dividing keeps integer precision. For example, bar 50 of 100 with
            // a 200000 ms track gives 50*200000/100 = 100000 ms.
            this.progress = progress * player.mediaPlayer.getDuration()
                    / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // seekTo()的参数是相对与影片时间的数字，而不是与seekBar.getMax()相对的数字
            player.mediaPlayer.seekTo(progress);
        }
    }

    class ClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // Only the play button is handled. Each click flips isPlaying and keeps the icon and
            // wave in step with it.
            if (arg0 == btnPlayUrl) {
                if (isPlaying) {
                    isPlaying = false;
                    player.pause();
                    btnPlayUrl.setImageResource(R.mipmap.ic_play_arrow_white_24dp);
                    wvAudio.stop();
                } else {
                    isPlaying = true;
                    player.play();
                    btnPlayUrl.setImageResource(R.mipmap.ic_pause_white_24dp);
                    wvAudio.start();
                }
            }
        }
    }
}
