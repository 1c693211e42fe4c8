// Stand-in for the KSY screen streamer SDK (com.ksyun.media.*): not available from Maven Central; screen capture and RTMP push need its native encoder, so nothing is streamed and no events are reported.
package com.ksyun.media.diversity.screenstreamer.kit;

import android.content.Context;

import com.ksyun.media.streamer.logstats.StatsLogReport;

public class KSYScreenStreamer {

    public KSYScreenStreamer(Context context) {
    }

    public void setMuteAudio(boolean mute) {
    }

    public void setOnInfoListener(OnInfoListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
    }

    public void setOnLogEventListener(StatsLogReport.OnLogEventListener listener) {
    }

    public void setTargetResolution(int width, int height) {
    }

    public void setIsLandspace(boolean isLandscape) {
    }

    public void setUrl(String url) {
    }

    public void connect() {
    }

    public void disConnect() {
    }

    public void startStream() {
    }

    public void stopStream() {
    }

    public void release() {
    }

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }
}
