package net.fenrezo.wisdom.xuelewisdom.utils;

import android.app.Application;

import net.fenrezo.commons.common.XLApp;
import net.fenrezo.commons.tools.XLAudioController;

/**
 * 应用入口：初始化各个模块（XLApp、Api、XLAudioController）。
 */
public class XLApplication extends Application {
    private static XLApplication instance;

    public static XLApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        XLApp.init(this);
        Api.init(this);
        XLAudioController.init(this);
    }
}
