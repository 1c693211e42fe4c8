/*
 * Drives one camera recording session, from preview to finished file, and reports results through
 * VideoRecorderInterface. The constructor opens the camera through CameraWrapper and starts a
 * CapturePreview on the given surface. startRecording runs initRecorder, prepareRecorder and
 * startRecorder in order; each reports onRecordingFailed and ends the chain on error, and only
 * when all three succeed does isRecording() turn true and onRecordingStarted fire. stopRecording,
 * and the recorder's max-duration and max-size events, end a take with onRecordingSuccess or
 * onRecordingFailed. releaseAllResources frees preview, camera and MediaRecorder and drops the
 * wrapper, after which toggleRecording throws AlreadyUsedException so the caller must build a new
 * instance.
 */
package net.fenrezo.commons.device.video.recorder;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import java.io.IOException;

import net.fenrezo.commons.device.video.CLog;
import net.fenrezo.commons.device.video.camera.CameraWrapper;
import net.fenrezo.commons.device.video.camera.OpenCameraException;
import net.fenrezo.commons.device.video.camera.PrepareCameraException;
import net.fenrezo.commons.device.video.camera.RecordingSize;
import net.fenrezo.commons.device.video.configuration.CaptureConfiguration;
import net.fenrezo.commons.device.video.configuration.PredefinedCaptureConfigurations;
import net.fenrezo.commons.device.video.preview.CapturePreview;
import net.fenrezo.commons.device.video.preview.CapturePreviewInterface;
import net.fenrezo.commons.device.video.preview.IOrientationProvider;

public class VideoRecorder implements MediaRecorder.OnInfoListener, CapturePreviewInterface {

    private static final String TAG = "VideoCapture_VideoRecorder";

    /**
     * True only from a successful startRecorder until the end of stopRecording.
     */
    private boolean mRecording = false;
    private MediaRecorder mRecorder;
    private CapturePreview mVideoCapturePreview;

    private final CaptureConfiguration mCaptureConfiguration;
    private final VideoRecorderInterface mRecorderInterface;
    private final String mVideoPath;
    private CameraWrapper mCameraWrapper;
    private IOrientationProvider mIOrientationProvider;

    public VideoRecorder(VideoRecorderInterface recorderInterface, CaptureConfiguration captureConfiguration, String videoPath, CameraWrapper cameraWrapper, SurfaceHolder previewSurfaceHolder) {
        this.mCaptureConfiguration = captureConfiguration;
        this.mRecorderInterface = recorderInterface;
        this.mVideoPath = videoPath;
        this.mCameraWrapper = cameraWrapper;
        this.initializeCameraAndPreview(previewSurfaceHolder);
    }

    public VideoRecorder(VideoRecorderInterface recorderInterface, String videoPath, CameraWrapper cameraWrapper, SurfaceHolder previewSurfaceHolder) {
        // Default capture settings are 480p at medium quality.
        this(recorderInterface, new CaptureConfiguration(PredefinedCaptureConfigurations.CaptureResolution.RES_480P, PredefinedCaptureConfigurations.CaptureQuality.MEDIUM), videoPath, cameraWrapper, previewSurfaceHolder);
    }

    public void setOrientationProvider(IOrientationProvider iOrientationProvider) {
        this.mIOrientationProvider = iOrientationProvider;
    }

    protected void initializeCameraAndPreview(SurfaceHolder previewSurfaceHolder) {
        try {
            // On failure the callback runs inside the constructor, before setOrientationProvider
            // can be called, and no preview is created; releaseAllResources skips the null
            // preview.
            this.mCameraWrapper.openCamera();
        } catch (OpenCameraException exception) {
            exception.printStackTrace();
            this.mRecorderInterface.onRecordingFailed(exception.getMessage());
            return;
        }

        this.mVideoCapturePreview = new CapturePreview(this, mCameraWrapper, previewSurfaceHolder);
        this.mVideoCapturePreview.setPreviewRunning(true);
    }

    public void toggleRecording() throws AlreadyUsedException {
        // A null wrapper means releaseAllResources has run, so this instance cannot record again.
        if (this.mCameraWrapper == null) {
            throw new AlreadyUsedException();
        }
        if (this.isRecording()) {
            this.stopRecording(null);
        } else {
            this.startRecording();
        }
    }

    public void startRecording() {
        // Cleared first so that any failure in the chain below leaves isRecording() false.
        this.mRecording = false;
        if (!this.initRecorder()) {
            return;
        }
        if (!this.prepareRecorder()) {
            return;
        }
        if (!this.startRecorder()) {
            return;
        }
        this.mRecording = true;
        this.mRecorderInterface.onRecordingStarted();
        CLog.d(TAG, "Successfully started recording - outputfile: " + mVideoPath);
    }

    public void stopRecording(String message) {
        if (!this.isRecording()) {
            return;
        }
        try {
            // The success or failure callback runs before mRecording is cleared, so handlers still
            // see isRecording() as true. MediaRecorder.stop() throws a RuntimeException when the
            // take holds no valid data.
            this.getMediaRecorder().stop();
            this.mRecorderInterface.onRecordingSuccess();
            CLog.d(TAG, "Successfully stopped recording - outputfile: " + mVideoPath);
        } catch (RuntimeException ee) {
            CLog.d(TAG, "Failed to stop recording");
            this.mRecorderInterface.onRecordingFailed(null);
        }
        this.mRecording = false;
    }

    private boolean initRecorder() {
        try {
            // The camera is prepared before a MediaRecorder is created, and a failure is reported
            // with a generic message.
            this.mCameraWrapper.prepareCameraForRecording();
        } catch (PrepareCameraException exception) {
            exception.printStackTrace();
            this.mRecorderInterface.onRecordingFailed("Unable to record video");
            CLog.e(TAG, "Failed to initialize recorder - " + exception.toString());
            return false;
        }
        // Any earlier MediaRecorder is released, so only one at a time is bound to the camera.
        this.releaseRecorderResources();
        this.setMediaRecorder(new MediaRecorder());

        try {
            this.configureMediaRecorder(this.getMediaRecorder(), this.mCameraWrapper.getCamera());
        } catch (RuntimeException exception) {
            this.mRecorderInterface.onRecordingFailed("Unable to record video with given settings");
            CLog.e(TAG, "Failed to initialize recorder - " + exception.toString());
            return false;
        }

        CLog.d(TAG, "MediaRecorder successfully initialized");
        return true;
    }

    /**
     * Call order follows the MediaRecorder state machine: camera and sources first, then
     * setProfile, which sets format and encoders, then limits and output file, all before
     * prepare().
     */
    protected void configureMediaRecorder(final MediaRecorder recorder, Camera camera) throws IllegalStateException, IllegalArgumentException {
        recorder.setCamera(camera);
        recorder.setAudioSource(this.mCaptureConfiguration.getAudioSource());
        recorder.setVideoSource(this.mCaptureConfiguration.getVideoSource());
        try {
            CamcorderProfile cpr = this.mCameraWrapper.getBaseRecordingProfile();
            // Starts from the wrapper's base profile and overrides format, frame size, bitrate and
            // codecs with values from the configuration.
            cpr.fileFormat = this.mCaptureConfiguration.getOutputFormat();
            // Frame size comes from the wrapper, given the configured width and height.
            RecordingSize recordingSize = this.mCameraWrapper.getSupportedRecordingSize(this.mCaptureConfiguration.getVideoWidth(), this.mCaptureConfiguration.getVideoHeight());
            cpr.videoFrameWidth = recordingSize.width;
            cpr.videoFrameHeight = recordingSize.height;
            cpr.videoBitRate = this.mCaptureConfiguration.getVideoBitrate();
            cpr.audioCodec = this.mCaptureConfiguration.getAudioEncoder();
            cpr.videoCodec = this.mCaptureConfiguration.getVideoEncoder();
            recorder.setProfile(cpr);
            recorder.setMaxDuration(this.mCaptureConfiguration.getMaxCaptureDuration());
            recorder.setOutputFile(this.mVideoPath);

            IOrientationProvider iOrientationProvider = mIOrientationProvider;
            // With a provider, the hint uses the screen orientation at the moment recording
            // starts; otherwise it uses the wrapper's default correction.
            if (iOrientationProvider != null) {
                recorder.setOrientationHint(mCameraWrapper.getRotationCorrection(iOrientationProvider.getScreenOrientation()));
            } else {
                recorder.setOrientationHint(this.mCameraWrapper.getRotationCorrection());
            }
        } catch (IllegalArgumentException ex) {
            CLog.e(TAG, "Failed to configure recorder - illegal argument: " + ex.toString());
            // Logs and rethrows, so initRecorder reports the failure and returns false.
            throw ex;
        } catch (RuntimeException ex) {
            CLog.e(TAG, "Failed to configure recorder - runtime exception: " + ex.toString());
            throw ex;
        }
        try {
            // A max-file-size failure is only logged, and recording still goes ahead.
            recorder.setMaxFileSize(this.mCaptureConfiguration.getMaxCaptureFileSize());
        } catch (IllegalArgumentException ex) {
            CLog.e(TAG, "Failed to set max filesize - illegal argument: " + this.mCaptureConfiguration.getMaxCaptureFileSize());
        } catch (RuntimeException ex) {
            CLog.e(TAG, "Failed to set max filesize - runtime exception");
        }
        // Routes the limit events to onInfo.
        recorder.setOnInfoListener(this);
    }

    private boolean prepareRecorder() {
        try {
            this.getMediaRecorder().prepare();
            CLog.d(TAG, "MediaRecorder successfully prepared");
            return true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            CLog.e(TAG, "MediaRecorder preparation failed - " + e.toString());
            this.mRecorderInterface.onRecordingFailed("Unable to record video with given settings");
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            CLog.e(TAG, "MediaRecorder preparation failed - " + e.toString());
            this.mRecorderInterface.onRecordingFailed("Unable to record video with given settings");
            return false;
        }
    }

    private boolean startRecorder() {
        try {
            this.getMediaRecorder().start();
            CLog.d(TAG, "MediaRecorder successfully started");
            return true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            CLog.e(TAG, "MediaRecorder start failed - " + e.toString());
            this.mRecorderInterface.onRecordingFailed("Unable to record video with given settings");
            return false;
        } catch (RuntimeException e) {
            e.printStackTrace();
            CLog.e(TAG, "MediaRecorder start failed - " + e.toString());
            this.mRecorderInterface.onRecordingFailed("Unable to record video with given settings");
            return false;
        }
    }

    public boolean isRecording() {
        return this.mRecording;
    }

    protected MediaRecorder getMediaRecorder() {
        return this.mRecorder;
    }

    protected void setMediaRecorder(MediaRecorder recorder) {
        this.mRecorder = recorder;
    }

    private void releaseRecorderResources() {
        // Does nothing when no recorder exists, so it can run before the first take and again
        // after release.
        if (this.getMediaRecorder() != null) {
            this.getMediaRecorder().release();
            this.setMediaRecorder(null);
        }
    }

    public void releaseAllResources() {
        if (this.mVideoCapturePreview != null) {
            this.mVideoCapturePreview.releasePreviewResources();
        }
        if (this.mCameraWrapper != null) {
            this.mCameraWrapper.releaseCamera();
            // Nulling the wrapper makes later toggleRecording calls throw AlreadyUsedException.
            this.mCameraWrapper = null;
        }
        this.releaseRecorderResources();
        CLog.d(TAG, "Released all resources");
    }

    @Override
    public void onCapturePreviewFailed() {
        this.mRecorderInterface.onRecordingFailed("Unable to show camera preview");
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Both limits end the take through stopRecording, so the host gets the same success or
        // failure callback as when the user stops.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            CLog.d(TAG, "MediaRecorder max duration reached");
            this.stopRecording("Capture stopped - Max duration reached");
        } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            CLog.d(TAG, "MediaRecorder max filesize reached");
            this.stopRecording("Capture stopped - Max file size reached");
        }
    }
}
