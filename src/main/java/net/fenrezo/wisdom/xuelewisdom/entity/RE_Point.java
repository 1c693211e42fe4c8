/*
 * Response that carries one Ponit in wrapper, next to the inherited result fields.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import net.fenrezo.commons.protocol.RE_Result;

public class RE_Point extends RE_Result {
    public Ponit wrapper;

}
