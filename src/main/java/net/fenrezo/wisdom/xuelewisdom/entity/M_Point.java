package net.fenrezo.wisdom.xuelewisdom.entity;

/**
 * One knowledge point. kmd is a float mastery value (0.88 in the sample). noTi says whether it can
 * be practised.
 */
public class M_Point {

    /**
     * tName : 分数的意义和加法减法计算法则
     * tDescription : 分数是学习分数运算的基础。理解分数的意义是掌握分数的计算法则的基础。
     * 加减法的计算法则是一致的，只是运算符号不同而已。因此，对加减法的的法则只要做了说明，就可以由学生自己迁移到减法计算中去，不必单独处理。
     * tId : 100
     * kmd : 0.88
     * noTi : true
     * timestamp : 1429520136503.0
     */
    public int tId;
    public float kmd;

    public String tName;
    public String tDescription;
    public long timestamp;
    public boolean noTi;//noTi'true 可以练题 'false 不能练题

}
