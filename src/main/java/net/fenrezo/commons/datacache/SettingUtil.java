/*
 * Keeps app settings in one SharedPreferences store, obtained lazily from SettingProperties,
 * through typed getters and setters for login state, user profile strings, the access token,
 * one-time tips and assorted flags. Most accessors pass their key through MD5Utils.md5, so the
 * stored entry name is the hash. Several accessors append getUserId() before hashing, which keeps
 * their value per current user. Writes go either through one cached Editor or a fresh edit(), and
 * every write ends in apply(). A separate read-only path opens preferences owned by another
 * installed package to fetch its user info.
 */
package net.fenrezo.commons.datacache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import net.fenrezo.commons.tools.MD5Utils;

public class SettingUtil {
    /**
     * Key names for the hashed accessors below. The stored entry is md5 of the string value, not
     * of the constant's name, so changing a value here orphans data already written under the old
     * hash.
     */
    private static final String GAME_URL = "GAME_URL";
    private static final String LESSON_SYNC = "LESSON_SYNC";
    private static final String HASNEW_VERSION = "hasnew_version";
    /**
     * These public names get no accessor in this class, apart from ARG_APPINTRO_VERSION. If they
     * are passed to getSpAsBoolean and the like, they are used verbatim as keys, while
     * getAppIntroVersion hashes ARG_APPINTRO_VERSION first. The two routes therefore reach
     * different entries for the same name.
     */
    public static final String ARG_APPINTRO_VERSION = "ARG_APPINTRO_VERSION";
    public static final String ASSIGN_HOMEWORK_NOTE = "ASSIGN_HOMEWORK_NOTE";
    public static final String HOMEWORK_COMMENT_FIRST_TIP = "HOMEWORK_COMMENT_FIRST_TIP";
    public static final String EN_SENT_GUIDE_LESSON = "EN_SENT_GUIDE_LESSON";
    public static final String EN_SENT_GUIDE_QUESTION = "EN_SENT_GUIDE_QUESTION";
    private static final String TOKEN_DEADLINE = "token_deadline";
    private static final String VIDEO_FUNCTION = "video_function";
    private static final String IS_READ_SWIPE_GESTURE = "IS_READ_SWIPE_GESTURE";
    public static final String SETTING_ALERT = "setting_alert";
    /**
     * 消息通知
     */
    public static final String SETTING_ALERT_LOAD = "setting_alert_load";
    /**
     * 震动提示
     */
    public static final String SETTING_ALERT_SHOCK = "setting_alert_shock";
    /**
     * 声音提示
     */
    public static final String SETTING_ALERT_VOICE = "setting_alert_voice";
    /**
     * 上传网络
     */
    public static final String SETTING_ALERT_UPLOAD = "setting_alert_upload";
    /**
     * 是否是测试学校标识
     */
    private static final String IS_TEST_SCHOOL = "IS_TEST_SCHOOL";
    /**
     * 是否观看班级成员反馈提示
     */
    private static final String IS_READ_CLASS_FEED_BACK = "IS_READ_CLASS_FEED_BACK";
    private static final String ACCESSTOKEN = "AccessToken";

    private static final String USER_INFO = "user_info";
    /**
     * The constant is named USER_ID but its value is "loginInfo", and that value is what gets
     * hashed into the key.
     */
    private static final String USER_ID = "loginInfo";
    private static final String USER_NAME = "user_name";
    private static final String USER_PWD = "user_pwd";
    private static final String USER_AVATAR = "user_avatar";
    private static final String USER_DUTYID = "dutyid";

    private static final String USER_WISDOM_INFO = "user_wisdom_info";

    private static final String USER_ISLOGIN = "is_login";

    /**
     * 用户在“班级-班群”当前选中的学生，若无学生为空字符串
     */
    private static final String OPERATE_STUDENT_ID = "OPERATE_STUDENT_ID";
    private static final String PREFS_KEY_TEMPDVD = "temp_deviceid";
    /**
     * 记录是否是从系统设置通知栏去设置的
     */
    private static final String IS_FROM_SYSTEM_SETTING = "IS_FROM_SYSTEM_SETTING";
    /**
     * 存储开放接口地址
     */
    private static final String USER_OPEN_API_URL = "USER_OPEN_API_URL";
    /**
     * 是否已阅读写作支付品牌服务合同
     */
    private static final String IS_PAY_CONTRACT_READ = "IS_PAY_CONTRACT_READ";

    private static final String MONKEY_TAG = "MONKEY_TAG";
    /**
     * 存放设备型号
     */
    private static final String DEVICE_MODEL = "DEVICE_MODEL";

    private static final String PHONE_VERIFY_CODE = "PHONE_VERIFY_CODE";

    /**
     * Cached on first use by getSp and reused for the life of the process.
     */
    private static SharedPreferences sharePre;
    /**
     * A single editor shared by every setter that calls getEditor. Its apply() commits all edits
     * pending on it, not only the caller's own.
     */
    private static SharedPreferences.Editor settingEditor;
    /**
     * Stays null while the other package cannot be found, so each later call to getLaunchSp
     * retries the lookup.
     */
    private static SharedPreferences launchSharePre;

    private static SharedPreferences getSp() {
        if (sharePre == null) {
            sharePre = SettingProperties.getInstance();
        }
        return sharePre;
    }

    /**
     * Builds a Context for another installed package and opens that package's "loginPreferences"
     * file. Returns null if the package is not installed.
     */
    private static SharedPreferences getLaunchSp(Context context) {
        if (launchSharePre == null) {
            try {
                Context mContext = context.createPackageContext("com.xueleyun.xlylauncher", Context.CONTEXT_IGNORE_SECURITY);
                launchSharePre = mContext.getSharedPreferences("loginPreferences", Context.MODE_MULTI_PROCESS | Context.MODE_WORLD_READABLE);
            } catch (PackageManager.NameNotFoundException e) {
                // The failure is only logged, and launchSharePre keeps its null. Callers must
                // handle a null return, as getLaunchUserInfo does.
                e.printStackTrace();
            }
        }

        return launchSharePre;
    }

    /**
     * Defaults to true when nothing has been stored under the hashed key.
     */
    public static boolean getVideoFunction() {
        return getSp().getBoolean(MD5Utils.md5(VIDEO_FUNCTION), true);
    }

    public static String getLaunchUserInfo(Context context) {
        SharedPreferences launchSp = getLaunchSp(context);
        if (launchSp == null) return "";

        // Reads md5("user_info"), which is the same string as USER_INFO. The lookup happens in the
        // other package's file, not in this class's store.
        return launchSp.getString(MD5Utils.md5("user_info"), "");
    }

    /**
     * Writes the same hashed key as setHasnewVersion, so either setter can be used and
     * getHasnewVersion sees the result.
     */
    public static void setHasNewVersion(boolean data) {
        getEditor().putBoolean(MD5Utils.md5(HASNEW_VERSION), data).apply();
    }

    /**
     * Created once from getSp() and then cached. It stays bound to the store that existed at that
     * first call.
     */
    private static SharedPreferences.Editor getEditor() {
        if (settingEditor == null) {
            settingEditor = getSp().edit();
        }
        return settingEditor;
    }

    public static String getGameUrl() {
        return getSp().getString(MD5Utils.md5(GAME_URL), "");
    }

    public static void setGameUrl(String url) {
        getEditor().putString(MD5Utils.md5(GAME_URL), url).apply();
    }

    /**
     * The key is the raw userID with no hashing. A result of 0 means no invite time has been
     * recorded for that user.
     */
    public static long getInviteTime(String userID) {
        return getSp().getLong(userID, 0);
    }

    /**
     * Stores the current wall-clock time in epoch milliseconds. For example, a call at 1,000 ms
     * makes getInviteTime return 1000 for that userID.
     */
    public static void setInviteTime(String userID) {
        getEditor().putLong(userID, System.currentTimeMillis()).apply();
    }

    /**
     * Returns 0 when no deadline has been stored.
     */
    public static long getTokenDeadline() {
        return getSp().getLong(MD5Utils.md5(TOKEN_DEADLINE), 0);
    }

    public static void setTokenDeadline(long deadline) {
        getEditor().putLong(MD5Utils.md5(TOKEN_DEADLINE), deadline).apply();
    }

    public static boolean isReadSwipeGesture() {
        return getSp().getBoolean(MD5Utils.md5(IS_READ_SWIPE_GESTURE), false);
    }

    public static void setIsReadSwipeGesture(boolean data) {
        getEditor().putBoolean(MD5Utils.md5(IS_READ_SWIPE_GESTURE), data).apply();
    }

    public static boolean getHasnewVersion() {
        return getSp().getBoolean(MD5Utils.md5(HASNEW_VERSION), false);
    }

    public static void setHasnewVersion(boolean data) {
        getEditor().putBoolean(MD5Utils.md5(HASNEW_VERSION), data).apply();
    }

    public static String getToken() {
        return getSp().getString(MD5Utils.md5(ACCESSTOKEN), "");
    }

    public static void setToken(String token) {
        // TextUtils.isEmpty is true for both null and "". An empty token is ignored rather than
        // stored, so this setter cannot clear a saved token. The user info, user id, password,
        // duty id and name setters below follow the same rule.
        if (!TextUtils.isEmpty(token)) {
            getEditor().putString(MD5Utils.md5(ACCESSTOKEN), token).apply();
        }
    }

    public static String getUserInfo() {
        return getSp().getString(MD5Utils.md5(USER_INFO), "");
    }

    public static void setUserInfo(String token) {
        if (!TextUtils.isEmpty(token)) {
            getEditor().putString(MD5Utils.md5(USER_INFO), token).apply();
        }
    }

    public static void setUserWisdomInfo(String token) {
        if (!TextUtils.isEmpty(token)) {
            getEditor().putString(MD5Utils.md5(USER_WISDOM_INFO), token).apply();
        }
    }

    public static String getUserWisdomInfo() {
        return getSp().getString(MD5Utils.md5(USER_WISDOM_INFO), "");
    }

    public static String getUserId() {
        return getSp().getString(MD5Utils.md5(USER_ID), "");
    }

    public static void setUserId(String token) {
        if (!TextUtils.isEmpty(token)) {
            getEditor().putString(MD5Utils.md5(USER_ID), token).apply();
        }
    }

    public static String getUserPwd() {
        return getSp().getString(MD5Utils.md5(USER_PWD), "");
    }

    public static void setUserPwd(String token) {
        if (!TextUtils.isEmpty(token)) {
            getEditor().putString(MD5Utils.md5(USER_PWD), token).apply();
        }
    }

    public static String getUserDutyId() {
        return getSp().getString(MD5Utils.md5(USER_DUTYID), "");
    }

    public static void setUserDutyId(String token) {
        if (!TextUtils.isEmpty(token)) {
            getEditor().putString(MD5Utils.md5(USER_DUTYID), token).apply();
        }
    }

    /**
     * The user id is appended before hashing. For user id "u1" the key is md5("IS_TEST_SCHOOLu1").
     * A value written while a different id is stored is not visible after the id changes.
     */
    public static void setIsTestSchool(boolean token) {
        getEditor().putBoolean(MD5Utils.md5(IS_TEST_SCHOOL + getUserId()), token).apply();
    }

    public static boolean isTestSchool() {
        return getSp().getBoolean(MD5Utils.md5(IS_TEST_SCHOOL + getUserId()), false);
    }

    public static void setIsLogin(boolean token) {
        getEditor().putBoolean(MD5Utils.md5(USER_ISLOGIN), token).apply();
    }

    public static boolean isLogin() {
        return getSp().getBoolean(MD5Utils.md5(USER_ISLOGIN), false);
    }

    /**
     * Unlike the guarded setters, setTempDeviceId stores whatever it is given, including an empty
     * string.
     */
    public static String getTempDeviceId() {
        return getSp().getString(MD5Utils.md5(PREFS_KEY_TEMPDVD), "");
    }

    public static void setTempDeviceId(String deviceId) {
        getEditor().putString(MD5Utils.md5(PREFS_KEY_TEMPDVD), deviceId).apply();
    }

    public static String getUserName() {
        return getSp().getString(MD5Utils.md5(USER_NAME), "");
    }

    public static void setUserName(String name) {
        if (!TextUtils.isEmpty(name)) {
            getEditor().putString(MD5Utils.md5(USER_NAME), name).apply();
        }
    }


    /**
     * Only a getter exists here for the avatar key, so it returns "" unless something else wrote
     * md5(USER_AVATAR).
     */
    public static String getUserAvatar() {
        return getSp().getString(MD5Utils.md5(USER_AVATAR), "");
    }

    public static String getOperateStudentId() {
        return getSp().getString(MD5Utils.md5(OPERATE_STUDENT_ID), "");
    }

    /**
     * Writes without an emptiness check, so an empty studentId is saved as given.
     */
    public static void setOperateStudentId(String studentId) {
        getEditor().putString(MD5Utils.md5(OPERATE_STUDENT_ID), studentId).apply();
    }

    /**
     * The name is used verbatim as the key, with no md5 step. Passing a constant such as
     * HASNEW_VERSION therefore reads a different entry than getHasnewVersion does.
     */
    public static boolean getSpAsBoolean(String name, boolean defaultValue) {
        return getSp().getBoolean(name, defaultValue);
    }

    /**
     * Uses a fresh editor rather than the shared one, so only this put is committed by apply().
     * The other three generic setters below do the same.
     */
    public static void setSpAsBoolean(String name, boolean value) {
        SharedPreferences.Editor editor = getSp().edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    public static int getSpAsInt(String name, int defaultValue) {
        return getSp().getInt(name, defaultValue);
    }

    public static void setSpAsInt(String name, int value) {
        SharedPreferences.Editor editor = getSp().edit();
        editor.putInt(name, value);
        editor.apply();
    }

    public static long getSpAsLong(String name, long defaultValue) {
        return getSp().getLong(name, defaultValue);
    }

    public static void setSpAsLong(String name, long value) {
        SharedPreferences.Editor editor = getSp().edit();
        editor.putLong(name, value);
        editor.apply();
    }

    public static String getSpAsString(String name, String defaultValue) {
        return getSp().getString(name, defaultValue);
    }

    public static void setSpAsString(String name, String value) {
        SharedPreferences.Editor editor = getSp().edit();
        editor.putString(name, value);
        editor.apply();
    }

    /**
     * Unlike most string getters, this one returns null rather than "" when no book id is stored
     * for the current user.
     */
    public static String getLessonSyncBookId() {
        return getSp().getString(MD5Utils.md5(LESSON_SYNC + getUserId()), null);
    }

    /**
     * The key is per user: LESSON_SYNC plus getUserId(), hashed. The same user id must be stored
     * when reading it back.
     */
    public static void setLessonSyncBookId(String value) {
        getSp().edit().putString(MD5Utils.md5(LESSON_SYNC + getUserId()), value).apply();
    }

    /**
     * Defaults to true, so the tip counts as pending until it is set to false for this user.
     */
    public static boolean getHomeworkCommentFirstTip() {
        return getSp().getBoolean(MD5Utils.md5(HOMEWORK_COMMENT_FIRST_TIP + getUserId()), true);
    }

    public static void setHomeworkCommentFirstTip(boolean value) {
        getSp().edit().putBoolean(MD5Utils.md5(HOMEWORK_COMMENT_FIRST_TIP + getUserId()), value).apply();
    }

    /**
     * Returns 0 when no intro version has been stored.
     */
    public static int getAppIntroVersion() {
        return getSp().getInt(MD5Utils.md5(ARG_APPINTRO_VERSION), 0);
    }

    public static void setAppIntroVersion(int version) {
        getEditor().putInt(MD5Utils.md5(ARG_APPINTRO_VERSION), version).apply();
    }

    //猴子的标识
    public static String getMonkeyTag() {
        // Returns "" when no tag has been stored.
        return getSp().getString(MD5Utils.md5(MONKEY_TAG), "");
    }

    public static void setMonkeyTag(String monkeyTag) {
        getSp().edit().putString(MD5Utils.md5(MONKEY_TAG), monkeyTag).apply();
    }

    public static void setOpenApiUrl(String url) {
        getSp().edit().putString(MD5Utils.md5(USER_OPEN_API_URL), url).apply();
    }

    /**
     * The caller supplies the fallback, which is returned only when nothing is stored under the
     * hashed key.
     */
    public static String getOpenApiUrl(String defaultUrl) {
        return getSp().getString(MD5Utils.md5(USER_OPEN_API_URL), defaultUrl);
    }

    public static void setIsFromSystemSetting(boolean isFromSetting) {
        getSp().edit().putBoolean(MD5Utils.md5(IS_FROM_SYSTEM_SETTING), isFromSetting).apply();
    }

    public static boolean isFromSystemSetting() {
        return getSp().getBoolean(MD5Utils.md5(IS_FROM_SYSTEM_SETTING), false);
    }

    public static void setIsReadClassFeedBack(boolean isClassFeedBack) {
        getSp().edit().putBoolean(MD5Utils.md5(IS_READ_CLASS_FEED_BACK), isClassFeedBack).apply();
    }

    /**
     * Not keyed by user, so one flag covers every account on the device.
     */
    public static boolean isReadClassFeedBack() {
        return getSp().getBoolean(MD5Utils.md5(IS_READ_CLASS_FEED_BACK), false);
    }

    public static String getDeviceModel() {
        return getSp().getString(MD5Utils.md5(DEVICE_MODEL), "");
    }

    public static void setDeviceModel(String deviceModel) {
        getSp().edit().putString(MD5Utils.md5(DEVICE_MODEL), deviceModel).apply();
    }

    public static void setIsPayContractRead(boolean isPayContractRead) {
        getSp().edit().putBoolean(MD5Utils.md5(IS_PAY_CONTRACT_READ), isPayContractRead).apply();
    }

    /**
     * Defaults to true, so the contract counts as read until false is explicitly stored.
     */
    public static boolean isPayContractRead() {
        return getSp().getBoolean(MD5Utils.md5(IS_PAY_CONTRACT_READ), true);
    }

    public static String getPhoneVerifyCode() {
        return getSp().getString(MD5Utils.md5(PHONE_VERIFY_CODE), "");
    }

    /**
     * Stores the code as given, with no emptiness check.
     */
    public static void setPhoneVerifyCode(String verifyCode) {
        getSp().edit().putString(MD5Utils.md5(PHONE_VERIFY_CODE), verifyCode).apply();
    }

    /**
     * The key is a raw concatenation with no md5 step. For user id "u1" the entry is
     * "ChallengeIsClicku1", which getSpAsBoolean can also read directly.
     */
    public static void setChallengeIsClick(boolean isClick){
        getSp().edit().putBoolean("ChallengeIsClick"+getUserId(),isClick).apply();
    }

    /**
     * Returns false when nothing is stored for the current user id.
     */
    public static boolean getChallengeIsClick(){
        return getSp().getBoolean("ChallengeIsClick"+getUserId(),false);
    }
}
