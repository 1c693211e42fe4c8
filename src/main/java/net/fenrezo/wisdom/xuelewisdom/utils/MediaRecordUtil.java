package net.fenrezo.wisdom.xuelewisdom.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.czt.mp3recorder.MP3Recorder;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import net.fenrezo.commons.common.XLPermissionHelper;

/**
 * Process-wide MP3 recorder with a status machine: IDLE, INITIALIZED (setRecordSource), PREPARED
 * (prepare), STARTED (start), STOPPING (stop). Calls made out of order report an error code to the
 * listener.
 */
public class MediaRecordUtil {

    public static final int ERROR_PREPARE_FAILED = 1;
    public static final int ERROR_STATUS = 2;

    private static MediaRecordUtil instance = new MediaRecordUtil();


    private MP3Recorder mRecorder;

    private RecordStatus mRecordStatus = RecordStatus.IDLE;

    private long mStartTime;

    private long mEndTime;

    //上次开始录音的时间
    private long mLastStartTime;

    private String mFilePath = "";

    /**
     * Held weakly so the singleton does not keep a listener alive. Callbacks are skipped once the
     * listener is collected.
     */
    private WeakReference<RecorderStatusListener> mListenerWeakReference;

    private long mRecordMaxTime;

    private long mRecordKeepTime;

    private Timer mMaxTimer;

    private Handler mHandler;

    public Timer mVolumeTimer;

    public void setRecordSource(File recordFile) {

        if (mRecorder == null) {
            mRecorder = new MP3Recorder();
        }

        mRecorder.setRecodrFilePath(recordFile.getPath());
        mFilePath = recordFile.getPath();

        changeStatus(RecordStatus.INITIALIZED);
    }

    public long getTotalDuration() {
        return mEndTime - mStartTime;
    }

    public void setRecordSource(String recordFilePath) {
        setRecordSource(new File(recordFilePath));
    }

    private MediaRecordUtil() {
        mRecorder = new MP3Recorder();
        // Main-looper handler, so the max-time stop and keep-time callbacks run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void prepare() {
        // Rejects a prepare within 1000 ms of the previous one, and any prepare not made from
        // INITIALIZED or STOPPING. STOPPING allows recording again without a new source.
        if ((mLastStartTime != 0 && System.currentTimeMillis() - mLastStartTime < 1000L) ||
                (mRecordStatus != RecordStatus.INITIALIZED && mRecordStatus != RecordStatus.STOPPING)) {

            if (isListenerEmpty()) {
                mListenerWeakReference.get().onError(ERROR_PREPARE_FAILED);
            }

            Log.d("MediaRecordUtil", "prepare error , now status" + mRecordStatus);
            return;
        }

        mLastStartTime = System.currentTimeMillis();

        changeStatus(RecordStatus.PREPARED);
    }

    /**
     * True means a listener is present and can be called.
     */
    private boolean isListenerEmpty() {
        return mListenerWeakReference != null && mListenerWeakReference.get() != null;
    }

    public synchronized void start(View view) {
        // Recording starts only if the permission is granted. A denial leaves the status at
        // PREPARED.
        XLPermissionHelper.requestRecordAudioPermission(view, new XLPermissionHelper.IPermissionCallBack() {
            @Override
            public void onResult(boolean isGranted) {
                if (isGranted){
                    startRecord();
                }
            }
        });
    }

    private synchronized void startRecord(){
        if (mRecordStatus != RecordStatus.PREPARED) {

            if (isListenerEmpty()) {
                mListenerWeakReference.get().onError(ERROR_STATUS);
            }

            Log.d("MediaRecordUtil", "start error , now status" + mRecordStatus);
            return;
        }

        mStartTime = System.currentTimeMillis();

        try {
            mRecorder.start();
            startMaxTimer();
            changeStatus(RecordStatus.STARTED);

            //启动计时器
            startTimer();

        } catch (IOException e) {
            e.printStackTrace();
            if (isListenerEmpty()) {
                mListenerWeakReference.get().onError(ERROR_PREPARE_FAILED);
            }
        }
    }

    public MP3Recorder getMp3Recorder() {
        return mRecorder;
    }

    private void startMaxTimer() {
        if (mMaxTimer == null) {
            mMaxTimer = new Timer();
            // A limit of 0 or less means no automatic stop. Otherwise stop is posted to the main
            // thread after that many ms.
            if (mRecordMaxTime > 0) {
                mMaxTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                stop();
                            }
                        });
                    }
                }, mRecordMaxTime);
            }

            // Counts up 1000 ms per tick, starting one second after start; three ticks give 3000.
            mRecordKeepTime = 0;

            mMaxTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mRecordKeepTime += 1000;
                            if (isListenerEmpty()) {
                                mListenerWeakReference.get().recordKeepTime(mRecordKeepTime);
                            }
                        }
                    });
                }
            }, 1000, 1000);
        }
    }

    private void stopMaxTimer() {
        if (mMaxTimer != null) {
            // A cancelled Timer cannot be reused, so it is dropped and recreated on the next
            // start.
            mMaxTimer.cancel();
            mMaxTimer = null;
        }
    }

    public void pause() {
        throw new RuntimeException("pause method is unrealized");
    }

    public void stop() {
        // Only STARTED can stop. Any other state reports ERROR_STATUS and changes nothing.
        if (mRecordStatus != RecordStatus.STARTED) {
            if (isListenerEmpty()) {
                mListenerWeakReference.get().onError(ERROR_STATUS);
            }

            Log.d("MediaRecordUtil", "stop error , now status" + mRecordStatus);

            return;
        }

        // getTotalDuration is meaningful only after this is set by a stop.
        mEndTime = System.currentTimeMillis();

        mRecorder.stop();

        stopMaxTimer();

        stopTimer();
        changeStatus(RecordStatus.STOPPING);
    }

    public long getDuration() {
        // Time since start, meaningful while recording.
        return System.currentTimeMillis() - mStartTime;
    }

    public void release() {
        // The listener is dropped first, so the stop and the IDLE change below raise no callbacks.
        mListenerWeakReference = null;
        if (mRecordStatus == RecordStatus.STARTED) {
            stop();
        }
        mFilePath = null;
        mStartTime = 0;
        mEndTime = 0;
        mLastStartTime = 0;
        changeStatus(RecordStatus.IDLE);
    }

    public void setRecorderStatusListener(RecorderStatusListener recorderStatusListener) {
        mListenerWeakReference = new WeakReference<>(recorderStatusListener);
    }

    private void changeStatus(RecordStatus status) {
        mRecordStatus = status;
        if (isListenerEmpty()) {
            mListenerWeakReference.get().onStatusChange(mRecordStatus);
        }
    }

    public interface RecorderStatusListener {
        void onStatusChange(RecordStatus status);

        void onVolume(int volume);

        void onError(int errorCode);

        void recordKeepTime(long keepTime);
    }

    public enum RecordStatus {
        IDLE,
        INITIALIZED,
        PREPARED,
        STARTED,
        PAUSEED,
        STOPPING;

    }

    private void startTimer() {
        if (mVolumeTimer == null) {
            mVolumeTimer = new Timer();
            // Polls volume every 100 ms on the Timer thread, not the main thread.
            mVolumeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (isListenerEmpty()) {
                        mListenerWeakReference.get().onVolume(getVolume());
                    }
                }
            }, 0, 100);
        }
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void clearFilePath() {
        mFilePath = "";
    }

    public int getVolume() {
        return mRecorder.getVolume();
    }

    private void stopTimer() {
        if (mVolumeTimer != null) {
            mVolumeTimer.cancel();
            mVolumeTimer = null;
        }
    }


    public long getRecordMaxTime() {
        return mRecordMaxTime;
    }

    public void setRecordMaxTime(long recordMaxTime) {
        this.mRecordMaxTime = recordMaxTime;
    }

    public static MediaRecordUtil getInstance() {
        return instance;
    }
}
