/*
 * Response that holds one M_Question_work in a private question field, read and written through a
 * plain getter and setter.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import net.fenrezo.commons.protocol.RE_Result;

public class RE_QusetionDetail extends RE_Result {
    private M_Question_work question;

    public M_Question_work getQuestion() {
        return question;
    }

    public void setQuestion(M_Question_work question) {
        this.question = question;
    }

}
