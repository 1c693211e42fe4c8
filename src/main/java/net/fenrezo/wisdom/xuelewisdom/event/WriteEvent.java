/*
 * Event that pairs a path string with an id, both set at construction.
 */
package net.fenrezo.wisdom.xuelewisdom.event;

public class WriteEvent {
   public String path;
    public String id;

    public WriteEvent(String path, String id) {
        this.path = path;
        this.id = id;
    }
}
