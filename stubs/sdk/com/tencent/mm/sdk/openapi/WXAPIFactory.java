/*
 * Stand-in for the WeChat SDK's WXAPIFactory: the API it makes accepts the registration; there is no
 * WeChat app to talk to.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}
		};
	}
}
