// Stand-in for the mediasoup Android client and its demo room library (org.mediasoup.droid): not available from Maven Central; needs WebRTC's native code, so join() connects to nothing and the room store stays empty (no peers, no consumers).
package org.mediasoup.droid.lib;

import android.content.Context;

import org.mediasoup.droid.lib.lv.RoomStore;

public class RoomClient {

    public final RoomStore mStore;

    public RoomClient(Context context, RoomStore roomStore, String roomId, String peerId, String displayName,
                      boolean forceH264, boolean forceVP9, RoomOptions options, String ip, String port,
                      String targetId) {
        mStore = roomStore;
    }

    public void join() {
    }
}
