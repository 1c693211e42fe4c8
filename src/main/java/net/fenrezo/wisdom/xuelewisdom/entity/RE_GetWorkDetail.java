/*
 * Response that carries one M_WorkDetail in wrapper, next to the inherited result fields.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import net.fenrezo.commons.protocol.RE_Result;

public class RE_GetWorkDetail extends RE_Result {
    public M_WorkDetail wrapper;
}
