/*
 * Holds a review count and the next review time as a long.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

public class M_ReviewCount {

    /**
     * count : 21
     * nextTime : 1432883130000
     */

    public int count;
    public long nextTime;
}
