/*
 * Pairs one answer id with the text the user gave for it.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

public class DP_User_Answer {
    public String answerId;
    public String userAnswer;
}
