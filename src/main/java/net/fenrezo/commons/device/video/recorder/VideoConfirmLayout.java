/*
 * Plays a video in a loop behind a fading overlay, with a left and a right text button. The
 * constructor inflates the layout into this view and applies the optional xlLeftText and
 * xlRightText attributes. When the context is a View.OnClickListener, it sends both button clicks
 * there, so the hosting activity decides what they do. bindData and show start playback and fade
 * the overlay, while pause, resume, hide and release let the host tie playback to its own
 * lifecycle.
 */
package net.fenrezo.commons.device.video.recorder;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.fenrezo.commons.R;
import net.fenrezo.commons.widget.video.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoConfirmLayout extends FrameLayout {
    private IjkVideoView mVideoView;
    private View mAlphaView;
    private AlphaAnimation mAlphaAnimation;
    private boolean mPausedPlaying;

    public VideoConfirmLayout(Context context) {
        this(context, null);
    }

    public VideoConfirmLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoConfirmLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
        setBackgroundColor(getResources().getColor(R.color.Grey_700));
    }

    private void initView(Context context, AttributeSet attrs) {
        View root = LayoutInflater.from(context).inflate(R.layout.layout_video_confirm, this, true);
        TextView leftTextView = root.findViewById(R.id.tv_video_leftText);
        TextView rightTextView = root.findViewById(R.id.tv_video_rightText);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VideoConfirmLayout);
            String leftText = typedArray.getString(R.styleable.VideoConfirmLayout_xlLeftText);
            // An absent or empty attribute keeps the text defined in the inflated layout.
            if (!TextUtils.isEmpty(leftText)) {
                leftTextView.setText(leftText);
            }
            String rightText = typedArray.getString(R.styleable.VideoConfirmLayout_xlRightText);
            if (!TextUtils.isEmpty(rightText)) {
                rightTextView.setText(rightText);
            }
            typedArray.recycle();
        }
        // Without a listening context the buttons get no click handler at all.
        if (context instanceof View.OnClickListener) {
            View.OnClickListener onClickListener = (View.OnClickListener) context;
            leftTextView.setOnClickListener(onClickListener);
            rightTextView.setOnClickListener(onClickListener);
        }
        mVideoView = root.findViewById(R.id.vv_video_player);
        // Fades the overlay from opaque to transparent over 500 ms; fillAfter keeps it transparent
        // once the fade ends.
        mAlphaAnimation = new AlphaAnimation(1, 0);
        mAlphaAnimation.setFillAfter(true);
        mAlphaAnimation.setDuration(500);
        mAlphaView = root.findViewById(R.id.view_video_alpha);
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // On completion, replays the fade and restarts the video, so the clip loops until
                // it is paused or released.
                mAlphaView.startAnimation(mAlphaAnimation);
                mVideoView.start();
            }
        });
    }

    public void pause() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            // Set only when this call paused a playing video, so resume() does not start a video
            // stopped in another way, such as by hide().
            mPausedPlaying = true;
        }
    }

    public void resume() {
        if (mPausedPlaying) {
            mPausedPlaying = false;
            mVideoView.start();
        }
    }

    public void release() {
        // Detaches the loop listener before playback stops.
        mVideoView.setOnCompletionListener(null);
        mVideoView.stopPlayback();
    }

    public void bindData(String videoPath) {
        // The fade runs again on every bind, so each new clip fades in from the overlay.
        mAlphaView.startAnimation(mAlphaAnimation);
        mVideoView.setVideoPath(videoPath);
        mVideoView.start();
    }

    public void hide() {
        mVideoView.pause();
        setVisibility(View.GONE);
    }

    public void show(String videoPath) {
        setVisibility(View.VISIBLE);
        bindData(videoPath);
    }
}
