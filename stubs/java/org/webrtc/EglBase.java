// Stand-in for the WebRTC Android library (org.webrtc): not available from Maven Central; video rendering needs its native code, so this only carries the shared EGL context type.
package org.webrtc;

public interface EglBase {

    interface Context {
    }
}
