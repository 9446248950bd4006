/*
 * Reads and writes two values in the private SharedPreferences file "choumei_push". Every call
 * opens the file by name, and each setter uses commit, which writes synchronously, so the value is
 * on disk when the call returns.
 */
package com.app.choumei.hairstyle.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送相关的本地数据：最近一条推送的内容（JSON字符串，处理后清空为""），以及推送到达时本应用是否
 * 在前台（决定点击通知时是直接打开页面还是先走启动页）。
 */
public class PushPreference {
	private static final String PUSH_PREFERENCE = "choumei_push";
	private static final String PUSH_CONTENT = "push_content";
	private static final String APP_LOAD = "app_load";

	private static SharedPreferences getPreference(Context context) {
		return context.getSharedPreferences(PUSH_PREFERENCE, Context.MODE_PRIVATE);
	}

	public static String getPushContent(Context context) {
		return getPreference(context).getString(PUSH_CONTENT, "");
	}

	public static void savePushContent(Context context, String content) {
		getPreference(context).edit().putString(PUSH_CONTENT, content).commit();
	}

	public static boolean isAppLoad(Context context) {
		// Returns false until setAppLoad has been called.
		return getPreference(context).getBoolean(APP_LOAD, false);
	}

	public static void setAppLoad(Context context, boolean isLoad) {
		getPreference(context).edit().putBoolean(APP_LOAD, isLoad).commit();
	}
}
