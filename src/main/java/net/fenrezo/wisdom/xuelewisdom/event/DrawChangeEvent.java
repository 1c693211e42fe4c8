/*
 * Event that carries a single open flag, set at construction.
 */
package net.fenrezo.wisdom.xuelewisdom.event;

public class DrawChangeEvent {
    public boolean open;

    public DrawChangeEvent(boolean open) {
        this.open = open;
    }
}
