/*
 * Mutable post row for the circle list, filled field by field through setters. Counts and yes/no
 * markers are ints and the time is a long. The author, images and comments are object references.
 */
package com.app.choumei.hairstyle.bean;

import java.util.List;

/**
 * 类描述：臭美圈帖子列表项。iscollect、ispraise、istop、ismine为1表示是。
 * images和comment只在服务器返回非空数组时才设置，否则为null。add_time为秒数（优先取update_time）。
 */
public class Topic {
	private String post_id;
	private String name;
	/**
	 * Plain int counts without bounds; a setter stores whatever it is given.
	 */
	private int praisenum;
	private int commentnum;
	/**
	 * The value is in seconds, so building a java.util.Date from it needs multiplying by 1000.
	 */
	private long add_time;
	/**
	 * The yes/no markers are ints, and only 1 counts as yes; test with == 1 rather than != 0.
	 */
	private int ismine;
	private String post_tag_id;
	private int istop;
	/**
	 * Null rather than empty when a post has no images, so check before iterating.
	 */
	private List<TopicImage> images;
	private String shareurl;
	private User user;
	private int iscollect;
	private int ispraise;
	private String post_tag;
	private List<PostComment> comment;

	public String getPost_id() {
		return post_id;
	}

	public void setPost_id(String post_id) {
		this.post_id = post_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPraisenum() {
		return praisenum;
	}

	public void setPraisenum(int praisenum) {
		this.praisenum = praisenum;
	}

	public int getCommentnum() {
		return commentnum;
	}

	public void setCommentnum(int commentnum) {
		this.commentnum = commentnum;
	}

	public long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	public int getIsmine() {
		return ismine;
	}

	public void setIsmine(int ismine) {
		this.ismine = ismine;
	}

	public String getPost_tag_id() {
		return post_tag_id;
	}

	public void setPost_tag_id(String post_tag_id) {
		this.post_tag_id = post_tag_id;
	}

	public int getIstop() {
		return istop;
	}

	public void setIstop(int istop) {
		this.istop = istop;
	}

	public List<TopicImage> getImages() {
		return images;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show through getImages.
	 */
	public void setImages(List<TopicImage> images) {
		this.images = images;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public int getIscollect() {
		return iscollect;
	}

	public void setIscollect(int iscollect) {
		this.iscollect = iscollect;
	}

	public int getIspraise() {
		return ispraise;
	}

	public void setIspraise(int ispraise) {
		this.ispraise = ispraise;
	}

	public String getPost_tag() {
		return post_tag;
	}

	public void setPost_tag(String post_tag) {
		this.post_tag = post_tag;
	}

	public List<PostComment> getComment() {
		return comment;
	}

	public void setComment(List<PostComment> comment) {
		this.comment = comment;
	}
}
