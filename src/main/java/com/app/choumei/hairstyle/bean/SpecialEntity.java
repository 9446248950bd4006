/*
 * Immutable record of a topic a work belongs to: id, name and image, set once in the constructor.
 */
package com.app.choumei.hairstyle.bean;

/**
 * 类描述：作品所属的专题（Mcmnewphotos/detail的special项）
 */
public class SpecialEntity {
	private String categoryId;
	private String name;
	private String img;

	public SpecialEntity(String categoryId, String name, String img) {
		this.categoryId = categoryId;
		this.name = name;
		this.img = img;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getName() {
		return name;
	}
}
