/*
 * Static d/e/i/v/w wrappers that forward to the matching android.util.Log level only while a
 * single global flag is on.
 */
package cn.com.dorlavo.anaf.util;

import android.util.Log;

/**
 * android.util.Log behind a switch: nothing is logged unless isShowLog is set.
 */
public class LogUtil {

	/**
	 * Public and mutable, so any code can switch logging on at run time; it starts off.
	 */
	public static boolean isShowLog = false;

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		if (isShowLog)
			Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (isShowLog)
			Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (isShowLog)
			Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		if (isShowLog)
			Log.v(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (isShowLog)
			Log.w(tag, String.valueOf(msg));
	}
}
