/*
 * Shows an image that, when tapped, plays or stops an audio URL through the shared
 * XLSlowVoicePlayer and runs a ripple animation while the sound plays. A tap calls play. play
 * refuses when no URL is bound or a request is still buffering, and turns into a stop when audio
 * is playing. Otherwise it marks the view as buffering and asks the player to start. The player's
 * started and stopped callbacks update the playing and buffering flags, forward to an optional
 * RecordListener, and post start or stop messages to AnimationHandler, which drives the
 * RippleBackground.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.ensentol.utils.XLSlowVoicePlayer;
import net.fenrezo.ensentol.widget.RippleBackground;
import net.fenrezo.wisdom.xuelewisdom.R;

public class AudioImageIconView extends FrameLayout implements XLSlowVoicePlayer.XLMp3PlayerListener {


    private RippleBackground mRippleBackground;
    private ImageView mImageView;
    /**
     * The handler is created in the constructor without a Looper argument. It therefore binds to
     * the constructing thread's looper, and ripple changes run on that thread whatever thread
     * delivers the player callbacks.
     */
    private AnimationHandler mHandler;
    private static final int CODE_STOP_ANIMATION = 1;
    private static final int CODE_START_ANIMATION = 2;

    /**
     * mIsBuffing is true from the play request until the player reports started or stopped;
     * mIsPlaying is true from the started callback until stop or the stopped callback.
     */
    private String mAudioUrl;
    private float mRate;
    private boolean mIsPlaying;
    private boolean mIsBuffing;
    private RecordListener mRecordListener;



    /**
     * This view calls only onStarted and onStopped, and passes itself to both.
     */
    public interface RecordListener {
        void onStopped(View view);

        void onRecordStart(View view);

        void onRecordEnd(View view);

        void onStarted(View view);
    }


    public AudioImageIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioImageIconView(Context context) {
        this(context, null, 0);
    }

    public AudioImageIconView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AudioImageIconView);
        // Index 0 is the first attribute of the AudioImageIconView styleable; when it is absent,
        // the image from the inflated layout stays.
        final Drawable drawable = array.getDrawable(0);
        array.recycle();
        if (drawable != null) {
            mImageView.setImageDrawable(drawable);
        }

        // The handler must be built after initView, because it captures mRippleBackground.
        mHandler = new AnimationHandler(mRippleBackground);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });

    }

    public void play() {
        //暂无音频
        if (TextUtils.isEmpty(mAudioUrl)) {
            ToastUtil.shortShow(getContext(), "无效音频文件");
            return;
        }

        if (mIsBuffing) {
            ToastUtil.shortShow(getContext(), "正在缓冲中...");
            return;
        }

        //音频正在播放,停止播放器
        //结束按钮动画
        if (stop()) return;

        // This is reached only when nothing is playing; the flag blocks further taps until a
        // player callback clears it.
        mIsBuffing = true;
        XLSlowVoicePlayer.getInstance().playMp3(getContext(),
                mAudioUrl,
                mRate,
                this);
    }

    /**
     * Returns true only when it actually stopped playback, which lets play treat a tap during
     * playback as a stop; while buffering it does nothing and returns false.
     */
    public boolean stop() {
        if (mIsPlaying) {
            XLSlowVoicePlayer.getInstance().stop();
            mHandler.sendEmptyMessage(CODE_STOP_ANIMATION);
            mIsPlaying = false;
            return true;
        }
        return false;
    }

    private void initView(final Context context) {
        final View view = LayoutInflater.from(context).inflate(R.layout.ripple_image_view, this, true);
        mRippleBackground = (RippleBackground) view.findViewById(R.id.ripple_background);
        mImageView = (ImageView) view.findViewById(R.id.ripple_image);
    }

    /**
     * Requires the image's layout params to be RelativeLayout.LayoutParams. Each rule is either
     * set or cleared (0 removes it), so any earlier gravity is replaced; for Gravity.RIGHT |
     * Gravity.CENTER_VERTICAL only ALIGN_PARENT_RIGHT and CENTER_VERTICAL remain.
     */
    public void setGravity(final int gravity) {
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
        final int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        final int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, horizontal == Gravity.LEFT ? RelativeLayout.TRUE : 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, horizontal == Gravity.RIGHT ? RelativeLayout.TRUE : 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, horizontal == Gravity.CENTER_HORIZONTAL ? RelativeLayout.TRUE : 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, vertical == Gravity.TOP ? RelativeLayout.TRUE : 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, vertical == Gravity.BOTTOM ? RelativeLayout.TRUE : 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, vertical == Gravity.CENTER_VERTICAL ? RelativeLayout.TRUE : 0);
        mImageView.setLayoutParams(layoutParams);
    }

    public void setRippleRadius(int rippleRadius) {
        mHandler.setRippleRadius(rippleRadius);
    }

    public void bindData(String audioUrl) {
        bindData(audioUrl, 1.0f);
    }

    /**
     * An empty URL is ignored, leaving the previously bound URL and rate in place; the
     * one-argument form passes rate 1.0f.
     */
    public void bindData(String audioUrl, float rate) {
        if (TextUtils.isEmpty(audioUrl)) {
            return;
        }
        mAudioUrl = audioUrl;
        mRate = rate;
    }

    public void setRecordListener(RecordListener recordListener) {
        mRecordListener = recordListener;
    }

    @Override
    public void onXLMp3PlayerStopped() {
        mIsPlaying = false;
        mIsBuffing = false;
        mHandler.sendEmptyMessage(CODE_STOP_ANIMATION);

        if (mRecordListener != null) {
            mRecordListener.onStopped(this);
        }
    }

    @Override
    public void onXLMp3PlayerStarted() {
        mIsBuffing = false;
        mIsPlaying = true;
        mHandler.sendEmptyMessage(CODE_START_ANIMATION);

        if (mRecordListener != null) {
            mRecordListener.onStarted(this);
        }
    }

    /**
     * Holds the RippleBackground through a WeakReference so queued messages do not keep it alive;
     * messages that arrive after it is collected are dropped.
     */
    public static class AnimationHandler extends Handler {

        WeakReference<RippleBackground> mRippleBackground;

        public AnimationHandler(RippleBackground rippleBackground) {
            mRippleBackground = new WeakReference<>(rippleBackground);
        }

        public void setRippleRadius(int rippleRadius) {
            if (mRippleBackground != null && mRippleBackground.get() != null) {
                mRippleBackground.get().setRippleRadius(rippleRadius);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            RippleBackground rippleBackground = mRippleBackground.get();
            if (rippleBackground == null) return;
            switch (msg.what) {
                case CODE_STOP_ANIMATION:
                    rippleBackground.stopRippleAnimation();
                    break;
                case CODE_START_ANIMATION:
                    rippleBackground.startRippleAnimation();
                    break;
                default:
                    break;
            }
        }
    }

}
