package com.app.choumei.hairstyle.view.shoppingcart;

import android.view.View;

import cn.com.dorlavo.anaf.manage.PageManage;

import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：页面数据 ordersn。把订单作为支付请求交给微信后关闭本页；微信支付后启动 wxapi.WXPayEntryActivity
 * 带回结果，由它提示并返回订单页。离开本页时重新允许订单页发起微信支付。
 */
public class WechatPayActivity extends BaseActivity {

	@Override
	protected View getTopView() {
		return null;
	}

	@Override
	protected View getCenterView() {
		PayReq req = new PayReq();
		req.partnerId = UrlConst.PARTNER_ID;
		// WeChat hands extData back with its answer, so the result page knows the order.
		req.extData = selfData.getString("ordersn");
		WXAPIFactory.createWXAPI(this, UrlConst.APP_ID).sendReq(req);
		PageManage.goBack();
		return new View(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// CommonOrderOkActivity blocks a second WeChat payment until this flag is set again.
		CommonOrderOkActivity.canWechatPay = true;
	}

}
