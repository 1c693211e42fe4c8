/*
 * Plays an MP3 at an adjustable speed by decoding it natively and streaming PCM samples into an
 * AudioTrack. playMp3 maps the url to a cache path and downloads the file through ReqManager if it
 * is missing. playLocal then opens the native decoder, builds a track whose sample rate is scaled
 * by rate, and starts it. A single background thread, started with the singleton, feeds decoded
 * samples into the playing track, then tears the track down and reports stopped when the decoder
 * runs dry.
 */
package net.fenrezo.ensentol.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.TextUtils;

import java.io.File;

import net.fenrezo.Nativeapi;
import net.fenrezo.commons.datacache.CacheFileUtils;
import net.fenrezo.commons.protocol.ReqManager;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.commons.tools.XLAudioController;
import net.fenrezo.core.xUtils.common.Callback;

public class XLSlowVoicePlayer {
    private static XLSlowVoicePlayer mMp3Player = null;
    private XLMp3PlayerListener mListener;
    /**
     * Reused for every write: the feeder hands it with mAudioMinBufSize to the native decoder and
     * writes that many samples from it.
     */
    private short[] audioBuffer = new short[0x100000];
    private Nativeapi nativeapi = new Nativeapi();
    /**
     * Volatile because the feeder thread reads it without the lock, then checks it again inside
     * the lock.
     */
    private volatile AudioTrack mAudioTrack;
    private int mAudioMinBufSize;
    /**
     * Keeps the feeder loop alive; only finalize clears it.
     */
    private volatile boolean mThreadFlag = true;
    /**
     * Raised by each playMp3 call; a download callback plays only if its captured id still
     * matches, so only the latest request can start playback.
     */
    private int mPlayRequestId;

    private XLSlowVoicePlayer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mThreadFlag) {
                    try {
                        final AudioTrack track = mAudioTrack;
                        // When no track is playing the thread sleeps 1000 ms, so after start() the
                        // first samples may arrive up to about a second later.
                        if (track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                            synchronized (XLSlowVoicePlayer.this) {
                            // stop() or a new playLocal may have replaced the track between the
                            // unlocked read and taking the lock; skipping avoids writing to a
                            // released track.
                            if (track != mAudioTrack) {
                                continue;
                            }
                            // A non-positive result means the decoder has no more audio. The track
                            // is flushed, stopped, released and cleared, and the listener is told
                            // once and then dropped, so a later stop() does not notify it again.
                            if (nativeapi.getAudioBuf(audioBuffer, mAudioMinBufSize) > 0) {
                                mAudioTrack.write(audioBuffer, 0, mAudioMinBufSize);
                            } else {
                                mAudioTrack.flush();
                                if (mAudioTrack != null) {
                                    if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                                        mAudioTrack.stop();
                                    }
                                    mAudioTrack.release();
                                }
                                mAudioTrack = null;
                                if (mListener != null) {
                                    mListener.onXLMp3PlayerStopped();
                                    mListener = null;
                                }
                            }
                            }
                        } else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Creates the single instance under the class lock; the check before locking lets later calls
     * skip the lock.
     */
    public static XLSlowVoicePlayer getInstance() {
        if (mMp3Player != null)
            return mMp3Player;
        synchronized (XLSlowVoicePlayer.class) {
            if (mMp3Player == null) {
                mMp3Player = new XLSlowVoicePlayer();
            }
            return mMp3Player;
        }
    }

    private static String transToLocalVoiceName(String url) {
        if (TextUtils.isEmpty(url))
            return "";
        String voiceFileName = getVoiceFileName(url);
        if (TextUtils.isEmpty(voiceFileName))
            return "";

        return CacheFileUtils.getVoiceCachePath(voiceFileName);
    }

    /**
     * Returns the text after the last '/': "a/b/c.mp3" gives "c.mp3", while a url with no '/' or
     * one ending in '/' gives "", which makes playMp3 return without playing.
     */
    private static String getVoiceFileName(String url) {
        if (TextUtils.isEmpty(url))
            return "";
        int temp = url.lastIndexOf('/');
        if (temp < 0)
            return "";
        return url.substring(++temp);
    }

    public void playMp3(final Context context, String url, final float rate) {
        playMp3(context, url, rate, null);
    }

    /**
     * Stops current playback first, which also notifies the previous listener. A cached file plays
     * at once on the caller's thread; otherwise it is downloaded to the cache path and played in
     * onSuccess. On a download error a toast is shown and the listener gets onXLMp3PlayerStopped
     * even though playback never started.
     */
    public void playMp3(final Context context, String url, final float rate, final XLMp3PlayerListener listener) {
        stop();
        final int requestId = ++mPlayRequestId;
        final String localPath = transToLocalVoiceName(url);
        if (TextUtils.isEmpty(localPath))
            return;

        if (CacheFileUtils.isExists(localPath)) {
            playLocal(localPath, rate, listener);
        } else {
            ReqManager.getInstance(context).loadFile(url, localPath, true, true, new Callback.CommonCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    // A newer playMp3 call raises mPlayRequestId, so a stale download ends without
                    // playing or notifying its listener.
                    if (result != null && requestId == mPlayRequestId)
                        playLocal(localPath, rate, listener);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtil.shortShow(context, "下载失败，请检查网络稍后再试");
                    if (listener != null)
                        listener.onXLMp3PlayerStopped();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Releases the track, then notifies and clears the current listener so it is told only once.
     */
    public synchronized void stop() {
        if (mAudioTrack != null) {
            if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                mAudioTrack.stop();
            }
            mAudioTrack.release();
            mAudioTrack = null;
        }

        if (mListener != null) {
            mListener.onXLMp3PlayerStopped();
            mListener = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        mThreadFlag = false;
        super.finalize();
    }

    /**
     * Sample rate is the decoder's rate times rate, divided by 2: 44100 Hz gives 22050 at rate 1.0
     * and 11025 at 0.5. If AudioTrack rejects the settings and rate was below 1, it retries once
     * at 1.0. Returns true only when the native init did not return -1 and a track was built.
     */
    private boolean iniMp3(String path, float rate) {
        stop();
        // Closes the decoder's previous file before opening path.
        nativeapi.closeAduioFile();
        boolean isXlMp3Error = false;
        int mp3ReturnFlag = nativeapi.initAudioPlayer(path, 0);
        if (mp3ReturnFlag != -1) {
            int audioSimpleRate = (int) (nativeapi.getAudioSamplerate() * rate / 2);
            try {
                mAudioMinBufSize = AudioTrack.getMinBufferSize(audioSimpleRate, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSimpleRate, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, mAudioMinBufSize, AudioTrack.MODE_STREAM);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                if (rate < 1.0F) {
                    return iniMp3(path, 1.0F);
                }
                isXlMp3Error = true;
            }
        }
        return (mp3ReturnFlag != -1) && !isXlMp3Error;
    }

    /**
     * Plays the track and reports started. If play throws IllegalStateException the track is
     * released and cleared and no callback is made here; the listener stays set.
     */
    private void start() {
        if (mAudioTrack != null) {
            if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                try {
                    mAudioTrack.play();
                    if (mListener != null) {
                        mListener.onXLMp3PlayerStarted();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    mAudioTrack.release();
                    mAudioTrack = null;
                }
            }
        }
    }

    /**
     * Synchronized so setup cannot interleave with the feeder thread. The listener is set only
     * after a successful init, so the stop() inside iniMp3 notifies the previous listener, not
     * this one. A failed init reports stopped at once.
     */
    private synchronized void playLocal(String localPath, float rate, XLMp3PlayerListener listener) {
        if (iniMp3(localPath, rate)) {
            XLAudioController.getInstance().checkAudioMute();
            mListener = listener;
            start();
        } else if (listener != null) {
            listener.onXLMp3PlayerStopped();
        }
    }

    public interface XLMp3PlayerListener {
        void onXLMp3PlayerStarted();

        void onXLMp3PlayerStopped();
    }
}
