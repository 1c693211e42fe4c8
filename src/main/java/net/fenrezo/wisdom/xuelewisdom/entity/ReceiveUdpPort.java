/*
 * Holder of an IP list, an int UDP value, and teacher and teaching ids.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.util.ArrayList;

public class ReceiveUdpPort {
    public ArrayList<String> IPs;
    public int UDP;
    public String teacherid;
    public String teachingid;
}
