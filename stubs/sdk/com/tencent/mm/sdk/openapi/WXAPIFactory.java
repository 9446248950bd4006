/*
 * Stand-in for the WeChat SDK's WXAPIFactory: the API it makes accepts the registration and records the
 * app id (registeredApps reads them back); there is no WeChat app to talk to. A pay request is answered
 * as WeChat answers it, by starting the app's wxapi.WXPayEntryActivity, whose handleIntent reads the
 * answer: always errCode -2 (the user cancelled), with the request's extData, so nothing is paid.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	private static final int ERR_USER_CANCEL = -2;
	private static final String EXTRA_EXT_DATA = "wxapi_extdata";

	private static final List<String> registered = new ArrayList<String>();

	public static synchronized List<String> registeredApps() {
		return new ArrayList<String>(registered);
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				synchronized (WXAPIFactory.class) {
					registered.add(id);
				}
				return true;
			}

			@Override
			public boolean sendReq(PayReq req) {
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.putExtra(EXTRA_EXT_DATA, req.extData);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				PayResp resp = new PayResp();
				resp.errCode = ERR_USER_CANCEL;
				resp.extData = intent.getStringExtra(EXTRA_EXT_DATA);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
