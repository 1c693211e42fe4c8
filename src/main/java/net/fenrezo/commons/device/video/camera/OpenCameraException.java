package net.fenrezo.commons.device.video.camera;

/**
 * The camera could not be opened: there is none, or another app holds it.
 */
public class OpenCameraException extends Exception {
    private static final long serialVersionUID = 1L;

    public OpenCameraException(String message) {
        super(message);
    }
}
