/*
 * Scrambles a string into Base64 text in two XOR passes. lockData prefixes the text and XORs each
 * char with a cycling MD5 hex key, writing the key char before each result so the length doubles.
 * passport_key then XORs the whole result with the MD5 of the key field. getMd5Value supplies both
 * keys.
 */
package com.app.choumei.hairstyle.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LockDataUtils {

	private String key = "YOUR_LOCK_KEY";

	/**
	 * 加密数据
	 */
	public String lockData(String txt) {
		txt = "a_1" + txt;
		// The key is a 32-char lowercase hex string, and ctr cycles through it, so text char 33
		// reuses key char 1.
		String encrypt_key = getMd5Value("1010101");

		// 加解密
		int ctr = 0;
		String tmp = "";
		for (int i = 0, len = txt.length(); i < len; i++) {
			if (ctr == encrypt_key.length()) {
				ctr = 0;
			}
			tmp += String.valueOf(encrypt_key.charAt(ctr)) + (char) (txt.charAt(i) ^ encrypt_key.charAt(ctr));
			ctr++;
		}
		// Flag 0 is Base64.DEFAULT, which wraps long output and ends with a newline; getBytes uses
		// the platform default charset.
		return Base64.encodeToString(passport_key(tmp, key).getBytes(), 0);
	}

	public String getMd5Value(String sSecret) {
		if (sSecret == null)
			return "";
		try {
			MessageDigest bmd5 = MessageDigest.getInstance("MD5");
			bmd5.update(sSecret.getBytes());
			int i;
			StringBuffer buf = new StringBuffer();
			byte[] b = bmd5.digest();
			for (int offset = 0; offset < b.length; offset++) {
				// Java bytes are signed, so -1 is lifted to 255 ("ff"), and a value below 16 such
				// as 10 is padded to "0a" to keep two digits per byte.
				i = b[offset];
				if (i < 0) {
					i += 256;
				} 
				if (i < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(i));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public String passport_key(String string, String key) {
		String encrypt_key = getMd5Value(key);
		
		// 加解密密匙
		int ctr = 0;
		String tmp = "";
		for (int i = 0, len = string.length(); i < len; i++) {
			if (ctr == encrypt_key.length())
				ctr = 0;
			// XOR with the same key undoes itself, so running this twice with one key restores the
			// input.
			tmp += (char)(string.charAt(i) ^ encrypt_key.charAt(ctr));
			ctr++;
		}
		return tmp;
	}
}
