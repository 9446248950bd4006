package com.app.choumei.hairstyle.view.shoppingcart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.view.BaseActivity;

/**
 * 支付宝支付：页面数据 itemname、salonname、pay_order（订单号）、paynum（金额）等。
 * 把订单交给支付宝，按支付结果提示：成功则进入下单成功页，否则提示未支付并返回订单页。
 * 本项目没有支付宝客户端（没有它的 SDK）：订单交给下面的替身 payByAlipay，它一律答复“用户取消”，
 * 订单保持未支付。
 */
public class AlipayActivity extends BaseActivity implements Handler.Callback {

	/** 支付宝的结果码：9000 支付成功，6001 用户取消，其余为失败 */
	public static final String RESULT_SUCCESS = "9000";
	public static final String RESULT_CANCEL = "6001";

	private Handler mHandler;

	private String itemname = "";
	private String salonname = "";
	private String payOrder = "";
	private String paynum = "";

	@Override
	protected View getTopView() {
		return null;
	}

	@Override
	protected View getCenterView() {
		mHandler = new Handler(this);
		View centerView = new View(this);
		initData();
		// The result is posted, so it is handled after the page has finished starting.
		Message msg = mHandler.obtainMessage();
		msg.obj = payByAlipay(buildOrderInfo());
		mHandler.sendMessage(msg);
		return centerView;
	}

	private void initData() {
		itemname = valueOf(selfData.getString("itemname"));
		salonname = valueOf(selfData.getString("salonname"));
		payOrder = valueOf(selfData.getString("pay_order"));
		paynum = valueOf(selfData.getString("paynum"));
	}

	private static String valueOf(String s) {
		return s == null ? "" : s;
	}

	/**
	 * The order as the Alipay client takes it: trade number, subject, body and amount.
	 */
	private String buildOrderInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(payOrder).append("\"");
		sb.append("&subject=\"").append(itemname).append("\"");
		sb.append("&body=\"").append(salonname).append("\"");
		sb.append("&total_fee=\"").append(paynum).append("\"");
		return sb.toString();
	}

	/**
	 * Stand-in for the Alipay client, which this build does not have: it takes the order and
	 * answers "cancelled" (6001), so the order stays unpaid.
	 */
	private String payByAlipay(String orderInfo) {
		return RESULT_CANCEL;
	}

	@Override
	public boolean handleMessage(Message msg) {
		String resultStatus = (String) msg.obj;
		if (TextUtils.equals(resultStatus, RESULT_SUCCESS)) {
			DialogUtils.showToast(this, R.string.msg_pay_success);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The order success page asks for the tickets of the server's order number, as the
			// balance payment does.
			bundle.putString("ordersn", payOrder);
			intent.putExtras(bundle);
			PageManage.toPage(PageDataKey.orderSuccess, intent);
			PageManage.popTobPage();
			PageManage.popTobPage();
		} else if (TextUtils.equals(resultStatus, RESULT_CANCEL)) {
			DialogUtils.showToast(this, R.string.msg_pay_cancel);
			PageManage.goBack();
		} else {
			DialogUtils.showToast(this, R.string.msg_pay_faild);
			PageManage.goBack();
		}
		return true;
	}

}
