/*
 * Serializable post detail. The constructor sets the scalar fields, while imgInfo is attached
 * afterwards. The collect, praise and praise-count strings are the only scalars with setters, so
 * they are the parts that can change after construction.
 */
package com.app.choumei.hairstyle.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 类描述：帖子详情实体。数量和收藏/点赞标志都按服务器返回的字符串保存，collect、praise为"1"或"0"。
 * 帖子详情页关闭时通过广播把它传回列表页，所以它和它引用的对象都必须可序列化。
 */
public class PostInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String postId;
	/**
	 * Java serialization writes this reference too, so User has to be serializable or writing a
	 * PostInfo fails with NotSerializableException.
	 */
	private User user;
	private String name;
	private String readNum;
	private String commentNum;
	private String addTime;
	private String updateTime;
	private String desc;
	private String shareUrl;
	private String collect;
	private String praise;
	private String praiseNum;
	private String postTagId;
	private String postTag;
	/**
	 * Not set by the constructor; null until setImgInfo is called.
	 */
	private List<ImageInfoEntity> imgInfo;

	public PostInfo(String postId, User user, String name, String readNum,
			String commentNum, String addTime, String updateTime, String desc,
			String shareUrl, String collect, String praise, String praiseNum,
			String postTagId, String postTag) {
		this.postId = postId;
		this.user = user;
		this.name = name;
		this.readNum = readNum;
		this.commentNum = commentNum;
		this.addTime = addTime;
		this.updateTime = updateTime;
		this.desc = desc;
		this.shareUrl = shareUrl;
		this.collect = collect;
		this.praise = praise;
		this.praiseNum = praiseNum;
		this.postTagId = postTagId;
		this.postTag = postTag;
	}

	public User getUser() {
		return user;
	}

	/**
	 * 帖子标题（name）
	 */
	public String getTitle() {
		return name;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}

	public String getPraise() {
		return praise;
	}

	/**
	 * The flag is a string, so toggling it means writing "1" or "0" rather than flipping a
	 * boolean.
	 */
	public void setPraise(String praise) {
		this.praise = praise;
	}

	public String getPraiseNum() {
		return praiseNum;
	}

	/**
	 * The count is text; changing it locally means parsing, adjusting and formatting it back.
	 */
	public void setPraiseNum(String praiseNum) {
		this.praiseNum = praiseNum;
	}

	public String getPostTagId() {
		return postTagId;
	}

	public String getPostTag() {
		return postTag;
	}

	public List<ImageInfoEntity> getImgInfo() {
		return imgInfo;
	}

	public void setImgInfo(List<ImageInfoEntity> imgInfo) {
		this.imgInfo = imgInfo;
	}
}
