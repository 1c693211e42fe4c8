/*
 * Holder of five String fields that describe one channel user.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

public class ReceiveChannel {
    public String userName;
    public String userHead;
    public String userid;
    public String status;
    public String publish;
}
