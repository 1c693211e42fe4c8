/*
 * Adds class statistics to the RE_Result fields: the duration as a long, and the counts and
 * correct rate as strings.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import net.fenrezo.commons.protocol.RE_Result;

public class M_WisdomState extends RE_Result {
    /**
     * classDuration : 0
     * rightNum : 0
     * totalNum : 0
     * workNum : 0
     * wrongNum : 0
     * correctRate:0
     */
    public long classDuration ;
    public String rightNum ;
    public String totalNum ;
    public String workNum  ;
    public String wrongNum ;

    public String correctRate ;
}
