/*
 * Opens the system dialer with the number filled in, using an ACTION_DIAL intent; the user still
 * has to press call.
 */
package com.app.choumei.hairstyle.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 调用系统拨号界面拨打电话
 */
public class CallUpUtils {

	public static void callUpBySystem(Context context, String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ phoneNumber));
		context.startActivity(intent);
	}
}
