/*
 * The device parts the host lacks, for the tests and the start command: two cameras (back and front)
 * on the host's camera, the MediaStore, the microphone and the media decoder stand-ins.
 */
package device;

import android.hardware.Camera;

import org.robolectric.shadows.ShadowCamera;

public final class Device {

    private Device() {
    }

    public static void install() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
        MediaStoreStandIn.install();
        Microphone.install();
        MediaDecoder.install();
    }
}
