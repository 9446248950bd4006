/*
 * Mutable holder for one picture of a hairstyle pack: the pack's id, its display image reference
 * and whether the pack is on the device.
 */
package com.app.choumei.hairstyle.bean;

/**
 * 发型包详情中的一张发型图。cate_id为发型包分类id，photo_show为展示图（已下载时为包内文件名，
 * 未下载时为图片地址），ifDowned表示发型包是否已下载。
 */
public class MoreHairImgShowEntity {
	private String cate_id;
	private String photo_show;
	private boolean ifDowned;

	public String getCate_id() {
		return cate_id;
	}

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

	public String getPhoto_show() {
		return photo_show;
	}

	public void setPhoto_show(String photo_show) {
		this.photo_show = photo_show;
	}

	/**
	 * Defaults to false until set, and photo_show must be read according to this flag.
	 */
	public boolean isIfDowned() {
		return ifDowned;
	}

	public void setIfDowned(boolean ifDowned) {
		this.ifDowned = ifDowned;
	}
}
