// Stand-in for the mediasoup Android client and its demo room library (org.mediasoup.droid): not available from Maven Central; needs WebRTC's native code, so this hands out one placeholder EGL context.
package org.mediasoup.droid.lib;

import org.webrtc.EglBase;

public class PeerConnectionUtils {

    private static final EglBase.Context EGL_CONTEXT = new EglBase.Context() {
    };

    public static EglBase.Context getEglContext() {
        return EGL_CONTEXT;
    }
}
