package net.fenrezo.wisdom.xuelewisdom.entity;

import net.fenrezo.commons.protocol.RE_Result;

/**
 {
 *     "RESULT": "1"
 *     "MESSAGE": "OK",
 *     "wrapper": {
 *         "correctRate": "0.01",
 *         "isRight": "1"-----(老师对点评后的作答正确性[0, 1]),
 *     }
 * }
 *
 */

public class  RE_DP_Back_Answer extends RE_Result {



    /**
     * wrapper : {"correctRate":"0.01","isRight":"1"}
     * RESULT : 1
     * MESSAGE : OK
     */
    public DP_Back_Answer wrapper;

}
