package com.app.choumei.hairstyle.view.shoppingcart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.alipay.sdk.app.PayTask;
import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.view.BaseActivity;

/**
 * 支付宝支付：页面数据 itemname、salonname、pay_order（订单号）、paynum（金额）等。
 * 把订单交给支付宝客户端（PayTask.pay，在后台线程调用），按它返回的结果提示：成功则进入下单成功页，
 * 否则提示未支付并返回订单页。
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
		final String orderInfo = buildOrderInfo();
		// The Alipay client's pay call blocks until it answers, so it runs off the main thread and its
		// result string is posted to the handler.
		new Thread() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.obj = new PayTask(AlipayActivity.this).pay(orderInfo);
				mHandler.sendMessage(msg);
			}
		}.start();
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
	 * The resultStatus of the Alipay client's result string, "resultStatus={..};memo={..};result={..}".
	 */
	private static String resultStatus(String result) {
		for (String part : result.split(";")) {
			if (part.startsWith("resultStatus={")) {
				return part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
		return "";
	}

	@Override
	public boolean handleMessage(Message msg) {
		String resultStatus = resultStatus((String) msg.obj);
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
