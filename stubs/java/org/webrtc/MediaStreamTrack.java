// Stand-in for the WebRTC Android library (org.webrtc): not available from Maven Central; video rendering needs its native code, so a track only has a state and carries no media.
package org.webrtc;

public class MediaStreamTrack {

    private final State mState;

    public MediaStreamTrack(State state) {
        mState = state;
    }

    public State state() {
        return mState;
    }

    public enum State {
        LIVE,
        ENDED
    }
}
