/*
 * Audio player row that drives the shared XLAudioController instance and mirrors its callbacks on
 * screen. Clicking the play icon flips mIsPlaying and calls play with the bound url or pause; the
 * controller's callbacks then set the icon, the loading spinner, the seek bar and the total-time
 * label, and overwrite mIsPlaying with the real state. The view registers itself as the listener
 * at construction and again before each play. bindData must supply a non-empty url before the icon
 * does anything.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import net.fenrezo.commons.tools.DatetimeUtils;
import net.fenrezo.commons.tools.XLAudioController;
import net.fenrezo.wisdom.xuelewisdom.R;

/**
 * 音频播放view
 */
public class Mp3PlayerView extends LinearLayout implements XLAudioController.IXLAudioListener {

    private Drawable mPlayDrawable;
    private Drawable mPauseDrawable;

    private SeekBar mSeekBar;
    private TextView mTimeTextView;
    private ProgressBar mProgressBar;
    private ImageView mPlayImageView;

    /**
     * Flipped early by a click, then confirmed or reset by onMediaStart, onMediaPause and
     * onMediaStop.
     */
    private boolean mIsPlaying;
    private String mAudioUrl;
    /**
     * Set by bindData; while false, pause, resume and release do nothing.
     */
    private boolean mIsUrlValidate;

    /**
     * -1 never matches a real time, so the first update always sets the seek bar progress, its max
     * and the label.
     */
    private int mCurrentTime = -1;
    private int mTotalTime = -1;

    public Mp3PlayerView(Context context) {
        this(context, null, 0);
    }

    public Mp3PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Mp3PlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    void initView(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        View view = LayoutInflater.from(context).inflate(R.layout.mp3_player_view, this, true);
        mPlayImageView = (ImageView) view.findViewById(R.id.mp3Player_playIcon);
        mSeekBar = (SeekBar) view.findViewById(R.id.mp3Player_seekBar);
        mProgressBar = (ProgressBar) view.findViewById(R.id.mp3Player_progressBar);
        mTimeTextView = (TextView) view.findViewById(R.id.mp3Player_time);

        mPlayDrawable = getResources().getDrawable(R.mipmap.play_orange_circle_stroke);
        mPauseDrawable = getResources().getDrawable(R.mipmap.pause_orange);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the thumb is released; progress is in milliseconds because the
                // max is set to the total milliseconds.
                XLAudioController.getInstance().seekTo(seekBar.getProgress());
            }
        });
        XLAudioController.getInstance().setListener(this);

        mPlayImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mAudioUrl)) return;
                mIsPlaying = !mIsPlaying;
                if (mIsPlaying) {
                    XLAudioController.getInstance().setListener(Mp3PlayerView.this);
                    XLAudioController.getInstance().play(mAudioUrl);
                } else {
                    XLAudioController.getInstance().pause();
                }
            }
        });

        mPlayImageView.setImageDrawable(mPlayDrawable);
    }

    public void bindData(String audioUrl) {
        // An empty url marks the view invalid but leaves any earlier mAudioUrl in place.
        mIsUrlValidate = !TextUtils.isEmpty(audioUrl);
        if (!mIsUrlValidate) return;
        mAudioUrl = audioUrl;
    }

    public void pause() {
        if (mIsUrlValidate && mIsPlaying) {
            XLAudioController.getInstance().pause();
        }
    }

    public void resume() {
        if (mIsUrlValidate && mIsPlaying) {
            // Calls play without a url, unlike the click handler, and only when the view was
            // already marked as playing.
            XLAudioController.getInstance().play();
        }
    }

    public void release() {
        if (mIsUrlValidate) {
            // Releases the shared controller whenever a url was bound, whether or not playback is
            // running.
            XLAudioController.getInstance().release();
        }
    }

    @Override
    public void onMediaPreparing() {
        // The spinner takes the icon's place until onMediaPrepared swaps them back.
        mPlayImageView.setVisibility(GONE);
        mProgressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onMediaPrepared() {
        mPlayImageView.setVisibility(VISIBLE);
        mPlayImageView.setImageDrawable(mPlayDrawable);
        mProgressBar.setVisibility(GONE);
    }

    @Override
    public void onMediaStart() {
        mPlayImageView.setImageDrawable(mPauseDrawable);
        mIsPlaying = true;
    }

    @Override
    public void onMediaPause() {
        mPlayImageView.setImageDrawable(mPlayDrawable);
        mIsPlaying = false;
    }

    @Override
    public void onMediaTimeUpdate(int currentMillionSeconds, int totalMillionSeconds) {
        // Views are touched only when a value changes; the label shows the total duration, not the
        // current position.
        if (mCurrentTime != currentMillionSeconds) {
            mCurrentTime = currentMillionSeconds;
            mSeekBar.setProgress(currentMillionSeconds);
        }
        if (mTotalTime != totalMillionSeconds) {
            mTotalTime = totalMillionSeconds;
            mSeekBar.setMax(totalMillionSeconds);
            String timeStamp = DatetimeUtils.formatMillionSecondsForClock(totalMillionSeconds);
            mTimeTextView.setText(timeStamp);
        }
    }

    @Override
    public void onMediaStop() {
        mPlayImageView.setImageDrawable(mPlayDrawable);
        mSeekBar.setProgress(0);
        mIsPlaying = false;
    }

}
