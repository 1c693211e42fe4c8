// Stand-in for the SingSound (XianSheng) speech scoring SDK (com.xs / com.constraint / com.core): not available from Maven Central; called when the microphone cannot be opened or read.
package com.xs.impl;

public interface AudioErrorCallback {
    void onAudioError(int code);
}
