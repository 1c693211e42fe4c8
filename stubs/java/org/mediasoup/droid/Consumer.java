// Stand-in for the mediasoup Android client and its demo room library (org.mediasoup.droid): not available from Maven Central; needs WebRTC's native code, so a consumer only names its kind and track.
package org.mediasoup.droid;

import org.webrtc.MediaStreamTrack;

public class Consumer {

    private final String mKind;
    private final MediaStreamTrack mTrack;

    public Consumer(String kind, MediaStreamTrack track) {
        mKind = kind;
        mTrack = track;
    }

    public String getKind() {
        return mKind;
    }

    public MediaStreamTrack getTrack() {
        return mTrack;
    }
}
