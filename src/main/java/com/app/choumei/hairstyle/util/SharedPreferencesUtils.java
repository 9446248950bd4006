/*
 * Stores and reads caller-keyed string values in the private preferences file "Chcha", taking the
 * Context from MyApplication.instance.
 */
package com.app.choumei.hairstyle.util;

import android.content.SharedPreferences;

import com.app.choumei.hairstyle.MyApplication;

/**
 * @Description: 更新时间封装类
 */
public class SharedPreferencesUtils {
	
	/**
	 * Filled lazily, and reassigned by every getFindHairTime call.
	 */
	static SharedPreferences preferences;
	
	/**
	 * 描述：存储发型师时间
	 * @param tager
	 * @param time
	 */
	public static void setFindHairTime(String tager, String time){
		if (preferences == null) {
			preferences = MyApplication.instance.
					getSharedPreferences("Chcha", android.content.Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(tager, time);
		// commit() writes synchronously, and its boolean result is ignored.
		editor.commit();
	}
	/** 
	 * 描述：读取发型师时间。
	 * @return
	 */
	public static String getFindHairTime(String tager) {
		preferences = MyApplication.instance.getSharedPreferences("Chcha", android.content.Context.MODE_PRIVATE);
		// Returns null when the key was never stored.
		String resTime=preferences.getString(tager, null);
		return resTime;
	}
}
