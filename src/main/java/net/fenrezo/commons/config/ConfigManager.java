package net.fenrezo.commons.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Build switches of the app and a few app-wide helpers.
 */
public class ConfigManager {
    /**
     * Anhui edition: shows the school name and the homework analysis links.
     */
    public static boolean ISANHUI = false;
    /**
     * Screen sharing between the students' tablets.
     */
    public static boolean ISSCREENON = false;
    /**
     * The newer screen sharing, which does not use the channel list sent over TCP.
     */
    public static boolean ISSCREENONNEW = false;

    /**
     * The app's versionName from the package manager, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Hides the soft keyboard shown for the view's window.
     */
    public static void hideTheKeyboard(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
