package net.fenrezo.commons.device.video.preview;

public interface CapturePreviewInterface {

    void onCapturePreviewFailed();
}
