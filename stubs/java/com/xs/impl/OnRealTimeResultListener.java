// Stand-in for the SingSound (XianSheng) speech scoring SDK (com.xs / com.constraint / com.core): not available from Maven Central; the engine's callbacks.
package com.xs.impl;

import com.constraint.ResultBody;

import org.json.JSONObject;

public interface OnRealTimeResultListener {
    void onPlayCompeleted();

    void onRealTimeEval(JSONObject jsonObject);

    void onFrontVadTimeOut();

    void onBegin();

    void onUpdateVolume(int volume);

    void onBackVadTimeOut();

    void onResult(JSONObject jsonObject);

    void onEnd(ResultBody resultBody);

    void onReady();

    void onRecordingBuffer(byte[] buffer, int length);

    void onRecordLengthOut();

    void onRecordStop();
}
