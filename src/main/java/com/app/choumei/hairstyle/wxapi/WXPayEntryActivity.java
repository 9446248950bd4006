package com.app.choumei.hairstyle.wxapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * 微信支付结果页（PageDataKey.wechatPayResult）。按微信 SDK 的约定，由微信客户端在支付后启动它并带回结果；
 * 本项目没有微信客户端，也没有代码打开它：它启动后立即关闭。
 */
public class WXPayEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

}
