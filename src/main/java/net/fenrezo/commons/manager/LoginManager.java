/*
 * Keeps the current user's id, token and name both in memory and in SettingUtil. saveUser writes
 * all three to SettingUtil, marks the user as logged in, then updates the in-memory copies. Each
 * getter returns its memory copy and reloads it from SettingUtil only when that copy is empty. The
 * class is a lazily created singleton reached through getInstance.
 */
package net.fenrezo.commons.manager;

import android.text.TextUtils;

import net.fenrezo.commons.datacache.SettingUtil;

/**
 * @desc 所有环境共用的本地用户信息存取工具类
 */
public class LoginManager {

    private static volatile LoginManager mInstance;

    private String mToken;
    private String mUserId;
    private String mUserName;

    protected LoginManager(){}

    /**
     * Double-checked locking: the volatile field and the second read inside the lock ensure only
     * one instance is created across threads.
     */
    public static LoginManager getInstance(){

        LoginManager loginManager = mInstance;
        if(loginManager == null){
            synchronized (LoginManager.class){
                loginManager = mInstance;
                if(loginManager == null){
                    loginManager = new LoginManager();
                    mInstance = loginManager;
                }
            }
        }
        return loginManager;
    }


    /**
     * 保存用户信息
     * @param userId
     * @param token
     * @param userName
     */
    public void saveUser(String userId, String token, String userName) {

        SettingUtil.setUserId(userId);
        SettingUtil.setToken(token);
        SettingUtil.setUserName(userName);
        SettingUtil.setIsLogin(true);

        mUserId = userId;
        mToken = token;
        mUserName = userName;
    }

    public String getToken() {
        // An empty string counts as missing, so an empty value keeps being re-read from
        // SettingUtil on each call.
        if (TextUtils.isEmpty(mToken)) {
            mToken = SettingUtil.getToken();
        }
        return mToken;
    }

    public String getUserId() {
        if (TextUtils.isEmpty(mUserId)) {
            mUserId = SettingUtil.getUserId();
        }
        return mUserId;
    }

    public String getUserName() {
        if (TextUtils.isEmpty(mUserName)) {
            mUserName = SettingUtil.getUserName();
        }
        return mUserName;
    }

}
