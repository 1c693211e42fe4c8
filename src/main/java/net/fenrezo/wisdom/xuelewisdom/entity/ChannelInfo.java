package net.fenrezo.wisdom.xuelewisdom.entity;

/**
 * Carries one stream address, which stays null until assigned.
 */
public class ChannelInfo {
    public String channelAddr;  // rtmp stream address, ending with teacherId
}
