package net.fenrezo.wisdom.xuelewisdom.entity;

import net.fenrezo.commons.protocol.RE_Result;

/**
 * wrapper holds a single M_Answer. The sample shows answerFiles may be null.
 */
public class RE_Answer extends RE_Result {


    /**
     * wrapper : {"answerId":"4569","answerContent":"font over of normal situation","answerFiles":null}
     */

    public M_Answer wrapper;
}
