package com.app.choumei.hairstyle.view.shoppingcart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.view.BaseActivity;

/**
 * 微信支付：页面数据 ordersn。把订单交给微信支付，按结果提示：成功则进入下单成功页，否则提示未支付并返回订单页。
 * 本项目没有微信支付的客户端（没有它的 SDK）：订单交给下面的替身 payByWechat，它一律答复“用户取消”，
 * 订单保持未支付。离开本页时重新允许订单页发起微信支付。
 */
public class WechatPayActivity extends BaseActivity implements Handler.Callback {

	/** 微信支付的结果码：0 成功，-1 失败，-2 用户取消 */
	public static final int ERR_OK = 0;
	public static final int ERR_USER_CANCEL = -2;

	private String ordersn = "";

	@Override
	protected View getTopView() {
		return null;
	}

	@Override
	protected View getCenterView() {
		String data = selfData.getString("ordersn");
		ordersn = data == null ? "" : data;
		// The result is posted, so it is handled after the page has finished starting.
		Handler handler = new Handler(this);
		handler.sendMessage(handler.obtainMessage(payByWechat(ordersn)));
		return new View(this);
	}

	/**
	 * Stand-in for the WeChat pay client, which this build does not have: it takes the order and
	 * answers "cancelled by the user", so the order stays unpaid.
	 */
	private int payByWechat(String ordersn) {
		return ERR_USER_CANCEL;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == ERR_OK) {
			DialogUtils.showToast(this, R.string.msg_pay_success);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("ordersn", ordersn);
			intent.putExtras(bundle);
			PageManage.toPage(PageDataKey.orderSuccess, intent);
			PageManage.popTobPage();
			PageManage.popTobPage();
		} else if (msg.what == ERR_USER_CANCEL) {
			DialogUtils.showToast(this, R.string.msg_pay_cancel);
			PageManage.goBack();
		} else {
			DialogUtils.showToast(this, R.string.msg_pay_faild);
			PageManage.goBack();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// CommonOrderOkActivity blocks a second WeChat payment until this flag is set again.
		CommonOrderOkActivity.canWechatPay = true;
	}

}
