/*
 * Holds one assignment record: ids, subject, unit and publish time, several counts, attached files
 * and tape file, several status codes, and the publishing teacher in Publisher. Every value except
 * the lists and nested objects is a string, so codes and counts compare as text, and any numeric
 * use needs parsing. Setters store the given references as they are, including the resources list.
 * toString joins the status fields, publisher and type into one string.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.io.Serializable;
import java.util.List;

public class M_WorkInfos implements Serializable {

    /**workId" : "授课唯一标识",
     "studentAmount" : "班级学生总数",
     "submitAmout" : "已提交用户数量",
     "workContent" : "推送内容",
     "tapeFile" : {
     "fileName" : "老师录音",
     "fileTime" : "录音或视频时长",
     "fileUrl" : "录音或视频下载地址"
     },
     "resources" : [ { 数据结构同老师所有作业中的文件结构 } ],
     "pubStatus" : "授课状态", 0等待开始 1上课中 2已下课 3等待推送 4等待终结 5 有关注 6关注或超时( 0成功注册并收到WAP推送1超时)
     "takeWorkStatus" : "学生完成状态", 0正在做题 1完成 2未及时完成
     "correctStatus" : "批改状态", 0未批改 1老师已批改,但是没有点评 2老师已经点评
     "subStatus" : "",
     "finishStatus" : "生成作业状态"0未生成 1已生成
     "publisher" : {} //老师信息
     */
    private Publisher publisher;//老师信息

    /**
     * pubTime is kept as the server's string, with no date conversion in this class.
     */
    private String workId;
    private String pubStatus;//授课状态
    private String subjectName;
    private String unitName;
    private String pubTime;
    /**
     * studentAmount, submitAmout and questionAmount are counts kept as strings, so "10" and "010"
     * differ when compared as text.
     */
    private String studentAmount;
    private String workType;
    //额外字段
    private List<M_Resource> resources;
    private M_TapeFile tapeFile;
    /**
     * workStatus is separate from the status fields that toString prints and does not appear in
     * its output.
     */
    private String workStatus;
    private String questionAmount;
    private String submitAmout;
    private String workContent;
    private String takeWorkStatus;
    private String correctStatus;
    private String subStatus;
    private String finishStatus;

    /**
     * These accessors belong to discussQueAmount, exerciseQueAmount and resourceAmount, which are
     * declared further down. Field order in a Java class body does not affect them.
     */
    public String getDiscussQueAmount() {
        return discussQueAmount;
    }

    public void setDiscussQueAmount(String discussQueAmount) {
        this.discussQueAmount = discussQueAmount;
    }

    public String getExerciseQueAmount() {
        return exerciseQueAmount;
    }

    public void setExerciseQueAmount(String exerciseQueAmount) {
        this.exerciseQueAmount = exerciseQueAmount;
    }

    public String getResourceAmount() {
        return resourceAmount;
    }

    public void setResourceAmount(String resourceAmount) {
        this.resourceAmount = resourceAmount;
    }

    private String discussQueAmount;
    private String exerciseQueAmount;
    private String resourceAmount;

    public Publisher getPublisher() {
        return publisher;
    }

    public void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }


    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getPubTime() {
        return pubTime;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }


    public String getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(String workStatus) {
        this.workStatus = workStatus;
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public String getQuestionAmount() {
        return questionAmount;
    }

    public void setQuestionAmount(String questionAmount) {
        this.questionAmount = questionAmount;
    }

    public String getStudentAmount() {
        return studentAmount;
    }

    public void setStudentAmount(String studentAmount) {
        this.studentAmount = studentAmount;
    }


    public String getSubmitAmout() {
        return submitAmout;
    }

    public void setSubmitAmout(String submitAmout) {
        this.submitAmout = submitAmout;
    }

    public String getWorkContent() {
        return workContent;
    }

    public void setWorkContent(String workContent) {
        this.workContent = workContent;
    }

    public M_TapeFile getTapeFile() {
        return tapeFile;
    }

    public void setTapeFile(M_TapeFile tapeFile) {
        this.tapeFile = tapeFile;
    }

    public List<M_Resource> getResources() {
        return resources;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getResources.
     */
    public void setResources(List<M_Resource> resources) {
        this.resources = resources;
    }

    /**
     * Returned exactly as stored; nothing here limits it to the codes in the class comment.
     */
    public String getPubStatus() {
        return pubStatus;
    }

    public void setPubStatus(String pubStatus) {
        this.pubStatus = pubStatus;
    }

    public String getTakeWorkStatus() {
        return takeWorkStatus;
    }

    public void setTakeWorkStatus(String takeWorkStatus) {
        this.takeWorkStatus = takeWorkStatus;
    }

    public String getCorrectStatus() {
        return correctStatus;
    }

    public void setCorrectStatus(String correctStatus) {
        this.correctStatus = correctStatus;
    }

    public String getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(String subStatus) {
        this.subStatus = subStatus;
    }

    public String getFinishStatus() {
        return finishStatus;
    }

    public void setFinishStatus(String finishStatus) {
        this.finishStatus = finishStatus;
    }

    @Override
    public String toString() {
        // Fields are joined with no separator, and nulls print as "null". For example, pubStatus
        // "1" and takeWorkStatus "0" with nothing else set give
        // "pubStatus==1takeWorkStatus==0correctStatus==nullsubStatus==nullfinishStatus==nullPublisher==nullworkType==null".
        return
                new StringBuffer().append("pubStatus==").append(pubStatus).
                        append("takeWorkStatus==").append(takeWorkStatus).
                        append("correctStatus==").append(correctStatus).
                        append("subStatus==").append(subStatus).
                        append("finishStatus==").append(finishStatus).
                        append("Publisher==").append(publisher).
                        append("workType==").append(workType).
                        toString();
    }

    /**
     * Teacher who published the assignment. Being a static nested class, it serializes without an
     * outer instance.
     */
    public static class Publisher implements Serializable {
        /**
         "userId" : "",
         "userName" : "Teacher001",
         "userPosition" : "语文教师",
         "userHead" : "头像地址"
         */
        private String userId;
        private String userName;
        private String userHead;
        private String userPosition;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserHead() {
            return userHead;
        }

        public void setUserHead(String userHead) {
            this.userHead = userHead;
        }

        public String getUserPosition() {
            return userPosition;
        }

        public void setUserPosition(String userPosition) {
            this.userPosition = userPosition;
        }

        @Override
        public String toString() {
            // Uses the same unseparated format as the outer toString, in the order id, name,
            // position, head. This is the text the outer toString shows after "Publisher==" when a
            // publisher is set.
            return

                    new StringBuffer().
                            append("userId==").append(userId)
                            .append("userName==").append(userName)
                            .append("userPosition==").append(userPosition)
                            .append("userHead==").append(userHead)
                            .toString();

        }
    }
}
