/*
 * Holds one vote: id, type, option count, anonymity flag, time and the chosen option text. The
 * four constants give the type codes.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

public class M_Vote {
    public static final int QUESTION_TYPE_UNDERSTAND = 1;
    public static final int QUESTION_TYPE_JUDGE = 2;
    public static final int QUESTION_TYPE_SINGLE_SELECT = 3;
    public static final int QUESTION_TYPE_MULTI_SELECT = 12;

    public String voteID;
    public int voteType;
    public int optionSize;
    public int anonymity;
    public long time;
    public String option;
    public String tempOption;

    public M_Vote() {

    }

    /**
     * Leaves option and tempOption null. The no-argument constructor leaves every field at its
     * default.
     */
    public M_Vote(String voteID, int voteType, int optionSize,int anonymity, long time) {
        this.voteID = voteID;
        this.voteType = voteType;
        this.optionSize = optionSize;
        this.anonymity =  anonymity;
        this.time = time;
    }
}
