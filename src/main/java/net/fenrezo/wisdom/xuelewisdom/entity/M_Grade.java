package net.fenrezo.wisdom.xuelewisdom.entity;

/**
 * 描述：年级的实体类
 */
public class M_Grade {

    /**
     * GradeID : 13ferg343
     * GradeName : 一年级
     * level : 1
     */

    public String id;
    public String gradeName;
    public int level;

    @Override
    public String toString() {
        return gradeName;
    }

}
