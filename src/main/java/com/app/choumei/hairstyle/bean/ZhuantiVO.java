/*
 * Immutable topic record: id, name, image, brief and add time, all strings set once in the
 * constructor.
 */
package com.app.choumei.hairstyle.bean;

/**
 * 类描述：发型专题（Mcmnewphotos/special的data项）
 */
public class ZhuantiVO {
	private String categoryId;
	private String name;
	private String img;
	private String brief;
	private String addTime;

	public ZhuantiVO(String categoryId, String name, String img, String brief,
			String addTime) {
		this.categoryId = categoryId;
		this.name = name;
		this.img = img;
		this.brief = brief;
		this.addTime = addTime;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getBrief() {
		return brief;
	}
}
