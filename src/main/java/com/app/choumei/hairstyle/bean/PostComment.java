/*
 * Holds one comment or reply on a post, with its author and its target as User objects and an
 * optional nested reply that is itself a PostComment, so replies can form a chain. The
 * constructors fill different subsets of fields and leave the rest null.
 */
package com.app.choumei.hairstyle.bean;

import java.io.Serializable;

/**
 * 类描述：新人秀评论或者回复的实体类
 */
public class PostComment implements Serializable{

	private static final long serialVersionUID = 1L;
	private String postCommentId;
	private String content;
	private String postId;
	private String addTime;
	private User user;
	private User touser;
	/**
	 * Null means no nested reply. A non-null value links to another PostComment, and serialization
	 * writes the whole linked chain together with this object.
	 */
	private PostComment reply=null;

	public PostComment(){}

	/**
	 * Sets only content and addTime; postCommentId, postId, user, touser and reply stay null.
	 */
	public PostComment(String content,String addTime){
		this.content=content;
		this.addTime=addTime;
	}

	public PostComment(String postCommentId,String content,String addTime,User user) {
		super();
		this.postCommentId = postCommentId;
		this.content = content;
		this.addTime = addTime;
		this.user = user;
	}

	/**
	 * Sets reply but not touser, while the next constructor sets touser but not reply; use
	 * setTouser or setReply to fill the other.
	 */
	public PostComment(String postCommentId, String content,
			String postId, String addTime, User user, PostComment reply) {
		super();
		this.postCommentId = postCommentId;
		this.content = content;
		this.postId = postId;
		this.addTime = addTime;
		this.user = user;
		this.reply = reply;
	}
	
	public PostComment(String postCommentId, String content,
			String postId, String addTime, User user, User touser) {
		super();
		this.postCommentId = postCommentId;
		this.content = content;
		this.postId = postId;
		this.addTime = addTime;
		this.user = user;
		this.touser = touser;
	}

	public PostComment getReply() {
		return reply;
	}

	public void setReply(PostComment reply) {
		this.reply = reply;
	}

	public String getPostCommentId() {
		return postCommentId;
	}

	public void setPostCommentId(String postCommentId) {
		this.postCommentId = postCommentId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getTouser() {
		return touser;
	}

	public void setTouser(User touser) {
		this.touser = touser;
	}
}
