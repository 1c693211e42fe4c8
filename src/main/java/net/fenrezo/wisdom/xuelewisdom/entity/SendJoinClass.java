/*
 * Holder of school and class ids and names as four String fields.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

public class SendJoinClass {
    public String schoolId;
    public String classId;
    public String schoolName;
    public String className;
}
