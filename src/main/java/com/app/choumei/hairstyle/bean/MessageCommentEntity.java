/*
 * Holds one reply message record as 27 String fields with getter/setter pairs and no other logic.
 * By prefix, the fields form groups: the message itself (message_id, isRead, add_time, mType,
 * appid, childappid), reply_* and replyCmt*, touser_*, replyed_cmt_*, and post_*. The no-argument
 * constructor is the only one, so each new instance starts with every field set to an empty string
 * rather than null.
 */
package com.app.choumei.hairstyle.bean;

/**
 * 类描述：回复我的消息实体
 */
public class MessageCommentEntity {
	private String message_id;
	private String isRead;//是否已经查看
	private String add_time;
	private String replyCmtContent;
	private String replyCmtId;
	private String reply_user_id;
	private String reply_user_img;
	private String reply_user_nickname;
	private String reply_user_level;
	private String touser_id;
	private String touser_img;
	private String touser_nickname;
	private String touser_level;
	private String replyed_cmt_content;
	private String replyed_cmt_id;
	private String post_id;
	private String post_content;
	private String post_img;
	/**
	 * Width and height are kept as text. A caller that needs numbers must parse them, and
	 * Integer.parseInt on the default empty string throws NumberFormatException, so check for
	 * empty before parsing.
	 */
	private String post_img_wid;
	private String post_img_hei;
	private String post_userid;
	private String post_userlevel;
	private String post_user_nickname;
	private String post_user_img;
	private String mType;
	private String appid;
	private String childappid;

	/**
	 * Sets each of the 27 fields to an empty string, so getters return non-null text on a fresh
	 * instance; for example, getPost_img_wid() returns "" until setPost_img_wid is called. A
	 * setter given null still stores null, and after that the getter returns null.
	 */
	public  MessageCommentEntity(){
		this.message_id="";
		this.isRead="";
		this.add_time="";
		this.mType="";
		this.appid="";
		this.childappid="";
		this.replyCmtContent="";
		this.replyCmtId="";
		this.reply_user_id="";
		this.reply_user_img="";
		this.reply_user_nickname="";
		this.reply_user_level="";
		this.touser_id="";
		this.touser_img="";
		this.touser_nickname="";
		this.touser_level="";
		this.replyed_cmt_content="";
		this.replyed_cmt_id="";
		this.post_id="";
		this.post_content="";
		this.post_img="";
		this.post_img_wid="";
		this.post_img_hei="";
		this.post_userid="";
		this.post_userlevel="";
		this.post_user_nickname="";
		this.post_user_img="";
	}

	public String getMessage_id() {
		return message_id;
	}

	/**
	 * Like every setter in this class, stores the argument as given with no check. A null or empty
	 * value replaces the empty-string default unchanged.
	 */
	public void setMessage_id(String message_id) {
		this.message_id = message_id;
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

	public String getTouser_id() {
		return touser_id;
	}

	public void setTouser_id(String touser_id) {
		this.touser_id = touser_id;
	}

	public String getTouser_img() {
		return touser_img;
	}

	public void setTouser_img(String touser_img) {
		this.touser_img = touser_img;
	}

	public String getTouser_nickname() {
		return touser_nickname;
	}

	public void setTouser_nickname(String touser_nickname) {
		this.touser_nickname = touser_nickname;
	}

	public String getTouser_level() {
		return touser_level;
	}

	public void setTouser_level(String touser_level) {
		this.touser_level = touser_level;
	}

	public String getReplyed_cmt_content() {
		return replyed_cmt_content;
	}

	public void setReplyed_cmt_content(String replyed_cmt_content) {
		this.replyed_cmt_content = replyed_cmt_content;
	}

	public String getReplyed_cmt_id() {
		return replyed_cmt_id;
	}

	public void setReplyed_cmt_id(String replyed_cmt_id) {
		this.replyed_cmt_id = replyed_cmt_id;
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

	public String getIsRead() {
		return isRead;
	}

	/**
	 * isRead is a String, not a boolean, so whatever text the caller uses for read or unread is
	 * kept as is and must be compared as a string.
	 */
	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	/**
	 * The accessors are named getmType and setmType, with a lowercase m after get and set; bean
	 * introspection derives the property name mType from them.
	 */
	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public String getAppid() {
		return appid;
	}

	/**
	 * appid and childappid are free text like the other fields and default to empty strings;
	 * nothing in this class links them to each other.
	 */
	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getChildappid() {
		return childappid;
	}

	public void setChildappid(String childappid) {
		this.childappid = childappid;
	}
}
