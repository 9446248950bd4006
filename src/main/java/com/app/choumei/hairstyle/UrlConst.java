/*
 * Holds app-wide constants: asset folder prefixes, intent extra keys for the hairstyle share
 * screen, storage paths built from one external-storage base folder, and server addresses. Three
 * parallel arrays hold address variants, and one fixed index picks the same entry from each. A few
 * mutable statics carry values assigned at runtime.
 */
package com.app.choumei.hairstyle;

import android.os.Environment;

public class UrlConst {
	public static final String ASSET_HAIRS_PREFIX = "hairs"; // 读文件的位置前缀
	public static final String ASSET_SHAKE_PREFIX = "hairshake";
	public static final String ASSET_SHAKE_PREFIX_MALE = "hairshake_male";
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static String PARTNER_ID = "YOUR_PARTNER_ID";
	public static final String SHARE_PHOTO_PATH = "picturepath";//跳转到发型分享界面的发型bitmap路径
	public static final String MODEL_TAKE_URI = "modeluri";//跳转到发型分享界面的模特图地址
	/**
	 * Resolved once, when the class loads.
	 */
	public static final String HeadPortraitDir = Environment
			.getExternalStorageDirectory().getPath()
			+ "/ChouMeiHairStyle/";// 头像/文件保存地址
	public static final String unZipDir=HeadPortraitDir+"HairMuseum/unzip/";//解压地址
	public static final String zipDir=HeadPortraitDir+"HairMuseum/zip/";//压缩地址
	public static final String SALON_PATH = HeadPortraitDir+"/salon/";//沙龙图片地址
	public static final String User_Head = "user_head/";// 头像在服务器上保存的位置
	public static String currentUserModelPic = "";
	private static final int URL = 0;
	private static final int URL_new = 1;
	/**
	 * Selects the second entry of every array below, so the base address comes from the system
	 * property.
	 */
	private static final int index = URL_new;
	private static final String[] urlPrefix = {
			"http://192.168.1.251:8081/",
			System.getProperty("choumei.server", "http://newapi.salonapp.example/"),
	};
	private static final String urlSuffix[] = {
			"",
			"",
	};
	private static final String salonShare[] = {
			"http://m.salonapp.example/vip/module/salon/salonShopPage.html#salonShopPage?salonId=",
			"http://m.salonapp.example/vip/module/salon/salonShopPage.html#salonShopPage?salonId="
	};// 沙龙首页
	/**
	 * Fixed at class load and always equal to what getPortUrl returns.
	 */
	public static final String HTTP_URL_BASE = urlPrefix[index]; // 服务器地址前缀
	public static String SoftDealURL = "http://m.salonapp.example/vip/module/userAccount/userproto.html";
	public static String downloadURL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.app.choumei.hairstyle";
	/**
	 * Both start at 0 until assigned.
	 */
	public static int winWithd = 0;
	public static int winHeight = 0;
	
	/**
	 * All three getters read the same index, so they always return matching entries.
	 */
	public static String getPortUrl() {
		return urlPrefix[index];
	}

	public static String getUrls() {
		return urlSuffix[index];
	}

	public static String getSalonShare() {
		return salonShare[index];
	}

}
