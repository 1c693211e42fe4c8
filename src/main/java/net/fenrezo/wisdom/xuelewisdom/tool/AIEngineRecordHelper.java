package net.fenrezo.wisdom.xuelewisdom.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.czt.mp3recorder.MP3Recorder;
import com.tt.AIEngineHelper;
import com.tt.SkEgn;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fenrezo.wisdom.xuelewisdom.utils.MediaRecordUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scores a word the lesson page asks the user to say. The MP3Recorder that MediaRecordUtil drives
 * writes the recording (16-bit mono PCM behind a 44-byte WAV header); once it is finished, its audio
 * is fed to a SkEgn engine and the result's overall score goes to the listener on the UI thread.
 */
public class AIEngineRecordHelper {

    private static final String TAG = "AIEngineRecordHelper";
    private static final String APP_KEY = "YOUR_CHIVOX_APP_KEY";
    private static final String SECRET_KEY = "YOUR_CHIVOX_SECRET_KEY";
    private static final String CLOUD_SERVER = "ws://api.17kouyu.com:8080";
    private static final String PROVISION = "skegn.provision";
    private static final int WAV_HEADER_SIZE = 44;
    private static final long POLL_INTERVAL = 100;

    private static AIEngineRecordHelper instance;

    /** Waits for and scores one recording at a time. */
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private long mEngine;
    private String mDeviceId = "";
    private volatile boolean mInitComplete;
    /** Raised by each setRefText and by onDestroy; a waiting scoring task gives up once it changed. */
    private volatile int mGeneration;
    private OnResultCallbackListener mListener;

    public static synchronized AIEngineRecordHelper getInstance() {
        if (instance == null) {
            instance = new AIEngineRecordHelper();
        }
        return instance;
    }

    /**
     * Creates the engine; slow, so callers run it off the UI thread. Does nothing once an engine
     * exists. recorder is the one MediaRecordUtil records with; its files are what gets scored.
     */
    public synchronized void init(MP3Recorder recorder, Context context) {
        if (mEngine == 0) {
            byte[] deviceId = new byte[1024];
            SkEgn.skegn_get_device_id(deviceId, context);
            mDeviceId = new String(deviceId).trim();
            String provisionPath = AIEngineHelper.extractResourceOnce(context, PROVISION);
            String engineConfig = String.format("{\"appKey\": \"%s\", \"secretKey\": \"%s\", \"provision\": \"%s\", \"cloud\": {\"server\": \"%s\"}}",
                    APP_KEY, SECRET_KEY, provisionPath, CLOUD_SERVER);
            mEngine = SkEgn.skegn_new(engineConfig, context);
            Log.d(TAG, "engine: " + mEngine);
        }
        mInitComplete = mEngine != 0;
    }

    public boolean isInitComplete() {
        return mInitComplete;
    }

    public void setOnResultCallbackListener(OnResultCallbackListener listener) {
        mListener = listener;
    }

    /**
     * Called right before a recording of word is set up: the next file MediaRecordUtil records
     * into is scored against word once the recording is finished.
     */
    public void setRefText(final String word) {
        final int generation = ++mGeneration;
        final String previousPath = MediaRecordUtil.getInstance().getFilePath();
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                String path = waitForNewPath(generation, previousPath);
                if (path == null) {
                    return;
                }
                byte[] wav = waitForFinishedWav(generation, path);
                if (wav != null) {
                    score(word, wav);
                }
            }
        });
    }

    public synchronized void onDestroy() {
        mGeneration++;
        mInitComplete = false;
        if (mEngine != 0) {
            SkEgn.skegn_delete(mEngine);
            mEngine = 0;
        }
        mListener = null;
    }

    /**
     * The path of the file set up after setRefText, or null once the wait was given up.
     */
    private String waitForNewPath(int generation, String previousPath) {
        while (generation == mGeneration) {
            String path = MediaRecordUtil.getInstance().getFilePath();
            if (!TextUtils.isEmpty(path) && !path.equals(previousPath)) {
                return path;
            }
            if (!sleep()) {
                return null;
            }
        }
        return null;
    }

    /**
     * The whole file once the recorder has finished it (it writes the data size into the header
     * last), or null once the wait was given up.
     */
    private byte[] waitForFinishedWav(int generation, String path) {
        File file = new File(path);
        while (generation == mGeneration) {
            if (file.length() >= WAV_HEADER_SIZE) {
                try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                    byte[] header = new byte[WAV_HEADER_SIZE];
                    in.readFully(header);
                    int dataSize = readInt(header, 40);
                    if (dataSize > 0 && in.length() >= WAV_HEADER_SIZE + dataSize) {
                        byte[] wav = new byte[WAV_HEADER_SIZE + dataSize];
                        in.seek(0);
                        in.readFully(wav);
                        return wav;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!sleep()) {
                return null;
            }
        }
        return null;
    }

    /**
     * Starts an evaluation, feeds the recording's PCM and stops; the result arrives in mCallback.
     */
    private synchronized void score(String word, byte[] wav) {
        if (mEngine == 0) {
            return;
        }
        String params;
        try {
            String refText = word == null ? "" : word.trim();
            params = new JSONObject()
                    .put("coreProvideType", "cloud")
                    .put("app", new JSONObject().put("userId", mDeviceId))
                    .put("audio", new JSONObject()
                            .put("audioType", "wav")
                            .put("channel", 1)
                            .put("sampleBytes", 2)
                            .put("sampleRate", readInt(wav, 24)))
                    .put("request", new JSONObject()
                            .put("coreType", refText.contains(" ") ? "sent.eval" : "word.eval")
                            .put("refText", refText)
                            .put("rank", 100))
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        int errId = SkEgn.skegn_start(mEngine, params, new byte[64], mCallback, this);
        Log.d(TAG, "engine start: " + errId);
        byte[] buffer = new byte[4096];
        for (int offset = WAV_HEADER_SIZE; offset < wav.length; offset += buffer.length) {
            int length = Math.min(buffer.length, wav.length - offset);
            System.arraycopy(wav, offset, buffer, 0, length);
            SkEgn.skegn_feed(mEngine, buffer, length);
        }
        SkEgn.skegn_stop(mEngine);
    }

    private final SkEgn.skegn_callback mCallback = new SkEgn.skegn_callback() {
        @Override
        public int run(byte[] id, int type, byte[] data, int size) {
            if (type == SkEgn.AIENGINE_MESSAGE_TYPE_JSON) {
                String json = new String(data, 0, size, StandardCharsets.UTF_8).trim();
                Log.d(TAG, "result: " + json);
                try {
                    final int score = new JSONObject(json).getJSONObject("result").optInt("overall");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onResult(score);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }
    };

    private static boolean sleep() {
        try {
            Thread.sleep(POLL_INTERVAL);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    private static int readInt(byte[] b, int offset) {
        return (b[offset] & 0xff) | (b[offset + 1] & 0xff) << 8 | (b[offset + 2] & 0xff) << 16 | (b[offset + 3] & 0xff) << 24;
    }

    public interface OnResultCallbackListener {
        void onResult(int score);
    }
}
