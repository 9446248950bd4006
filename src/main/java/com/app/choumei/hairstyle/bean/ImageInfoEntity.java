/*
 * Mutable, serializable pairing of a text block with the images that belong to it.
 */
package com.app.choumei.hairstyle.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 类描述：帖子正文的一段：文字内容和它的图片
 */
public class ImageInfoEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String content;
	private List<ImageEntity> list;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<ImageEntity> getList() {
		return list;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show through
	 * getList. The list is null until set.
	 */
	public void setList(List<ImageEntity> list) {
		this.list = list;
	}
}
