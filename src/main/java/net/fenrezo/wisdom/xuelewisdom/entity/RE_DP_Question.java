/*
 * Response that carries one M_DP_Question in wrapper, next to the inherited result fields.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import net.fenrezo.commons.protocol.RE_Result;

public class RE_DP_Question extends RE_Result {

    public M_DP_Question wrapper;
}
