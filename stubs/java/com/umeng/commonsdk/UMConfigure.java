// Stand-in for the Umeng analytics SDK (com.umeng.commonsdk): not available from Maven Central; lets the app's init call run.
package com.umeng.commonsdk;

import android.content.Context;

/**
 * No-op: no analytics are collected or sent.
 */
public class UMConfigure {

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
