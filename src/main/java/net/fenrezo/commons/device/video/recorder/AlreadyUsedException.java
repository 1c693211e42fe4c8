package net.fenrezo.commons.device.video.recorder;

/**
 * Thrown by a {@link VideoRecorder} whose camera has already been released; a new recorder is
 * needed.
 */
public class AlreadyUsedException extends Exception {
    private static final long serialVersionUID = 1L;

    public AlreadyUsedException() {
        super("Recorder has already been used; create a new one");
    }
}
