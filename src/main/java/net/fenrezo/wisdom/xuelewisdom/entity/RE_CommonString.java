/*
 * Response whose wrapper is a single string, alongside the RE_Result fields.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import net.fenrezo.commons.protocol.RE_Result;

/**
 * {"MESSAGE":"OK","RESULT":"1","wrapper":"<token>"}
 */
public class RE_CommonString extends RE_Result {

    public String wrapper;
}
