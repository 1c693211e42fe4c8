// Stand-in for the KSY player SDK network detector (com.ksyun.media.*): not available from Maven Central; detects nothing.
package com.ksyun.media.player;

public class KSYNetworkDetector {

    private static final KSYNetworkDetector INSTANCE = new KSYNetworkDetector();

    public static KSYNetworkDetector getInstance() {
        return INSTANCE;
    }

    public void getTrackerDetectResult() {
    }

    public void stop() {
    }

    public interface OnNetworkDetectionEventListener {
        void onDetectionEvent(int event, int detectCount, int timeCost);
    }
}
