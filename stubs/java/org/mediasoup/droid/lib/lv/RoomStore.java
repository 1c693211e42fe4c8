// Stand-in for the mediasoup Android client and its demo room library (org.mediasoup.droid): not available from Maven Central; needs WebRTC's native code, so the store holds the room state as LiveData; nothing fills it.
package org.mediasoup.droid.lib.lv;

import androidx.lifecycle.MutableLiveData;

import org.mediasoup.droid.lib.model.Consumers;
import org.mediasoup.droid.lib.model.Peers;

public class RoomStore {

    private final MutableLiveData<Peers> mPeers = new MutableLiveData<>(new Peers());
    private final MutableLiveData<Consumers> mConsumers = new MutableLiveData<>(new Consumers());
    private boolean mAudioMuted;

    public void setAudioMutedState(boolean audioMuted) {
        mAudioMuted = audioMuted;
    }

    public MutableLiveData<Peers> getPeers() {
        return mPeers;
    }

    public MutableLiveData<Consumers> getConsumers() {
        return mConsumers;
    }
}
