/*
 * Event whose type records which constructor built it. Type 1 carries extendData and data, and
 * type 2 carries only id, leaving the other fields null.
 */
package net.fenrezo.wisdom.xuelewisdom.event;

public class WebViewEvent {
    public int type;
    public String extendData;
    public String data;
    public String id;

    public WebViewEvent(String extendData, String data) {
        this.extendData = extendData;
        this.data = data;
        type = 1;
    }

    public WebViewEvent(String id) {
        this.id = id;
        type = 2;
    }

}
