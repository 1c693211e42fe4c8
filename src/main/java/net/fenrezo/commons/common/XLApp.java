/*
 * Stores the Application passed to init so get can return it from anywhere; get returns null until
 * init has run.
 */
package net.fenrezo.commons.common;

import android.app.Application;

public class XLApp {
    private static Application app;

    public static void init(Application app) {
        XLApp.app = app;
    }

    public static Application get() {
        return app;
    }
}
