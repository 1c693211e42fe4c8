/*
 * Holds one homework's detail: a summary (submit status, item counts, time used), a base record
 * (ids, type, subject, overall teacher comment with audio) and the list of questions. The getters
 * read through overView and workBase. Both start as empty objects, so the getters return null
 * rather than fail, as long as those two fields are not set to null.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.io.Serializable;
import java.util.List;

public class M_WorkDetail implements Serializable {


    /**
     * overView : {"submitStatus":"0(未提交)1(待批改)2(部分提交)3(已完成)","itemNum":3,"submitItemNum":"完成提交题数","useTime":1415614545548}
     * workBase : {"workId":"作业ID","finishStatus": 1,"commentId":"由老师为学生评语创建的一个ID","workComments":"总评内容","workCommentsUrl":"总评录音地址","workCommentsDuration":500,"userId":"uid","workType":"作业类型","subjectName":"科目名称"}
     * itemList : [{"itemId":"75bd81d0-c0b3-4c84-b279-43d956d0430a","itemType":12,"itemContent":"已知△ABC， 如图， 求BC边上的高。","audioUrl":"练习音频地址","answerId":"","translation":"扎实的翻译文本（仅英语有）","answerList":[],"optionList":[],"answerResList":[],"recordUrl":"录音地址","recordName":"录音名"}]
     */

    public OverView overView = new OverView();
    public WorkBase workBase = new WorkBase();
    public List<M_Question_work> itemList;

    /**整体提交的评语*/

    public String commentContent;

    /**
     * This is a non-static inner class, so each instance keeps a reference to its enclosing
     * M_WorkDetail, and Java serialization writes that outer object along with it. Counts and time
     * stay strings here.
     */
    public class OverView implements Serializable{
        /**
         * submitStatus : 0(未提交)1(待批改)2(部分提交)3(已完成)
         * itemNum : 3
         * submitItemNum : 完成提交题数,如果是0 则显示未提交,否则显示 已提交完成题数/总题数
         * useTime : 1415614545548
         */

        public String submitStatus;
        public String itemNum;
        public String submitItemNum;
        public String useTime;


    }

    /**
     * getSubStatus reads overView.submitStatus, while getTakeWorkStatus reads
     * workBase.finishStatus; the two status codes come from different nested objects.
     */
    public String getSubStatus(){
        return overView.submitStatus;
    }

    public String getTakeWorkStatus(){
        return workBase.finishStatus;
    }
    public String getSubmitAmout(){
        return overView.submitItemNum;
    }
    public String getQuestionAmount(){
        return overView.itemNum;
    }

    public String getTotalTime(){return overView.useTime;}

    /**
     * Reads workBase.workComments, not the commentContent field declared on the outer class.
     */
    public String getCommentContent(){return  workBase.workComments;}

    public String getTapeFile(){return workBase.workCommentsUrl;}




    /**
     * Also an inner class tied to its M_WorkDetail; the duration of the comment audio is kept as a
     * string.
     */
    public class WorkBase implements Serializable{
        /**
         * workId : 作业ID
         * finishStatus : 1(已完成) 2(未完成) 3(已补交)
         * commentId : 由老师为学生评语创建的一个ID
         * workComments : 总评内容
         * workCommentsUrl : 总评录音地址
         * workCommentsDuration : 500
         * userId : uid
         * workType : 作业类型
         * subjectName : 科目名称
         */
        public String workId;
        public String workType;
        public String subjectName;
        public String userId;
        public String workComments;
        public String workCommentsDuration;
        public String workCommentsUrl;
        public String finishStatus;
    }



}
