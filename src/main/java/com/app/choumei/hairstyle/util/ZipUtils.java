/*
 * Streams a zip archive entry by entry into a directory, recreating each entry's relative path and
 * creating parent folders as needed. Entries are written in archive order, and an existing file
 * with the same path is overwritten.
 */
package com.app.choumei.hairstyle.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压zip文件
 */
public class ZipUtils {

	/**
	 * 把zipFileString中的全部条目按原有的相对路径解压到outPathString目录下（目录不存在时创建）。
	 * 条目是否落在目标目录内由调用方事先检查（DownZipTask.checkZipEntries）。
	 */
	public static void UnZipFolder(String zipFileString, String outPathString)
			throws Exception {
		File outDir = new File(outPathString);
		if (!outDir.exists()) {
			outDir.mkdirs();
		}
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(
				zipFileString));
		try {
			ZipEntry zipEntry;
			byte[] buffer = new byte[1024];
			while ((zipEntry = inZip.getNextEntry()) != null) {
				File target = new File(outDir, zipEntry.getName());
				if (zipEntry.isDirectory()) {
					// Directory entries only create the folder. File entries also create missing
					// parents, because an archive need not list its directories first.
					target.mkdirs();
					continue;
				}
				File parent = target.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				FileOutputStream out = new FileOutputStream(target);
				try {
					int len;
					// ZipInputStream.read returns -1 at the end of the current entry, not the
					// archive, so this loop copies exactly one file.
					while ((len = inZip.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.flush();
				} finally {
					out.close();
				}
			}
		} finally {
			inZip.close();
		}
	}
}
