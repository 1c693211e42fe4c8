package net.fenrezo.wisdom.xuelewisdom.entity;

import java.util.List;

/**
 * A question with its HTML content, type code and answer slots (fill-in blanks or options).
 */
public class M_Question {
    private String content;
    private String qType;
    private List<AnswersEntity> answers;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getQType() {
        return qType;
    }

    public void setQType(String qType) {
        this.qType = qType;
    }

    public List<AnswersEntity> getAnswers() {
        return answers;
    }

    public void setAnswers(List<AnswersEntity> answers) {
        this.answers = answers;
    }

    public static class AnswersEntity {
        private String answerId;
        private String answerContent;
        /**
         * "1" when this answer is correct.
         */
        private String isCorrect;

        public String getAnswerId() {
            return answerId;
        }

        public void setAnswerId(String answerId) {
            this.answerId = answerId;
        }

        public String getAnswerContent() {
            return answerContent;
        }

        public void setAnswerContent(String answerContent) {
            this.answerContent = answerContent;
        }

        public String getIsCorrect() {
            return isCorrect;
        }

        public void setIsCorrect(String isCorrect) {
            this.isCorrect = isCorrect;
        }
    }
}
