package net.fenrezo.wisdom.xuelewisdom.tool;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

import net.fenrezo.commons.tools.DatetimeUtils;

/**
 * Plays one audio url with a MediaPlayer and shows its position on a SeekBar (0..max) and a
 * current-time TextView. The owner sets the prepared and completion listeners on mediaPlayer and
 * calls startTime() once playback starts.
 */
public class Player {
    private static final long UPDATE_INTERVAL = 500;

    public MediaPlayer mediaPlayer;
    private SeekBar mSeekBar;
    private TextView mCurrentTime;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mUpdateTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null) {
                return;
            }
            // The bar is left alone while the user drags it.
            if (mediaPlayer.isPlaying() && !mSeekBar.isPressed()) {
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                if (duration > 0) {
                    mSeekBar.setProgress((int) ((long) mSeekBar.getMax() * position / duration));
                }
                mCurrentTime.setText(DatetimeUtils.formatMillionSecondsForClock(position));
            }
            mHandler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public Player(SeekBar seekBar, TextView currentTime) {
        mSeekBar = seekBar;
        mCurrentTime = currentTime;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * Prepares the url in the background; the owner's OnPreparedListener starts it.
     */
    public void playUrl(String url) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void play() {
        mediaPlayer.start();
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Ends playback and releases the player; the instance is not usable afterwards.
     */
    public void stop() {
        mHandler.removeCallbacks(mUpdateTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Starts the periodic update of the bar and the current time.
     */
    public void startTime() {
        mHandler.removeCallbacks(mUpdateTask);
        mHandler.post(mUpdateTask);
    }
}
