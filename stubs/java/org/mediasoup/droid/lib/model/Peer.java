// Stand-in for the mediasoup Android client and its demo room library (org.mediasoup.droid): not available from Maven Central; needs WebRTC's native code, so a peer only lists its consumer ids.
package org.mediasoup.droid.lib.model;

import java.util.HashSet;
import java.util.Set;

public class Peer {

    private final Set<String> mConsumers = new HashSet<>();

    public Set<String> getConsumers() {
        return mConsumers;
    }
}
