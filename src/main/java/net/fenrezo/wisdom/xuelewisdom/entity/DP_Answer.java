/*
 * Groups users' answers under one wrapped question id, with a long qTime value.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.util.ArrayList;

public class DP_Answer {
    public String wrappedQID;
    public long qTime;
    public ArrayList<DP_User_Answer> answers;
}
