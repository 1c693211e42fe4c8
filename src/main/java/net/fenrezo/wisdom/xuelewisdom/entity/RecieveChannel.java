/*
 * Plain data holder for a channel's name, id and icon URL.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

public class RecieveChannel {
    public String channelname;
    public String channelid;
    public String iconurl;
}
