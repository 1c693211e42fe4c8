/*
 * Holder of a list of ReceiveChannel students, with cmd, total and online kept as strings.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.util.ArrayList;

public class ScreenData {
    public ArrayList<ReceiveChannel> students;
    public String cmd;
    public String total;
    public String online;
}
