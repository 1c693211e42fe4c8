/*
 * Event that carries a byte array and an isI flag; the one-argument constructor leaves isI false.
 * The array is stored by reference, not copied.
 */
package net.fenrezo.wisdom.xuelewisdom.event;

public class VideoPackEvent {
    public byte[] bytes;
    public boolean isI;

    public VideoPackEvent(byte[] bytes) {
        this.bytes = bytes;
    }

    public VideoPackEvent(boolean isI, byte[] bytes) {
        this.isI = isI;
        this.bytes = bytes;
    }
}
