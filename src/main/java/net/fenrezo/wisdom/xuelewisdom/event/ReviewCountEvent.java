/*
 * Event that carries one int reviewCount, taken from the constructor argument.
 */
package net.fenrezo.wisdom.xuelewisdom.event;

public class ReviewCountEvent {
     public int reviewCount;

    public ReviewCountEvent(int minute) {
        this.reviewCount = minute;
    }
}
