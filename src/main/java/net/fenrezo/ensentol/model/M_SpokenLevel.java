package net.fenrezo.ensentol.model;

/**
 * One score level (A, B, C, D) of a speaking result and how many words reached it.
 */
public class M_SpokenLevel
{
    private String levelName;
    private int count;

    public void setLevelName(String levelName)
    {
        this.levelName = levelName;
    }

    public String getLevelName()
    {
        return levelName;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public int getCount()
    {
        return count;
    }

    /**
     * Share of the done questions, truncated like M_PracticeResult: 1 of 3 gives 33. Zero done
     * gives 0.
     */
    public int getPercent(int doneQuestionCount)
    {
        return doneQuestionCount == 0 ? 0 : count * 100 / doneQuestionCount;
    }
}
