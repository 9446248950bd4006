/*
 * Immutable, serializable triple of an image address with its width and height, fixed by the
 * constructor and read through getters only.
 */
package com.app.choumei.hairstyle.bean;

import java.io.Serializable;

/**
 * 类描述：图片实体（地址和宽高，宽高为服务器返回的字符串）
 */
public class ImageEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String img;
	private String imgWidth;
	private String imgHeight;

	/**
	 * Values are stored as given; nothing checks that the width and height strings are numeric.
	 */
	public ImageEntity(String img, String imgWidth, String imgHeight) {
		this.img = img;
		this.imgWidth = imgWidth;
		this.imgHeight = imgHeight;
	}

	public String getImg() {
		return img;
	}

	public String getImgWidth() {
		return imgWidth;
	}

	public String getImgHeight() {
		return imgHeight;
	}
}
