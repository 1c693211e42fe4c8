/*
 * Plays or stops a bound audio URL through the XLSlowVoicePlayer singleton when the text is
 * tapped, and tracks whether a play request is still waiting for the player's callbacks.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.ensentol.utils.XLSlowVoicePlayer;

/**
 * Text view with the same click toggle as AudioImageIconView but no animation. It uses the
 * XLSlowVoicePlayer of the ensentol utils package.
 */
public class AudioTextView extends TextView implements XLSlowVoicePlayer.XLMp3PlayerListener {

    private String mAudioUrl;
    private float mRate;
    private boolean mIsPlaying;
    /**
     * mIsPreparing blocks taps from the play request until the player reports started or stopped,
     * and both callbacks clear it.
     */
    private boolean mIsPreparing;

    public AudioTextView(Context context) {
        this(context, null, 0);
    }

    public AudioTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioTextView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                //暂无音频
                if (TextUtils.isEmpty(mAudioUrl)) {
                    ToastUtil.shortShow(context, "无效音频文件");
                    return;
                }

                if (mIsPreparing) {
                    ToastUtil.shortShow(context, "正在缓冲中...");
                    return;
                }

                //音频正在播放,停止播放器
                if (mIsPlaying) {
                    // A tap during playback stops the player and clears mIsPlaying at once,
                    // without waiting for onXLMp3PlayerStopped.
                    XLSlowVoicePlayer.getInstance().stop();
                    mIsPlaying = false;
                    return;
                }


                mIsPreparing = true;
                XLSlowVoicePlayer.getInstance().playMp3(context, mAudioUrl, mRate, AudioTextView.this);
            }
        });
    }

    public void bindData(String audioUrl) {
        bindData(audioUrl, 1.0f);
    }

    /**
     * An empty URL is ignored, so the earlier URL and rate stay bound; the one-argument form uses
     * rate 1.0f.
     */
    public void bindData(String audioUrl, float rate) {
        if (TextUtils.isEmpty(audioUrl)) {
            return;
        }
        mAudioUrl = audioUrl;
        mRate = rate;
    }


    @Override
    public void onXLMp3PlayerStopped() {
        mIsPlaying = false;
        mIsPreparing = false;
    }


    @Override
    public void onXLMp3PlayerStarted() {
        mIsPlaying = true;
        mIsPreparing = false;
    }
}
