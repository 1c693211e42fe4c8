/*
 * Login response that carries a list of M_Public_Login entries in wrapper.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.util.ArrayList;

import net.fenrezo.commons.protocol.RE_Result;

/**
 * 登录返回信息实体
 */
public class RE_Public_Login extends RE_Result {
    public ArrayList<M_Public_Login> wrapper;

}
