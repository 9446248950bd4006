/*
 * Shows an order confirmation screen: it takes the order id and serial from the launching intent,
 * asks the server for the order, and fills the views with item, salon, savings, balance and amount
 * due. When the server says the balance covers the order, the payment-method area is hidden. The
 * confirm button then either prompts the user to set a pay password or opens a password page, and
 * onResume sends the balance-payment request once a password has been confirmed. Otherwise the
 * button passes the order to the UnionPay, Alipay or WeChat page picked through payType. Both
 * server replies come back through onSucceed and onErrorResult, split by business type.
 */
package com.app.choumei.hairstyle.view.shoppingcart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.DataManage;
import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.CommonDialog;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.view.BaseActivity;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonOrderOkActivity extends BaseActivity {

	/**
	 * Static, so it is shared by every instance: opening the WeChat page sets it false, and it
	 * only returns to true in onDestroy, so a second WeChat launch from this screen shows a toast
	 * instead.
	 */
	public static boolean canWechatPay = true;

	private LinearLayout layout_back;
	private TextView tv_title;

	private TextView tv_submit_order_style, tv_submit_order_num,
			tv_order_ok_pro_total, tv_order_ok_choumei_surplus,
			tv_order_ok_pay, tv_pay_method, tv_order_ok_salon,
			tv_order_ok_saving, tv_item_title, tv_item_money;
	private ImageView iv_order_ok_uppay_icon, iv_order_ok_alipay_icon,
			iv_order_ok_wechat_icon;
	private Button btn_order_ok;
	private LinearLayout layout_pay_method;

	/**
	 * Amount still owed after the balance is used, computed in setData and handed to the Alipay
	 * page as a string.
	 */
	private double payMoney = 0;
	private String itemName = "";

	/**
	 * orderId and ordersn come from the intent, while orderNumber comes from the confirm_order
	 * reply and is used for the balance payment and the success page.
	 */
	private String orderId = "";
	private String ordersn = "";
	private String orderNumber = "";
	/**
	 * Copy of the server's issetpwd value, where 0 means no pay password is set yet.
	 */
	private int hasSettingPassword = 0;

	/**
	 * Set from the "passwordOk" entry in selfData on resume, and cleared after every confirm_pay
	 * reply, success or error.
	 */
	boolean isPayPasswordOk = false;
	// 0: 银联, 1: 支付宝, 2: 微信
	private int payType = 1;

	@Override
	protected View getTopView() {
		View topView = getLayoutInflater().inflate(R.layout.view_title, null);
		initTop(topView);
		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = getLayoutInflater().inflate(
				R.layout.activity_common_order_ok, null);
		// Views are bound and intent data read before the request, because the request sends
		// orderId and the reply writes into these views.
		init(centerView);
		initData();
		request();
		return centerView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While no password is set, the order is fetched again so that coming back from the
		// set-password page refreshes issetpwd.
		if (hasSettingPassword == 0) {
			request();
		} else {
			isPayPasswordOk = selfData.getBoolean("passwordOk");
			if (isPayPasswordOk) {
				requestPaySurplus();
				// Clearing the flag after sending keeps a later resume from sending the same
				// payment request again.
				selfData.putBoolean("passwordOk", false);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		canWechatPay = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only shows a toast and then lets the default key handling run, so the key is never
		// consumed here.
		if (PageManage.getBackPageKey() == PageDataKey.submitOrder) {
			DialogUtils.showToast(this, R.string.order_build);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_order_ok_alipay_icon:
			// Each icon acts only when the choice actually changes, so the analytics event fires
			// once per change and not on repeat taps.
			if (payType != 1) {
				UmengCountUtils.onEvent(CommonOrderOkActivity.this, "U4-0-0_DP_2-6-14-1");
				payType = 1;
				changePayMethod();
			}
			break;
		case R.id.iv_order_ok_wechat_icon:
			if (payType != 2) {
				UmengCountUtils.onEvent(CommonOrderOkActivity.this, "U4-0-0_DP_2-6-14-2");
				payType = 2;
				changePayMethod();
			}
			break;
		case R.id.iv_order_ok_uppay_icon:
			if (payType != 0) {
				UmengCountUtils.onEvent(CommonOrderOkActivity.this, "U4-0-0_DP_2-6-14-3");
				payType = 0;
				changePayMethod();
			}
			break;
		case R.id.btn_order_ok:
			UmengCountUtils.onEvent(CommonOrderOkActivity.this, "U4-0-0_DP_2-6-14-3-1");
			orderSend();
			break;

		case R.id.layout_back:
			// Same toast as the back key, but this path leaves the page explicitly through
			// PageManage.
			if (PageManage.getBackPageKey() == PageDataKey.submitOrder) {
				DialogUtils.showToast(this, R.string.order_build);
			}
			PageManage.goBack();
			break;
		}

	}

	private void initTop(View topView) {
		layout_back = (LinearLayout) topView.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) topView.findViewById(R.id.tv_title);
		tv_title.setText(R.string.order_ok);

	}

	private void init(View centerView) {
		tv_order_ok_saving = (TextView) centerView
				.findViewById(R.id.tv_order_ok_saving);
		tv_order_ok_salon = (TextView) centerView
				.findViewById(R.id.tv_order_ok_salon);
		tv_item_title = (TextView) centerView.findViewById(R.id.tv_item_title);
		tv_item_money = (TextView) centerView.findViewById(R.id.tv_item_money);
		tv_submit_order_style = (TextView) centerView
				.findViewById(R.id.tv_submit_order_style);
		tv_submit_order_num = (TextView) centerView
				.findViewById(R.id.tv_submit_order_num);
		tv_order_ok_pro_total = (TextView) centerView
				.findViewById(R.id.tv_order_ok_pro_total);
		tv_order_ok_choumei_surplus = (TextView) centerView
				.findViewById(R.id.tv_order_ok_choumei_surplus);
		tv_order_ok_pay = (TextView) centerView
				.findViewById(R.id.tv_order_ok_pay);
		tv_pay_method = (TextView) centerView.findViewById(R.id.tv_pay_method);
		layout_pay_method = (LinearLayout) centerView
				.findViewById(R.id.layout_pay_method);

		iv_order_ok_uppay_icon = (ImageView) centerView
				.findViewById(R.id.iv_order_ok_uppay_icon);
		iv_order_ok_uppay_icon.setOnClickListener(this);
		iv_order_ok_alipay_icon = (ImageView) centerView
				.findViewById(R.id.iv_order_ok_alipay_icon);
		iv_order_ok_alipay_icon.setOnClickListener(this);
		iv_order_ok_wechat_icon = (ImageView) centerView
				.findViewById(R.id.iv_order_ok_wechat_icon);
		iv_order_ok_wechat_icon.setOnClickListener(this);
		btn_order_ok = (Button) centerView.findViewById(R.id.btn_order_ok);
		btn_order_ok.setOnClickListener(this);
	}

	/**
	 * Gives the selected icon the xuanzhong background and the other two weixuanzhong; a payType
	 * outside 0 to 2 leaves all icons as they are.
	 */
	private void changePayMethod() {
		switch (payType) {
		case 0:
			iv_order_ok_uppay_icon.setBackgroundResource(R.drawable.xuanzhong);
			iv_order_ok_alipay_icon
					.setBackgroundResource(R.drawable.weixuanzhong);
			iv_order_ok_wechat_icon
					.setBackgroundResource(R.drawable.weixuanzhong);
			break;
		case 1:
			iv_order_ok_uppay_icon
					.setBackgroundResource(R.drawable.weixuanzhong);
			iv_order_ok_alipay_icon.setBackgroundResource(R.drawable.xuanzhong);
			iv_order_ok_wechat_icon
					.setBackgroundResource(R.drawable.weixuanzhong);
			break;
		case 2:
			iv_order_ok_uppay_icon
					.setBackgroundResource(R.drawable.weixuanzhong);
			iv_order_ok_alipay_icon
					.setBackgroundResource(R.drawable.weixuanzhong);
			iv_order_ok_wechat_icon.setBackgroundResource(R.drawable.xuanzhong);
			break;
		}
	}

	private void initData() {

		Bundle bundle = getIntent().getExtras();
		// With no extras, both ids stay as empty strings; if a key is missing from the bundle,
		// getString returns null and replaces the default.
		if (bundle != null) {
			orderId = bundle.getString("orderid");
			ordersn = bundle.getString("ordersn");
		}
	}

	/**
	 * 请求服务器并获得响应数据
	 */
	private void request() {
		// 第一步，创建业务对象
		RequestEntity request = new RequestEntity(EBusinessType.confirm_order,
				this);
		// 第二步,为获得的业务数据设置URL
		request.setUrlCut("Order/");
		// 第三步,填写业务所需数据
		MyBean params = request.getRequestParam();
		params.put("user_id",
				LocalBusiness.getInstance().getUserId(this));
		params.put("orderid", orderId);
		// 第四步,发出请求
		PortBusiness.getInstance().startBusiness(request, null);
	}

	/**
	 * Called only from onResume after the password page reports success; it sends the server's
	 * order number, not the intent's ordersn, along with the password kept in selfData.
	 */
	private void requestPaySurplus() {
		RequestEntity request = new RequestEntity(EBusinessType.confirm_pay,
				this);
		request.setUrlCut("Order/");
		MyBean params = request.getRequestParam();
		params.put("user_id",
				LocalBusiness.getInstance().getUserId(this));
		params.put("ordersn", orderNumber);
		params.put("password",
				selfData.getString("password"));
		PortBusiness.getInstance().startBusiness(request, null);
	}

	private void orderSend() {
		// A hidden payment-method area means the reply had isenough equal to 1, so the order is
		// paid from the balance and needs a pay password.
		if (layout_pay_method.getVisibility() == View.GONE) {
			if (hasSettingPassword == 0) {
				CommonDialog dialog = CommonDialog.getInstance(this);
				dialog.showDialog(this, "", getString(R.string.msg_setting_pay_password), getString(R.string.cancel), getString(R.string.set_pay_password_title),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CommonDialog.getInstance(CommonOrderOkActivity.this).closeDialog();
							}
						}, new View.OnClickListener() { // 确定
							@Override
							public void onClick(View v) {
								CommonDialog confirmDialog = CommonDialog.getInstance(CommonOrderOkActivity.this);
								confirmDialog.closeDialog();
								PageManage.toPageKeepOldPageState(PageDataKey.setPayPwdAuthcode);
							}
						});
			} else {
				// If a password was already confirmed, nothing happens here, because the pending
				// request is sent from onResume.
				if (!isPayPasswordOk) {
					PageManage.toPageKeepOldPageState(PageDataKey.payPasswordDialog);
				}
			}
		} else {
			switch (payType) {
			case 0:
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("ordersn", ordersn);
				intent.putExtras(bundle);
				// UnionPay receives the order serial through an intent, while Alipay and WeChat
				// receive data through the shared page bean.
				PageManage.toPageKeepOldPageState(PageDataKey.uppay, intent);
				break;
			case 1:
				// The bean for the Alipay page key is filled before navigating. pay_order carries
				// the server's order number and orderid carries the intent's serial; a payMoney of
				// 15.5 is sent as "15.5".
				MyBean data = DataManage
						.LookupPageData(PageDataKey.alipay);
				data.put("itemname", itemName);
				data.put("salonname", tv_order_ok_salon
						.getText().toString());
				data.put("pay_order", orderNumber);
				data.put("orderid", ordersn);
				data.put("paynum", payMoney + "");
				PageManage.toPageKeepOldPageState(PageDataKey.alipay);
				break;
			case 2:
				if (canWechatPay) {
					MyBean wechatData = DataManage
							.LookupPageData(PageDataKey.wechatPay);
					wechatData.put("ordersn", ordersn);
					PageManage.toPageKeepOldPageState(PageDataKey.wechatPay);
					canWechatPay = false;
				} else {
					DialogUtils.showToast(CommonOrderOkActivity.this,
							R.string.get_wechat_pay);
				}
				break;
			default:
				DialogUtils.showToast(CommonOrderOkActivity.this,
						R.string.msg_pay_method_choose);
				break;
			}
		}
	}

	/**
	 * 设置数据
	 * 
	 * @param data
	 */
	private void setData(JSONObject data) {
		if (data != null) {
			tv_order_ok_saving.setText(new StringBuilder().append(
					getString(R.string.choumei_saving)).append(
					getString(R.string.money)).append(
					data.optString("savemoney")));
			JSONObject item = data.optJSONObject("item");
			// Stays 0 when the item is missing or priceall cannot be parsed, because the empty
			// catch keeps the default.
			double priceall = 0;
			if (item != null) {
				itemName = item.optString("itemname");
				tv_item_title.setText(itemName);
				tv_item_money.setText(new StringBuilder().append(
						getString(R.string.money)).append(
						item.optString("price_dis")));
				tv_submit_order_num.setText("X"
						+ item.optInt("num"));
				try {
					priceall = Double.parseDouble(item
							.optString("priceall"));
				} catch (NumberFormatException e) {
				}
				tv_order_ok_pro_total
						.setText(new StringBuilder().append(
								getString(R.string.money)).append(priceall));
				JSONArray pricecate = item.optJSONArray("pricecate");
				// Each entry adds "formats_name:format_name;  ". For example, two entries give
				// "Length:Short;  Color:Black;  ". If pricecate is absent or empty, the style view
				// keeps its current visibility.
				if (pricecate != null && pricecate.length() > 0) {
					String style = "";
					for (int i = 0; i < pricecate.length(); i++) {
						// Reuses the item variable for each price category, which is safe only
						// because priceall and the item fields have already been read.
						item = pricecate.optJSONObject(i);
						if (item != null) {
							style += item
									.optString("formats_name")
									+ ":";
							style += item
									.optString("format_name")
									+ ";  ";
						}
					}
					if (TextUtils.isEmpty(style)) {
						tv_submit_order_style.setVisibility(View.GONE);
					} else {
						tv_submit_order_style.setVisibility(View.VISIBLE);
						tv_submit_order_style.setText(style);
					}
				}
			}

			JSONObject salon = data.optJSONObject("salon");
			if (salon != null) {
				tv_order_ok_salon.setText(salon.optString("salonname"));
			}
			JSONObject user = data.optJSONObject("user");
			if (user != null) {
				double money = 0;
				try {
					money = Double.parseDouble(user
							.optString("money"));
				} catch (NumberFormatException e) {
				}
				// Balance minus item total. For example, a balance of 30 and a total of 45.5 give
				// -15.5, so 15.50 is shown as due and the balance as 0. A balance of 50 gives 4.5,
				// shown as the remaining balance "4.50", with 0 due.
				payMoney = money - priceall;
				if (payMoney < 0) {
					payMoney = Math.abs(payMoney);
					// Building the BigDecimal from the string form of the double and rounding
					// half-up to 2 places keeps binary tails out of the displayed amount and out
					// of the value sent to Alipay.
					BigDecimal payMoneyBd = new BigDecimal(
							payMoney + "");
					payMoneyBd = payMoneyBd.setScale(2,
							BigDecimal.ROUND_HALF_UP);
					payMoney = payMoneyBd.doubleValue();
					tv_order_ok_choumei_surplus.setText(new StringBuilder()
							.append(getString(R.string.money)).append(0));
					tv_order_ok_pay.setText(new StringBuilder().append(
							getString(R.string.money)).append(payMoneyBd));
				} else {
					// In this branch payMoney itself is not rounded and holds the leftover
					// balance, not an amount due.
					BigDecimal payMoneyBd = new BigDecimal(
							payMoney + "");
					payMoneyBd = payMoneyBd.setScale(2,
							BigDecimal.ROUND_HALF_UP);
					tv_order_ok_choumei_surplus.setText(new StringBuilder()
							.append(getString(R.string.money)).append(
									payMoneyBd));
					tv_order_ok_pay.setText(new StringBuilder().append(
							getString(R.string.money)).append(0));
				}
				// Only updated when the reply has a user object; otherwise the earlier value
				// remains.
				hasSettingPassword = user
						.optInt("issetpwd");
			}
			int isEnough = data.optInt("isenough");
			// A missing isenough reads as 0, so the payment methods are shown, and every reply
			// resets the choice to Alipay.
			if (isEnough != 1) {
				tv_pay_method.setVisibility(View.VISIBLE);
				layout_pay_method.setVisibility(View.VISIBLE);
				payType = 1;
				changePayMethod();
			} else {
				tv_pay_method.setVisibility(View.GONE);
				layout_pay_method.setVisibility(View.GONE);
			}
			// Replaced on every confirm_order reply and becomes "" if the field is absent.
			orderNumber = data.optString("ordersn");
		}
	}

	@Override
	public void onSucceed(EBusinessType businessType, boolean isCache,
			JSONObject data, Object session) {
		super.onSucceed(businessType, isCache, data, session);
		switch (businessType) {
		case confirm_order:
			setData(data);
			break;
		case confirm_pay:
			// The success page receives the server order number, not the serial from the intent.
			isPayPasswordOk = false;
			DialogUtils.showToast(this, R.string.msg_order_pay_success);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("ordersn", orderNumber);
			intent.putExtras(bundle);
			PageManage.toPage(PageDataKey.orderSuccess, intent);
			PageManage.popTobPage();
			PageManage.popTobPage();
			break;
		}
	}

	@Override
	public void onErrorResult(EBusinessType businessType, String errorCode,
			String errorInfo, Object session) {
		super.onErrorResult(businessType, errorCode, errorInfo, session);
		switch (businessType) {
		case confirm_order:
		case confirm_pay:
			// Clearing the flag after a failure lets the confirm button open the password page
			// again.
			isPayPasswordOk = false;
			DialogUtils.showToast(this, errorInfo);
			break;
		}
	}
}
