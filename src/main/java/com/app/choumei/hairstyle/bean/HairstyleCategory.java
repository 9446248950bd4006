/*
 * Mutable holder for one hairstyle category: a string id, a display name and a count of new
 * entries, each read and written through a getter/setter pair.
 */
package com.app.choumei.hairstyle.bean;

/**
 * 发型分类：id为分类id（内置男款/女款分别为Integer.MAX_VALUE-1/Integer.MAX_VALUE，发型包为解压目录名），
 * cateName为分类名称，newAddCount为该分类下新增（尚未下载）的发型数
 */
public class HairstyleCategory {
	private String id;
	private String cateName;
	/**
	 * Defaults to 0 until setNewAddCount is called.
	 */
	private int newAddCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public int getNewAddCount() {
		return newAddCount;
	}

	public void setNewAddCount(int newAddCount) {
		this.newAddCount = newAddCount;
	}
}
