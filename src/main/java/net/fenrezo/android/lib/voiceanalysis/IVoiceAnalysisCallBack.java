package net.fenrezo.android.lib.voiceanalysis;

import org.json.JSONObject;

/**
 * Events of one VoiceAnalysisManager recording; VoiceAnalysisManager calls them on the UI thread.
 */
public interface IVoiceAnalysisCallBack {

    /**
     * Recording has begun.
     */
    void onAnalysisStart();

    /**
     * The engine scored the recording: overall is the "overall" field of result.
     */
    void onAnalysisSuccess(int overall, JSONObject result);

    void onAnalysisFail();

    /**
     * An intermediate result while the recording runs.
     */
    void onRealTime(JSONObject result);

    /**
     * Playback of the recording has ended by itself.
     */
    void onStopPlayRecord();
}
