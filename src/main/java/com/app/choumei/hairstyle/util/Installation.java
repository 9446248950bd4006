/*
 * Reports an app as installed when a directory named after its package exists under /data/data.
 */
package com.app.choumei.hairstyle.util;

import java.io.File;

/**
 * 判断某个应用是否已安装：已安装的应用在/data/data/下有以包名命名的目录
 */
public class Installation {

	public static boolean isInstallByread(String packageName) {
		return new File("/data/data/" + packageName).exists();
	}
}
