package net.fenrezo.wisdom.xuelewisdom.entity;

public class M_Unit {

    /**
     * unitId : string,----------------单元或章节等id
     * unitName : string,--------------单元或章节等名称
     * unitType : number----------------单元或章节等类型, 0==单元 1==栏目 2==练习
     */

    public String unitId;
    public String unitName;
    /**
     * Only 0, 1 and 2 have documented meanings. Other values are not handled here.
     */
    public int unitType;
}
