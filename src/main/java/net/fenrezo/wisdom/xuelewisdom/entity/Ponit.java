/*
 * Groups one exercise's unit id and name with its list of points.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.util.ArrayList;

public class Ponit {
    public String exerciseId;
    public String unitId ;
    public String unitName ;
    public ArrayList<M_Point> tagList ;
}
