/*
 * Response whose classFeedbackDTOs list holds M_FeedBack entries, next to the inherited result
 * fields.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.util.ArrayList;

import net.fenrezo.commons.protocol.RE_Result;

public class RE_FeedBack extends RE_Result {
    public ArrayList<M_FeedBack> classFeedbackDTOs;
}
