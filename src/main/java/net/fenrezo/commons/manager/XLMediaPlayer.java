package net.fenrezo.commons.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import net.fenrezo.commons.tools.LogManager;

/**
 * One android.media.MediaPlayer with listener callbacks. setUrl/setPath prepare the source
 * asynchronously; the listener's onPrepared then decides whether to start. While playing, the
 * position is reported every 200 ms through onTimeUpdate.
 */
public class XLMediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener {

    private static final String TAG = "XLMediaPlayer";
    private static final long TIME_UPDATE_INTERVAL = 200;

    public interface XLMediaPlayerListener {
        void onPrepared(XLMediaPlayer mp);

        void onCompletion(XLMediaPlayer mp);

        void onBufferingUpdate(XLMediaPlayer mp, int percent);

        void onSeekComplete(XLMediaPlayer mp);

        /**
         * Position and duration in ms.
         */
        void onTimeUpdate(int position, int duration);

        /**
         * Playback was stopped by stop().
         */
        void onStoped();
    }

    public interface AudioListener {
        /**
         * Duration in ms of the source just prepared.
         */
        void updateAudioDuration(int duration);
    }

    private final MediaPlayer mediaPlayer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private XLMediaPlayerListener listener;
    private AudioListener audioListener;
    /**
     * True from onPrepared until the next stop or source change: start, pause and stop are
     * allowed only then.
     */
    private boolean prepared;

    private final Runnable timeUpdate = new Runnable() {
        @Override
        public void run() {
            if (prepared && mediaPlayer.isPlaying()) {
                if (listener != null) {
                    listener.onTimeUpdate(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                }
                handler.postDelayed(this, TIME_UPDATE_INTERVAL);
            }
        }
    };

    private final Runnable sourceFailed = new Runnable() {
        @Override
        public void run() {
            onCompletion(mediaPlayer);
        }
    };

    public XLMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The player is unusable until the next source; onCompletion follows.
                prepared = false;
                return false;
            }
        });
    }

    /**
     * Prepares a remote source.
     */
    public void setUrl(String url) {
        setSource(url);
    }

    /**
     * Prepares a local file.
     */
    public void setPath(String path) {
        setSource(path);
    }

    private void setSource(String source) {
        handler.removeCallbacks(timeUpdate);
        handler.removeCallbacks(sourceFailed);
        prepared = false;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogManager.e(TAG, "cannot play " + source, e);
            // Same outcome as a playback error: the listener hears onCompletion, after the
            // caller has finished its own set-up.
            handler.post(sourceFailed);
        }
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
            handler.removeCallbacks(timeUpdate);
            handler.post(timeUpdate);
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(timeUpdate);
    }

    /**
     * Stops a prepared source and tells the listener through onStoped. The source has to be set
     * again before it can play.
     */
    public void stop() {
        handler.removeCallbacks(timeUpdate);
        if (prepared) {
            prepared = false;
            mediaPlayer.stop();
            if (listener != null) {
                listener.onStoped();
            }
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setListener(XLMediaPlayerListener listener) {
        this.listener = listener;
    }

    public XLMediaPlayerListener getListener() {
        return listener;
    }

    public void setAudioListener(AudioListener audioListener) {
        this.audioListener = audioListener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (audioListener != null) {
            audioListener.updateAudioDuration(mp.getDuration());
        }
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(timeUpdate);
        if (listener != null) {
            listener.onCompletion(this);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(this, percent);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (listener != null) {
            listener.onSeekComplete(this);
        }
    }
}
