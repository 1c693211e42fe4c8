/*
 * Response that carries a list of String entries in wrapper, next to the inherited result fields.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.util.List;

import net.fenrezo.commons.protocol.RE_Result;

public class RE_UrlWhiteList extends RE_Result{
    public List<String> wrapper;
}
