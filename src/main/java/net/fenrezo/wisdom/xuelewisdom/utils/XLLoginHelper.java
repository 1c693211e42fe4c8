package net.fenrezo.wisdom.xuelewisdom.utils;

import android.content.Context;
import android.content.SharedPreferences;

import net.fenrezo.commons.common.XLApp;
import net.fenrezo.commons.tools.JsonUtils;
import net.fenrezo.wisdom.xuelewisdom.entity.M_User;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_Login;

/**
 * 登录信息：当前用户的 RE_Login，保存在 SharedPreferences 里（RE_Login.toJson）。
 * getLoginInfo 从不返回 null：没有登录时返回一个空的 RE_Login。
 */
public class XLLoginHelper {
    private static final String PREF_NAME = "xl_login";
    private static final String KEY_LOGIN = "login_info";

    public static final String DUTY_STUDENT = "STUDENT";
    public static final String DUTY_TEACHER = "TEACHER";
    public static final String DUTY_PARENT = "PARENT";

    private static XLLoginHelper mInstance;

    private RE_Login loginInfo;
    /**
     * The login set during this launch of the app (by a login screen or the content provider).
     */
    private RE_Login launchLoginInfo;

    public static synchronized XLLoginHelper getInstance() {
        if (mInstance == null) {
            mInstance = new XLLoginHelper();
        }
        return mInstance;
    }

    private SharedPreferences getSp() {
        return XLApp.get().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public RE_Login getLoginInfo() {
        if (loginInfo == null) {
            RE_Login stored = JsonUtils.jsonToObject(getSp().getString(KEY_LOGIN, ""), RE_Login.class);
            loginInfo = stored == null ? new RE_Login() : stored;
        }
        return loginInfo;
    }

    public void setLoginInfo(RE_Login info) {
        loginInfo = info;
        launchLoginInfo = info;
        getSp().edit().putString(KEY_LOGIN, info.toJson().toString()).apply();
    }

    /**
     * @return the login made during this launch, or null when the app has to find one.
     */
    public RE_Login getLaunchLoginInfo(Context context) {
        return launchLoginInfo;
    }

    public String getUserId() {
        M_User user = getLoginInfo().getUser();
        return user == null ? "" : user.getUserid();
    }

    public String getUserName() {
        M_User user = getLoginInfo().getUser();
        return user == null ? "" : user.getUsername();
    }

    public String getSchoolId() {
        M_User user = getLoginInfo().getUser();
        return user == null ? "" : user.getSchoolId();
    }

    public String getToken() {
        return getLoginInfo().getToken();
    }

    public boolean isStudent() {
        return isDuty(DUTY_STUDENT);
    }

    public boolean isTeacher() {
        return isDuty(DUTY_TEACHER);
    }

    public boolean isParent() {
        return isDuty(DUTY_PARENT);
    }

    private boolean isDuty(String duty) {
        M_User user = getLoginInfo().getUser();
        return user != null && duty.equalsIgnoreCase(user.dutyId);
    }

    public void logOut() {
        loginInfo = null;
        launchLoginInfo = null;
        getSp().edit().remove(KEY_LOGIN).apply();
    }
}
