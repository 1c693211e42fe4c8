// Stand-in for the SingSound (XianSheng) speech scoring SDK (com.xs / com.constraint / com.core): not available from Maven Central.
// No scoring server or native engine is reached: start() records the microphone (android.media.AudioRecord,
// 16 kHz mono 16-bit) into a WAV file at getWavPath(), firing the listener's callbacks, and stop() returns a
// result whose "overall" score (0..100) comes from the recording itself: its loudness (RMS level) and length.
// The scores say how clearly and how long something was spoken, not how well it matched the reference text.
package com.xs;

import android.content.Context;

import com.constraint.CoreProvideTypeEnum;
import com.constraint.ResultBody;
import com.xs.impl.AudioErrorCallback;
import com.xs.impl.OnRealTimeResultListener;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import standin.Pcm;
import standin.WavPlayer;

public class SingEngine {

    private static final int SAMPLE_RATE = 16000;

    private final Context mContext;
    private OnRealTimeResultListener mListener;
    private AudioErrorCallback mAudioErrorCallback;
    private JSONObject mStartCfg;
    private String mWavPath;
    private final WavPlayer mPlayer = new WavPlayer();
    /** The thread of the running recording; null when none runs. */
    private volatile Thread mRecordThread;
    private volatile boolean mCancelled;

    private SingEngine(Context context) {
        mContext = context.getApplicationContext();
    }

    public static SingEngine newInstance(Context context) {
        return new SingEngine(context);
    }

    /**
     * The folder recordings are written to (created if missing).
     */
    public static String getWavDefaultPath(Context context) {
        File dir = new File(context.getFilesDir(), "record");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public void setListener(OnRealTimeResultListener listener) {
        mListener = listener;
    }

    public void setAudioErrorCallback(AudioErrorCallback audioErrorCallback) {
        mAudioErrorCallback = audioErrorCallback;
    }

    public void setServerType(CoreProvideTypeEnum serverType) {
    }

    public void setOpenVad(boolean openVad, String vadResPath) {
    }

    public void setServerAPI(String serverApi) {
    }

    public JSONObject buildInitJson(String appKey, String secretKey) {
        JSONObject cfg = new JSONObject();
        try {
            cfg.put("appKey", appKey);
            cfg.put("secretKey", secretKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cfg;
    }

    public void setNewCfg(JSONObject cfg) {
    }

    public void createEngine() {
    }

    public JSONObject buildStartJson(String userId, JSONObject request) {
        JSONObject cfg = new JSONObject();
        try {
            cfg.put("app", new JSONObject().put("userId", userId));
            cfg.put("audio", new JSONObject().put("audioType", "wav").put("sampleRate", SAMPLE_RATE)
                    .put("channel", 1).put("sampleBytes", 2));
            cfg.put("request", request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cfg;
    }

    public void setStartCfg(JSONObject cfg) {
        mStartCfg = cfg;
    }

    /**
     * Starts recording on a thread of its own; callbacks come from that thread. Does nothing while
     * a recording is running.
     */
    public synchronized void start() {
        if (mRecordThread != null) {
            return;
        }
        mCancelled = false;
        final String tokenId = UUID.randomUUID().toString().replace("-", "");
        mWavPath = getWavDefaultPath(mContext) + File.separator + tokenId + ".wav";
        final String wavPath = mWavPath;
        final JSONObject request = mStartCfg == null ? null : mStartCfg.optJSONObject("request");
        mRecordThread = new Thread("SingEngine") {
            @Override
            public void run() {
                record(this, wavPath, tokenId, request);
            }
        };
        mRecordThread.start();
    }

    /**
     * Ends the recording; the result follows through onResult and onEnd.
     */
    public void stop() {
        mRecordThread = null;
    }

    /**
     * Ends the recording without a result.
     */
    public void cancelQuiet() {
        mCancelled = true;
        mRecordThread = null;
    }

    public void delete() {
        cancelQuiet();
        stopPlayBack();
    }

    /**
     * Plays the last recording; onPlayCompeleted follows when it ends (or cannot be played).
     */
    public synchronized void playback() {
        stopPlayBack();
        boolean playing = mPlayer.play(mWavPath, new Runnable() {
            @Override
            public void run() {
                mListener.onPlayCompeleted();
            }
        });
        if (!playing) {
            mListener.onPlayCompeleted();
        }
    }

    public synchronized void stopPlayBack() {
        mPlayer.stop();
    }

    public String getWavPath() {
        return mWavPath;
    }

    private void record(final Thread self, String wavPath, String tokenId, JSONObject request) {
        final long[] samples = {0};
        final double[] sumSquares = {0};
        int error = new Pcm.MicRecording() {
            @Override
            protected boolean going() {
                return mRecordThread == self;
            }

            @Override
            protected void onStarted() {
                mListener.onReady();
                mListener.onBegin();
            }

            @Override
            protected void onData(byte[] buffer, int length) {
                double bufferSquares = Pcm.sumSquares(buffer, length);
                sumSquares[0] += bufferSquares;
                samples[0] += length / 2;
                mListener.onRecordingBuffer(buffer, length);
                mListener.onUpdateVolume(volume(bufferSquares, length / 2));
            }

            @Override
            protected void onEnded() {
                finishThread(self);
            }
        }.record(wavPath, SAMPLE_RATE);
        if (error != 0) {
            mAudioErrorCallback.onAudioError(error);
            return;
        }
        mListener.onRecordStop();
        if (mCancelled) {
            return;
        }
        double seconds = samples[0] / (double) SAMPLE_RATE;
        JSONObject result = new JSONObject();
        try {
            result.put("tokenId", tokenId);
            result.put("refText", request == null ? "" : request.optString("refText"));
            result.put("result", new JSONObject()
                    .put("overall", Pcm.score(sumSquares[0], samples[0], seconds))
                    .put("duration", String.format(Locale.US, "%.2f", seconds)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mListener.onResult(result);
        mListener.onEnd(new ResultBody(0));
    }

    private void finishThread(Thread self) {
        synchronized (this) {
            if (mRecordThread == self) {
                mRecordThread = null;
            }
        }
    }

    /** 0..100 for one buffer. */
    private static int volume(double sumSquares, int samples) {
        return (int) Math.round(100 * Pcm.loudness(sumSquares, samples));
    }
}
