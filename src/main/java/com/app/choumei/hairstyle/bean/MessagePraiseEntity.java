/*
 * Holds one praise message record as 21 String fields with getter/setter pairs and no other logic.
 * Its fields match those of MessageCommentEntity minus the touser_* and replyed_cmt_* groups. The
 * only constructor sets every field to an empty string, so getters return non-null text until a
 * setter stores null.
 */
package com.app.choumei.hairstyle.bean;

/**
 * 类描述：新人秀点赞实体
 */
public class MessagePraiseEntity {

	private String message_id;
	private String isRead;
	/**
	 * Kept as text, so any ordering by time depends on the caller's parsing; a plain string
	 * comparison orders values correctly only if all of them share one fixed-width format.
	 */
	private String add_time;
	private String replyCmtContent;
	private String replyCmtId;
	private String reply_user_id;
	private String reply_user_img;
	private String reply_user_nickname;
	private String reply_user_level;
	private String post_id;
	private String post_content;
	private String post_img;
	private String post_img_wid;
	/**
	 * Width and height are strings. Integer.parseInt on the empty default throws
	 * NumberFormatException, so callers must check for empty before parsing.
	 */
	private String post_img_hei;
	private String post_userid;
	private String post_userlevel;
	private String post_user_nickname;
	private String post_user_img;
	private String mType;
	private String appid;
	private String childappid;

	/**
	 * Gives each of the 21 fields an empty string; for example, getReply_user_img() returns "" on
	 * a new instance instead of null.
	 */
	public MessagePraiseEntity() {
		this.message_id = "";
		this.isRead = "";
		this.add_time = "";
		this.mType = "";
		this.appid = "";
		this.childappid = "";
		this.replyCmtContent = "";
		this.replyCmtId = "";
		this.reply_user_id = "";
		this.reply_user_img = "";
		this.reply_user_nickname = "";
		this.reply_user_level = "";
		this.post_id = "";
		this.post_content = "";
		this.post_img = "";
		this.post_img_wid = "";
		this.post_img_hei = "";
		this.post_userid = "";
		this.post_userlevel = "";
		this.post_user_nickname = "";
		this.post_user_img = "";
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getIsRead() {
		return isRead;
	}

	/**
	 * Stores the text as given with no check; since isRead is a String, callers must compare it as
	 * text rather than treat it as a boolean.
	 */
	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getReplyCmtContent() {
		return replyCmtContent;
	}

	public void setReplyCmtContent(String replyCmtContent) {
		this.replyCmtContent = replyCmtContent;
	}

	public String getReplyCmtId() {
		return replyCmtId;
	}

	public void setReplyCmtId(String replyCmtId) {
		this.replyCmtId = replyCmtId;
	}

	public String getReply_user_id() {
		return reply_user_id;
	}

	public void setReply_user_id(String reply_user_id) {
		this.reply_user_id = reply_user_id;
	}

	public String getReply_user_img() {
		return reply_user_img;
	}

	public void setReply_user_img(String reply_user_img) {
		this.reply_user_img = reply_user_img;
	}

	public String getReply_user_nickname() {
		return reply_user_nickname;
	}

	public void setReply_user_nickname(String reply_user_nickname) {
		this.reply_user_nickname = reply_user_nickname;
	}

	public String getReply_user_level() {
		return reply_user_level;
	}

	public void setReply_user_level(String reply_user_level) {
		this.reply_user_level = reply_user_level;
	}

	public String getPost_id() {
		return post_id;
	}

	public void setPost_id(String post_id) {
		this.post_id = post_id;
	}

	public String getPost_content() {
		return post_content;
	}

	public void setPost_content(String post_content) {
		this.post_content = post_content;
	}

	public String getPost_img() {
		return post_img;
	}

	public void setPost_img(String post_img) {
		this.post_img = post_img;
	}

	public String getPost_img_wid() {
		return post_img_wid;
	}

	public void setPost_img_wid(String post_img_wid) {
		this.post_img_wid = post_img_wid;
	}

	public String getPost_img_hei() {
		return post_img_hei;
	}

	public void setPost_img_hei(String post_img_hei) {
		this.post_img_hei = post_img_hei;
	}

	public String getPost_userid() {
		return post_userid;
	}

	public void setPost_userid(String post_userid) {
		this.post_userid = post_userid;
	}

	public String getPost_userlevel() {
		return post_userlevel;
	}

	public void setPost_userlevel(String post_userlevel) {
		this.post_userlevel = post_userlevel;
	}

	public String getPost_user_nickname() {
		return post_user_nickname;
	}

	public void setPost_user_nickname(String post_user_nickname) {
		this.post_user_nickname = post_user_nickname;
	}

	public String getPost_user_img() {
		return post_user_img;
	}

	public void setPost_user_img(String post_user_img) {
		this.post_user_img = post_user_img;
	}

	public String getmType() {
		return mType;
	}

	/**
	 * Accessor names use a lowercase m after get and set, matching the field mType; bean
	 * introspection reports the property as mType.
	 */
	public void setmType(String mType) {
		this.mType = mType;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getChildappid() {
		return childappid;
	}

	/**
	 * Like every setter here, replaces the empty-string default with the argument as is, null
	 * included.
	 */
	public void setChildappid(String childappid) {
		this.childappid = childappid;
	}
}
