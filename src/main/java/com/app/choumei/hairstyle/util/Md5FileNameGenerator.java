/*
 * Maps a name to a stable 32-character lowercase hex file name by MD5-hashing its UTF-8 bytes.
 */
package com.app.choumei.hairstyle.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 由名称（图片地址、文件名）生成本地文件名：名称UTF-8字节的MD5，32位小写十六进制。
 * 同一名称总得到同一文件名；发型包解压后的文件也按此命名（md5(小写原文件名)）。
 */
public class Md5FileNameGenerator {

	public static String generator(String name) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(name.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff turns the signed byte into 0 to 255, and %02x pads it to two digits, so
				// byte -1 becomes "ff" and 10 becomes "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
