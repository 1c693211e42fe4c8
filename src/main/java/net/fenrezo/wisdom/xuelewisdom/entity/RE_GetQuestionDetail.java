/*
 * Response that carries one M_Question_work in wrapper, next to the inherited result fields.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import net.fenrezo.commons.protocol.RE_Result;

public class RE_GetQuestionDetail extends RE_Result {
    public M_Question_work wrapper;

}
