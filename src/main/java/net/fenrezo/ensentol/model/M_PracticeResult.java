/*
 * Holds the summary of one practice session: who took it, how many questions there were and how
 * many were done, right and wrong, the time used, and lists of spoken levels and words. Each count
 * has a String setter for parsed input and a typed setter. The String setter stores 0 when the
 * text is null or not a number, so "7" gives 7 and "" gives 0. The two percent getters derive
 * their values from these counts.
 */
package net.fenrezo.ensentol.model;

import java.util.List;

public class M_PracticeResult
{

    /**
     * practiceId : 0ca729ffa2fa489bbd56f38a3a5ca022
     * content : single
     * questionCount : 1
     * doneQuestionCount : 1
     * successQuestionCount : 1
     * errorQuestionCount : 0
     * useTime : 220
     */
    private String practiceId;
    private String studentId;
    private String studentName;
    private int questionCount;
    private int doneQuestionCount;
    private int successQuestionCount;
    private int errorQuestionCount;
    private long useTime;
    private String content;
    /**
     * The list setters store the given lists as they are, so later changes by the caller show
     * through.
     */
    private List<M_SpokenLevel> spokenLevels;
    //只有成功的单词
    private List<M_TagWord> tagWords;

    public void setPracticeId(String practiceId)
    {
        this.practiceId = practiceId;
    }

    public String getPracticeId()
    {
        return practiceId;
    }

    public void setStudentId(String studentId)
    {
        this.studentId = studentId;
    }

    public String getStudentId()
    {
        return studentId;
    }

    public void setStudentName(String studentName)
    {
        this.studentName = studentName;
    }

    public String getStudentName()
    {
        return studentName;
    }

    public void setQuestionCount(String questionCount)
    {
        try
        {
            this.questionCount = Integer.parseInt(questionCount);
        }
        catch (NumberFormatException e)
        {
            this.questionCount = 0;
        }
    }

    public void setQuestionCount(int questionCount)
    {
        this.questionCount = questionCount;
    }

    public int getQuestionCount()
    {
        return questionCount;
    }

    public void setDoneQuestionCount(String doneQuestionCount)
    {
        try
        {
            this.doneQuestionCount = Integer.parseInt(doneQuestionCount);
        }
        catch (NumberFormatException e)
        {
            this.doneQuestionCount = 0;
        }
    }

    public void setDoneQuestionCount(int doneQuestionCount)
    {
        this.doneQuestionCount = doneQuestionCount;
    }

    public int getDoneQuestionCount()
    {
        return doneQuestionCount;
    }

    public void setSuccessQuestionCount(String successQuestionCount)
    {
        try
        {
            this.successQuestionCount = Integer.parseInt(successQuestionCount);
        }
        catch (NumberFormatException e)
        {
            this.successQuestionCount = 0;
        }
    }

    public void setSuccessQuestionCount(int successQuestionCount)
    {
        this.successQuestionCount = successQuestionCount;
    }

    public int getSuccessQuestionCount()
    {
        return successQuestionCount;
    }

    public void setErrorQuestionCount(String errorQuestionCount)
    {
        try
        {
            this.errorQuestionCount = Integer.parseInt(errorQuestionCount);
        }
        catch (NumberFormatException e)
        {
            this.errorQuestionCount = 0;
        }
    }

    public void setErrorQuestionCount(int errorQuestionCount)
    {
        this.errorQuestionCount = errorQuestionCount;
    }

    public int getErrorQuestionCount()
    {
        return errorQuestionCount;
    }

    public void setUseTime(String useTime)
    {
        try
        {
            this.useTime = Long.parseLong(useTime);
        }
        catch (NumberFormatException e)
        {
            this.useTime = 0;
        }
    }

    public void setUseTime(long useTime)
    {
        this.useTime = useTime;
    }

    public long getUseTime()
    {
        return useTime;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getContent()
    {
        return content;
    }

    public void setSpokenLevels(List<M_SpokenLevel> spokenLevels)
    {
        this.spokenLevels = spokenLevels;
    }

    public List<M_SpokenLevel> getSpokenLevels()
    {
        return spokenLevels;
    }

    public void setTagWords(List<M_TagWord> tagWords)
    {
        this.tagWords = tagWords;
    }

    public List<M_TagWord> getTagWords()
    {
        return tagWords;
    }

    /**
     * Share of done questions that were right, computed in int and truncated: 2 right of 3 done
     * gives 200 / 3 = 66. With no questions done it returns 0 instead of dividing by zero. The
     * base is doneQuestionCount, not questionCount.
     */
    public int getRightPercent() {
        return getDoneQuestionCount() == 0 ? 0 : getSuccessQuestionCount() * 100 / getDoneQuestionCount();
    }

    /**
     * Same rule for wrong answers: 1 wrong of 3 done gives 33. Because both values are truncated,
     * the two percents can add up to less than 100, here 99.
     */
    public int getWrongPercent() {
        return getDoneQuestionCount() == 0 ? 0 : getErrorQuestionCount() * 100 / getDoneQuestionCount();
    }
}
