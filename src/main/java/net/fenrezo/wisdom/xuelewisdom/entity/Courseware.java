package net.fenrezo.wisdom.xuelewisdom.entity;

import net.fenrezo.commons.protocol.RE_Result;

/**
 * Adds only a courseware name and cover URL to the fields of RE_Result.
 */
public class Courseware extends RE_Result{
    /**
     * coursewareName : bacccc
     * bookCoverUrl : cover image url
     */

    public String bookCoverUrl;
    public String coursewareName;
}
