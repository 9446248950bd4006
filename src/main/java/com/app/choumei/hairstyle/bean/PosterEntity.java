/*
 * Immutable, serializable list item for a photo group. All of its values are given once to the
 * constructor and read back through getters.
 */
package com.app.choumei.hairstyle.bean;

import java.io.Serializable;

/**
 * 类描述：发型作品（组图）列表项。所有字段都是服务器返回的字符串。
 * 诊断结果（DiagnoseResultEntity）序列化时会写入它，所以必须可序列化。
 */
public class PosterEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String groupId;
	private String name;
	private String imgUrl;
	/**
	 * Despite the short name this holds the width, alongside height; both are strings.
	 */
	private String wid;
	private String height;
	private String readnum;
	private String praisenum;
	private String commentnum;
	/**
	 * The time stays in whatever text form was passed in; nothing here converts it to a date.
	 */
	private String add_time;

	public PosterEntity(String groupId, String name, String imgUrl, String wid,
			String height, String readnum, String praisenum, String commentnum,
			String add_time) {
		this.groupId = groupId;
		this.name = name;
		this.imgUrl = imgUrl;
		this.wid = wid;
		this.height = height;
		this.readnum = readnum;
		this.praisenum = praisenum;
		this.commentnum = commentnum;
		this.add_time = add_time;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getName() {
		return name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getWid() {
		return wid;
	}

	public String getHeight() {
		return height;
	}

	public String getReadnum() {
		return readnum;
	}

	public String getPraisenum() {
		return praisenum;
	}

	public String getCommentnum() {
		return commentnum;
	}

	public String getAdd_time() {
		return add_time;
	}
}
