package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Camera preview (android.hardware.Camera). The camera opens when the surface is created (the
 * back camera first) and is released when it is destroyed. takePicture() writes a JPEG into the
 * app's cache and reports its path through CameraCallBack.onTaken; the preview then goes on.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public interface CameraCallBack {
        /**
         * A picture was written to filePath.
         */
        void onTaken(String filePath);

        /**
         * Number of cameras of the device, reported when the camera opens.
         */
        void onGetInfo(int num);
    }

    private Camera mCamera;
    private int mCameraId;
    private boolean mIsTaking;
    private CameraCallBack mCameraCallBack;

    public CameraSurfaceView(Context context) {
        super(context);
        init();
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getHolder().addCallback(this);
        mCameraId = findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public void setmCameraCallBack(CameraCallBack cameraCallBack) {
        mCameraCallBack = cameraCallBack;
    }

    /**
     * Switches to the next camera of the device; nothing happens with one camera.
     */
    public void changeCamera() {
        int count = Camera.getNumberOfCameras();
        if (count <= 1) {
            return;
        }
        releaseCamera();
        mCameraId = (mCameraId + 1) % count;
        openCamera();
    }

    /**
     * Ignored while a picture is being taken or when no camera is open.
     */
    public void takePicture() {
        if (mCamera == null || mIsTaking) {
            return;
        }
        mIsTaking = true;
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                mIsTaking = false;
                String path = savePicture(data);
                if (mCamera != null) {
                    mCamera.startPreview();
                }
                if (path != null && mCameraCallBack != null) {
                    mCameraCallBack.onTaken(path);
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void openCamera() {
        if (mCameraCallBack != null) {
            mCameraCallBack.onGetInfo(Camera.getNumberOfCameras());
        }
        try {
            mCamera = Camera.open(mCameraId);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraId, info);
            int degrees = getDisplayDegrees();
            Camera.Parameters parameters = mCamera.getParameters();
            // The front camera's preview is mirrored, its picture is not.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mCamera.setDisplayOrientation((360 - (info.orientation + degrees) % 360) % 360);
                parameters.setRotation((info.orientation + degrees) % 360);
            } else {
                mCamera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
                parameters.setRotation((info.orientation - degrees + 360) % 360);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCamera.setParameters(parameters);
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mIsTaking = false;
    }

    /**
     * Rotation of the display in degrees (0 when the view is not in an Activity).
     */
    private int getDisplayDegrees() {
        int degrees = 0;
        if (getContext() instanceof Activity) {
            switch (((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        }
        return degrees;
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Writes the JPEG into the app's external cache (internal cache when there is none); null when
     * writing fails.
     */
    private String savePicture(byte[] data) {
        File dir = getContext().getExternalCacheDir();
        if (dir == null) {
            dir = getContext().getCacheDir();
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
