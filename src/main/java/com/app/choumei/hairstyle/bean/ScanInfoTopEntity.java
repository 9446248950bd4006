/*
 * Top comment of a work's detail: ids, text, image with string size, two vote counts and time come
 * from the constructor, and the author is attached by a setter. Unlike the other comment types it
 * is not Serializable.
 */
package com.app.choumei.hairstyle.bean;

/**
 * 类描述：作品详情顶部的热门评论（commentlist的top项）。宽高为字符串。
 */
public class ScanInfoTopEntity {
	private String groupCommentId;
	private String groupId;
	private String content;
	private String img;
	private String width;
	private String height;
	private String fit;
	private String notfit;
	private String addTime;
	/**
	 * Null until setUser is called.
	 */
	private User user;

	public ScanInfoTopEntity(String groupCommentId, String groupId,
			String content, String img, String width, String height,
			String fit, String notfit, String addTime) {
		this.groupCommentId = groupCommentId;
		this.groupId = groupId;
		this.content = content;
		this.img = img;
		this.width = width;
		this.height = height;
		this.fit = fit;
		this.notfit = notfit;
		this.addTime = addTime;
	}

	public String getImg() {
		return img;
	}

	public String getWidth() {
		return width;
	}

	public String getHeight() {
		return height;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
