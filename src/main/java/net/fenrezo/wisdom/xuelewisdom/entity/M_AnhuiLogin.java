/*
 * Reply with a success flag and its data held as one string.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

public class M_AnhuiLogin {
    public boolean success;
    public String data; // token User
}
