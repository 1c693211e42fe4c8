// Stand-in for the WebRTC Android library (org.webrtc): not available from Maven Central; video rendering needs its native code, so a sink added here receives no frames.
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {

    public VideoTrack(State state) {
        super(state);
    }

    public void addSink(VideoSink sink) {
    }
}
