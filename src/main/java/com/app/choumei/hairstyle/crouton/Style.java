/*
 * Holds the display time and the background and text colours of a crouton. The constructor is
 * private, so INFO is the only instance. The fields are package-private, so only classes in this
 * package can read them.
 */
package com.app.choumei.hairstyle.crouton;

/**
 * Crouton的外观和显示时长
 */
public class Style {
	/**
	 * 自定义View的Crouton使用的默认显示时长
	 */
	public static final int DURATION_DEFAULT = 3000;

	/**
	 * 提示信息：蓝色背景、白色文字，显示3秒
	 */
	public static final Style INFO = new Style(DURATION_DEFAULT, 0xff33b5e5, 0xffffffff);

	final int durationInMilliseconds;
	final int backgroundColorValue;
	final int textColorValue;

	private Style(int durationInMilliseconds, int backgroundColorValue, int textColorValue) {
		this.durationInMilliseconds = durationInMilliseconds;
		this.backgroundColorValue = backgroundColorValue;
		this.textColorValue = textColorValue;
	}
}
