/*
 * Stand-in for the WeChat SDK's WXAPIFactory: the API it makes accepts the registration and records the
 * app id (registeredApps reads them back); there is no WeChat app to talk to.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	private static final List<String> registered = new ArrayList<String>();

	public static synchronized List<String> registeredApps() {
		return new ArrayList<String>(registered);
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				synchronized (WXAPIFactory.class) {
					registered.add(id);
				}
				return true;
			}
		};
	}
}
