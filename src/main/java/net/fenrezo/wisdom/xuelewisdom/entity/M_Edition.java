/*
 * An edition with an id, a name and a press name.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

public class M_Edition {
    public  String editionId;
    public  String editionName;
    public  String pressName;
    @Override
    public String toString() {
        return pressName+editionName  ;
    }
}
