// Stand-in for the mediasoup Android client and its demo room library (org.mediasoup.droid): not available from Maven Central; needs WebRTC's native code, so peers are looked up by id.
package org.mediasoup.droid.lib.model;

import java.util.HashMap;
import java.util.Map;

public class Peers {

    private final Map<String, Peer> mPeers = new HashMap<>();

    public Peer getPeer(String peerId) {
        return mPeers.get(peerId);
    }
}
