/*
 * A book choice with ids, names, a sign value, a selection mark and a license flag.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

public class M_Book {
    public  String bookId;
    public  String bookName;
    public  String subjectName;
    public  int    sign; // 四个手环专用，和同步版本号一起为2时才支持同步
    public  boolean isSelect;
    public  int         padCoachLicense;   /* PAD端互动课堂是否已授权 1：授权 0：未授权 */
    @Override
    public String toString() {
        return bookName ;
    }
}
