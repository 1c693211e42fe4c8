package net.fenrezo.commons.device.video.recorder;

/**
 * Outcome of a {@link VideoRecorder} recording.
 */
public interface VideoRecorderInterface {

    void onRecordingStarted();

    void onRecordingSuccess();

    /**
     * message may be null.
     */
    void onRecordingFailed(String message);
}
