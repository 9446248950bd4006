/*
 * Resolves image directories and creates them on demand. getCacheDirectory builds a named
 * subdirectory under getExternalCacheDir, which prefers the external app cache when storage is
 * mounted and falls back to the internal cache. getSaveExternalCacheDir chooses its save folder by
 * the same mounted check.
 */
package com.app.choumei.hairstyle.util;

import java.io.File;

import android.content.Context;
import android.os.Environment;

import com.app.choumei.hairstyle.UrlConst;

/**
 * 图片缓存和保存目录。外部存储可用时放在外部存储，否则放在应用自己的缓存目录；返回的目录都已创建。
 */
public class SaveOrLoadImage {

	private static boolean isExternalStorageReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * 应用缓存目录下名为dirName的子目录（拍照临时文件、调整后的照片等）
	 */
	public static File getCacheDirectory(Context context, String dirName) {
		File dir = new File(getExternalCacheDir(context), dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 应用的缓存目录：外部存储的应用缓存目录，不可用时为内部缓存目录
	 */
	public static File getExternalCacheDir(Context context) {
		File dir = null;
		if (isExternalStorageReady()) {
			dir = context.getExternalCacheDir();
		}
		// getExternalCacheDir can return null even when storage is mounted, so the internal cache
		// is the fallback in that case too.
		if (dir == null) {
			dir = context.getCacheDir();
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 保存试发型效果图的目录：外部存储上的臭美目录下的save，外部存储不可用时为缓存目录下的save
	 */
	public static File getSaveExternalCacheDir(Context context) {
		File dir;
		if (isExternalStorageReady()) {
			dir = new File(UrlConst.HeadPortraitDir, "save");
		} else {
			dir = new File(context.getCacheDir(), "save");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
