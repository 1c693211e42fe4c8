/*
 * Holds one unit tag's progress as sent in string form, with getters that turn the counts into
 * ints and a status that is looked up once and then cached. Each count getter gives 0 for a null,
 * empty or non-numeric string, so "12" gives 12 and "abc" gives 0. isFinish is true only for the
 * exact string "1".
 */
package net.fenrezo.ensentol.model;

import android.text.TextUtils;

import net.fenrezo.ensentol.XLEnSentContext;
import net.fenrezo.ensentol.database.LocateTagWords;
import net.fenrezo.ensentol.utils.DownloadManager;

public class M_LocateTag
{
    private String tagName;//归属单元名称

    private String isFinish;//是否完成归属单元

    private String doneSpokenCount;
    private String spokenCount;//模块一介绍单词数量

    private String doneListenCount;
    private String listenCount;//模块二介绍单词数量

    public void setTagName(String tagName) { this.tagName = tagName; }

    public String getTagName() { return tagName; }

    public void setIsFinish(String isFinish) { this.isFinish = isFinish; }

    public boolean isFinish() { return "1".equals(isFinish); }

    public void setDoneSpokenCount(String doneSpokenCount) { this.doneSpokenCount = doneSpokenCount; }

    public int getDoneSpokenCount()
    {
        if (!TextUtils.isEmpty(doneSpokenCount))
        {
            try
            {
                return Integer.parseInt(doneSpokenCount);
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setSpokenCount(String spokenCount) { this.spokenCount = spokenCount; }

    public int getSpokenCount()
    {
        if (!TextUtils.isEmpty(spokenCount))
        {
            try
            {
                return Integer.parseInt(spokenCount);
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setDoneListenCount(String doneListenCount) { this.doneListenCount = doneListenCount; }

    public int getDoneListenCount()
    {
        if (!TextUtils.isEmpty(doneListenCount))
        {
            try
            {
                return Integer.parseInt(doneListenCount);
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setListenCount(String listenCount) { this.listenCount = listenCount; }

    public int getListenCount()
    {
        if (!TextUtils.isEmpty(listenCount))
        {
            try
            {
                return Integer.parseInt(listenCount);
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
        }
        return 0;
    }

    private Long status;

    public void setStatus(Long status)
    {
        this.status = status;
    }

    /**
     * Only a call made while status is null does the lookup. Later calls return the cached value
     * and ignore their arguments until setStatus(null) is called.
     */
    public Long getStatus(String studentId, String unitId)
    {
        if (status == null)
        {
            String tid = formatRequest(studentId, unitId, tagName);
            LocateTagWords words = XLEnSentContext.getInstance().getLocateTagWords(tid);
            // A missing stored row counts as -1. Any status other than 1 is then replaced by the
            // download manager's answer for the same key.
            status = (words == null) ? -1 : words.getStatus();
            if (status != 1)
            {//获取不成功
                status = (long) DownloadManager.getInstance("GetLocateTagWordsRunnable")
                        .isDownloading(tid);
            }
        }
        return status;
    }

    public static String formatRequest(String studentId, String unitId, String tagName)
    {
        // String.format writes null parts as "null", so ("s1", "u2", null) gives "s1|u2|null".
        return String.format("%s|%s|%s", studentId, unitId, tagName);
    }
}
