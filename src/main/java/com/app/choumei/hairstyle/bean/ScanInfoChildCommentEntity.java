/*
 * Serializable reply to a work comment. The constructor takes its ids, text and time. The author
 * and the addressee are attached afterwards through setters.
 */
package com.app.choumei.hairstyle.bean;

import java.io.Serializable;

/**
 * 类描述：作品详情评论的回复（子评论）。user为回复者，toUser为被回复的人（可为空）。
 * 它放在可序列化的ScanInfoCommentEntity的列表里，所以也必须可序列化。
 */
public class ScanInfoChildCommentEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String groupChildCommentId;
	private String groupCommentId;
	private String content;
	private String addTime;
	/**
	 * Neither user is set by the constructor, so both are null until their setters run, and toUser
	 * may stay null for a reply to nobody.
	 */
	private User user;
	private User toUser;

	/**
	 * The parent comment id links the reply to its comment.
	 */
	public ScanInfoChildCommentEntity(String groupChildCommentId,
			String groupCommentId, String content, String addTime) {
		this.groupChildCommentId = groupChildCommentId;
		this.groupCommentId = groupCommentId;
		this.content = content;
		this.addTime = addTime;
	}

	public String getGroupChildCommentId() {
		return groupChildCommentId;
	}

	public String getGroupCommentId() {
		return groupCommentId;
	}

	public String getContent() {
		return content;
	}

	public String getAddTime() {
		return addTime;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getToUser() {
		return toUser;
	}

	public void setToUser(User toUser) {
		this.toUser = toUser;
	}
}
