/*
 * Message for a finished aim copy, holding student, aim and log ids, the copied file key and the
 * finish time.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

public class AimDTO {
    public String studentId;
    public String studentName;
    public String aimId;
    public String aimLogId;
    public String copyFileKey;
    public String finishTime;
    /**
     * cmd and act have fixed defaults that the constructor leaves unchanged.
     */
    public String cmd="aimStudentCopy";
    public String act="finishAimCopy";

    public AimDTO(String studentId,String studentName,String aimId,String aimLogId,String copyFileKey,String finishTime){
        this.studentId=studentId;
        this.studentName=studentName;
        this.aimId=aimId;
        this.aimLogId=aimLogId;
        this.copyFileKey=copyFileKey;
        this.finishTime=finishTime;
    }
}
