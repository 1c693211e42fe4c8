/*
 * Holder of user id, name, head and class id; usertype starts at 1 unless it is changed.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

public class SendUdpUserState {
    public String userid;
    public String username;
    public String head;
    public String classid;
    public int usertype = 1;
}
