/*
 * Base reply with an int state and a message, which Login extends.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

public class HttpResult {


    public int state;

    public String message;

}
