/*
 * Stand-in for the picture a device's camera takes: the host's camera hands an empty one, this one hands a small
 * plain JPEG (the backend stand-in's grey picture). A Robolectric shadow named in src/test/resources/robolectric.properties.
 */
package device;

import android.hardware.Camera;

import backend.ResourceRoutes;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class CameraPicture extends ShadowCamera {

    @RealObject
    private Camera camera;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        super.takePicture(shutter, raw, null);
        if (jpeg != null) jpeg.onPictureTaken(ResourceRoutes.thumbnail(), camera);
    }
}
