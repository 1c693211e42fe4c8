package net.fenrezo.wisdom.xuelewisdom.utils;

import android.app.Application;

import net.fenrezo.commons.common.XLApp;
import net.fenrezo.commons.tools.XLAudioController;
import net.fenrezo.ensentol.XLEnSentContext;

/**
 * 应用入口：初始化各个模块（XLApp、Api、XLAudioController、英语句子练习）。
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
        XLEnSentContext enSentContext = XLEnSentContext.init(this);
        if (enSentContext != null) {
            enSentContext.setXlEnSentInfoListener(new XLEnSentContext.XLEnSentInfoListener() {
                @Override
                public String getUserId() {
                    return XLLoginHelper.getInstance().getUserId();
                }

                @Override
                public String getToken() {
                    return XLLoginHelper.getInstance().getToken();
                }

                @Override
                public boolean isParent() {
                    return XLLoginHelper.getInstance().isParent();
                }

                @Override
                public boolean isChild() {
                    return XLLoginHelper.getInstance().isStudent();
                }
            });
        }
    }
}
