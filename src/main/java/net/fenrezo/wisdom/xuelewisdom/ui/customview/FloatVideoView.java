/*
 * Shows one floating video card over the activity's content view, either as a small card pinned
 * bottom-right or as a full-screen panel. A lazily created singleton holds the activity, the
 * screen size and the content parent; getInstance keeps the first activity it is given, and exit
 * clears it so that the next call builds a new view. showControlMode feeds a TextureView from the
 * local TCP client's video stream and keeps the close button, while showForce attaches a WebRTC
 * track to the renderer and hides the close button, which isForce reads back later. Both show
 * methods do nothing while isShow is set, so close must run before either can show again.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.tcp.LocalTcpClient;
import net.fenrezo.wisdom.xuelewisdom.tcp.VideoStream;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;

import org.mediasoup.droid.lib.PeerConnectionUtils;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

public class FloatVideoView extends CardView {
    /**
     * The single shared card, set by getInstance and cleared only by exit.
     */
    private static FloatVideoView mInstance;
    private AppCompatActivity mActivity;
    /**
     * Screen size is read once in init; the tiny card is a third of each side, and dragging is
     * limited to two thirds.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    private int showWidth;
    private int showHeight;

    /**
     * Set by both show methods and cleared by close; it keeps either show method from adding the
     * card twice.
     */
    public boolean isShow;
    /**
     * Toggled by the full-screen button, and its new value chooses between showFull and showTiny.
     */
    private boolean isFull;

    private View rootView;
    private ViewGroup parent;
    private ImageView btFullScreen;
    private ImageView btClose;
    private ViewGroup textureViewContainer;
    public SurfaceViewRenderer mTextureView;
    private TextureView boxVideo;

    private FloatVideoView(AppCompatActivity activity) {
        super(activity);
        init(activity);
    }

    /**
     * Double-checked lazy creation; an activity passed on any later call is ignored until exit
     * clears the instance.
     */
    public static FloatVideoView getInstance(AppCompatActivity context) {
        if (mInstance == null) {
            synchronized (FloatVideoView.class) {
                if (mInstance == null) {
                    mInstance = new FloatVideoView(context);
                }
            }
        }
        return mInstance;
    }

    private void init(AppCompatActivity activity) {
        mActivity = activity;
        mScreenWidth = DisplayUtil.getScreenWidth();
        mScreenHeight = DisplayUtil.getScreenHeight();
        // The activity's content FrameLayout; the card is added to it and removed from it
        // directly, so the card's layout params are FrameLayout params, which carry gravity and
        // margins.
        parent = (ViewGroup) mActivity.findViewById(Window.ID_ANDROID_CONTENT);
        setCardElevation(3f);// 阴影
        setRadius(0f);

        addView(createView(activity));
    }

    private View createView(final Activity context) {
        // Inflated with a null root, so the layout's root params are dropped and addView gives it
        // default params from the CardView.
        rootView = LayoutInflater.from(context).inflate(R.layout.float_video_view, null);
        textureViewContainer = rootView.findViewById(R.id.surface_container);
        mTextureView = rootView.findViewById(R.id.video_renderer);
        boxVideo = rootView.findViewById(R.id.box_video);

        btClose = rootView.findViewById(R.id.btn_close);
        btFullScreen = rootView.findViewById(R.id.btn_full_screen);

        btFullScreen.setOnClickListener(v -> {
            // Assigns and tests in one step: the flag is flipped first, so a true result means the
            // card was tiny and now goes full screen.
            if (isFull = !isFull) {
                showFull();
            } else {
                showTiny();
            }
        });
        btClose.setOnClickListener(v -> {
            close();
        });
        return rootView;
    }

    private void showFull() {
        this.mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);// 全屏
        btFullScreen.setImageResource(R.mipmap.ic_video_no_full_screen);

        // These new params fill the parent and replace the gravity and margins from the tiny
        // state.
        setLayoutParams(new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(getResources().getColor(R.color.black));

        // 计算对应宽高
        showHeight = mScreenHeight;
        showWidth = mScreenWidth;
        // Sizes the video container to the screen size captured at init, for example 1920x1080,
        // not to the parent's current size.
        LayoutParams containerParam = new LayoutParams(showWidth, showHeight);
        textureViewContainer.setLayoutParams(containerParam);
        // Dragging is turned off while full screen; showTiny installs a new drag listener.
        setOnTouchListener(null);
    }

    private void showTiny() {
        // One third of the screen on each side, for example 1920x1080 gives a 640x360 card, pinned
        // bottom-right with 5dp margins; this also resets any dragged position.
        LayoutParams layoutParams = new LayoutParams(mScreenWidth / 3, mScreenHeight / 3);
        layoutParams.setMargins(DisplayUtil.dip2px(5f), DisplayUtil.dip2px(5f), DisplayUtil.dip2px(5f), DisplayUtil.dip2px(5f));
        layoutParams.gravity = Gravity.RIGHT|Gravity.BOTTOM;
        setBackgroundColor(getResources().getColor(R.color.white));
        setLayoutParams(layoutParams);

        // A 1dp inset lets the white card background show as a thin frame around the video.
        LayoutParams containerParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerParam.setMargins(DisplayUtil.dip2px(1f), DisplayUtil.dip2px(1f), DisplayUtil.dip2px(1f), DisplayUtil.dip2px(1f));
        textureViewContainer.setLayoutParams(containerParam);

        this.mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);// 退出全屏
        btFullScreen.setImageResource(R.mipmap.ic_video_full_screen);
        setOnTouchListener(new FloatingOnTouchListener());
    }

    /**
     * Releases the renderer, hides the box TextureView, detaches the card and restores the system
     * UI; isFull is left as it is, and each show method resets it.
     */
    public void close() {
        if (!isShow) return;
        if (mTextureView != null) mTextureView.release();
        boxVideo.setVisibility(View.GONE);
        parent.removeView(mInstance);
        this.mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);// 退出全屏
        isShow = false;
    }

    /**
     * Once the static reference is cleared, the next getInstance builds a new card for whatever
     * activity it receives.
     */
    public void exit() {
        close();
        mInstance = null;
    }

    /**
     * The teacher's control card: a small, closable card for the video of the local classroom box.
     * Ignored while shown.
     */
    public void showControlMode() {
        if (isShow) {
            return;
        }
        add2View();
        btClose.setVisibility(View.VISIBLE);
        isFull = false;
        // Applies the white frame, the container inset, the visible system UI and a drag listener
        // on top of the size set by add2View.
        showTiny();
        // the box's video is decoded onto this view's surface
        boxVideo.setVisibility(View.VISIBLE);
        // The stream is created lazily and kept on the TCP client, so later shows reuse the same
        // stream instance.
        LocalTcpClient client = LocalTcpClient.getInstance(mActivity);
        if (client.videoStream == null) {
            client.videoStream = new VideoStream();
        }
        client.videoStream.setSurfaceView(boxVideo);
        isShow = true;
    }

    /**
     * Renders a WebRTC track in the small card with the close button hidden, so the card goes away
     * only when close or exit is called from outside; the teacher name is read again from the
     * message helper on each call.
     */
    public void showForce(VideoTrack vt) {
        if (isShow) {
            return;
        }
        add2View();
        ((TextView) rootView.findViewById(R.id.tv_name)).setText(ReceiveMsgHelper.getInstance().getWisdomInfo().teacherName);

        // Repeats showTiny's container inset and icon but leaves the background and system UI as
        // they are.
        LayoutParams containerParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerParam.setMargins(DisplayUtil.dip2px(1f), DisplayUtil.dip2px(1f), DisplayUtil.dip2px(1f), DisplayUtil.dip2px(1f));
        textureViewContainer.setLayoutParams(containerParam);

        btFullScreen.setImageResource(R.mipmap.ic_video_full_screen);
        btClose.setVisibility(View.GONE);
        isFull = false;
        // The renderer is initialised with the shared EGL context before it is added as a sink;
        // close releases it, so the next showForce can initialise it again.
        mTextureView.init(PeerConnectionUtils.getEglContext(), null);
        mTextureView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        vt.addSink(mTextureView);
        setOnTouchListener(new FloatingOnTouchListener());
        isShow = true;
    }

    /**
     * Removing the card first keeps addView from failing when the card already has this parent.
     */
    private void add2View() {
        LayoutParams lp = new LayoutParams(mScreenWidth / 3, mScreenHeight / 3);
        lp.gravity = Gravity.RIGHT|Gravity.BOTTOM;
        lp.setMargins(DisplayUtil.dip2px(5f), DisplayUtil.dip2px(5f), DisplayUtil.dip2px(5f), DisplayUtil.dip2px(5f));
        parent.removeView(mInstance);
        parent.addView(mInstance, lp);
    }

    /**
     * Only showForce hides the close button and showControlMode shows it again, so GONE marks
     * track mode.
     */
    public boolean isForce() {
        return btClose.getVisibility() == View.GONE;
    }

    /**
     * Drags the card by changing its right and bottom margins, which works because the card has
     * bottom-right gravity inside a FrameLayout.
     */
    private class FloatingOnTouchListener implements OnTouchListener {
        private int x;
        private int y;
        private LayoutParams layoutParams;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    // Keeps the card's own params object, which each move then changes in place.
                    layoutParams = (LayoutParams) v.getLayoutParams();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    // Deltas are measured from the previous event, not from the press, because x
                    // and y are updated on every move.
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    x = nowX;
                    y = nowY;
                    // Moving right lowers the right margin, clamped between 0 and two thirds of
                    // the screen; for example a right margin of 10 and a 30px move right give
                    // max(0, -20) = 0.
                    layoutParams.rightMargin = Math.min(Math.max(0, layoutParams.rightMargin - movedX), mScreenWidth * 2 / 3);
                    layoutParams.bottomMargin = Math.min(Math.max(0, layoutParams.bottomMargin - movedY), mScreenHeight * 2 / 3);
                    parent.updateViewLayout(v, layoutParams);
                    break;
            }
            // Returning true consumes every touch that reaches this listener, so the card's own
            // onTouchEvent does not run for it.
            return true;
        }
    }

}
