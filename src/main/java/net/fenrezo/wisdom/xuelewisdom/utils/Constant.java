/*
 * Holds the app's shared constant values: scores, user and grade codes, subject ids, homework,
 * question and circle type codes, product flags, command strings and upload states. Most are
 * string or int codes matched against data and passed between screens, so changing one changes
 * what the app sends and matches. The nested annotations have source retention and declare no
 * members.
 */
package net.fenrezo.wisdom.xuelewisdom.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Constant {

    /**
     * Source retention drops the annotation at compile time, so it cannot be read by reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UploadStatus {

    }

    /**
     * Ascending int codes from 5 to 10, one per score level.
     */
    public static final int SCORE_SUCCESS = 5;
    public static final int SCORE_CLASS_3 = 6;
    public static final int SCORE_CLASS_2 = 7;
    public static final int SCORE_CLASS_1 = 8;
    public static final int SCORE_CLASS_IMPORTANT = 9;
    public static final int SCORE_CLASS_FAMOUS = 10;

    /**
     * Medal thresholds run in a different order from the class codes: famous 600, important 450,
     * class 1 300, class 2 200, class 3 80.
     */
    public static final int SCORE_MEDAL_CLASS_IMPORTANT = 450;
    public static final int SCORE_MEDAL_CLASS_FAMOUS = 600;
    public static final int SCORE_MEDAL_CLASS_1 = 300;
    public static final int SCORE_MEDAL_CLASS_2 = 200;
    public static final int SCORE_MEDAL_CLASS_3 = 80;
    /**
     * Key string whose value repeats the constant's name, as for the other key constants below.
     */
    public static final String GLOBAL_APP_TYPE = "GLOBAL_APP_TYPE";

    // 老师
    public static final String USER_TYPE_TEACHER = "1";
    // 学生
    public static final String USER_TYPE_STUDENT = "2";

    /**
     * Page size of 10 for paged lists.
     */
    public static final int PAGE_SIZE = 10;

    // 年级高一
    public static final String GRADE_HIGH_ONE = "10";
    // 年级高二
    public static final String GRADE_HIGH_TWO = "11";
    // 年级高三
    public static final String GRADE_HIGH_THREE = "12";

    // 值为0的话表示全部
    public static final String SUBJECT_ID_ALL = "000";
    /**
     * Subject ids are three-digit zero-padded strings in steps of ten, so they must be compared as
     * strings: "010" and "10" differ.
     */
    public static final String SUBJECT_ID_YUWEN = "010";
    public static final String SUBJECT_ID_MATHEMATICS = "020";
    public static final String SUBJECT_ID_ENGLISH = "030";
    public static final String SUBJECT_ID_SCIENCE = "040";
    public static final String SUBJECT_ID_PHYSICS = "050";
    public static final String SUBJECT_ID_CHEMISTRY = "060";
    public static final String SUBJECT_ID_BIOLOGY = "070";
    public static final String SUBJECT_ID_GEOGRPHY = "080";
    public static final String SUBJECT_ID_POLITICS = "090";
    public static final String SUBJECT_ID_HISTORY = "100";
    public static final String SUBJECT_ID_PE = "110";
    public static final String SUBJECT_ID_ART = "120";
    public static final String SUBJECT_ID_MUSIC = "130";
    public static final String SUBJECT_ID_HANDWORK = "140";
    public static final String SUBJECT_ID_IT = "150";
    public static final String SUBJECT_ID_MORAL_EDUCATION = "160";
    public static final String SUBJECT_ID_YISHU = "170";

    public static final int SUGGEST_RESOURCE_SIZE = 9;

    /**
     * String forms of the YES and NO int values defined further down.
     */
    public static final String YES_STR = "1";
    public static final String NO_STR = "0";

    /**
     * Option tabs A to D are 1 to 4; the answer-state codes after them reuse 0, 1 and 2, so a
     * value's meaning depends on which field it comes from.
     */
    public static final int TAB_A = 1;
    public static final int TAB_B = 2;
    public static final int TAB_C = 3;
    public static final int TAB_D = 4;
    public static final int TAB_CORRECT = 1;
    public static final int TAB_WRONG = 0;
    public static final int TAB_NOT_DONE = 2;
    public static final int TAB_NOT_CHECK = 0;
    public static final int TAB_NOT_FINISH = 5;

    /**
     * Homework type codes numbered from 1 to 8.
     */
    public static final int HOME_WORK_TYPE_PREP = 1;
    public static final int HOME_WORK_TYPE_SYNC = 2;
    public static final int HOME_WORK_TYPE_SYNC_CLASS = 3;
    public static final int HOME_WORK_TYPE_GAME = 3;
    public static final int HOME_WORK_TYPE_SPEAK = 4;
    public static final int HOME_WORK_TYPE_LISTEN = 5;
    public static final int HOME_WORK_TYPE_EXTRA_LESSON = 6;
    public static final int HOME_WORK_TYPE_REVERT_LESSON = 7;
    public static final int HOME_WORK_TYPE_IN_CLASS = 8;

    /**
     * These map to icons in ConstantHelper.getHomeWorkScoreTypeId; NOT_CHECK is 7 and NOT_DO is 8,
     * listed out of numeric order.
     */
    public static final int HOME_WORK_SCORE_TYPE_A = 1;
    public static final int HOME_WORK_SCORE_TYPE_B = 2;
    public static final int HOME_WORK_SCORE_TYPE_C = 3;
    public static final int HOME_WORK_SCORE_TYPE_D = 4;
    public static final int HOME_WORK_SCORE_TYPE_CORRECT = 5;
    public static final int HOME_WORK_SCORE_TYPE_WRONG = 6;
    public static final int HOME_WORK_SCORE_TYPE_NOT_DO = 8;
    public static final int HOME_WORK_SCORE_TYPE_NOT_CHECK = 7;

    public static final String CHALLENGE_VOICE = "CHALLENGE_VOICE";

    public static final int HOME_WORK_BANK_TYPE_OFFICIAL = 1;

    /**
     * Three judge states: 1 correct, 0 wrong, -1 none.
     */
    public static final int JUDGE_CORRECT = 1;
    public static final int JUDGE_WRONG = 0;
    public static final int JUDGE_NONE = -1;

    /**
     * Photo category codes held as strings.
     */
    public static final String SYNC_PHOTO = "3";
    public static final String COURSE_PHOTO = "5";
    public static final String BLACKBOARD_PHOTO = "6";
    public static final String FEEDBACK_PHOTO = "7";

    /**
     * Challenge outcome codes 1 to 3.
     */
    public static final String CHALLENGE_QUESTION_STATUS_COMPLETE = "1";
    public static final String CHALLENGE_QUESTION_STATUS_FAIL = "2";
    public static final String CHALLENGE_QUESTION_STATUS_GIVEUP = "3";
    public static final String DRAW_PAY_TYPE_ALIPAY = "1";
    public static final String PICK_MONEY_SUCCESS = "1";
    public static final String PICK_MONEY_FAILURE = "2";
    public static final String PICK_MONEY_WRONG_PWD = "3";

    /**
     * Unlimited is 0 and limited is 1.
     */
    public static final int MAGICWORK_UNLIMITED = 0;
    public static final int MAGICWORK_LIMITED = 1;
    /**
     * Each cap has a matching display string ending in a plus, MAX_PRACTICE_TIME_PLUS and
     * MAX_PRACTICE_TIMES_PLUS.
     */
    public static final long MAX_PRACTICE_TIME = 9999L;
    public static final long MAX_PRACTICE_TIMES = 1000000L;
    public static final String MAX_PRACTICE_TIME_PLUS = "9999:00:00+";
    public static final String MAX_PRACTICE_TIMES_PLUS = "1000000+";

    /**
     * Rank scopes are lowercase words rather than numeric codes.
     */
    public static final String CHALLENGE_RANK_RANGE_CLASS = "class";
    public static final String CHALLENGE_RANK_RANGE_AREA = "area";
    public static final String CHALLENGE_RANK_RANGE_SCHOOL = "school";
    public static final String CHALLENGE_RANK_RANGE_GLOBAL = "global";


    public static final String ALLOW_EVALUATION = "1";

    public static final String SOURCE_MATERIAL = "10";

    /**
     * Audit states: agree 1, deny 0, auditing 3.
     */
    public static final String ACT_AUDIT_AGREE = "1";
    public static final String ACT_AUDIT_DENY = "0";
    public static final String ACT_AUDIT_AUDITING = "3";

    /**
     * Activity type codes, listed out of numeric order.
     */
    public static final String ACT_TYPE_JOIN = "5";
    public static final String ACT_TYPE_MY = "1";
    public static final String ACT_TYPE_START = "4";
    public static final String ACT_TYPE_OFFICIAL = "3";
    public static final String FILE_FLAG_CLOUD = "1";
    public static final String FILE_FLAG_OTHER = "0";

    /**
     * Base URL string ending with a slash.
     */
    public static final String GAME_URL = "http://h5work.app.example/work/";

    /**
     * Purchase flags: 1 not bought, 2 bought, 3 trial, 4 expired.
     */
    public static final String PROD_BUY_FLAG_BUY = "2";
    public static final String PROD_BUY_FLAG_EXPIRED = "4";
    public static final String PROD_BUY_FLAG_TRIAL = "3";
    public static final String PROD_BUY_FLAG_NO = "1";
    /**
     * Product codes are single letters except T1, which starts with the same letter as
     * PROD_MAGIC_WORK, so compare whole strings, not first letters.
     */
    public static final String PROD_ENGLISH_EVALUATION = "E";
    public static final String PROD_ENGLISH_SPOKEN = "U";
    public static final String PROD_SYNC_CLASS = "C";
    public static final String PROD_FAMOUS_CLASS = "M";
    public static final String PROD_MAGIC_WORK = "T";
    public static final String PROD_MAGIC_WORK_VACATION = "T1";
    public static final String PROD_REAPPEAR = "R";
    public static final String PROD_OTHER = "Q";

    /**
     * Praise target codes: post 1, comment 2, video 3.
     */
    public static final String CIRCLE_PRAISE_COMMENT = "2";
    public static final String CIRCLE_PRAISE_POST = "1";
    public static final String CIRCLE_PRAISE_VIDEO = "3";

    /**
     * Circle ranges are ints from 0 to 4, while the circle types below are strings.
     */
    public static final int CIRCLE_RANGE_MY = 0;
    public static final int CIRCLE_RANGE_CLASS = 1;
    public static final int CIRCLE_RANGE_SCHOOL = 2;
    public static final int CIRCLE_RANGE_TEACHER = 3;
    public static final int CIRCLE_RANGE_ACTIVITY = 4;

    public static final String CIRCLE_TYPE_ALL = "0";
    public static final String CIRCLE_TYPE_IMAGE = "1";
    public static final String CIRCLE_TYPE_VIDEO = "2";
    public static final String CIRCLE_TYPE_VOTE = "3";
    public static final String CIRCLE_TYPE_ENGLISH = "4";
    public static final String CIRCLE_TYPE_SHARE = "5";
    public static final String CIRCLE_TYPE_ACTIVITY = "6";

    /**
     * These reuse "1" and "2" from the content-type list above, so context tells the two sets
     * apart.
     */
    public static final String CIRCLE_TYPE_PRAISE = "1";
    public static final String CIRCLE_TYPE_COMMENT = "2";

    public static final String PARAM_CURRENT_CIRCLE = "PARAM_CURRENT_CIRCLE";
    public static final String ARG_NEW_CIRCLE_POST = "ARG_NEW_CIRCLE_POST";

    /**
     * Question type codes are not contiguous: small values for basic kinds, 51 to 54 for the
     * language kinds, and 999 for extra.
     */
    public static final int QUESTION_TYPE_CTOE = 53;
    public static final int QUESTION_TYPE_DISCUSS = 6;

    public static final int QUESTION_TYPE_ETOC = 54;
    public static final int QUESTION_TYPE_EXTRA = 999;
    public static final int QUESTION_TYPE_FILL_TEXT = 3;
    public static final int QUESTION_TYPE_JUDGE = 2;
    public static final int QUESTION_TYPE_LISTEN = 52;
    public static final int QUESTION_TYPE_MULTI_SELECT = 12;

    public static final int QUESTION_TYPE_PREP = 9;
    public static final int QUESTION_TYPE_SINGLE_SELECT = 11;
    public static final int QUESTION_TYPE_SPEAK = 51;
    public static final int QUESTION_TYPE_SUBJECTIVE = 4;
    public static final int QUESTION_TYPE_SYNC_CLASS = 7;

    public static final String CHALLENGE_RANK_1 = "1";
    public static final String CHALLENGE_RANK_2 = "2";
    public static final String CHALLENGE_RANK_3 = "3";

    /**
     * Command strings equal to their own names.
     */
    public static final String CMD_SEND = "CMD_SEND";
    public static final String CMD_START_RECORD = "CMD_START_RECORD";
    public static final String CMD_DELETE_AUDIO = "CMD_DELETE_AUDIO";
    public static final String CMD_SHOW_ALERT = "CMD_SHOW_ALERT";

    /**
     * A playback factor below 1.
     */
    public static final float VOICE_SLOW_RATE = 0.8f;

    public static final String ARGS_HAS_UNCHECKED_STUDENTS = "ARGS_HAS_UNCHECKED_STUDENTS";

    /**
     * HIGH/LOW, FIFO/FILO and YES/NO are each pairs of 0 and 1, but HIGH is 1 while FIFO is 0, so
     * the order differs between pairs.
     */
    public static final int HIGH = 1;
    public static final int LOW = 0;
    public static final int FIFO = 0;
    public static final int FILO = 1;
    public static final int YES = 1;
    public static final int NO = 0;
    /**
     * The first red type is 2 and the normal one is 1.
     */
    public static final int RED_TYPE_FIRST = 2;
    public static final int RED_TYPE_NORMAL = 1;


    /**
     * Action types run from 11 to 15.
     */
    public static final int ACTION_TYPE_COURSEWARE = 11;
    public static final int ACTION_TYPE_TEACHING = 12;
    public static final int ACTION_TYPE_ASSIGN = 13;
    public static final int ACTION_TYPE_TAKE = 14;
    public static final int ACTION_TYPE_NOTIFICATION = 15;

    /**
     * Lesson type 0 means all; the others are sparse codes 6, 9 and 10.
     */
    public static final int LESSON_TYPE_ALL = 0;
    public static final int LESSON_TYPE_BOARD = 6;
    public static final int LESSON_TYPE_FEEDBACK = 9;
    public static final int LESSON_TYPE_MATERIAL = 10;


    private static final String TAG = "Constant";

    /**
     * Source-retained and memberless, like UploadStatus.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Priority {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface JudgeStatus {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface QueueType {

    }


    /**
     * A bracketed marker string, matched literally.
     */
    public static final String SERVER_INPUT_TAG = "[Space]";
    /**
     * HTML anchor markup held as a string, with a line of Chinese verse as the link text.
     */
    public static final String SERVER_INPUT_TEXT = "<a href=\""
            + "http://www.w3school.com.cn\">白日依山尽</a>";

    /**
     * Upload progress states in order: init 0, running 1, finish 2.
     */
    public static final int UPLOAD_INIT = 0;

    public static final int UPLOAD_RUNNING = 1;

    public static final int UPLOAD_FINISH = 2;

}
