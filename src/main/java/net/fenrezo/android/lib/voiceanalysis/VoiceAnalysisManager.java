/*
 * Drives a SingEngine for recording and scoring speech, and reports back through an
 * IVoiceAnalysisCallBack. initEngineSync must succeed first, because every start request passes
 * through startEngine, which refuses to run until mIsPrepared is set. The start methods build a
 * start JSON with a chosen core type. Engine events arrive on mResultListener, which updates the
 * recording and playback flags and the duration. processCmd posts the start, success and fail
 * events to the UI thread. Call release to cancel any recording and delete the engine.
 */
package net.fenrezo.android.lib.voiceanalysis;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

import com.constraint.CoreProvideTypeEnum;
import com.constraint.ResultBody;
import com.xs.SingEngine;
import com.xs.impl.AudioErrorCallback;
import com.xs.impl.OnRealTimeResultListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceAnalysisManager {

    /**
     * Command codes that processCmd maps to onAnalysisStart, onAnalysisSuccess and onAnalysisFail.
     */
    private static final int CMD_START_LOADING = 0;
    private static final int CMD_SUCCESS = 1;
    private static final int CMD_FAIL = 2;

    private final Activity mActivity;
    private SingEngine mEngine;
    private boolean mIsPrepared;
    private boolean mIsRecording;
    private boolean mIsPlayingRecord;
    private final IVoiceAnalysisCallBack mAnalysisCallBack;

    /**
     * Set in onBegin and read in onRecordStop to compute mRecordDuration, both measured in
     * elapsedRealtime milliseconds.
     */
    private long mRecordStartTime;
    private long mRecordDuration;

    public VoiceAnalysisManager(Activity activity, IVoiceAnalysisCallBack callBack) {
        mActivity = activity;
        mAnalysisCallBack = callBack;
    }

    public static String getRecordDirPath(Context context) {
        return SingEngine.getWavDefaultPath(context);
    }

    public long getRecordDuration() {
        return mRecordDuration;
    }

    public void playRecordAudio() {
        if (mEngine != null) {
            mIsPlayingRecord = true;
            mEngine.playback();
        }
    }

    public void stopPlayRecord() {
        if (mEngine != null) {
            mIsPlayingRecord = false;
            mEngine.stopPlayBack();
        }
    }

    public boolean isPrepared() {
        return mIsPrepared;
    }

    public String getRecordFilePath() {
        if (mEngine != null) {
            return mEngine.getWavPath();
        }
        return null;
    }

    public boolean isPlayingRecord() {
        return mIsPlayingRecord;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * Creates and configures the engine on the calling thread. It returns true, and marks the
     * manager prepared, only if every step ran without an exception.
     */
    public boolean initEngineSync() {
        try {
            mEngine = SingEngine.newInstance(mActivity);
            mEngine.setListener(mResultListener);
            // Any audio error is reported to the callback as an analysis failure.
            mEngine.setAudioErrorCallback(new AudioErrorCallback() {
                @Override
                public void onAudioError(int i) {
                    callbackFail();
                }
            });
            mEngine.setServerType(CoreProvideTypeEnum.CLOUD);
            mEngine.setOpenVad(false, null);
            mEngine.setServerAPI("wss://api.cloud.ssapi.cn");
            JSONObject initJsonObj = mEngine.buildInitJson("YOUR_APP_KEY", "YOUR_SECRET_KEY");
            mEngine.setNewCfg(initJsonObj);
            mEngine.createEngine();
        } catch (Exception e) {
            e.printStackTrace();
            mIsPrepared = false;
            return false;
        }
        mIsPrepared = true;
        return true;
    }

    public boolean startParagraphRead(String txt, boolean isEnglish) {
        // Paragraph scoring is the only path that also sets "feedback" in the start JSON.
        String coreType = isEnglish ? "en.pred.score" : "cn.pred.score";
        return prepareRecordParam(txt, coreType, true);
    }

    public boolean startRecordEnglish(String refText) {
        String coreType;
        // Any space means the text is scored as a sentence. For example, "good morning" uses
        // en.sent.score, while "apple" uses en.word.score.
        if (refText.contains(" ")) {
            coreType = "en.sent.score";
        } else {
            coreType = "en.word.score";
        }
        return prepareRecordParam(refText, coreType, false);
    }

    public boolean startRecordChinese(List<String> refTextList) {
        try {
            JSONObject startJsonObj = new JSONObject();
            startJsonObj.put("coreType", "cn.pcha.score");
            // The reference text list is converted to the "lm" value by
            // VoiceAnalysisUtils.refTextListToJson.
            startJsonObj.put("lm", VoiceAnalysisUtils.refTextListToJson(refTextList));
            startJsonObj.put("rank", 100);
            return startEngine(mEngine.buildStartJson("guest", startJsonObj));
        } catch (Exception e) {
            e.printStackTrace();
            callbackFail();
            return false;
        }
    }

    public void cancelRecord() {
        if (mEngine != null) {
            mEngine.cancelQuiet();
        }
    }

    /**
     * Shows a short toast and returns false, without touching the engine, when the manager is not
     * prepared or there is no network. mIsRecording becomes true only later, in onBegin.
     */
    private boolean startEngine(JSONObject jsonObjRequest) {
        if (!mIsPrepared) {
            Toast.makeText(mActivity, "\u6b63\u5728\u52aa\u529b\u521d\u59cb\u5316\u4e2d\uff0c\u8bf7\u7a0d\u540e", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!VoiceAnalysisUtils.isConnect(mActivity)) {
            Toast.makeText(mActivity, "\u8bf7\u6c42\u5931\u8d25\uff0c\u65e0\u7f51\u7edc\u8fde\u63a5", Toast.LENGTH_SHORT).show();
            return false;
        }
        mEngine.setStartCfg(jsonObjRequest);
        mEngine.start();
        return true;
    }

    /**
     * With a network, the engine is asked to stop and the score arrives through onResult. Without
     * one, the recording is cancelled quietly and a failure is reported at once.
     */
    public void stopRecord() {
        if (VoiceAnalysisUtils.isConnect(mActivity)) {
            if (mEngine != null) {
                mEngine.stop();
            }
        } else {
            cancelRecord();
            mIsRecording = false;
            callbackFail();
        }
    }

    public void release() {
        cancelRecord();
        if (mEngine != null) {
            mEngine.delete();
        }
    }

    /**
     * If initEngineSync was never called, mEngine is null. The resulting exception is caught here
     * and reported as a failure, and the method returns false.
     */
    private boolean prepareRecordParam(String txt, String coreType, boolean isParagraph) {
        try {
            JSONObject startJsonObj = new JSONObject();
            startJsonObj.put("coreType", coreType);
            startJsonObj.put("refText", txt);
            startJsonObj.put("rank", 100);
            startJsonObj.put("symbol", 1);
            if (isParagraph) {
                startJsonObj.put("feedback", 1);
            }
            return startEngine(mEngine.buildStartJson("guest", startJsonObj));
        } catch (Exception e) {
            e.printStackTrace();
            callbackFail();
            return false;
        }
    }

    /**
     * Engine event handlers. Flags and timing are updated on whatever thread the engine calls
     * from, and only the IVoiceAnalysisCallBack calls are posted to the UI thread.
     */
    private final OnRealTimeResultListener mResultListener = new OnRealTimeResultListener() {

        @Override
        public void onPlayCompeleted() {
            mIsPlayingRecord = false;
            // The UI update is skipped once the activity is finishing, so no callback reaches a
            // closing screen.
            if (mActivity != null && !mActivity.isFinishing() && mAnalysisCallBack != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAnalysisCallBack.onStopPlayRecord();
                    }
                });
            }
        }

        @Override
        public void onRealTimeEval(final JSONObject jsonObject) {
            if (mActivity != null && !mActivity.isFinishing() && mAnalysisCallBack != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAnalysisCallBack.onRealTime(jsonObject);
                    }
                });
            }
        }

        @Override
        public void onFrontVadTimeOut() {

        }

        @Override
        public void onBegin() {
            // onAnalysisStart is posted first, and then the duration is reset and the start time
            // recorded for onRecordStop.
            mIsRecording = true;
            callbackReady();
            mRecordDuration = 0;
            mRecordStartTime = SystemClock.elapsedRealtime();
        }

        @Override
        public void onUpdateVolume(int i) {

        }

        @Override
        public void onBackVadTimeOut() {

        }

        @Override
        public void onResult(final JSONObject jsonObject) {
            // Recording is marked finished before the result is parsed and reported.
            mIsRecording = false;
            processResult(jsonObject);
        }

        @Override
        public void onEnd(ResultBody resultBody) {
            // A non-zero code is reported as a failure. A zero code adds nothing here, because
            // success is reported from onResult.
            if (resultBody.getCode() != 0) {
                callbackFail();
            }
        }

        @Override
        public void onReady() {

        }

        @Override
        public void onRecordingBuffer(byte[] bytes, int i) {

        }

        @Override
        public void onRecordLengthOut() {
            // Reaching the length limit goes through the normal stop path, including its check for
            // a network connection.
            mIsRecording = false;
            stopRecord();
        }

        @Override
        public void onRecordStop() {
            // For example, a recording that begins at 10000 ms and stops at 13500 ms gives a
            // duration of 3500.
            mRecordDuration = SystemClock.elapsedRealtime() - mRecordStartTime;
        }
    };

    /**
     * Posts the matching callback to the UI thread. The event is dropped silently when the
     * activity is null or finishing, or when no callback was given.
     */
    private void processCmd(final int cmd, final int score, final JSONObject jsonObject) {
        if (mActivity != null && !mActivity.isFinishing() && mAnalysisCallBack != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cmd == CMD_START_LOADING) {
                        mAnalysisCallBack.onAnalysisStart();
                    } else if (cmd == CMD_SUCCESS) {
                        mAnalysisCallBack.onAnalysisSuccess(score, jsonObject);
                    } else if (cmd == CMD_FAIL) {
                        mAnalysisCallBack.onAnalysisFail();
                    }
                }
            });
        }
    }

    private void callbackFail() {
        processCmd(CMD_FAIL, 0, null);
    }

    private void callbackSuccess(int score, JSONObject jsonObject) {
        processCmd(CMD_SUCCESS, score, jsonObject);
    }

    private void callbackReady() {
        processCmd(CMD_START_LOADING, 0, null);
    }

    /**
     * Reads the "result" object and uses its "overall" field as the score, with optInt giving 0
     * when that field is missing. For example, {"result":{"overall":85}} calls
     * onAnalysisSuccess(85, the result object). A missing "result" throws JSONException, which is
     * reported as a failure.
     */
    private void processResult(JSONObject result) {
        try {
            JSONObject resultObject = result.getJSONObject("result");
            if (resultObject == null) {
                callbackFail();
                return;
            }
            callbackSuccess(resultObject.optInt("overall"), resultObject);
        } catch (JSONException e) {
            e.printStackTrace();
            callbackFail();
        }
    }
}
