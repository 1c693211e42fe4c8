/*
 * Event that carries a type string and an optional workid; the one-argument constructor leaves
 * workid null. ACTION_STATUS_TYPE_FEEDBACK_FINISH is the only named type.
 */
package net.fenrezo.wisdom.xuelewisdom.event;

public class ActionStatusEvent {

    public static final String ACTION_STATUS_TYPE_FEEDBACK_FINISH = "0";

    public String type;
    public String workid;

    public ActionStatusEvent(String type) {
        this.type = type;
    }

    public ActionStatusEvent(String type, String workid) {
        this.type = type;
        this.workid = workid;
    }
}
