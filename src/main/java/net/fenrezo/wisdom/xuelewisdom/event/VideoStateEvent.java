/*
 * Event that carries one recordState flag, set at construction.
 */
package net.fenrezo.wisdom.xuelewisdom.event;

public class VideoStateEvent {

    public boolean recordState;

    public VideoStateEvent(boolean recordState) {
        this.recordState = recordState;
    }

}
