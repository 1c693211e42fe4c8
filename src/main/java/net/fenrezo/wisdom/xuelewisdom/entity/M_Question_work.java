/*
 * Holds one homework question with its content, audio, text answers, choice options, attached and
 * submitted files, teacher comments and grade fields. Item types 2, 3, 11 and 12 form one group
 * that getScore and isSub treat apart from every other type. The best answer grade is kept in
 * testMaxScore. It only rises, through setMaxScore and dealMaxScore, and getMaxScoreDesc turns it
 * into a letter.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.io.Serializable;
import java.util.List;

import net.fenrezo.commons.tools.Convert;

public class M_Question_work implements Serializable {

    /**
     * itemId : 75bd81d0-c0b3-4c84-b279-43d956d0430a
     * itemType : 12
     * itemContent : 已知△ABC， 如图， 求BC边上的高。
     * audioUrl : 练习音频地址
     * answerStatus : 可以使用
     * usageTime : 60
     * translation : 扎实的翻译文本（仅英语有）
     * answers : []
     * answerRes : [{"filekey":"3309894","filename":"通知模板.docx","filetype":"2","extension":"docx","odcId":"4243794","size":"4886522","scorePercent":"50"}]
     * recordUrl : 录音地址
     * recordName : 录音名
     * commentInfos : []
     */

    public String itemId;
    public String itemType;//试题类型值
    public String itemContent;//试题内容
    public String audioKey;
    public String audioUrl;//练习音频文件地址
    public String answerId;
    public String translation;// 翻译文本（仅英语有）
    public List<String> answerList;// 简答答案字符串列表
    public List<Answers> optionList;//选项答案
    public List<M_Resource> itemFiles;//封装文件资源的对象
    public List<M_Resource> answerFileList;//学生提交的答案文件
    public List<M_CommentInfos> commentInfos;// 点评列表
    public String  answertAudioUrl;//老师点评的答案录音路径
    public String scoreLevel;//得分等级
    public String finishStatus;//该项目完成状态
    public String usageTime;//该试题用时

    /**
     * Starts at -1, which getMaxScoreDesc maps to the empty string, so no letter shows until a
     * grade of 0 or more is set.
     */
    public int testMaxScore = -1;

    /**
     * For types 2, 3, 11 and 12 the result is "6" when scoreLevel is "0" and "5" otherwise. For
     * any other type, "0" becomes "7" and every other level passes through unchanged, e.g. type 1
     * with level "3" gives "3".
     */
    public String getScore(){
        int type = Convert.toInt(itemType);
        if (type==2||type==3||type==11||type==12){
            if ("0".equals(scoreLevel)){
                return "6";
            }
            return "5";
        }else {
            if ("0".equals(scoreLevel)){
                return "7";
            }
            return scoreLevel;
        }
    }

    /**
     * 展示问题用：是否是大题
     */
    public boolean isSub(){
        // Uses the same four-type test as getScore: those four types give false, and every other
        // type value gives true.
        int type = Convert.toInt(itemType);
        if (type==2||type==3||type==11||type==12){
            return false;
        }else {
            return true;
        }
    }


    /**处理答题最大得分
     *  1 优 100分
     *  2 良 85 分
     *  3 中 69 分
     *  4 及格 54 分
     * @param score
     */
    public int dealMaxScore(String score){
        // Integer.valueOf throws NumberFormatException on null or non-numeric input. Codes other
        // than 1 to 4 leave testMaxScore as it was. As with setMaxScore, a code here never lowers
        // the value.
        int newScore = -1;
        switch (Integer.valueOf(score)){
            case 1:
                newScore = 100;
                break;
            case 2:
                newScore = 85;
                break;
            case 3:
                newScore = 69;
                break;
            case 4:
                newScore = 54;
                break;
        }
        setMaxScore(newScore);
        return testMaxScore;
    }

    /**
     * 设置最高答案等级
     *
     * @param score
     * @return
     */
    public String setMaxScore(int score) {
        // Keeps the highest value seen. After 85, a later 69 is ignored and the letter stays "B".
        if (score > testMaxScore) {
            testMaxScore = score;
        }
        return getMaxScoreDesc(testMaxScore);
    }

    public String getMaxScore() {
        return getMaxScoreDesc(testMaxScore);
    }

    /**
     * Some getters expose fields under other names: getResources returns answerFileList,
     * getQueFile returns itemFiles, getAnswerStatus returns finishStatus and getTapeFileUrl
     * returns audioUrl.
     */
    public String getTranslation(){return translation;}
    public List<String> getAnswers(){
        return answerList;
    }
    public List<Answers> getOptionList() { return optionList; }
    public List<M_Resource> getResources(){return answerFileList;}
    public List<M_CommentInfos> getCommentInfos(){return commentInfos;}
    public String getQueId(){return  itemId;}
    public String getQueType(){return  itemType;}
    public String getQueContent(){return  itemContent;}
    public String getTapeFileUrl(){return  audioUrl;}
    public String getAnswerStatus(){return  finishStatus;}
    public String getUsageTime(){return  usageTime;}

    /**
     * Expects answerList to be non-null. An empty list yields the empty string, otherwise only the
     * first entry is returned.
     */
    public String getSubjectiveContent() {
         if (answerList.size() > 0) {
             return answerList.get(0);
         } else return "";
     }

    public List<M_Resource> getQueFile(){
        return itemFiles;
    }

    /**
     * Bands are: above 85 is A, 70 to 85 is B, 55 to 69 is C, 0 to 54 is D, and a negative value
     * gives the empty string. The codes in dealMaxScore land on 100 A, 85 B, 69 C and 54 D, so
     * code 2 gives B, not A.
     */
    public String getMaxScoreDesc(int scoreInt) {
        String maxScoreStr = "";
        if (scoreInt > 85) {
            maxScoreStr = "A";
        } else if (scoreInt >= 70) {
            maxScoreStr = "B";
        } else if (scoreInt >= 55) {
            maxScoreStr = "C";
        } else if (scoreInt >= 0) {
            maxScoreStr = "D";
        }
        return maxScoreStr;
    }


    /**
     * Serializable option of a choice question. getAnswerId returns optionId, and isCorrect stays
     * a string.
     */
    public static class Answers implements Serializable{

        /**
         * answwerNum : A
         * content : starting all from scratch
         * isCorrect : 1
         */

        public String answwerNum;
        public String optionId;
        public String content;
        public String isCorrect ;

        public String getAnswwerNum(){
            return  answwerNum;
        }
        public String getAnswerId(){return optionId;}
        public String getAnswerContent(){return  content;}
        public String getIsCorrect(){return  isCorrect;}
    }




}
