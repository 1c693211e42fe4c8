/*
 * Plays audio from a URL through a single MediaPlayer and reports state changes to one weakly held
 * listener; the instance exists only after init(context) has run. prepare(url, playAfter) releases
 * any previous player, builds a new one, starts a 500 ms progress timer and prepares
 * asynchronously, and onPrepared then calls play() when autoplay was requested. mPlayerStatus
 * follows the lifecycle and decides whether play(url) resumes or re-prepares, whether seekTo runs
 * and whether progress is reported. The timer thread only posts to a Handler, so onMediaTimeUpdate
 * runs on the thread that created that Handler.
 */
package net.fenrezo.commons.tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import net.fenrezo.commons.widget.custom.ToastCompat;

/**
 * 音频播放控制器
 */
public class XLAudioController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * Lifecycle states: preparing is set in prepare, prepared in onPrepared, playing in play(),
     * pause in pause(), done in onCompletion, and idle after stop or release.
     */
    public enum PlayerStatus {
        idle, preparing, prepared, playing, pause, done
    }

    public interface IXLAudioListener {
        void onMediaPreparing();

        void onMediaPrepared();

        void onMediaStart();

        void onMediaTimeUpdate(int currentMsec, int totalMsec);

        void onMediaPause();

        void onMediaStop();
    }

    /**
     * Stays null until init is called, and getInstance returns it as is.
     */
    private static XLAudioController ourInstance;
    private PlayerStatus mPlayerStatus = PlayerStatus.idle;
    private MediaPlayer mMediaPlayer;
    /**
     * Set by each prepare call and read in onPrepared to decide whether playback starts on its
     * own.
     */
    private boolean mIsPlayAfterPrepared;
    /**
     * Held weakly so the controller does not keep the listener alive; every callback goes through
     * isRefNotNull first, and a collected listener simply gets no events.
     */
    private WeakReference<IXLAudioListener> mIListener;
    private Handler mUpdateHandler;
    private Timer mUpdateTimer;
    private TimerTask mUpdateTimerTask;
    /**
     * Last URL whose prepareAsync was issued without an exception; it survives release so play()
     * can rebuild the player from it.
     */
    private String mUrl;
    private Context mContext;
    private AudioManager mAudioManager;

    public static XLAudioController getInstance() {
        return ourInstance;
    }

    /**
     * Only the first call's context is kept, and later calls are ignored.
     */
    public static void init(Context context) {
        if (ourInstance == null) {
            ourInstance = new XLAudioController(context);
        }
    }

    private XLAudioController(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Passing null tells the current listener to stop and clears it. The same listener (by equals)
     * keeps its existing reference, while a different one first makes the old listener receive
     * onMediaStop.
     */
    public void setListener(IXLAudioListener listener) {
        boolean refNotNull = isRefNotNull(mIListener);
        if (listener == null) {
            if (refNotNull) {
                mIListener.get().onMediaStop();
            }
            mIListener = null;
            return;
        }

        if (refNotNull) {
            if (mIListener.get().equals(listener)) {
                //如果是同个对象，不需要重新设置弱引用
                return;
            }
            //非同对象,停止播放通知回调
            mIListener.get().onMediaStop();
        }

        mIListener = new WeakReference<>(listener);
    }

    public boolean isPlaying() {
        return mPlayerStatus == PlayerStatus.playing;
    }

    public void prepare(String url) {
        prepare(url, false);
    }

    public void play(String url) {
        //idle,preparing状态暂不可直接更改播放url
        boolean canChangeUrlNow = mPlayerStatus != PlayerStatus.idle
                && mPlayerStatus != PlayerStatus.preparing;
        // Example: paused on URL A and play(A) resumes through play(); after stop() the status is
        // idle, so play(A) prepares A again with autoplay.
        if (canChangeUrlNow) {
            if (!TextUtils.isEmpty(mUrl) && mUrl.equals(url)) {
                play();
                return;
            }
        }

        prepare(url, true);
    }

    public void seekTo(int msec) {
        // Skipped while preparing or when no player exists.
        if (mMediaPlayer != null && mPlayerStatus != PlayerStatus.preparing) {
            mMediaPlayer.seekTo(msec);
        }
    }

    public void pause() {
        if (mMediaPlayer == null) {
            return;
        }
        // Runs in any status once a player exists, and the listener hears onMediaPause each time.
        mMediaPlayer.pause();
        mPlayerStatus = PlayerStatus.pause;

        if (isRefNotNull(mIListener)) {
            mIListener.get().onMediaPause();
        }
    }

    public void stop() {
        if (mMediaPlayer == null) {
            return;
        }
        // Status returns to idle here, so the next play(url) prepares the source again.
        mMediaPlayer.stop();
        mPlayerStatus = PlayerStatus.idle;

        if (isRefNotNull(mIListener)) {
            mIListener.get().onMediaStop();
        }
    }

    /**
     * Releases only when the caller is still the current listener, so an earlier owner cannot tear
     * down playback started for another.
     */
    public void releaseByTrigger(IXLAudioListener listener) {
        if (mIListener != null && mIListener.get() != null) {
            if (mIListener.get().equals(listener)) {
                release();
            }
        }
    }

    /**
     * Notifies the listener before teardown. It keeps mIListener and mUrl, so a later play() can
     * rebuild from the same URL.
     */
    public void release() {
        if (mMediaPlayer == null) {
            return;
        }
        if (isRefNotNull(mIListener)) {
            mIListener.get().onMediaStop();
        }
        // Stops only when the status isn't idle; after stop() the player is already stopped.
        if (mPlayerStatus != PlayerStatus.idle) {
            mMediaPlayer.stop();
        }

        // Detaches the callbacks before release so this controller gets no late prepared or
        // completion events from the old player.
        mMediaPlayer.setOnPreparedListener(null);
        mMediaPlayer.setOnCompletionListener(null);

        mMediaPlayer.release();

        mMediaPlayer = null;
        mUpdateTimer.cancel();
        mUpdateTimerTask.cancel();
        mUpdateHandler.removeCallbacksAndMessages(null);

        mUpdateTimer = null;
        mUpdateTimerTask = null;
        mUpdateHandler = null;

        mPlayerStatus = PlayerStatus.idle;
    }

    public void checkAudioMute() {
        // Warns only when the music stream volume is zero or lower; it does not block playback.
        if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0) {
            ToastCompat.makeText(mContext, "当前音量太低，请调高音量", Toast.LENGTH_LONG).show();
        }
    }

    public void play() {
        // With no player, the last URL is prepared again with autoplay. The status is idle here,
        // so play(url) goes straight to prepare(url, true).
        if (mMediaPlayer == null) {
            if (!TextUtils.isEmpty(mUrl)) {
                play(mUrl);
            }
            return;
        }
        checkAudioMute();
        mMediaPlayer.start();
        mPlayerStatus = PlayerStatus.playing;

        if (isRefNotNull(mIListener)) {
            mIListener.get().onMediaStart();
        }
    }

    public void prepare(String url, boolean isPlayAfterPrepared) {
        // An empty URL shows a toast and leaves any current playback untouched.
        if (TextUtils.isEmpty(url)) {
            ToastCompat.makeText(mContext, "无效播放地址", Toast.LENGTH_SHORT).show();
            return;
        }
        mIsPlayAfterPrepared = isPlayAfterPrepared;
        release();

        readyForPlay();

        try {
            // Marked preparing before the async call so play(url) and seekTo treat the player as
            // not ready until onPrepared.
            mPlayerStatus = PlayerStatus.preparing;
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepareAsync();
            // Recorded only after setDataSource and prepareAsync both return without an exception.
            mUrl = url;
            if (isRefNotNull(mIListener)) {
                mIListener.get().onMediaPreparing();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Resets the state and drops the new player and timer so the next call starts from
            // nothing.
            mPlayerStatus = PlayerStatus.idle;
            release();
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        if (isRefNotNull(mIListener)) {
            mIListener.get().onMediaStop();
        }
        // done counts as ready in play(url), so calling it with the same URL goes to play()
        // instead of preparing again.
        mPlayerStatus = PlayerStatus.done;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (isRefNotNull(mIListener)) {
            mIListener.get().onMediaPrepared();
        }
        // The listener hears onMediaPrepared before the status changes, and autoplay follows in
        // the same callback.
        mPlayerStatus = PlayerStatus.prepared;

        if (mIsPlayAfterPrepared) {
            play();
        }
    }

    private void readyForPlay() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);

        startUpdateProgress();
    }

    private void startUpdateProgress() {
        // release nulls the timer, so each prepare builds a new Handler, Timer and task.
        if (mUpdateTimer != null) {
            return;
        }
        mUpdateHandler = new Handler();
        mUpdateTimer = new Timer();
        mUpdateTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Checked on the timer thread so nothing is posted while playback isn't running.
                if (mPlayerStatus != PlayerStatus.playing) {
                    return;
                }
                mUpdateHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the Handler thread because the player may have been
                        // paused or released after the post.
                        if (mMediaPlayer != null && mPlayerStatus == PlayerStatus.playing
                                && isRefNotNull(mIListener)) {
                            mIListener.get().onMediaTimeUpdate(mMediaPlayer.getCurrentPosition(), mMediaPlayer.getDuration());
                        }
                    }
                });
            }
        };
        // First run right away, then every 500 ms.
        mUpdateTimer.schedule(mUpdateTimerTask, 0, 500);
    }

    private boolean isRefNotNull(WeakReference ref) {
        return ref != null && ref.get() != null;
    }
}
