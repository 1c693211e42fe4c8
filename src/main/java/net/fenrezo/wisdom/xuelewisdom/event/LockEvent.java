/*
 * Event that carries one lock flag, set at construction.
 */
package net.fenrezo.wisdom.xuelewisdom.event;

public class LockEvent {
    public boolean lock;

    public LockEvent(boolean isLock) {
        this.lock = isLock;
    }
}
