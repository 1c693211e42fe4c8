/*
 * Response that carries one M_Report in wrapper, next to the inherited result fields.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import net.fenrezo.commons.protocol.RE_Result;

public class RE_Report extends RE_Result {
    public M_Report wrapper;

}
