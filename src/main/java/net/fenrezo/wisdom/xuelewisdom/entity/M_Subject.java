/*
 * Holds a subject id and name. toString returns only the name, which may be null.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

public class M_Subject {

    /**
     * subjectId : 1
     * subjectName : 数学
     */

    public String subjectId;
    public String subjectName;

    @Override
    public String toString() {
        return subjectName;
    }
}
