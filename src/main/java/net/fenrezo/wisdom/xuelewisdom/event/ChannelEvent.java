/*
 * Empty event class with no fields or methods.
 */
package net.fenrezo.wisdom.xuelewisdom.event;

public class ChannelEvent {
}
