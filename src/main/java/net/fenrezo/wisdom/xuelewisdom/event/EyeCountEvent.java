/*
 * Event that carries a minute count, set at construction.
 */
package net.fenrezo.wisdom.xuelewisdom.event;

public class EyeCountEvent {
     public int minute;

    public EyeCountEvent(int minute) {
        this.minute = minute;
    }
}
