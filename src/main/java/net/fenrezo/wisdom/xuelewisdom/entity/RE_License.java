/*
 * Response that holds a Boolean wrapper flag, a list of M_Class entries and an int padCoachLicense
 * that starts at 0.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.util.ArrayList;

import net.fenrezo.commons.protocol.RE_Result;

public class RE_License extends RE_Result {
    public Boolean wrapper;
    public ArrayList<M_Class> studentClassInfos;
    public int padCoachLicense;

}
