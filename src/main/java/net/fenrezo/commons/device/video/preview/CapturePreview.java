package net.fenrezo.commons.device.video.preview;

import android.view.SurfaceHolder;

import java.io.IOException;

import net.fenrezo.commons.device.video.CLog;
import net.fenrezo.commons.device.video.camera.CameraWrapper;

/**
 * Shows the camera preview on a surface; the preview (re)starts whenever the surface gets its
 * size.
 */
public class CapturePreview implements SurfaceHolder.Callback {

    private static final String TAG = "VideoCapture_CapturePreview";

    private final CapturePreviewInterface mInterface;
    private final CameraWrapper mCameraWrapper;
    private final SurfaceHolder mHolder;
    private boolean mPreviewRunning = false;

    public CapturePreview(CapturePreviewInterface capturePreviewInterface, CameraWrapper cameraWrapper, SurfaceHolder holder) {
        mInterface = capturePreviewInterface;
        mCameraWrapper = cameraWrapper;
        mHolder = holder;
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mPreviewRunning) {
            try {
                mCameraWrapper.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        try {
            mCameraWrapper.configureForPreview(width, height);
        } catch (RuntimeException e) {
            e.printStackTrace();
            CLog.d(TAG, "Failed to show preview - invalid parameters set to camera preview");
        }
        try {
            mCameraWrapper.enableAutoFocus();
        } catch (RuntimeException e) {
            e.printStackTrace();
            CLog.d(TAG, "AutoFocus not available for preview");
        }
        try {
            mCameraWrapper.startPreview(holder);
            setPreviewRunning(true);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            CLog.d(TAG, "Failed to show preview - unable to start camera preview");
            mInterface.onCapturePreviewFailed();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Stops the preview and stops following the surface, whose later changes belong to the next
     * preview on it.
     */
    public void releasePreviewResources() {
        mHolder.removeCallback(this);
        if (mPreviewRunning) {
            try {
                mCameraWrapper.stopPreview();
                setPreviewRunning(false);
            } catch (RuntimeException e) {
                e.printStackTrace();
                CLog.e(TAG, "Failed to clean up preview resources");
            }
        }
    }

    public void setPreviewRunning(boolean running) {
        mPreviewRunning = running;
    }
}
