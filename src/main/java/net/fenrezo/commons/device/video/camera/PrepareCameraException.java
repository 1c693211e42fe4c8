package net.fenrezo.commons.device.video.camera;

/**
 * The camera could not be handed over to the MediaRecorder.
 */
public class PrepareCameraException extends Exception {
    private static final long serialVersionUID = 1L;

    public PrepareCameraException() {
        super("Unable to unlock camera - Unable to start recording");
    }
}
