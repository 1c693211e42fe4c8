/*
 * Public fields of a command message: the cmd name, lock, type and push ints, teaching and teacher
 * values, params, and lists of IPs, ssids and channels.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.util.ArrayList;
import java.util.List;

public class ActionData {
    public String cmd;
    public int lock;
    public int type;
    public int push;
    public String teachingId;
    public String teacherName;
    public List<String> params;
    public ArrayList<String> IPs;
    public ArrayList<String> ssids;
    public ArrayList<ReceiveChannel> channels;
}
