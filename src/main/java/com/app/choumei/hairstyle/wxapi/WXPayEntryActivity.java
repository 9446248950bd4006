/*
 * Receives the WeChat pay result. onCreate passes the launching intent to the SDK's handleIntent
 * with this activity as handler. onResp then shows a toast and navigates through PageManage
 * according to the result code.
 */
package com.app.choumei.hairstyle.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页（PageDataKey.wechatPayResult）。按微信 SDK 的约定，由微信在支付后启动它并带回结果，
 * 经 handleIntent 交给 onResp：成功则进入下单成功页，否则提示未支付并返回订单页。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	/** 微信支付的结果码：0 成功，-1 失败，-2 用户取消 */
	public static final int ERR_OK = 0;
	public static final int ERR_USER_CANCEL = -2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, UrlConst.APP_ID).handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		// On success, the order number comes from PayResp.extData and the order success page is
		// opened; then popTobPage is called twice.
		if (resp.errCode == ERR_OK) {
			DialogUtils.showToast(this, R.string.msg_pay_success);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("ordersn", ((PayResp) resp).extData);
			intent.putExtras(bundle);
			PageManage.toPage(PageDataKey.orderSuccess, intent);
			PageManage.popTobPage();
			PageManage.popTobPage();
		} else if (resp.errCode == ERR_USER_CANCEL) {
			DialogUtils.showToast(this, R.string.msg_pay_cancel);
			PageManage.goBack();
		} else {
			DialogUtils.showToast(this, R.string.msg_pay_faild);
			PageManage.goBack();
		}
	}

}
