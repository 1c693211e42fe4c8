// Stand-in for the mediasoup Android client and its demo room library (org.mediasoup.droid): not available from Maven Central; needs WebRTC's native code, so the options are only held.
package org.mediasoup.droid.lib;

public class RoomOptions {

    private boolean mProduce;
    private boolean mConsume;
    private boolean mForceTcp;

    public RoomOptions setProduce(boolean produce) {
        mProduce = produce;
        return this;
    }

    public RoomOptions setConsume(boolean consume) {
        mConsume = consume;
        return this;
    }

    public RoomOptions setForceTcp(boolean forceTcp) {
        mForceTcp = forceTcp;
        return this;
    }
}
