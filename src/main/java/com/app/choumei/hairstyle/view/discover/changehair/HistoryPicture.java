/*
 * Holds a title and a path set once in the constructor; only the path has a getter.
 */
package com.app.choumei.hairstyle.view.discover.changehair;

/**
 * 试发型历史/系统模特的一张图片。path 以 "/" 开头时是文件路径，否则是资源 id 的十进制字符串。
 */
public class HistoryPicture {

	private String title;
	private String path;

	public HistoryPicture(String title, String path) {
		this.title = title;
		this.path = path;
	}

	public String getPath() {
		return path;
	}

}
