/*
 * Response that pairs a list of M_WorkInfos with noCheckCount, each read and written through a
 * plain getter and setter. The count is held as a String, so callers must parse it before doing
 * any arithmetic with it.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.util.List;

import net.fenrezo.commons.protocol.RE_Result;

public class RE_GetWorkInfos extends RE_Result {

    private String noCheckCount;
    private List<M_WorkInfos> workInfos;

    public void setNoCheckCount(String noCheckCount)
    {
        this.noCheckCount = noCheckCount;
    }

    public void setWorkInfos(List<M_WorkInfos> workInfos)
    {
        this.workInfos = workInfos;
    }

    public String getNoCheckCount()
    {
        return noCheckCount;
    }

    public List<M_WorkInfos> getWorkInfos()
    {
        return workInfos;
    }

}
