/*
 * Tap-to-play audio control made of a label, a frame-animated sound icon and a spinner, driven
 * through XLAudioController. bindData sets the label and url and can ask the controller to prepare
 * the url at once. A click registers this view as the controller's listener, then either plays the
 * url or releases playback. The listener callbacks update the view: preparing swaps the icon for
 * the spinner, start runs the animation and sets mIsPlaying, and pause or stop clear the flag and
 * reset the icon to a still frame. resizeWidth scales the width to a clip's share of a total,
 * waiting for layout while the width is still 0.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.commons.tools.Utils;
import net.fenrezo.commons.tools.XLAudioController;
import net.fenrezo.wisdom.xuelewisdom.R;

public class TapePlayView extends LinearLayout implements XLAudioController.IXLAudioListener {
    private static final int SOUND_ANIMATION_LAST_INDEX = 2;//设置帧动画显示的最后一帧的索引

    private TextView textView;

    private ImageView imageView;
    private ProgressBar progressBar;

    private AnimationDrawable mSoundAnimationDrawable;//动画图形（用作音频播放）

    private String url;
    /**
     * Set only by onMediaStart and cleared by pause, stop and stopPlay; a click reads it to choose
     * between play and release.
     */
    private boolean mIsPlaying;

    /**
     * Lower bound on the width set by resizeWidth, 80dp converted to pixels in innitView.
     */
    private int mMinWidth;

    public TapePlayView(Context context) {
        this(context, null);
    }

    public TapePlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TapePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innitView(context);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void bindData(String text, String url) {
        bindData(text, url, false);
    }

    public void bindData(long duration, String url) {

        // This overload always shows at least 1", because transToSeconds never returns less than
        // 1.
        setText(transToSeconds((int) duration) + "\"");
        setUrl(url);
        resetSoundIcon();

    }


    public void bindData(String text, String url, boolean autoPrepare) {
        setText(text);
        setUrl(url);
        resetSoundIcon();
        if (autoPrepare) {
            // Only with autoPrepare does preparation start at bind time; otherwise the url is
            // first handed to the controller when the view is clicked.
            XLAudioController.getInstance().prepare(url);
        }
    }

    public void bindData(int duration, String url, boolean autoPrepare) {
        // A duration of 0 or less gives an empty label instead of 1".
        bindData(duration > 0 ? transToSeconds(duration) + "\"" : "", url, autoPrepare);
    }

    public void resizeWidth(final int currentDuration) {
        // The total defaults to 60000 in the same unit as currentDuration, so 30000 gives a view
        // half as wide as its current width.
        resizeWidth(currentDuration, 60 * 1000);
    }

    public void resizeWidth(final int currentDuration, final int totalDuration) {
        final int width = getWidth();
        // The float cast avoids integer division: 30000 / 60000 gives 0.5, not 0. A total of 0
        // gives Infinity, clamped to full width later, or NaN if the current value is also 0,
        // which casts to 0 and is raised to the minimum.
        final float percent = (float) currentDuration / totalDuration;
        setVisibility(GONE);

        // A width of 0 means the view has not been laid out yet. The percent is kept and applied
        // on the next global layout, and the listener removes itself so it runs once.
        if (width == 0) {

            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    resizeWidth(percent, getWidth());
                }
            });

            return;
        }

        resizeWidth(percent, width);
    }

    public void resizeWidth(float percent, int width) {

        // The percent is capped at 1, so the view never grows past the given width. Example: width
        // 600 and percent 0.5 give 300. If 300 px is below mMinWidth, the minimum is used instead.
        // The cast below requires the parent to be a LinearLayout, and the view must already have
        // layout params.
        int finalWidth = (int) (width * Math.min(percent, 1));
        finalWidth = Math.max(finalWidth, mMinWidth);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();

        layoutParams.width = finalWidth;

        setLayoutParams(layoutParams);

        setVisibility(VISIBLE);
    }

    private int transToSeconds(int duration) {
        // Math.max keeps a label of at least 1 second.
        return Math.max(Utils.divideThousand(duration), 1);//不足1秒按1秒计
    }


    void innitView(Context context) {
        setBackgroundResource(R.drawable.circle_blue_selector);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);

        mMinWidth = DisplayUtil.dip2px(80);
        int paddingLeft = DisplayUtil.dip2px(12);
        int paddingRight = DisplayUtil.dip2px(6);
        int paddingVertical = DisplayUtil.dip2px(4);

        setPadding(paddingLeft, paddingVertical, paddingRight, paddingVertical);

        View view = LayoutInflater.from(context).inflate(R.layout.view_tap_play, this, true);
        textView = (TextView) view.findViewById(R.id.textView_tape_play);
        imageView = (ImageView) view.findViewById(R.id.imageView_tap_play);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_tap_play);

        resetSoundIcon();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This view is registered as the listener before acting, so the callbacks from the
                // play it starts come back here.
                XLAudioController.getInstance().setListener(TapePlayView.this);
                if (mIsPlaying) {
                    XLAudioController.getInstance().release();
                    // onMediaStop is called directly so the flag and icon are reset at once when
                    // the user stops.
                    onMediaStop();
                } else {
                    XLAudioController.getInstance().play(url);
                }
            }
        });

    }

    /**
     * 重置声音Icon
     */
    public void resetSoundIcon() {
        imageView.setImageResource(R.drawable.sound_playing_animation);
        // The drawable is fetched again after each setImageResource, so later start calls animate
        // the instance now shown. The resource must be an animation list with at least three
        // frames for the cast and selectDrawable(2) to work.
        mSoundAnimationDrawable = (AnimationDrawable) imageView.getDrawable();
        mSoundAnimationDrawable.selectDrawable(SOUND_ANIMATION_LAST_INDEX);//显示帧动画的最后一帧
        mSoundAnimationDrawable.stop();//停止帧动画
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        if (mIsPlaying) {
            mIsPlaying = false;
        }
        resetSoundIcon();
        // Unlike onMediaStop, this leaves the spinner and icon visibility as they were.
        XLAudioController.getInstance().release();
    }


    public boolean isPlaying() {
        return mIsPlaying;
    }


    @Override
    public void onMediaPreparing() {
        // While the audio prepares, the spinner takes the icon's place; onMediaPrepared and
        // onMediaStop swap them back.
        imageView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);

    }

    @Override
    public void onMediaPrepared() {
        imageView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }

    @Override
    public void onMediaStart() {
        mSoundAnimationDrawable.start();
        mIsPlaying = true;
    }

    @Override
    public void onMediaPause() {
        // A pause counts as not playing, so the next click calls play(url) again.
        mIsPlaying = false;
        resetSoundIcon();
    }

    @Override
    public void onMediaStop() {
        // A stop while the audio is still preparing hides the spinner too. Only a view that is
        // playing resets its icon, so repeated stop callbacks change nothing more.
        imageView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);

        if (!mIsPlaying) {
            return;
        }
        mIsPlaying = false;

        resetSoundIcon();
    }

    @Override
    public void onMediaTimeUpdate(int currentSecond, int totalSecond) {

    }

}
