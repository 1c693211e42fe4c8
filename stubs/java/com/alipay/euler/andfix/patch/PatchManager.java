// Stand-in for AndFix (com.alipay.euler.andfix): not available from Maven Central; hot patching needs its native library, so patches are accepted and not applied.
package com.alipay.euler.andfix.patch;

import android.content.Context;

import java.io.IOException;

public class PatchManager {

    public PatchManager(Context context) {
    }

    public void init(String appVersion) {
    }

    public void loadPatch() {
    }

    public void addPatch(String path) throws IOException {
    }

    public void removeAllPatch() {
    }
}
