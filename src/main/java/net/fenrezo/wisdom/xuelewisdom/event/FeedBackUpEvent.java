/*
 * Event that carries an int progress value, set at construction.
 */
package net.fenrezo.wisdom.xuelewisdom.event;

public class FeedBackUpEvent {
    public int progress;

    public FeedBackUpEvent(int progress){
        this.progress = progress;
    }
}
