// Stand-in for the WebRTC Android library (org.webrtc): not available from Maven Central; video rendering needs its native code, so a sink receives no frames.
package org.webrtc;

public interface VideoSink {
}
