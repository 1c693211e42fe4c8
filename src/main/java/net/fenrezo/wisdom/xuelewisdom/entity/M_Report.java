/*
 * Holder for a report: time span, tag and question counts, and its list of points.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.util.ArrayList;

public class M_Report {

	public long beginTime;
	public long endTime;
	public int totalTags;
	public int totalNum;
	public ArrayList<M_Point> tagList;
	public int graspTags;
	public int rightNum;
	public int wrongNum;

}
