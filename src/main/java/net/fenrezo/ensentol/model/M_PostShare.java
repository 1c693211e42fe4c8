/*
 * Serializable holder for a post share, with three string fields and plain getters and setters;
 * nothing is parsed or checked.
 */
package net.fenrezo.ensentol.model;

import java.io.Serializable;

public class M_PostShare implements Serializable
{

    /**
     * pId : 81
     * content : 很好,还需努力
     * shareSchoolId : 11,12,13,14,15
     */

    private String pId;
    private String content;
    /**
     * As in the sample above, several school ids travel in this one string, separated by commas.
     */
    private String shareSchoolId;

    public void setPId(String pId)
    {
        this.pId = pId;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setShareSchoolId(String shareSchoolId)
    {
        this.shareSchoolId = shareSchoolId;
    }

    public String getPId()
    {
        return pId;
    }

    public String getContent()
    {
        return content;
    }

    public String getShareSchoolId()
    {
        return shareSchoolId;
    }
}
