/*
 * Response that carries a list of M_Unit entries in wrapper, next to the inherited result fields.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.util.ArrayList;

import net.fenrezo.commons.protocol.RE_Result;

public class RE_Units extends RE_Result {

    public ArrayList<M_Unit> wrapper;
}
