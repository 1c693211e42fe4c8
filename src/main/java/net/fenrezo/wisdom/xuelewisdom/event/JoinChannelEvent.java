/*
 * Event that carries one channel address string, set at construction.
 */
package net.fenrezo.wisdom.xuelewisdom.event;

public class JoinChannelEvent {

    public String channelAddr;

    public JoinChannelEvent(String channelAddr) {
        this.channelAddr = channelAddr;
    }
}
