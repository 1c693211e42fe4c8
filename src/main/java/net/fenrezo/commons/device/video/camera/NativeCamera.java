package net.fenrezo.commons.device.video.camera;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Thin wrapper of the device's first back-facing android.hardware.Camera.
 */
public class NativeCamera {

    private Camera mCamera;
    private Parameters mParameters;

    public Camera getNativeCamera() {
        return mCamera;
    }

    /**
     * Opens the camera; afterwards getNativeCamera() is null when the device has no back-facing
     * camera.
     *
     * @throws RuntimeException when the camera is in use
     */
    public void openNativeCamera() throws RuntimeException {
        mCamera = Camera.open();
        mParameters = null;
    }

    public void unlockNativeCamera() throws RuntimeException {
        mCamera.unlock();
    }

    public void releaseNativeCamera() {
        mCamera.release();
        mCamera = null;
        mParameters = null;
    }

    public void setNativePreviewDisplay(SurfaceHolder holder) throws IOException {
        mCamera.setPreviewDisplay(holder);
    }

    public void startNativePreview() {
        mCamera.startPreview();
    }

    public void stopNativePreview() {
        mCamera.stopPreview();
    }

    public void clearNativePreviewCallback() {
        mCamera.setPreviewCallback(null);
    }

    public Parameters getNativeCameraParameters() {
        if (mParameters == null) {
            mParameters = mCamera.getParameters();
        }
        return mParameters;
    }

    public void updateNativeCameraParameters(Parameters params) {
        mParameters = params;
        mCamera.setParameters(params);
    }

    public void setDisplayOrientation(int degrees) {
        mCamera.setDisplayOrientation(degrees);
    }

    /**
     * Angle the back camera image must be turned clockwise to be upright in the natural device
     * orientation.
     */
    public int getCameraOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return info.orientation;
            }
        }
        return 0;
    }
}
