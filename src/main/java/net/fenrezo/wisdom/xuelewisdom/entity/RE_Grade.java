/*
 * Response that carries a list of M_Grade entries in wrapper, next to the inherited result fields.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.util.ArrayList;

import net.fenrezo.commons.protocol.RE_Result;

public class RE_Grade extends RE_Result {

    public ArrayList<M_Grade> wrapper;

}
