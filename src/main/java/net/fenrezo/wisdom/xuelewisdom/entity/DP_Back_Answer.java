/*
 * Holds answer ids, a list of per-answer results (each with content and an isRight int), and an
 * int rw. The result class is inner, so each instance needs an enclosing one.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.util.ArrayList;

/**
 * 实时答题结束后的结果
 */
public class DP_Back_Answer {
    public ArrayList<String> aIds;
    public ArrayList<DP_Back_Answer_DTO> resultDTOs;
    public int rw;

    public class DP_Back_Answer_DTO{
        public String aId;
        public String aContent;
        public int isRight;
    }
}
