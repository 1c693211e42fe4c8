/*
 * A character to copy, with its pinyin, color key, and the teaching, unit and subject it belongs
 * to, plus a done flag; it is Serializable.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.io.Serializable;

public class HanZi implements Serializable {
    public String zi;
    public String pinYin;
    public String colorKey;
    public String teachingId;
    public String unitId;
    public String unitName;
    public String subjectId;
    public String subjectName;
    /**
     * The full constructor starts this as false.
     */
    public boolean done;

    public HanZi(String zi, String pinYin, String colorKey,
                 String teachingId, String unitId, String unitName, String subjectId, String subjectName) {
        this.zi = zi;
        this.pinYin = pinYin;
        this.colorKey = colorKey;
        this.teachingId = teachingId;
        this.unitId = unitId;
        this.unitName = unitName;
        this.subjectId = subjectId;
        this.subjectName = subjectName;
        this.done = false;
    }

    /**
     * Leaves every field at its default: null strings and done false.
     */
    public HanZi() {
    }
}
