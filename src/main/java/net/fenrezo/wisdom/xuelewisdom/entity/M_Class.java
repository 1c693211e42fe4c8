/*
 * A class id with its display name.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

public class M_Class {
    public String classId;
    public String className;
}
