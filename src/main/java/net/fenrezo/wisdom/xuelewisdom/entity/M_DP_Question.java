/*
 * A question with its id, content, int type, wrapped id and list of answer options; an option also
 * keeps the user's local input.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class M_DP_Question implements Serializable {

    /**
     * qId : de2e2fcef8704bf7a09d0d611adc5ffe
     * content : 这是填空题
     * type : 3
     * wrappedQID : 66:de2e2fcef8704bf7a09d0d611adc5ffe
     * qAnswers : [{"aId":"5da2c27ee7224fb489479bbe452c9ba0","isTrue":2,"sortid":1,"aContent":","},{"aId":"c70eca1e4a7842e4aafd163a17b26976","isTrue":2,"sortid":2,"aContent":" 来吧五五都为"}]
     */

    public String qId;
    public String content;
    public int type;
    public String wrappedQID;
    public ArrayList<M_Answers> qAnswers;

    /**
     * This class is inner, not static, so each option needs an enclosing question, and serializing
     * an option also writes that question.
     */
    public class M_Answers implements Serializable{
        /**
         * aId : 5da2c27ee7224fb489479bbe452c9ba0
         * isTrue : 2
         * sortid : 1
         * aContent : ,
         */

        public String aId;
        /**
         * isTrue defaults to 0; myAnswer and isSelect are local state that start as an empty
         * string and false.
         */
        public int isTrue = 0;
        public int sortid;
        public String aContent;

        public String myAnswer = ""; // 本地变量
        public boolean isSelect;
    }

}
