package net.fenrezo.commons.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

/**
 * Unit conversion and screen size. Before init the system display metrics are used, so the
 * static fields that call it at class load get sensible values.
 */
public class DisplayUtil {
    private static Context sContext;

    /**
     * Keeps the application context for the display metrics.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static DisplayMetrics getMetrics() {
        Resources resources = sContext != null ? sContext.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics();
    }

    public static int dip2px(float dpValue) {
        return (int) (dpValue * getMetrics().density + 0.5f);
    }

    public static int sp2px(float spValue) {
        return (int) (spValue * getMetrics().scaledDensity + 0.5f);
    }

    public static int px2dip(float pxValue) {
        return (int) (pxValue / getMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    public static float getDensity() {
        return getMetrics().density;
    }

    /**
     * Full screen: no status bar, and the navigation bar hidden until swiped in.
     */
    public static void immersiveWindow(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
