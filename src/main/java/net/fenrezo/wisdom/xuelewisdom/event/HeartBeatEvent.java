package net.fenrezo.wisdom.xuelewisdom.event;

/**
 * 心跳事件
 */
public class HeartBeatEvent {
}
