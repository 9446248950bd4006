/*
 * Thin wrappers that pass click events, and events with attributes and a numeric value, to
 * MobclickAgent unchanged.
 */
package com.app.choumei.hairstyle.util;

import java.util.Map;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计：把页面上的点击事件交给MobclickAgent
 */
public class UmengCountUtils {

	public static void onEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	public static void onEventValue(Context context, String eventId,
			Map<String, String> map, int value) {
		MobclickAgent.onEventValue(context, eventId, map, value);
	}
}
