package net.fenrezo.commons.device.video.configuration;

import android.media.MediaRecorder;

import net.fenrezo.commons.device.video.configuration.PredefinedCaptureConfigurations.CaptureQuality;
import net.fenrezo.commons.device.video.configuration.PredefinedCaptureConfigurations.CaptureResolution;

/**
 * Settings of a recording: MPEG-4 file with H.264 video from the camera and AAC sound from the
 * microphone, at the given resolution and quality, with no duration or size limit.
 */
public class CaptureConfiguration {

    /**
     * MediaRecorder treats zero or negative limits as none.
     */
    private static final int NO_LIMIT = 0;

    private final int mVideoWidth;
    private final int mVideoHeight;
    private final int mBitrate;

    public CaptureConfiguration(CaptureResolution resolution, CaptureQuality quality) {
        mVideoWidth = resolution.width;
        mVideoHeight = resolution.height;
        mBitrate = resolution.getBitrate(quality);
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public int getVideoBitrate() {
        return mBitrate;
    }

    /**
     * Maximum duration in milliseconds.
     */
    public int getMaxCaptureDuration() {
        return NO_LIMIT;
    }

    /**
     * Maximum file size in bytes.
     */
    public long getMaxCaptureFileSize() {
        return NO_LIMIT;
    }

    public int getAudioSource() {
        return MediaRecorder.AudioSource.DEFAULT;
    }

    public int getVideoSource() {
        return MediaRecorder.VideoSource.CAMERA;
    }

    public int getOutputFormat() {
        return MediaRecorder.OutputFormat.MPEG_4;
    }

    public int getAudioEncoder() {
        return MediaRecorder.AudioEncoder.AAC;
    }

    public int getVideoEncoder() {
        return MediaRecorder.VideoEncoder.H264;
    }
}
