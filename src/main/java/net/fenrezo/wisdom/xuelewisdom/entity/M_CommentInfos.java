/*
 * One comment, with its author's id, name, head image, position and type, plus the text and its
 * time, all as strings. Each getter returns its public field unchanged, so the fields and the
 * getters can be used alike.
 */
package net.fenrezo.wisdom.xuelewisdom.entity;

import java.io.Serializable;

public class M_CommentInfos implements Serializable {

	/**
     *用户id
     */
	public String userId;

	/**
     *用户名称
     */
	public String userName;

	/**
     *用户头像
     */
	public String userHead;

	/**
     *用户身份  职务
     */
	public String userPosition;

	/**
     *是否是老师
     */
	public String isTeacher;//1老师；0学生

	/**
     *1：老师 0：学生
     */
	public String userType;

	/**
     *评论内容
     */
	public String commentContent;

	/**
     *评论时间
     */
	public String commentTime;



	public String getUserId() {

		return userId;

	}



	public String getUserName() {

		return userName;

	}



	public String getUserHead() {

		return userHead;

	}



	public String getUserPosition() {

		return userPosition;

	}

	/**
	 * isTeacher and userType both use "1" for teacher and "0" for student, according to the field
	 * notes; nothing here checks that they agree.
	 */
	public String getIsTeacher() {

		return isTeacher;

	}



	public String getUserType() {

		return userType;

	}



	public String getCommentContent() {

		return commentContent;

	}



	public String getCommentTime() {

		return commentTime;

	}





}
