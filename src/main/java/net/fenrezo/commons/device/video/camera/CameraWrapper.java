package net.fenrezo.commons.device.video.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.CamcorderProfile;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

import net.fenrezo.commons.device.video.CLog;
import net.fenrezo.commons.tools.OrientationManager;

/**
 * The camera as the video recorder uses it: open, preview, hand over to the MediaRecorder,
 * release; plus the sizes and rotations recording needs.
 */
public class CameraWrapper {

    private static final String TAG = "VideoCapture_CameraWrapper";
    private static final double ASPECT_TOLERANCE = 0.1;

    private final NativeCamera mNativeCamera;
    /**
     * Display rotation as a Surface.ROTATION_* value (0 to 3, quarter turns).
     */
    private final int mDisplayRotation;

    public CameraWrapper(NativeCamera nativeCamera, int displayRotation) {
        mNativeCamera = nativeCamera;
        mDisplayRotation = displayRotation;
    }

    public Camera getCamera() {
        return mNativeCamera.getNativeCamera();
    }

    public void openCamera() throws OpenCameraException {
        try {
            mNativeCamera.openNativeCamera();
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw new OpenCameraException("Unable to open camera - camera is in use");
        }
        if (mNativeCamera.getNativeCamera() == null) {
            throw new OpenCameraException("Unable to open camera - no camera found");
        }
    }

    public void prepareCameraForRecording() throws PrepareCameraException {
        try {
            mNativeCamera.unlockNativeCamera();
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw new PrepareCameraException();
        }
    }

    public void releaseCamera() {
        if (getCamera() == null) {
            return;
        }
        mNativeCamera.releaseNativeCamera();
    }

    public void startPreview(SurfaceHolder holder) throws IOException {
        mNativeCamera.setNativePreviewDisplay(holder);
        mNativeCamera.startNativePreview();
    }

    public void stopPreview() {
        mNativeCamera.stopNativePreview();
        mNativeCamera.clearNativePreviewCallback();
    }

    /**
     * Picks the preview size closest to a surface of viewWidth x viewHeight and turns the preview
     * upright for the display rotation.
     */
    public void configureForPreview(int viewWidth, int viewHeight) {
        Parameters params = mNativeCamera.getNativeCameraParameters();
        Camera.Size previewSize = getOptimalSize(params.getSupportedPreviewSizes(), viewWidth, viewHeight);
        if (previewSize != null) {
            params.setPreviewSize(previewSize.width, previewSize.height);
        }
        params.setPreviewFormat(ImageFormat.NV21);
        mNativeCamera.updateNativeCameraParameters(params);
        mNativeCamera.setDisplayOrientation(getRotationCorrection());
        CLog.d(TAG, "Preview configured for " + viewWidth + "x" + viewHeight);
    }

    public void enableAutoFocus() {
        Parameters params = mNativeCamera.getNativeCameraParameters();
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            mNativeCamera.updateNativeCameraParameters(params);
        }
    }

    /**
     * Recording profile the capture settings are applied to: 720p, else 480p, else the device's
     * high quality profile.
     */
    public CamcorderProfile getBaseRecordingProfile() {
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        }
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        }
        return CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
    }

    /**
     * The supported video size closest to width x height; the asked size when the camera lists
     * none.
     */
    public RecordingSize getSupportedRecordingSize(int width, int height) {
        Parameters params = mNativeCamera.getNativeCameraParameters();
        List<Camera.Size> sizes = params.getSupportedVideoSizes();
        if (sizes == null) {
            // Cameras without separate video sizes record at preview sizes.
            sizes = params.getSupportedPreviewSizes();
        }
        Camera.Size size = getOptimalSize(sizes, width, height);
        if (size == null) {
            CLog.e(TAG, "Failed to find supported recording size - falling back to requested: " + width + "x" + height);
            return new RecordingSize(width, height);
        }
        CLog.d(TAG, "Recording size: " + size.width + "x" + size.height);
        return new RecordingSize(size.width, size.height);
    }

    /**
     * Clockwise turn, in degrees, that makes the camera image upright on the current display
     * rotation.
     */
    public int getRotationCorrection() {
        int displayRotation = mDisplayRotation * 90;
        return (mNativeCamera.getCameraOrientation() - displayRotation + 360) % 360;
    }

    /**
     * Clockwise turn, in degrees, that makes a recording upright for the device held at
     * screenOrientation (an OrientationManager code); ORIENTATION_NONE falls back to the display
     * rotation.
     */
    public int getRotationCorrection(int screenOrientation) {
        int degrees;
        switch (screenOrientation) {
            case OrientationManager.ORIENTATION_0:
                degrees = 0;
                break;
            case OrientationManager.ORIENTATION_90:
                degrees = 90;
                break;
            case OrientationManager.ORIENTATION_180:
                degrees = 180;
                break;
            case OrientationManager.ORIENTATION_270:
                degrees = 270;
                break;
            default:
                return getRotationCorrection();
        }
        return (mNativeCamera.getCameraOrientation() + degrees) % 360;
    }

    /**
     * Size with about the same aspect ratio and the nearest height; failing that, the nearest
     * height. Camera sizes are landscape, so the target is compared in landscape too.
     */
    private Camera.Size getOptimalSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int targetWidth = Math.max(width, height);
        int targetHeight = Math.min(width, height);
        double targetRatio = (double) targetWidth / targetHeight;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        if (optimalSize == null) {
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }
}
