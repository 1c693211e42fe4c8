/*
 * Event that reports a share or class-state change. mChangeState holds one of the CHANGED_* or
 * T_CHANGED_* codes, and dynamic, mainSchoolId or ips carry the data, depending on which
 * constructor was used. Each is* check first requires CHANGED_SHARE and then compares dynamic.type
 * with a Dynamic type constant.
 */
package net.fenrezo.wisdom.xuelewisdom.event;

import java.util.ArrayList;

import net.fenrezo.wisdom.xuelewisdom.entity.Dynamic;

public class PushShareEvent {

    /**
     * Codes are not contiguous: they run from 0 to 11, then 20 and 21, then 30.
     */
    public static final int CHANGED_SHARE = 0;
    public static final int CHANGED_CLASS = 1;
    public static final int CHANGED_COMMON_CLASS_STATE = 2;
    public static final int CHANGED_IP = 3;
    public static final int CHANGED_STOP_PUSH = 4;
    public static final int CHANGED_START_PUSH = 5;
    public static final int T_CHANGED_IN_CLASS = 6;
    public static final int T_CHANGED_OUT_CLASS = 7;
    public static final int CHANGED_RTMP_CONNECTED = 8;
    public static final int CHANGED_RTMP_DISCONNECTED = 9;
    public static final int CHANGED_START_PULL = 10;
    public static final int CHANGED_STOP_PULL = 11;
    public static final int CHANGED_TO_NEW_CLASS = 20;
    public static final int CHANGED_BACK_CLASS = 21;
    public static final int CHANGED_ROOM = 30;


    /**
     * Starts at CHANGED_SHARE, so the Dynamic-only constructor reports a share.
     */
    public int mChangeState = CHANGED_SHARE;
    public String mainSchoolId;

    public PushShareEvent(Dynamic dynamic) {
        this.dynamic = dynamic;
    }

    public PushShareEvent(Dynamic dynamic, int changeState) {
        this.mChangeState = changeState;
        this.dynamic = dynamic;
    }

    public PushShareEvent(int changeState, String mainSchoolId) {
        this.mChangeState = changeState;
        this.mainSchoolId = mainSchoolId;
    }

    /**
     * dynamic stays null here; with CHANGED_SHARE the is* checks read dynamic.type, so that state
     * needs dynamic set.
     */
    public PushShareEvent(int changeState) {
        this.mChangeState = changeState;
    }

    public PushShareEvent(int changeState, ArrayList<String> ips) {
        this.mChangeState = changeState;
        this.ips = ips;
    }

    /**
     * true gives CHANGED_START_PULL (10), and false gives CHANGED_STOP_PULL (11).
     */
    public PushShareEvent(boolean isPull) {
        if (isPull) {
            mChangeState = CHANGED_START_PULL;
        } else {
            mChangeState = CHANGED_STOP_PULL;
        }
    }

    public Dynamic dynamic;
    public ArrayList<String> ips;

    /**
     * The && short-circuits, so for any state other than CHANGED_SHARE dynamic is never read and
     * the result is false.
     */
    public boolean isFeedBack() {
        return mChangeState == CHANGED_SHARE && Dynamic.DYNAMIC_TYPE_FEEDBACK.equals(dynamic.type);
    }

    public boolean isCancelFeedBack() {
        return mChangeState == CHANGED_SHARE && Dynamic.DYNAMIC_TYPE_CANCEL_FEEDBACK.equals(dynamic.type);
    }

    public boolean isCancelGroupFeedBack() {
        return mChangeState == CHANGED_SHARE && Dynamic.DYNAMIC_TYPE_GROUP_CANCEL_FEEDBACK.equals(dynamic.type);
    }

    public boolean isCancelAnswer() {
        // True for either the answer-end type or the answer-success type.
        return mChangeState == CHANGED_SHARE && (Dynamic.DYNAMIC_TYPE_ANSWER_END.equals(dynamic.type)||Dynamic.DYNAMIC_TYPE_ANSWER_SUCCESS.equals(dynamic.type));
    }

    public boolean isEndVote() {
        return mChangeState == CHANGED_SHARE && Dynamic.DYNAMIC_TYPE_VOTE_END.equals(dynamic.type);
    }

    public boolean isEndAim() {
        return mChangeState == CHANGED_SHARE && Dynamic.DYNAMIC_TYPE_AIM_END.equals(dynamic.type);
    }

    public boolean isHanZiDone() {
        // Also needs dynamic.hanZi to be non-null with its done flag set.
        return mChangeState == CHANGED_SHARE && Dynamic.DYNAMIC_TYPE_HANZI.equals(dynamic.type) && dynamic.hanZi.done;
    }
}
