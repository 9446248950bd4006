/*
 * Serializable, mutable record of one hairstyle pack. It holds the pack's id, name, cover image,
 * total count, download address and size. Two flags track whether the pack is downloaded and
 * whether a download is in progress.
 */
package com.app.choumei.hairstyle.bean;

import java.io.Serializable;

/**
 * 发型馆中的一个发型包（Mcmhair/index的data项，或已下载的发型包目录）
 */
public class MoreHairsCategoryEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String category_id;
	private String category_name;
	private String img;
	/**
	 * The total is kept as the text received; parse it before counting.
	 */
	private String totalnum;
	private String downurl;
	/**
	 * Width and height are plain ints with setters only in this class.
	 */
	private int width;
	private int height;
	// 是否已下载
	private boolean ifDowned;
	// 是否正在下载
	private boolean loadingNow;

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTotalnum() {
		return totalnum;
	}

	public void setTotalnum(String totalnum) {
		this.totalnum = totalnum;
	}

	public String getDownurl() {
		return downurl;
	}

	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isIfDowned() {
		return ifDowned;
	}

	public void setIfDowned(boolean ifDowned) {
		this.ifDowned = ifDowned;
	}

	/**
	 * The two flags are independent booleans; nothing here keeps them consistent, so whoever
	 * starts or finishes a download must update both.
	 */
	public boolean isLoadingNow() {
		return loadingNow;
	}

	public void setLoadingNow(boolean loadingNow) {
		this.loadingNow = loadingNow;
	}
}
