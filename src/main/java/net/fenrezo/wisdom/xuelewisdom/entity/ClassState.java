/*
 * Class-state message in public fields: available ssids and IPs; group, lock, puller and push ints
 * with the meanings noted beside them; school, teacher, course, class and teaching ids and names;
 * and free extra text.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.util.ArrayList;

public class ClassState {
    public ArrayList<String> ssids; // 可用的ssids
    public ArrayList<String> IPs; // 发现可用的IP

    public int isGroup;  //是否是小组投影上课  空则是新上课
    public int lock;  //是否可锁屏 0 可锁屏 1锁屏

    public int  puller;  // 0 初始化拉流 −1 不初始化拉流

    public String cmd; //上课状态信息
    public String mainSchoolId;
    public String mainSchoolName;
    public String teacherId;
    public String teacherName;
    public String courseId;
    public String mainClassId;
    public String mainClassName;
    public int push;  //是否初始化发流
    public String teachingId;   //上课记录id

    public String extra;
}
