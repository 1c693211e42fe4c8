/*
 * The device parts the host lacks, for the tests and the start command: two cameras (back and front)
 * on the host's camera with a 480p recording profile each, the MediaStore, the microphone and the media
 * decoder stand-ins.
 */
package device;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

public final class Device {

    private Device() {
    }

    public static void install() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                    10, CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                    2_000_000, 30, 720, 480, MediaRecorder.AudioEncoder.AAC, 96_000, 44100, 1));
        }
        MediaStoreStandIn.install();
        Microphone.install(8000);
        MediaDecoder.install();
    }
}
