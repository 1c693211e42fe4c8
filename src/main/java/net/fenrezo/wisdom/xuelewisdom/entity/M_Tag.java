package net.fenrezo.wisdom.xuelewisdom.entity;

/**
 * Mastery estimate and elapsed time since the last practice, named after the keys above.
 */
public class M_Tag {
    /**
     kmd : 预期掌握度
     timestamp : 距上次练习的时间
     */
    public float kmd;
    public long timestamp;
}
