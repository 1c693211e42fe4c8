package net.fenrezo.commons.device.video.camera;

/**
 * Video frame size in pixels.
 */
public class RecordingSize {

    public final int width;
    public final int height;

    public RecordingSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
