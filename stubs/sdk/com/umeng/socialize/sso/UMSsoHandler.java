/*
 * Stand-in for the Umeng social SDK's UMSsoHandler: a platform's sign-in/share handler. Adding it to the
 * SDK registers its platform in the shared SocializeConfig. There is no platform app to come back from,
 * so authorizeCallBack has nothing to finish.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

	public abstract SHARE_MEDIA getTargetPlatform();

	public int getRequestCode() {
		return 5650 + getTargetPlatform().ordinal();
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
