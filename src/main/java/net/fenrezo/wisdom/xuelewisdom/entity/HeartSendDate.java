/*
 * User, school and class fields for a sent message; usertype defaults to 1 and key to an empty
 * string.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

public class HeartSendDate {
    public	String userid;
    public	String name ;
    public  int usertype=1;
    public String schoolid ;
    public String classid;
    public String key = "";
}
