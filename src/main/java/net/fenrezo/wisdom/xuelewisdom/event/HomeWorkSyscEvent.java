/*
 * Serializable bean for one homework question. It holds the listen content, question type, work
 * id, question id and an answer list, each read and written through a plain getter and setter.
 */
package net.fenrezo.wisdom.xuelewisdom.event;

import java.io.Serializable;
import java.util.List;

public class HomeWorkSyscEvent implements Serializable {
    private String listenContent;

    private String queType;
    private String workId;
    private String queId;
    private List<String> answer;

    public String getListenContent() {
        return listenContent;
    }

    public void setListenContent(String listenContent) {
        this.listenContent = listenContent;
    }

    public String getQueType() {
        return queType;
    }

    public void setQueType(String queType) {
        this.queType = queType;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getQueId() {
        return queId;
    }

    public void setQueId(String queId) {
        this.queId = queId;
    }

    public List<String> getAnswer() {
        return answer;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getAnswer.
     */
    public void setAnswer(List<String> answer) {
        this.answer = answer;
    }
}
