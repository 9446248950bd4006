/*
 * Immutable, serializable description of one picture in a work's detail: ids, address, name, text,
 * size and share link, set once in the constructor.
 */
package com.app.choumei.hairstyle.bean;

import java.io.Serializable;

/**
 * 类描述：作品详情中的一张图片（Mcmnewphotos/detail的data项）。宽高为字符串。
 * 作为Object[]放进Intent，所以必须可序列化。
 */
public class PosterDetailImageEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String photosId;
	private String imgUrl;
	private String name;
	private String intro;
	/**
	 * Width and height are strings and must be parsed before being used to size a view.
	 */
	private String width;
	private String height;
	private String posterShareUrl;

	public PosterDetailImageEntity(String photosId, String imgUrl, String name,
			String intro, String width, String height, String posterShareUrl) {
		this.photosId = photosId;
		this.imgUrl = imgUrl;
		this.name = name;
		this.intro = intro;
		this.width = width;
		this.height = height;
		this.posterShareUrl = posterShareUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getName() {
		return name;
	}

	public String getWidth() {
		return width;
	}

	public String getHeight() {
		return height;
	}

	public String getPosterShareUrl() {
		return posterShareUrl;
	}
}
