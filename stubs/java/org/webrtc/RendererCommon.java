// Stand-in for the WebRTC Android library (org.webrtc): not available from Maven Central; video rendering needs its native code, so this only carries the renderer types the app names.
package org.webrtc;

public class RendererCommon {

    public interface RendererEvents {
    }

    public enum ScalingType {
        SCALE_ASPECT_FIT
    }
}
