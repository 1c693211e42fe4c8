/*
 * One entry in a feed of class events, typed by one of the string constants below. Each
 * constructor fills the fields for one kind of entry: resources with url, thumbnail and name; an
 * answer wrapping an M_Answer; a vote wrapping an M_Vote; or a character copy wrapping a HanZi.
 * The other parts stay null. The check methods compare the constant against type, so a null type
 * gives false, except in needFilter, where it gives true.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

public class Dynamic {
    public String id;   //dynamic type is white board, id is teachingId.
    public static final String DYNAMIC_TYPE_PIC = "1";
    public static final String DYNAMIC_TYPE_AUDIO = "2";
    public static final String DYNAMIC_TYPE_VIDEO = "3";
    public static final String DYNAMIC_TYPE_BOOK = "4";
    public static final String DYNAMIC_TYPE_WORD = "5";
    public static final String DYNAMIC_TYPE_PPT = "6";
    public static final String DYNAMIC_TYPE_TXT = "7";
    public static final String DYNAMIC_TYPE_EXCEL = "8";
    public static final String DYNAMIC_TYPE_WPS = "9";
    public static final String DYNAMIC_TYPE_PDF = "10";

    public static final String DYNAMIC_TYPE_ROOM = "999";

    public static final String DYNAMIC_TYPE_ANSWER_START = "11";
    public static final String DYNAMIC_TYPE_ANSWER_SUCCESS = "12";
    public static final String DYNAMIC_TYPE_ANSWER_END = "13";

    public static final String DYNAMIC_TYPE_VOTE_START = "31";   //投票发起
    public static final String DYNAMIC_TYPE_VOTE_SUCCESS = "32";
    public static final String DYNAMIC_TYPE_VOTE_END = "33";

    public static final String DYNAMIC_TYPE_HANZI = "20";   //抄写汉字开启

    // 目标记录
    public static final String DYNAMIC_TYPE_AIM_START = "40"; //目标记录开始
    public static final String DYNAMIC_TYPE_AIM_END = "41"; //目标记录结束

    public static final String DYNAMIC_TYPE_START_CLASS = "1001";   //上课
    public static final String DYNAMIC_TYPE_FEEDBACK = "1002";  //课堂反馈
    public static final String DYNAMIC_TYPE_FEEDBACK_FINISH = "1003";   //课堂反馈完成
    public static final String DYNAMIC_TYPE_CLASS_WORK = "1004";    //课堂作业


    public static final String DYNAMIC_TYPE_CANCEL_FEEDBACK = "1005";   //取消个人反馈
    public static final String DYNAMIC_TYPE_GROUP_FEEDBACK = "1006";   //小组反馈
    public static final String DYNAMIC_TYPE_GROUP_CANCEL_FEEDBACK = "1007";   //取消小组反馈
    public static final String DYNAMIC_TYPE_GROUP_FEEDBACK_FINISH = "1008";   //小组反馈完成

    public long num;

    public String type;

    public String name;

    public String url;

    public String smallUrl;

    /**
     * Most constructors set this to the creation time in milliseconds; the answer and vote
     * constructors use the time passed in instead.
     */
    public long timestamp;
    public String teachingId; //dynamic type is white board, teachingId can be empty.

    public M_Answer answer;

    public M_Vote vote;

    public HanZi hanZi;

    /**
     * Leaves every field but timestamp at its default, to be filled in afterwards.
     */
    public Dynamic() {
        timestamp = System.currentTimeMillis();
    }

    public Dynamic(String id, String type, String url, String smallUrl, String name) {
        this.url = url;
        this.id = id;
        this.smallUrl = smallUrl;
        this.type = type;
        this.name = name;
        timestamp = System.currentTimeMillis();
    }

    public Dynamic(String id, String type, String url, String smallUrl, String name, String teachingId) {
        this.url = url;
        this.id = id;
        this.smallUrl = smallUrl;
        this.type = type;
        this.name = name;
        this.teachingId = teachingId;
        timestamp = System.currentTimeMillis();
    }

    /**
     * Builds an answer entry whose id is the answer id. The M_Answer gets answerType 1, which the
     * M_Answer field note marks as a correct objective answer.
     */
    public Dynamic(String type, String answerId, String studentId, String studentName, String studentIcon, long time, int taking) {
        this.id = answerId;
        this.type = type;
        answer = new M_Answer(answerId, studentIcon, studentId, studentName, taking, time, 1);
        timestamp = time;
    }

    /**
     * Builds a vote entry whose id is the vote id; the vote type, option count, anonymity and time
     * go to the M_Vote.
     */
    public Dynamic(String type, String voteID, int voteType, int optionSize, int anonymity, long time) {
        this.id = voteID;
        this.type = type;
        vote = new M_Vote(voteID, voteType, optionSize, anonymity, time);
        timestamp = time;
    }

    /**
     * Builds a character-copy entry; teachingId is stored both here and in the new HanZi, which
     * starts as not done.
     */
    public Dynamic(String id, String type, String zi, String pinYin, String colorKey,
                   String teachingId, String unitId, String unitName, String subjectId, String subjectName){
        this.id = id;
        this.type = type;
        this.teachingId = teachingId;
        this.hanZi = new HanZi(zi, pinYin, colorKey, teachingId, unitId, unitName, subjectId, subjectName);
        timestamp = System.currentTimeMillis();

    }

    /**
     * True for every type except class start and the two feedback-finished types, and true for
     * null. Example: "1002" gives true, "1001" gives false.
     */
    public boolean needFilter() {
        return !DYNAMIC_TYPE_START_CLASS.equals(type) && !DYNAMIC_TYPE_FEEDBACK_FINISH.equals(type) && !DYNAMIC_TYPE_GROUP_FEEDBACK_FINISH.equals(type);
    }

    /**
     * Counts picture, video, book and PPT types; audio and the other document types give false.
     */
    public boolean isPicOrVideo() {
        return DYNAMIC_TYPE_PIC.equals(type) || DYNAMIC_TYPE_VIDEO.equals(type) || DYNAMIC_TYPE_BOOK.equals(type) || DYNAMIC_TYPE_PPT.equals(type);
    }

    /**
     * Covers the start, success and end types of an answer round.
     */
    public boolean isAnswer() {
        return DYNAMIC_TYPE_ANSWER_START.equals(type) || DYNAMIC_TYPE_ANSWER_END.equals(type) || DYNAMIC_TYPE_ANSWER_SUCCESS.equals(type);
    }

    public boolean isVote() {
        return DYNAMIC_TYPE_VOTE_START.equals(type) || DYNAMIC_TYPE_VOTE_END.equals(type) || DYNAMIC_TYPE_VOTE_SUCCESS.equals(type);
    }

    public boolean isHanZi() {
        return DYNAMIC_TYPE_HANZI.equals(type);
    }
}
