/*
 * One student's answer entry: who answered, the taking and time values, an answer type using the
 * codes noted below, and a chosen option id.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

public class M_Answer {
    public String answerId;
    public String studentId;
    public String studentName;
    public String studentIcon;
    public int taking;
    public long time;
    public int answerType;  //0: 客观题未答题；1：客观题正确；-1：客观题错误；2：主观题已提交
    public String optionId;

    public M_Answer(String answerId, String studentIcon, String studentId, String studentName, int taking, long time, int answerType) {
        this.answerId = answerId;
        this.studentIcon = studentIcon;
        this.studentId = studentId;
        this.studentName = studentName;
        this.taking = taking;
        this.time = time;
        this.answerType = answerType;
    }

    /**
     * Leaves every field at its default, so answerType is 0, which the note above marks as
     * unanswered.
     */
    public M_Answer(){};
}
