/*
 * Blocking file helpers. readStr and writeStr move a whole file to or from a UTF-8 String, and
 * deleteDirectory removes a tree bottom-up through the recursive deleteFile. Errors are printed
 * and swallowed, so a caller only sees failure through readStr returning null.
 */
package com.app.choumei.hairstyle.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地文本文件读写和目录删除
 */
public class FileUtils {

	/**
	 * 读取文件的全部内容（UTF-8）；文件不存在或读取失败时返回null
	 */
	public static String readStr(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			// Copies in 1024-byte chunks until read returns -1. The whole file is buffered before
			// decoding, so a multi-byte character is never split at a chunk edge.
			while ((len = fis.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 把字符串写入文件（UTF-8，覆盖原内容），父目录不存在时先创建
	 */
	public static void writeStr(String path, String content) {
		File file = new File(path);
		File parent = file.getParentFile();
		// The parent directory is created first because FileOutputStream does not create missing
		// directories.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(content.getBytes("UTF-8"));
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 删除目录及其下的所有文件和子目录；path是文件时删除该文件
	 */
	public static void deleteDirectory(String path) {
		if (path == null) {
			return;
		}
		deleteFile(new File(path));
	}

	private static void deleteFile(File file) {
		// Children are deleted first because File.delete fails on a non-empty directory. listFiles
		// returns null on an I/O error, and then only the delete of this entry is tried.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File child : files) {
					deleteFile(child);
				}
			}
		}
		file.delete();
	}
}
