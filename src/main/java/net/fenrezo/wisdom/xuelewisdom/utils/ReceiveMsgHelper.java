/*
 * Keeps the device's current class state and turns socket messages from the teaching side into
 * stored feed entries, preference flags and bus events. handleMsg dispatches on socketParam.extra:
 * class states go through handleClassState, which filters by client type before dealClassState
 * stores the ClassState, sends lock broadcasts and drives LockHelper; screen lists update the
 * stored channel list; action messages are parsed into ActionData and switched on cmd to add or
 * update Dynamic entries. The feed, channel list, feedback flag and action counters live in
 * SharedPreferences under MD5-hashed keys built from the user id, class id and the cached
 * wisdomInfo's courseId or teachingId. The dynamic and channel setters therefore write nothing
 * unless a class state is cached, and each feed change rewrites the whole JSON list and is usually
 * announced as a PushShareEvent on RxBusManager.
 */
package net.fenrezo.wisdom.xuelewisdom.utils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.commons.datacache.SettingProperties;
import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.commons.tools.JsonUtils;
import net.fenrezo.commons.tools.MD5Utils;
import net.fenrezo.commons.tools.Utils;
import net.fenrezo.wisdom.xuelewisdom.entity.ActionData;
import net.fenrezo.wisdom.xuelewisdom.entity.ChannelInfo;
import net.fenrezo.wisdom.xuelewisdom.entity.ClassState;
import net.fenrezo.wisdom.xuelewisdom.entity.Dynamic;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Public_Login;
import net.fenrezo.wisdom.xuelewisdom.entity.M_User;
import net.fenrezo.wisdom.xuelewisdom.entity.ReceiveChannel;
import net.fenrezo.wisdom.xuelewisdom.entity.ScreenData;
import net.fenrezo.wisdom.xuelewisdom.event.ActionStatusEvent;
import net.fenrezo.wisdom.xuelewisdom.event.ChannelEvent;
import net.fenrezo.wisdom.xuelewisdom.event.HeartBeatEvent;
import net.fenrezo.wisdom.xuelewisdom.event.JoinChannelEvent;
import net.fenrezo.wisdom.xuelewisdom.event.PushShareEvent;
import net.fenrezo.wisdom.xuelewisdom.event.WebViewEvent;
import net.fenrezo.wisdom.xuelewisdom.tcp.LockHelper;
import net.fenrezo.wisdom.xuelewisdom.tcp.SocketParam;

/**
 * Singleton reached through getInstance; the preference store and its editor are static fields
 * cached on first use and shared by all callers.
 */
public class ReceiveMsgHelper {

    /**
     * Command strings; handleMsg's switch compares ActionData.cmd against the ones it handles, and
     * RECEIVE_MSG_TYPE_ASKBACK also serves as the prefix of the feedback flag's preference key.
     */
    public static final String RECEIVE_MSG_TYPE_SHARE = "share";
    public static final String RECEIVE_MSG_TYPE_NOTE = "note";
    public static final String RECEIVE_MSG_TYPE_SAL = "sal";
    public static final String RECEIVE_MSG_TYPE_SOL = "sol";
    public static final String RECEIVE_MSG_TYPE_LOCK = "lock";
    public static final String RECEIVE_MSG_TYPE_UNLOCK = "unlock";
    public static final String RECEIVE_MSG_TYPE_CHANGE = "change";
    public static final String RECEIVE_MSG_TYPE_ASKBACK = "askback";
    public static final String RECEIVE_MSG_TYPE_NEWWORK="newwork";

    public static final String RECEIVE_MSG_TYPE_AIM_START = "aimStart";
    public static final String RECEIVE_MSG_TYPE_AIM_END = "aimEnd";
    public static final String RECEIVE_MSG_TYPE_GROUP_ASK_BACK = "agfb";     //随堂反馈
    public static final String RECEIVE_MSG_TYPE_GROUP_CANCEL_BACK = "cgfb";  //取消随堂反馈
    public static final String RECEIVE_MSG_TYPE_JOIN_ROOM = "joinRoom";//入直播间信息
    public static final String RECEIVE_MSG_TYPE_CREATE_VOTE = "createballot";//创建投票
    public static final String RECEIVE_MSG_TYPE_SUCCESS_VOTE = "successballot";//投票
    public static final String RECEIVE_MSG_TYPE_END_VOTE = "endballot";//投票结束
    public static final String RECEIVE_MSG_TYPE_STOPPUSH = "stopPush";
    public static final String RECEIVE_MSG_TYPE_STARTPUSH = "startPush";
    public static final String RECEIVE_MSG_TYPE_ACTION = "action";
    public static final String RECEIVE_MSG_TYPE_CANCELBACK = "cancelback";
    public static final String RECEIVE_MSG_TYPE_CREATEANSWER = "createanswer";
    public static final String RECEIVE_MSG_TYPE_ENDANSWER = "endanswer";
    public static final String RECEIVE_MSG_TYPE_SUCCESSANSWER = "successanswer";
    public static final String RECEIVE_MSG_TYPE_SHUTDOWN = "shutdown";
    public static final String RECEIVE_MSG_GET_LESSON_STATE = "gls";
    /**
     * Also the raw name of the device-wide preference key that getHasDraw hashes.
     */
    public static final String DRAW_TIP="drawtip";
    /**
     * Key names passed through MD5Utils.md5, alone or joined with user, class, course or teaching
     * ids, to form preference keys.
     */
    private static final String WIFI = "wifi";
    private static final String BROAD_FUNCTION = "broad_function";
    private static final String LOCK_FUNCTION = "lock_function";
    private static final String VIDEO_FUNCTION = "video_function";
    private static final String EYE_PROTECT = "eye_protect";
    private static final String CHANNEL = "channel";
    private static final String DYNAMIC = "dynamic";
    private static final String USER_WISDOM_INFO = "user_wisdom_info";
    private static final String FIRST = "first";
    private static final String UPPICKEY = "up_pic_key";
    private static final String WISDOM_TIME_INFO = "wisdom_time_info";
    private static final String LOGIN_ITEMS = "login_items";
    /**
     * Client type last accepted by handleClassState: 1 on the normal path, 2 after a type-1
     * message whose ClassState.isGroup is 2. It starts at 0, so the first normal state posts
     * CHANGED_BACK_CLASS, and states from any other client type are handled only while this field
     * isn't 1.
     */
    public int clientType;



    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ReceiveMsgHelper mInstance;
    /**
     * Set by setFirst and cleared at the end of each dealClassState; while true, the next state is
     * treated as new even when its ids match the stored one.
     */
    private boolean firstTime; //是否是一次上课进入。
    /**
     * In-memory copy of the stored ClassState, loaded lazily by getWisdomInfo and replaced by
     * setWisdomInfo or forceGetWisdomInfo. Several key builders read its courseId or teachingId
     * directly, so they need it loaded first.
     */
    private ClassState wisdomInfo;

    public static ReceiveMsgHelper getInstance() {
        if (mInstance == null) {
            synchronized (ReceiveMsgHelper.class) {
                if (mInstance == null) {
                    mInstance = new ReceiveMsgHelper();
                }
            }
        }
        return mInstance;
    }

    public boolean isFirstTime() {
        return firstTime;
    }

    /**
     * A class counts as running only when a state exists with a non-empty teachingId; getDynamic,
     * getChannelList and getUpPicID return empty lists otherwise.
     */
    public boolean isInClass() {
        ClassState info = getWisdomInfo();
        return info != null && !TextUtils.isEmpty(info.teachingId);
    }

    /**
     * True only for push value 1; false when no state is stored.
     */
    public boolean isPush() {
        ClassState info = getWisdomInfo();
        return info != null && info.push == 1;
    }

    public void setFirst() {
        firstTime = true;
    }

    //添加动态，同一课堂中已存在相同序号则不添加
    public boolean addDynamic(Dynamic dynamic) {
        // Works on a fresh copy read from preferences, so the list must be written back with
        // setDynamic for any change to stick.
        List<Dynamic> dynamics = getDynamic();
        for (Dynamic d : dynamics) {
            // An entry with an empty teachingId is never treated as a duplicate; otherwise a match
            // needs both the same num and the same teachingId.
            if (dynamic.num == d.num && !TextUtils.isEmpty(dynamic.teachingId) && dynamic.teachingId.equals(d.teachingId)) {
                return false;
            }
        }

        // Prepending keeps the feed newest-first; returning false on a duplicate lets callers skip
        // re-posting the event.
        dynamics.add(0, dynamic);
        setDynamic(new Gson().toJson(dynamics));
        return true;
    }

    //这个只针对问答和投票，判断是否已经结束了
    private boolean isAnswerVoteEnd(Dynamic dynamic) {
        // Compares ids against entries already in an answer or vote end or success state, so a
        // repeated create message for a finished item is dropped; dynamic.id must be non-null.
        for (Dynamic dy : getDynamic()) {
            if ((Dynamic.DYNAMIC_TYPE_ANSWER_END.equals(dy.type) || Dynamic.DYNAMIC_TYPE_ANSWER_SUCCESS.equals(dy.type) || Dynamic.DYNAMIC_TYPE_VOTE_END.equals(dy.type) || Dynamic.DYNAMIC_TYPE_VOTE_SUCCESS.equals(dy.type)) && dynamic.id.equals(dy.id)) {
                return true;
            }
        }

        return false;
    }

    //投票成功，记录所选选项
    public void successVote(String ballID, String option) {
        // Only the first VOTE_START entry with a matching vote.voteID is switched to VOTE_SUCCESS
        // with the chosen option; the list is written back even when nothing matched, and no event
        // is posted here.
        List<Dynamic> dys = getDynamic();
        for (Dynamic dy : dys) {
            if (Dynamic.DYNAMIC_TYPE_VOTE_START.equals(dy.type) && dy.vote != null && ballID.equals(dy.vote.voteID)) {
                dy.type = Dynamic.DYNAMIC_TYPE_VOTE_SUCCESS;
                dy.vote.option = option;
                break;
            }
        }

        setDynamic(new Gson().toJson(dys));
    }

    public void endVote(String ballID) {
        // Accepts a vote that is still open or already answered; the first match is marked ended,
        // the whole list saved and that entry posted. No match means no write and no event.
        List<Dynamic> dys = getDynamic();
        for (Dynamic dy : dys) {
            if ((Dynamic.DYNAMIC_TYPE_VOTE_START.equals(dy.type) || Dynamic.DYNAMIC_TYPE_VOTE_SUCCESS.equals(dy.type)) && dy.vote != null && ballID.equals(dy.vote.voteID)) {
                dy.type = Dynamic.DYNAMIC_TYPE_VOTE_END;
                setDynamic(new Gson().toJson(dys));
                RxBusManager.getInstance().post(new PushShareEvent(dy));
                break;
            }
        }
    }

    public void endAim(String aimID) {
        // Activity entries are matched on url rather than id, and only while still in AIM_START,
        // so a second end message finds nothing.
        List<Dynamic> dys = getDynamic();
        for (Dynamic dy : dys) {
            if (Dynamic.DYNAMIC_TYPE_AIM_START.equals(dy.type) && aimID.equals(dy.url)) {
                dy.type = Dynamic.DYNAMIC_TYPE_AIM_END;
                setDynamic(new Gson().toJson(dys));
                RxBusManager.getInstance().post(new PushShareEvent(dy));
                break;
            }
        }
    }

    public void endAnswer(String answerID) {
        // Matches open or answered questions by id; the first hit is ended, saved and posted, and
        // nothing happens without a hit.
        List<Dynamic> dys = getDynamic();
        for (Dynamic dy : dys) {
            if ((Dynamic.DYNAMIC_TYPE_ANSWER_START.equals(dy.type) || Dynamic.DYNAMIC_TYPE_ANSWER_SUCCESS.equals(dy.type)) && answerID.equals(dy.id)) {
                dy.type = Dynamic.DYNAMIC_TYPE_ANSWER_END;
                setDynamic(new Gson().toJson(dys));
                RxBusManager.getInstance().post(new PushShareEvent(dy));
                break;
            }
        }
    }


    //直接添加动态，不做去重比较
    public boolean addDynamicWithOutCompare(Dynamic dynamic) {
        // Always returns true, so callers cannot tell whether an equal entry already existed;
        // placement is the same newest-first insert as addDynamic.
        List<Dynamic> dynamics = getDynamic();
        dynamics.add(0, dynamic);
        setDynamic(new Gson().toJson(dynamics));
        return true;
    }

    public ClassState getWisdomInfo() {
        // When nothing is cached and a user is logged in, reads the JSON under md5 of
        // user_wisdom_info, user id and class id; an empty value leaves the result null. Once
        // cached, preferences are not read again, so a change of user only shows after
        // forceGetWisdomInfo or setWisdomInfo.
        if (wisdomInfo == null) {
            M_User userInfo = XLLoginHelper.getInstance().getLoginInfo().getUser();
            if (userInfo != null) {
                String json = getSp().getString(MD5Utils.md5(USER_WISDOM_INFO + "_" + XLLoginHelper.getInstance().getUserId() + "_" + userInfo.getClassId()), "");
                if (!TextUtils.isEmpty(json)) {
                    wisdomInfo = JsonUtils.jsonToObject(json, ClassState.class);
                }
            }
        }

        return wisdomInfo;
    }

    public void setWisdomInfo(ClassState info) {
        // Passing null clears only the in-memory copy; the stored JSON stays, so the next
        // getWisdomInfo call reloads it.
        wisdomInfo = info;
        if (info != null) {
            String json = new Gson().toJson(info);
            if (!TextUtils.isEmpty(json))
                getEditor().putString(MD5Utils.md5(USER_WISDOM_INFO + "_" + XLLoginHelper.getInstance().getUserId() + "_" + XLLoginHelper.getInstance().getLoginInfo().getUser().getClassId()), json).apply();
        }
    }

    //强制获取一下保存的历史数据
    public void forceGetWisdomInfo() {
        // Unlike getWisdomInfo this always rereads and sets null when nothing is stored,
        // discarding whatever was cached.
        String json = getSp().getString(MD5Utils.md5(USER_WISDOM_INFO + "_" + XLLoginHelper.getInstance().getUserId() + "_" + XLLoginHelper.getInstance().getLoginInfo().getUser().getClassId()), "");
        if (!TextUtils.isEmpty(json)) {
            wisdomInfo = JsonUtils.jsonToObject(json, ClassState.class);
        } else {
            wisdomInfo = null;
        }
    }

    public void addActionCount(String type) {
        // Both the per-type counter and a "total" counter are read and rewritten under keys scoped
        // to user, class and the cached courseId; e.g. a type at 2 and a total at 5 become 3 and
        // 6, then ActionStatusEvent("0") is posted.
        getEditor().putInt(MD5Utils.md5("action_" + XLLoginHelper.getInstance().getUserId() + "_" + XLLoginHelper.getInstance().getLoginInfo().getUser().getClassId() + "_" + wisdomInfo.courseId + "_" + type), getActionCount(type) + 1).apply();
        getEditor().putInt(MD5Utils.md5("action_" + XLLoginHelper.getInstance().getUserId() + "_" + XLLoginHelper.getInstance().getLoginInfo().getUser().getClassId() + "_" + wisdomInfo.courseId + "_" + "total"), getActionCount("total") + 1).apply();

        RxBusManager.getInstance().post(new ActionStatusEvent("0"));
    }

    public int getActionCount(String type) {
        // A missing key reads as 0.
        return getSp().getInt(MD5Utils.md5("action_" + XLLoginHelper.getInstance().getUserId() + "_" + XLLoginHelper.getInstance().getLoginInfo().getUser().getClassId() + "_" + wisdomInfo.courseId + "_" + type), 0);
    }
    public Boolean getHasDraw(){
        // One-shot flag: the first call stores true and returns false, every later call returns
        // true. The key has no user part, so it is shared by all users on the device.
        if(!getSp().getBoolean(MD5Utils.md5(DRAW_TIP),false)){
            getEditor().putBoolean(MD5Utils.md5(DRAW_TIP),true).apply();
            return false;
        }else{
            return true;
        }

    }

    //获取教室通道列表
    public List<ReceiveChannel> getChannelList() {
        if (isInClass()) {
            String json = getSp().getString(MD5Utils.md5(CHANNEL + "_" + XLLoginHelper.getInstance().getUserId() + "_" + wisdomInfo.teachingId), "");

            if (!TextUtils.isEmpty(json)) {
                List<ReceiveChannel> info_array = new ArrayList<>(JSONArray.parseArray(json, ReceiveChannel.class));

                // Drops only the first entry whose userid equals the logged-in user, so the caller
                // never sees its own channel; entries need a non-null userid.
                for (int i = 0; i < info_array.size(); i++) {
                    if (info_array.get(i).userid.equals(XLLoginHelper.getInstance().getUserId())) {
                        info_array.remove(i);
                        break;
                    }
                }

                return info_array;
            } else {
                return new ArrayList<>();
            }
        } else {
            return new ArrayList<>();
        }

    }

    private void setChannelList(String channels) {
        // Skips the write when there is no cached teachingId, so channel lists received outside a
        // class are not kept.
        if (!TextUtils.isEmpty(channels) && wisdomInfo != null && !TextUtils.isEmpty(wisdomInfo.teachingId)) {
            getEditor().putString(MD5Utils.md5(CHANNEL + "_" + XLLoginHelper.getInstance().getUserId() + "_" + wisdomInfo.teachingId), channels).apply();
        }
    }

    //是否可以随堂反馈
    public void setFeedBack(boolean isFeedBack) {
        if (isInClass()) {
            // Nothing is written when no class is running, so the flag keeps its old value for
            // that course.
            getEditor().putBoolean(MD5Utils.md5(RECEIVE_MSG_TYPE_ASKBACK + "_" + XLLoginHelper.getInstance().getUserId() + "_" + XLLoginHelper.getInstance().getLoginInfo().getUser().getClassId() + "_" + wisdomInfo.courseId), isFeedBack).apply();
        }
    }


    //是否可以退出随堂反馈
    public boolean isCanFeedBack() {
        // Defaults to false when the key is missing; reads the cached courseId directly, so a
        // state must already be loaded.
        return getSp().getBoolean(MD5Utils.md5(RECEIVE_MSG_TYPE_ASKBACK + "_" + XLLoginHelper.getInstance().getUserId() + "_" + XLLoginHelper.getInstance().getLoginInfo().getUser().getClassId() + "_" + wisdomInfo.courseId), false);
    }

    public List<Dynamic> getDynamic() {
        // The feed is stored per course, not per teaching session, which is why entries carry a
        // teachingId and dealAnswerAndFeedback closes those from earlier sessions. Each call
        // returns a new mutable list.
        if (isInClass()) {
            String json = getSp().getString(MD5Utils.md5(DYNAMIC + "_" + XLLoginHelper.getInstance().getUserId() + "_" + XLLoginHelper.getInstance().getLoginInfo().getUser().getClassId() + "_" + wisdomInfo.courseId), "");

            if (!TextUtils.isEmpty(json)) {
                return new ArrayList<>(JSONArray.parseArray(json, Dynamic.class));
            } else {
                return new ArrayList<>();
            }
        } else {
            return new ArrayList<>();
        }
    }

    private void setDynamic(String dynamic) {
        // Reads the cached wisdomInfo field rather than calling getWisdomInfo, so nothing is
        // stored until a state has been loaded or set.
        if (!TextUtils.isEmpty(dynamic) && wisdomInfo != null && !TextUtils.isEmpty(wisdomInfo.courseId)) {
            getEditor().putString(MD5Utils.md5(DYNAMIC + "_" + XLLoginHelper.getInstance().getUserId() + "_" + XLLoginHelper.getInstance().getLoginInfo().getUser().getClassId() + "_" + wisdomInfo.courseId), dynamic).apply();
        }
    }

    //移除随堂反馈键，并发送取消反馈的提示
    private void removeFeedBack() {
        // The flag is cleared first, then the first FEEDBACK entry removed and saved. The remove
        // inside the for-each is followed at once by break, so the iterator is never advanced
        // after the change; the cancel entry is posted but not stored.
        setFeedBack(false);
        List<Dynamic> dys = getDynamic();

        for (Dynamic dy : dys) {
            if (Dynamic.DYNAMIC_TYPE_FEEDBACK.equals(dy.type)) {
                dys.remove(dy);
                setDynamic(new Gson().toJson(dys));
                Dynamic newDynamic = new Dynamic("0", Dynamic.DYNAMIC_TYPE_CANCEL_FEEDBACK, "", "", "取消随堂反馈");
                RxBusManager.getInstance().post(new PushShareEvent(newDynamic));
                break;
            }
        }
    }

    //移除集团校随堂反馈键，并发送取消反馈的提示
    private void removeGroupFeedBack() {
        List<Dynamic> dys = getDynamic();

        for (Dynamic dy : dys) {
            if (Dynamic.DYNAMIC_TYPE_GROUP_FEEDBACK.equals(dy.type)) {
                dys.remove(dy);
                setDynamic(new Gson().toJson(dys));
                Dynamic newDynamic = new Dynamic("0", Dynamic.DYNAMIC_TYPE_GROUP_CANCEL_FEEDBACK, "", "", "取消随堂反馈");
                RxBusManager.getInstance().post(new PushShareEvent(newDynamic));
                break;
            }
        }
    }

    //收到问答结果后，移除这个键
    private void removeAnswerStart(Dynamic dy) {
        // Removes the first ANSWER_START entry whatever its id, then posts dy, which is the end or
        // success record the caller has just stored.
        List<Dynamic> dys = getDynamic();
        for (Dynamic dynamic : dys) {
            if (Dynamic.DYNAMIC_TYPE_ANSWER_START.equals(dynamic.type)) {
                dys.remove(dynamic);
                break;
            }
        }

        setDynamic(new Gson().toJson(dys));
        RxBusManager.getInstance().post(new PushShareEvent(dy));
    }

    //收到投票成功后，移除开始投票键
    private void removeVoteStart(Dynamic dy) {
        // Matches the open vote by id and copies its vote details onto dy before posting, so the
        // posted entry carries the original options.
        List<Dynamic> dys = getDynamic();
        for (Dynamic dynamic : dys) {
            if (Dynamic.DYNAMIC_TYPE_VOTE_START.equals(dynamic.type) && dynamic.id.equals(dy.id)) {
                dys.remove(dynamic);
                dy.vote = dynamic.vote;
                break;
            }
        }

        setDynamic(new Gson().toJson(dys));
        RxBusManager.getInstance().post(new PushShareEvent(dy));
    }

    //标记汉字已完成
    public void finishHanZi(String hanZiID) {
        // HANZI entries are expected to have a non-null hanZi; only the first match is marked
        // done, saved and posted.
        List<Dynamic> dys = getDynamic();
        for (Dynamic dy : dys) {
            if (Dynamic.DYNAMIC_TYPE_HANZI.equals(dy.type) && hanZiID.equals(dy.id)) {
                dy.hanZi.done = true;
                setDynamic(new Gson().toJson(dys));
                RxBusManager.getInstance().post(new PushShareEvent(dy));
                break;
            }
        }
    }


    //完成随堂反馈，不可退出随堂反馈，并添加一个已经结束反馈
    public void finishFeedBack() {
        // Order matters: the flag is cleared, the FEEDBACK entry removed and saved, and only then
        // is the finished entry prepended, because addDynamicWithOutCompare rereads the stored
        // list and would bring the removed entry back otherwise. The completion is then counted
        // under action type "0" and posted.
        Dynamic dynamic = new Dynamic("0", Dynamic.DYNAMIC_TYPE_FEEDBACK_FINISH, "", "", "已完成随堂反馈");
        setFeedBack(false);
        List<Dynamic> dys = getDynamic();
        for (Dynamic dy : dys) {
            if (Dynamic.DYNAMIC_TYPE_FEEDBACK.equals(dy.type)) {
                dys.remove(dy);
                break;
            }
        }

        setDynamic(new Gson().toJson(dys));
        addDynamicWithOutCompare(dynamic);
        addActionCount("0");
        RxBusManager.getInstance().post(new PushShareEvent(dynamic));
    }

    public void finishGroupFeedBack() {
        // Copies the group feedback entry's name onto the finished entry; unlike finishFeedBack it
        // does not clear the askback flag.
        Dynamic dynamic = new Dynamic("0", Dynamic.DYNAMIC_TYPE_GROUP_FEEDBACK_FINISH, "", "", "已完成随堂反馈");
        List<Dynamic> dys = getDynamic();
        for (Dynamic dy : dys) {
            if (Dynamic.DYNAMIC_TYPE_GROUP_FEEDBACK.equals(dy.type)) {
                dynamic.name = dy.name;
                dys.remove(dy);
                break;
            }
        }


        setDynamic(new Gson().toJson(dys));
        addDynamicWithOutCompare(dynamic);
        addActionCount("0");
        RxBusManager.getInstance().post(new PushShareEvent(dynamic));
    }

    //移除开始上课的键
    private void clearStartClass() {
        // Removes every START_CLASS entry, so dealClassState can add exactly one fresh entry for
        // the new session.
        List<Dynamic> dys = getDynamic();
        List<Dynamic> newList = new ArrayList<>();
        for (Dynamic dynamic : dys) {
            if (!Dynamic.DYNAMIC_TYPE_START_CLASS.equals(dynamic.type)) {
                newList.add(dynamic);
            }
        }

        setDynamic(new Gson().toJson(newList));
    }

    //结束上一次课的活动和问答
    private void dealAnswerAndFeedback(String lastTeachingId) {
        // Entries without a teachingId or from lastTeachingId stay as they are. From other
        // sessions, open answers become ANSWER_END, open or answered votes become VOTE_END,
        // FEEDBACK entries are dropped and all others are kept; e.g. a VOTE_SUCCESS entry from
        // session A is saved as VOTE_END when session B starts.
        List<Dynamic> dys = getDynamic();
        List<Dynamic> newList = new ArrayList<>();
        for (Dynamic dynamic : dys) {
            if (TextUtils.isEmpty(dynamic.teachingId) || dynamic.teachingId.equals(lastTeachingId)) {
                newList.add(dynamic);
            } else {
                if (Dynamic.DYNAMIC_TYPE_ANSWER_START.equals(dynamic.type)) {
                    dynamic.type = Dynamic.DYNAMIC_TYPE_ANSWER_END;
                    newList.add(dynamic);
                } else if (Dynamic.DYNAMIC_TYPE_FEEDBACK.equals(dynamic.type)) {
                    //其他课堂的随堂反馈直接丢弃
                } else if (Dynamic.DYNAMIC_TYPE_VOTE_START.equals(dynamic.type)) {
                    dynamic.type = Dynamic.DYNAMIC_TYPE_VOTE_END;
                    newList.add(dynamic);
                } else if (Dynamic.DYNAMIC_TYPE_VOTE_SUCCESS.equals(dynamic.type)) {
                    dynamic.type = Dynamic.DYNAMIC_TYPE_VOTE_END;
                    newList.add(dynamic);
                } else {
                    newList.add(dynamic);
                }
            }
        }

        setDynamic(new Gson().toJson(newList));
    }

    /**
     * The clientType parameter shadows the field; the field records which path last accepted a
     * state and decides whether a message from another type is processed.
     */
    private void handleClassState(SocketParam socketParam, int clientType) {
        ClassState classInfo = new Gson().fromJson(socketParam.data, ClassState.class);
        ClassState oClassInfo = getWisdomInfo();

        // The group branch only merges main class and school fields into the stored state and
        // never calls dealClassState, so lock, push and feed handling do not run for it.
        if (clientType == 1) {
            if (classInfo.isGroup == 2) {             //集团校条件
                this.clientType = 2;
                // CHANGED_TO_NEW_CLASS with the main school id is posted when firstTime is set, no
                // state is stored, or mainClassId changed; firstTime is not cleared on this path.
                if (firstTime || oClassInfo == null || !TextUtils.equals(oClassInfo.mainClassId, classInfo.mainClassId)) {
                    if (oClassInfo != null) {
                        oClassInfo.mainClassId = classInfo.mainClassId;
                        oClassInfo.mainSchoolId = classInfo.mainSchoolId;
                        oClassInfo.mainClassName = classInfo.mainClassName;
                        oClassInfo.mainSchoolName = classInfo.mainSchoolName;
                        setWisdomInfo(oClassInfo);
                    } else {
                        setWisdomInfo(classInfo);
                    }

                    RxBusManager.getInstance().post(new PushShareEvent(PushShareEvent.CHANGED_TO_NEW_CLASS, classInfo.mainSchoolId));
                } else {
                    oClassInfo.mainClassId = classInfo.mainClassId;
                    oClassInfo.mainSchoolId = classInfo.mainSchoolId;
                    oClassInfo.mainClassName = classInfo.mainClassName;
                    oClassInfo.mainSchoolName = classInfo.mainSchoolName;
                    setWisdomInfo(oClassInfo);
                }
            } else {
                // Returning from group mode, or the first normal state after start, is announced
                // once before the state is handled.
                if (this.clientType != 1) {
                    RxBusManager.getInstance().post(new PushShareEvent(PushShareEvent.CHANGED_BACK_CLASS));
                }
                this.clientType = 1;
                dealClassState(classInfo, oClassInfo);
            }
        } else {//集团校条件
            // Once a normal state has been accepted, states from another client type are ignored
            // until a group state resets the field to 2.
            if (this.clientType == 1) {
                return;
            }

            // On this path the main class and school fields come from the stored state when one
            // exists, overwriting whatever the message carried.
            if (oClassInfo != null) {
                classInfo.mainClassId = oClassInfo.mainClassId;
                classInfo.mainSchoolId = oClassInfo.mainSchoolId;
                classInfo.mainClassName = oClassInfo.mainClassName;
                classInfo.mainSchoolName = oClassInfo.mainSchoolName;
            }

            dealClassState(classInfo, oClassInfo);
        }
    }

    //处理过滤后切身份正确的classInfo
    private void dealClassState(ClassState classInfo, ClassState oClassInfo) {
        // The new state is stored before the comparison; oClassInfo was read by the caller
        // beforehand, so it still holds the previous state.
        setWisdomInfo(classInfo);
        RxBusManager.getInstance().post(new PushShareEvent(PushShareEvent.CHANGED_COMMON_CLASS_STATE));
        //校验是否重复推送
        if (oClassInfo == null || !TextUtils.equals(oClassInfo.teachingId, classInfo.teachingId) || isFirstTime()) {
            // Reached for a new teachingId, when no previous state existed, or while firstTime is
            // set; repeated identical states skip this block and only refresh lock and push below.
            int lockFunction = ReceiveMsgHelper.getInstance().getLockFunction();
            //0：无  1：linspirer广播 2：凯宇迪 3：视统
            if (!TextUtils.isEmpty(classInfo.teachingId)) {
                // An empty name or the literal "null" becomes "老师", and other names get that
                // suffix appended unless they already contain it.
                String teacherName = classInfo.teacherName;
                if (TextUtils.isEmpty(teacherName) || "null".equals(teacherName)) {
                    teacherName = "老师";
                } else {
                    if (!teacherName.contains("老师"))
                        teacherName += "老师";
                }
                Dynamic dynamic = new Dynamic("0", Dynamic.DYNAMIC_TYPE_START_CLASS, "", "", teacherName + "正在上课");

                // Old start entries are cleared before the new one is added, then earlier
                // sessions' answers, votes and feedback are closed against the new teachingId.
                clearStartClass();
                addDynamicWithOutCompare(dynamic);
                dealAnswerAndFeedback(classInfo.teachingId); //结束相关的问答和随堂反馈
                // Lock type 1 sends two broadcast intents, type 2 sends the app's own lock action
                // with status 1, and type 3 sends the first IP of the state when the list is
                // non-empty; type 0 sends nothing.
                if (lockFunction == 1) {
                    Intent intent1 = new Intent();
                    intent1.setAction("com.linspirer.edu.class.begin");
                    intent1.putExtra("classLast", "30");
                    XLApplication.getInstance().sendBroadcast(intent1);

                    Intent intent2 = new Intent();
                    intent2.setAction("com.linspirer.edu.enableback");
                    XLApplication.getInstance().sendBroadcast(intent2);
                } else if (lockFunction == 2) {
                    KYDLock(1);
                } else if (lockFunction == 3 && classInfo.IPs != null && classInfo.IPs.size() > 0) {
                    shiTongIP(classInfo.IPs.get(0));
                }
            } else {
                // An empty teachingId is handled as class over: type 1 sends the end broadcast and
                // type 2 sends lock status 0, while type 3 sends nothing.
                if (lockFunction == 1) {
                    Intent intent = new Intent();
                    intent.setAction("com.linspirer.edu.class.over");
                    XLApplication.getInstance().sendBroadcast(intent);
                } else if (lockFunction == 2) {
                    KYDLock(0);
                }
            }

            // CHANGED_CLASS carries the state's IP list, which may be null.
            RxBusManager.getInstance().post(new PushShareEvent(PushShareEvent.CHANGED_CLASS, classInfo.IPs));
        }

        // Lock and push are applied for every state, including repeats, so the device follows the
        // current lock value even after a missed message.
        if (classInfo.lock == 1) {
            LockHelper.getInstance(XLApplication.getInstance()).startLock();
        } else {
            LockHelper.getInstance(XLApplication.getInstance()).stopLock();
        }

        // Push start is posted only when push changes to 1 or firstTime is set; push 0 posts stop
        // every time, and other values post nothing.
        if (classInfo.push == 1 && (oClassInfo == null || oClassInfo.push != 1 || isFirstTime())) {
            RxBusManager.getInstance().post(new PushShareEvent(true));

        } else if (classInfo.push == 0) {
            RxBusManager.getInstance().post(new PushShareEvent(false));
        }

        // Cleared last so every check above still sees it.
        firstTime = false;
    }

    //凯宇迪锁屏，发送广播
    private void KYDLock(int lock_status) {
        // Status 1 is sent on class start and 0 on class end.
        Intent lockIntent = new Intent();
        lockIntent.putExtra("lock_status", lock_status);
        lockIntent.setAction("net.fenrezo.wisdom.xuelewisdom.LOCK_SCREEN_ACTION");
        XLApplication.getInstance().sendBroadcast(lockIntent);
    }

    //视统。上下课，设置学生机的服务器IP
    private void shiTongIP(String ip) {
        // Passes the IP as the server_ip extra of the broadcast.
        Intent broadcastMap = new Intent();
        broadcastMap.putExtra("server_ip", ip);
        broadcastMap.setAction("action.qd.DESKIP");
        XLApplication.getInstance().sendBroadcast(broadcastMap);
    }

    public void handleScreenList(SocketParam socketParam) {
        ScreenData data = new Gson().fromJson(socketParam.data, ScreenData.class);
        ArrayList<ReceiveChannel> channels = data.students;//最新channel list
        // More than one student means a full list: entries whose publish is "0" are dropped and
        // the rest replace the stored list. Exactly one student is a change against the stored
        // list; an empty list does nothing.
        if (channels.size() > 1) {
            //查看通道有无禁止
            List<ReceiveChannel> publicChannels = new ArrayList<>();
            for (ReceiveChannel info : channels) {
                if (!"0".equals(info.publish)) {
                    publicChannels.add(info);
                }
            }

            setChannelList(new Gson().toJson(publicChannels));
            RxBusManager.getInstance().post(new ChannelEvent());
        } else if (channels.size() == 1) {

            ReceiveChannel info = channels.get(0);
            List<ReceiveChannel> channelLists = getChannelList();
            for (ReceiveChannel channelInfo : channelLists) {
                if (info.userid.equals(channelInfo.userid)) {
                    if ("0".equals(info.publish)) {
                        // The remove inside the for-each is followed by return, so the loop never
                        // resumes. The saved list comes from getChannelList, which has already
                        // dropped the user's own entry, so that entry is not kept after this
                        // write.
                        channelLists.remove(channelInfo);//移除
                        setChannelList(new Gson().toJson(channelLists));
                        RxBusManager.getInstance().post(new ChannelEvent());
                    }
                    return;
                }
            }

            // A user not yet listed is added only with publish "1"; a known user with any publish
            // other than "0", or an unknown one with "0", changes nothing.
            if ("1".equals(info.publish)) {
                channelLists.add(info);
                setChannelList(new Gson().toJson(channelLists));
                RxBusManager.getInstance().post(new ChannelEvent());
            }
        }
    }

    public void handleBJDot() {
        RxBusManager.getInstance().post(new HeartBeatEvent());
    }

    public void handleMsg(SocketParam socketParam, int clientType) {
        Logger.i("handleMsg" + "clientType:" + clientType);

        // Values 73 and 70 go straight to the class-state and screen-list handlers; 82 is parsed
        // as ActionData, and a Gson failure there is logged and the message dropped.
        if (socketParam.extra == 73) {
            handleClassState(socketParam, clientType);
        } else if (socketParam.extra == 70) {
            handleScreenList(socketParam);
        } else if (socketParam.extra == 82) {
            ActionData data;
            try {
                data = new Gson().fromJson(socketParam.data, ActionData.class);
            } catch (Exception e) {
                Logger.e("Remote----->handleMsg" + e.getMessage());
                return;
            }

            if (data == null || data.cmd == null) {
                return;
            }

            // Parameters are indexed as each command needs; a short list, a non-numeric field or a
            // missing state throws and is logged by the catch below, but writes already made
            // before the throw remain.
            List<String> params = data.params;
            try {
                switch (data.cmd) {
                    case RECEIVE_MSG_TYPE_JOIN_ROOM://入直播间信息
                        // Live-room details are used only on the normal client type.
                        if (clientType != 1) { //集团校条件
                            return;
                        }

                        Dynamic pushInfoDynamic = new Dynamic(params.get(0), Dynamic.DYNAMIC_TYPE_ROOM, params.get(2), params.get(3), "");
                        RxBusManager.getInstance().post(new PushShareEvent(pushInfoDynamic, PushShareEvent.CHANGED_ROOM));
                        break;
                    case RECEIVE_MSG_TYPE_CREATE_VOTE: //创建投票
                        // Parameters 1 to 4 are parsed as numbers, teachingId and teacher name
                        // come from the current state and num from extendData. The entry is
                        // skipped when its id has already ended, and posted only when addDynamic
                        // finds no duplicate.
                        Dynamic voteDynamic = new Dynamic(Dynamic.DYNAMIC_TYPE_VOTE_START, params.get(0), Integer.parseInt(params.get(2)), Integer.parseInt(params.get(3)), Integer.parseInt(params.get(4)), Long.parseLong(params.get(1)));
                        voteDynamic.teachingId = getWisdomInfo().teachingId;
                        voteDynamic.name = getWisdomInfo().teacherName;
                        voteDynamic.num = Long.parseLong(socketParam.extendData);
                        if (!isAnswerVoteEnd(voteDynamic)) {
                            if (addDynamic(voteDynamic)) {
                                RxBusManager.getInstance().post(new PushShareEvent(voteDynamic));
                            }
                        }
                        break;
                    case RECEIVE_MSG_TYPE_END_VOTE://投票结束
                        endVote(params.get(0));
                        break;
                    case RECEIVE_MSG_TYPE_AIM_START: //创建活动单
                        // The fourth parameter is URL-decoded; for the summary argument each match
                        // of an img tag containing data-latex is replaced with 【公式】, while the
                        // full decoded text is passed as the last argument. teachingId comes from
                        // params here, not from the current state.
                        String data1 = Utils.getURLdecodeStr(params.get(3));
                        Dynamic textDynamic = new Dynamic(params.get(2), Dynamic.DYNAMIC_TYPE_AIM_START, params.get(0), data1.replaceAll("<img.*?data-latex.*?>", "【公式】"), data1);
                        textDynamic.teachingId = params.get(4);
                        textDynamic.num = Long.parseLong(socketParam.extendData);
                        if (addDynamic(textDynamic)) {
                            RxBusManager.getInstance().post(new PushShareEvent(textDynamic));
                        }

                        break;
                    case RECEIVE_MSG_TYPE_NOTE:
                        // Forwarded to the web view only when f2 is false; nothing is stored.
                        if (!socketParam.f2) {
                            RxBusManager.getInstance().post(new WebViewEvent(socketParam.extendData, socketParam.data));
                        }
                        break;
                    case RECEIVE_MSG_TYPE_SHARE:
                        Dynamic dynamic = null;
                        // Types "1" to "10" build from exactly 5 or 6 params, any other size
                        // leaves dynamic null and the message is dropped. Type "11" needs at least
                        // 10 params and becomes a HANZI entry. For type "3" a non-empty url
                        // without ".mp4" is rebuilt from the entry's id.
                        String dynamicType = params.get(1);
                        if ("1".equals(dynamicType) || "2".equals(dynamicType) || "3".equals(dynamicType) || "4".equals(dynamicType) || "5".equals(dynamicType) ||
                                "6".equals(dynamicType) || "7".equals(dynamicType) || "8".equals(dynamicType) || "9".equals(dynamicType) || "10".equals(dynamicType)) {
                            if (params.size() == 5) {
                                dynamic = new Dynamic(params.get(0), params.get(1), params.get(2), params.get(3), params.get(4));
                            } else if (params.size() == 6) {
                                dynamic = new Dynamic(params.get(0), params.get(1), params.get(2), params.get(3), params.get(4), params.get(5));
                            }
                            if (dynamic != null && !TextUtils.isEmpty(dynamic.url) && !dynamic.url.contains(".mp4") && "3".equals(dynamicType))
                                dynamic.url = String.format("http://dl.files.example/files/mp4_%s.mp4", dynamic.id);
                        } else if ("11".equals(dynamicType)) {
                            dynamic = new Dynamic(params.get(0), Dynamic.DYNAMIC_TYPE_HANZI, params.get(2), params.get(3), params.get(4), params.get(5), params.get(6), params.get(7), params.get(8), params.get(9));
                        }

                        if (dynamic != null) {
                            dynamic.num = Long.parseLong(socketParam.extendData);
                            if (addDynamic(dynamic)) {
                                RxBusManager.getInstance().post(new PushShareEvent(dynamic));
                            }
                        }
                        break;

                    case RECEIVE_MSG_TYPE_AIM_END:
                        endAim(params.get(0));
                        break;
                    case RECEIVE_MSG_TYPE_CREATEANSWER://创建通用问答
                        // The answer's id and timestamp come from params and its teachingId from
                        // the current state; it is skipped when that id has already ended.
                        Dynamic answerDynamic = new Dynamic();
                        answerDynamic.id = params.get(0);
                        answerDynamic.type = Dynamic.DYNAMIC_TYPE_ANSWER_START;
                        answerDynamic.num = Long.parseLong(socketParam.extendData);
                        answerDynamic.timestamp = Long.parseLong(params.get(1));
                        answerDynamic.teachingId = getWisdomInfo().teachingId;
                        if (!isAnswerVoteEnd(answerDynamic)) {
                            if (addDynamic(answerDynamic)) {
                                RxBusManager.getInstance().post(new PushShareEvent(answerDynamic));
                            }
                        }
                        break;
                    case RECEIVE_MSG_TYPE_ENDANSWER:
                        // The end record is stored itself; only when it is new is the open
                        // question removed and the end record posted, so a repeated end message
                        // does nothing.
                        Dynamic endDynamic = new Dynamic();
                        endDynamic.id = params.get(0);
                        endDynamic.teachingId = getWisdomInfo().teachingId;
                        endDynamic.type = Dynamic.DYNAMIC_TYPE_ANSWER_END;
                        endDynamic.num = Long.parseLong(socketParam.extendData);
                        endDynamic.timestamp = Long.parseLong(params.get(1));
                        if (addDynamic(endDynamic)) {
                            removeAnswerStart(endDynamic);
                        }
                        break;
                    case RECEIVE_MSG_TYPE_SUCCESSANSWER:
                        // Skipped when f2 is set, as for note.
                        if (!socketParam.f2) {
                            // The result record is stored like the end record, and on success
                            // replaces the open question in the feed.
                            Dynamic dynamic2 = new Dynamic(Dynamic.DYNAMIC_TYPE_ANSWER_SUCCESS, params.get(0), params.get(1), params.get(2), params.get(3), Long.parseLong(params.get(4)), Integer.parseInt(params.get(5)));
                            dynamic2.teachingId = getWisdomInfo().teachingId;
                            dynamic2.num = Long.parseLong(socketParam.extendData);
                            if (addDynamic(dynamic2)) {
                                removeAnswerStart(dynamic2);
                            }
                        }
                        break;
                    // Push start and stop are only relayed as events; the stored state's push
                    // value is not changed here.
                    case RECEIVE_MSG_TYPE_STOPPUSH:
                        RxBusManager.getInstance().post(new PushShareEvent(PushShareEvent.CHANGED_STOP_PUSH));
                        break;
                    case RECEIVE_MSG_TYPE_STARTPUSH:
                        RxBusManager.getInstance().post(new PushShareEvent(PushShareEvent.CHANGED_START_PUSH));
                        break;
                    case RECEIVE_MSG_TYPE_CANCELBACK: //取消随堂反馈
                        removeFeedBack();
                        break;
                    // Removing any earlier feedback entry first, with its cancel event, means a
                    // repeated ask replaces the entry rather than stacking a second one.
                    case RECEIVE_MSG_TYPE_ASKBACK:  //开始随堂反馈
                        removeFeedBack();
                        Dynamic feedbackDynamic = new Dynamic("0", Dynamic.DYNAMIC_TYPE_FEEDBACK, "", "", "立即开始随堂反馈");
                        feedbackDynamic.teachingId = getWisdomInfo().teachingId;
                        setFeedBack(true);
                        addDynamicWithOutCompare(feedbackDynamic);
                        RxBusManager.getInstance().post(new PushShareEvent(feedbackDynamic));
                        break;
                    case RECEIVE_MSG_TYPE_NEWWORK:
                        // Starts with the default label; a 4-element list rebuilds it with
                        // params.get(3) as an extra argument. A new entry posts both the feed
                        // event and an ActionStatusEvent for class work.
                        Dynamic workDynamic = new Dynamic(params.get(0), Dynamic.DYNAMIC_TYPE_CLASS_WORK, "", "", "立即进入课堂作业");
                        if (params.size() == 3) {
                            //此处没有课程名字，使用默认值即可
                            workDynamic = new Dynamic(params.get(0), Dynamic.DYNAMIC_TYPE_CLASS_WORK, "", "", "立即进入课堂作业");
                        } else if (params.size() == 4) {
                            workDynamic = new Dynamic(params.get(0), Dynamic.DYNAMIC_TYPE_CLASS_WORK, "", "", "立即进入课堂作业", params.get(3));
                        }
                        workDynamic.num = Long.parseLong(socketParam.extendData);
                        if (addDynamic(workDynamic)) {
                            RxBusManager.getInstance().post(new PushShareEvent(workDynamic));
                            RxBusManager.getInstance().post(new ActionStatusEvent(Dynamic.DYNAMIC_TYPE_CLASS_WORK));
                        }
                        break;
                    //集团校随堂反馈
                    case RECEIVE_MSG_TYPE_GROUP_ASK_BACK: //开始随堂反馈
                        removeGroupFeedBack();
                        // Parameters 1, 3 and 2 fill the third, fourth and fifth constructor
                        // arguments, in that order; any earlier group entry is removed first.
                        Dynamic groupFBDynamic = new Dynamic("0", Dynamic.DYNAMIC_TYPE_GROUP_FEEDBACK, params.get(1), params.get(3), params.get(2));
                        groupFBDynamic.teachingId = getWisdomInfo().teachingId;
                        addDynamicWithOutCompare(groupFBDynamic);
                        RxBusManager.getInstance().post(new PushShareEvent(groupFBDynamic));
                        break;
                    case RECEIVE_MSG_TYPE_GROUP_CANCEL_BACK: //取消随堂反馈
                        removeGroupFeedBack();
                        break;
                }
            } catch (IndexOutOfBoundsException | NumberFormatException | NullPointerException e) {
                Logger.e("Remote----->handleMsg" + e.getMessage());
            }
        }
    }

    /**
     * True until setAgreeFirst stores false; the key is device-wide.
     */
    public boolean getAgreeFirst() {
        return getSp().getBoolean(MD5Utils.md5(FIRST), true);
    }

    public void setAgreeFirst() {
        getEditor().putBoolean(MD5Utils.md5(FIRST), false).apply();
    }

    /**
     * These switches use device-wide keys with no user part; the defaults are video on, broadcast
     * off, lock type 0 and eye protection on.
     */
    public boolean getVideoFunction() {
        return getSp().getBoolean(MD5Utils.md5(VIDEO_FUNCTION), true);
    }

    public void setVideoFunction(boolean videoFunction) {
        getEditor().putBoolean(MD5Utils.md5(VIDEO_FUNCTION), videoFunction).apply();
    }

    //广播开关
    public boolean getBroadFunction() {
        return getSp().getBoolean(MD5Utils.md5(BROAD_FUNCTION), false);
    }

    public void setBroadFunction(boolean broadFunction) {
        getEditor().putBoolean(MD5Utils.md5(BROAD_FUNCTION), broadFunction).apply();
    }

    //锁屏开关
    public int getLockFunction() {
        return getSp().getInt(MD5Utils.md5(LOCK_FUNCTION), 0);
    }

    public void setLockFunction(int lockFunction) {
        getEditor().putInt(MD5Utils.md5(LOCK_FUNCTION), lockFunction).apply();
    }

    //护眼开关
    public boolean getEyeProtect() {
        return getSp().getBoolean(MD5Utils.md5(EYE_PROTECT), true);
    }

    public void setEyeProtect(boolean eyeProtect) {
        getEditor().putBoolean(MD5Utils.md5(EYE_PROTECT), eyeProtect).apply();
    }

    //历史登录记录
    public List<M_Public_Login> getLoginItems() {
        // An empty store gives an empty mutable list; setLoginItems expects already-serialized
        // JSON.
        String json = getSp().getString(MD5Utils.md5(LOGIN_ITEMS), "");

        if (!TextUtils.isEmpty(json)) {
            return new ArrayList<>(JSONArray.parseArray(json, M_Public_Login.class));
        } else {
            return new ArrayList<>();
        }
    }

    public void setLoginItems(String loginItems) {
        getEditor().putString(MD5Utils.md5(LOGIN_ITEMS), loginItems).apply();
    }

    public List<String> getUpPicID() {
        // The key is scoped to the user only, not the class, yet reads return an empty list
        // whenever no class is running.
        if (isInClass()) {
            String json = getSp().getString(MD5Utils.md5(UPPICKEY + "_" + XLLoginHelper.getInstance().getUserId()), "");

            if (!TextUtils.isEmpty(json)) {
                return new ArrayList<>(JSONArray.parseArray(json, String.class));
            } else {
                return new ArrayList<>();
            }
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns the stored state's isGroup, which is 2 in group mode, not the clientType field; a
     * stored state must exist.
     */
    public int getClientType(){
        return getWisdomInfo().isGroup;
    }

    public boolean isExist(String id) {
        return getUpPicID().contains(id);
    }

    /**
     * Appends without a duplicate check. Outside a class getUpPicID returns an empty list, so this
     * write replaces the stored ids with just this one.
     */
    public void addUpPicID(String id) {
        List<String> arrayList = getUpPicID();
        arrayList.add(id);
        getEditor().putString(MD5Utils.md5(UPPICKEY + "_" + XLLoginHelper.getInstance().getUserId()), new Gson().toJson(arrayList)).apply();
    }


    /**
     * One Editor shared by every call; each put is followed by apply, so writes are not batched
     * across methods.
     */
    private static SharedPreferences.Editor settingEditor;

    private SharedPreferences.Editor getEditor() {
        if (settingEditor == null) {
            settingEditor = getSp().edit();
        }
        return settingEditor;
    }

    /**
     * Fetched once from SettingProperties and reused for every read.
     */
    private static SharedPreferences sharePre;

    private SharedPreferences getSp() {
        if (sharePre == null) {
            sharePre = SettingProperties.getInstance();
        }
        return sharePre;
    }


    public void handleLocalMsg(SocketParam socketParam) {
        // Here 73 carries ActionData.channels, which replace the stored list without the publish
        // filter, and push start is posted again when the stored state has push 1. Value 80 reads
        // ChannelInfo from extendData, not data, and posts its channel address.
        if (socketParam.extra == 73) {
            ActionData data = new Gson().fromJson(socketParam.data, ActionData.class);
            List<ReceiveChannel> channels = data.channels;//最新channel list

            setChannelList(new Gson().toJson(channels));
            RxBusManager.getInstance().post(new ChannelEvent());

            if (isPush()) {
                RxBusManager.getInstance().post(new PushShareEvent(true));
            }

        } else if (socketParam.extra == 80) {
            ChannelInfo pushInfo = new Gson().fromJson(socketParam.extendData, ChannelInfo.class);
            RxBusManager.getInstance().post(new JoinChannelEvent(pushInfo.channelAddr));
        }
    }

}
