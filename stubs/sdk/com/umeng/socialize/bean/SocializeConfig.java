/*
 * Stand-in for the Umeng social SDK's SocializeConfig: the platform handlers added to the SDK (one set
 * for the whole app, as in the SDK).
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class SocializeConfig {

	private static final SocializeConfig INSTANCE = new SocializeConfig();

	private final Map<SHARE_MEDIA, UMSsoHandler> handlers = new LinkedHashMap<SHARE_MEDIA, UMSsoHandler>();

	public static SocializeConfig getSocializeConfig() {
		return INSTANCE;
	}

	public synchronized void setSsoHandler(UMSsoHandler handler) {
		handlers.put(handler.getTargetPlatform(), handler);
	}

	/** The handler whose authorization used this request code, or null. */
	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		for (UMSsoHandler h : handlers.values()) {
			if (h.getRequestCode() == requestCode) {
				return h;
			}
		}
		return null;
	}

	/** Whether a handler for the platform was added. */
	public synchronized boolean hasHandler(SHARE_MEDIA platform) {
		return handlers.containsKey(platform);
	}
}
