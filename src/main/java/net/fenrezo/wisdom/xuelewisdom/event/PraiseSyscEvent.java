package net.fenrezo.wisdom.xuelewisdom.event;

/**
 * Bus key for praise updates of a homework; registered by HomeWorkListFragment, carries nothing.
 */
public class PraiseSyscEvent {
}
