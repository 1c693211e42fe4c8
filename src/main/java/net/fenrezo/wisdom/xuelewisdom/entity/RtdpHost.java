/*
 * Holder that pairs a host string with an int port.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

public class RtdpHost {
    public String host;
    public int port;
}
