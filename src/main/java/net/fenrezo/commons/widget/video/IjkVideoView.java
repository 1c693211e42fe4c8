// Stand-in for the ijkplayer renderer view (IjkVideoView from the ijkplayer sample widget): the ijkplayer
// library is not available from Maven Central, so this view plays through android.widget.VideoView.
package net.fenrezo.commons.widget.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Video view that fills itself with a platform VideoView and reports completion through the
 * ijkplayer listener type.
 */
public class IjkVideoView extends FrameLayout {

    /** Handed to the completion listener in place of an ijkplayer instance. */
    private final IMediaPlayer mMediaPlayer = new IMediaPlayer() {
    };

    private final VideoView mVideoView;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setVideoPath(String path) {
        mVideoView.setVideoPath(path);
    }

    public void start() {
        mVideoView.start();
    }

    public void pause() {
        mVideoView.pause();
    }

    /**
     * Opens the video again, as ijkplayer's view does.
     */
    public void resume() {
        mVideoView.resume();
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    public void stopPlayback() {
        mVideoView.stopPlayback();
    }

    /**
     * A null listener removes the current one.
     */
    public void setOnCompletionListener(final IMediaPlayer.OnCompletionListener listener) {
        if (listener == null) {
            mVideoView.setOnCompletionListener(null);
            return;
        }
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(mMediaPlayer);
            }
        });
    }
}
