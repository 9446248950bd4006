package com.app.choumei.hairstyle;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: under Robolectric SDK 35, LocalActivityManager.startActivity asks
 * IPackageManager.getSdkSandboxPackageName, which Robolectric does not support. No tab page is an SDK
 * sandbox activity, so this answers no, as a device does for them.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
