package net.fenrezo.commons.datacache;

import android.content.Context;
import android.content.SharedPreferences;

import net.fenrezo.commons.common.XLApp;

/**
 * The app's settings file, shared by SettingUtil and ReceiveMsgHelper.
 */
public class SettingProperties {
    private static final String NAME = "setting_properties";

    public static SharedPreferences getInstance() {
        return XLApp.get().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
