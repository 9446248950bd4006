/*
 * Stand-in for the Umeng social SDK's UMImage: a shared image given as a URL, a local file or a drawable.
 */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

	private String url;
	private File file;
	private int resId;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public UMImage(Context context, File file) {
		this.file = file;
	}

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}

	public String getUrl() {
		return url;
	}
}
