/*
 * Stand-in for the Umeng social SDK's UMSocialService. No platform can be reached here:
 * - postShare keeps the content (getLastSharedContent / getLastSharedPlatform) and answers the listener:
 *   onStart at once, then onComplete on the main looper with the status in System property
 *   choumei.share.status (default 200, success), or 40000 when the platform needs a handler (WeChat,
 *   Moments, QQ, QZone) and none was added to the SDK.
 * - doOauthVerify signs in as the third-party user whose uid is System property choumei.oauth.uid
 *   (default "100001"; an empty value means the user backed out: onCancel).
 * - getPlatformInfo, after a sign-in on that platform, answers 200 with uid, screen_name
 *   (choumei.oauth.name, default "第三方用户") and profile_image_url (choumei.oauth.img, default "").
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UMSocialService {

	private final String descriptor;
	private final Set<SHARE_MEDIA> authorized = EnumSet.noneOf(SHARE_MEDIA.class);
	private BaseShareContent shareMedia;
	private BaseShareContent lastSharedContent;
	private SHARE_MEDIA lastSharedPlatform;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void setShareMedia(BaseShareContent content) {
		this.shareMedia = content;
	}

	public void postShare(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		final BaseShareContent content = shareMedia;
		lastSharedContent = content;
		lastSharedPlatform = platform;
		final int status;
		if (platform != SHARE_MEDIA.SINA && !getConfig().hasHandler(platform)) {
			status = StatusCode.ST_CODE_ERROR;
		} else {
			status = Integer.getInteger("choumei.share.status", StatusCode.ST_CODE_SUCCESSED);
		}
		if (listener == null) {
			return;
		}
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, status, new SocializeEntity(descriptor, content));
			}
		});
	}

	public BaseShareContent getLastSharedContent() {
		return lastSharedContent;
	}

	public SHARE_MEDIA getLastSharedPlatform() {
		return lastSharedPlatform;
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String uid = System.getProperty("choumei.oauth.uid", "100001");
				if (uid.length() == 0) {
					listener.onCancel(platform);
					return;
				}
				authorized.add(platform);
				Bundle value = new Bundle();
				value.putString("uid", uid);
				listener.onComplete(value, platform);
			}
		});
	}

	public void getPlatformInfo(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!authorized.contains(platform)) {
					listener.onComplete(StatusCode.ST_CODE_ERROR, null);
					return;
				}
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("uid", System.getProperty("choumei.oauth.uid", "100001"));
				info.put("screen_name", System.getProperty("choumei.oauth.name", "第三方用户"));
				info.put("profile_image_url", System.getProperty("choumei.oauth.img", ""));
				listener.onComplete(StatusCode.ST_CODE_SUCCESSED, info);
			}
		});
	}
}
