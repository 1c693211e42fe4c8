package net.fenrezo.wisdom.xuelewisdom.event;

/**
 * A control input for the local classroom server; LocalTcpClient packs it as a 'D' frame.
 */
public class ControlEvent {
    public int action;
    public double x;
    public double y;
}
