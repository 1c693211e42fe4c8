/*
 * Event whose type records which constructor built it. Type 2 carries teacher and teaching ids and
 * an IP list, with localConnect false. Type 1 carries only the local flag and leaves the ids and
 * ips null.
 */
package net.fenrezo.wisdom.xuelewisdom.event;

import java.util.ArrayList;

public class TeacherControlEvent {
    public String teachingid;
    public String teacherid;
    public boolean localConnect;
    public int type;
    public ArrayList<String> ips;

    public TeacherControlEvent(String teacherId, String teachingId, ArrayList<String> ips) {
        this.teachingid = teachingId;
        this.teacherid = teacherId;
        this.ips = ips;
        this.localConnect = false;
        type = 2;
    }

    public TeacherControlEvent(boolean isLocal) {
        this.localConnect = isLocal;
        type = 1;
    }

}
