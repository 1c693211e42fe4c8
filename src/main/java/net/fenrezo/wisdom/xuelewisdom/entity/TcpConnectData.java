/*
 * Holder of a host string with int tcp and success values.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

public class TcpConnectData {
public String host;
public int tcp;
public int success;
}
