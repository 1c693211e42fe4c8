/*
 * Holder of cmd, teachingId, a lock int and lists of IPs and ssids; all fields have package
 * access.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.util.ArrayList;

public class ReceiveClassState {
    String cmd;
    String teachingId;
    int lock;
    ArrayList<String> IPs;
    ArrayList<String> ssids;
}
