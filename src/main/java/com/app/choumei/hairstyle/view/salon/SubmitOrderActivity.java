/*
 * Shows an order confirmation screen for one salon item and places the order. The item id, style
 * id and quantity are read from selfData when the center view is built. Each onResume then asks
 * the "Order/" endpoint for the order details. Replies come back through onSucceed and
 * onErrorResult, keyed by EBusinessType: submit_order_info fills the summary and the bound phone,
 * while submit_order opens the order-success page. Submitting needs a login and a non-empty phone,
 * and phone is set only by a successful details reply.
 */
package com.app.choumei.hairstyle.view.salon;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.util.Util;
import com.app.choumei.hairstyle.view.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitOrderActivity extends BaseActivity {
	private LinearLayout layout_back;
	private TextView tv_title;
	private TextView tv_submit_order_saving;

	/**
	 * 项目名称
	 */
	private TextView tv_submit_order_name;

	/**
	 * 价格
	 */
	private TextView tv_submit_order_price;

	/**
	 * 格式
	 */
	private TextView tv_submit_order_style;

	/**
	 * 购买数量
	 */
	private TextView tv_submit_order_num;

	/**
	 * 项目总价
	 */
	private TextView tv_submit_order_pro_total;

	private RelativeLayout layout_order_ok_bind_phone;

	private TextView tv_submit_order_phone_hint;

	private TextView tv_submit_order_phone;

	private TextView tv_submit_order_phone_change;

	private Button btn_submit_order;

	/**
	 * Stays empty until setData copies "mobilephone" from a details reply. While it is empty, the
	 * submit button only shows a toast and the phone row opens the bind page.
	 */
	private String phone = "";

	private String itemid = "";

	private String salonNormsId = "";

	/**
	 * The default of 1 is replaced in initData by the "num" value passed to this page.
	 */
	private int buyNumber = 1;

	@Override
	protected View getTopView() {
		View v = getLayoutInflater().inflate(R.layout.view_title, null);
		initTop(v);
		return v;
	}

	@Override
	protected View getCenterView() {
		View v = getLayoutInflater().inflate(R.layout.activity_order_submit, null);
		init(v);
		// request() sends itemid, salonNormsId and buyNumber, so these must be filled here before
		// the first details request goes out.
		initData();
		return v;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The details request below is still sent for a logged-out user, and its reply leaves this
		// hint in place because setData changes the phone row only when logged in.
		if (!LocalBusiness.getInstance().isLogin(this)) {
			tv_submit_order_phone_hint.setText(R.string.mobilephone_unlogin);
		}
		// Runs on every resume, so coming back from login or from the bind or change phone pages
		// reloads the phone and the summary.
		request();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_order_ok_bind_phone://未绑定手机号时的绑定按钮
			// 去手机绑定
			//未登录完善手机
			if(!LocalBusiness.getInstance().isLogin(this)){
				// Logged-out users get the login dialog. A logged-in user with a phone already
				// bound gets no action here; changing the number goes through the change link
				// instead.
				Util.showLoginDialog(this, 19);
			} else {
				if (TextUtils.isEmpty(phone)) {
					// 去绑定
					PageManage.toPage(PageDataKey.bindingMobliePhone);
				}
			}
			break;
		case R.id.tv_submit_order_phone_change://已绑定手机号时的更换按钮
			// 去修改手机
				UmengCountUtils.onEvent(this, "U4-0-0_DP_2-6-13");
			PageManage.toPage(PageDataKey.changeMobliePhone);
			break;
		case R.id.btn_submit_order://确定提交订单
			UmengCountUtils.onEvent(this, "U4-0-0_DP_2-6-14");
			if (!LocalBusiness.getInstance().isLogin(this)) {
				UmengCountUtils.onEvent(this, "U4-0-0_DP_2-6-13-1");
				Util.showLoginDialog(this, 19);
			} else {
				// phone is also empty when the details reply has not arrived yet or has failed, so
				// ordering stays blocked until a details reply succeeds.
				if (TextUtils.isEmpty(phone)) {
					DialogUtils.showToast(this, R.string.msg_order_ok_bind_phone);
				} else {
					submitOrder();
				}
			}
			break;
		case R.id.layout_back:
			PageManage.goBack();
			break;
		default:
			break;
		}
	}

	private void initTop(View v) {
		layout_back = (LinearLayout) v.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);

		tv_title = (TextView) v.findViewById(R.id.tv_title);
		tv_title.setText(R.string.submit_order);
	}

	private void init(View v) {
		tv_submit_order_saving = (TextView) v.findViewById(R.id.tv_submit_order_saving);

		tv_submit_order_name = (TextView) v.findViewById(R.id.tv_submit_order_name);
		tv_submit_order_price = (TextView) v.findViewById(R.id.tv_submit_order_price);
		tv_submit_order_style = (TextView) v.findViewById(R.id.tv_submit_order_style);
		tv_submit_order_num = (TextView) v.findViewById(R.id.tv_submit_order_num);

		tv_submit_order_pro_total = (TextView) v.findViewById(R.id.tv_submit_order_pro_total);

		layout_order_ok_bind_phone = (RelativeLayout) v.findViewById(R.id.layout_order_ok_bind_phone);
		layout_order_ok_bind_phone.setOnClickListener(this);

		tv_submit_order_phone_hint = (TextView) v.findViewById(R.id.tv_submit_order_phone_hint);

		tv_submit_order_phone = (TextView) v.findViewById(R.id.tv_submit_order_phone);

		tv_submit_order_phone_change = (TextView) v.findViewById(R.id.tv_submit_order_phone_change);
		tv_submit_order_phone_change.setOnClickListener(this);

		btn_submit_order = (Button) v.findViewById(R.id.btn_submit_order);
		btn_submit_order.setOnClickListener(this);
	}

	private void initData() {
		itemid = selfData.getString("itemid");
		salonNormsId = selfData.getString("styleId");
		buyNumber = selfData.getInt("num");
	}

	/**
	 * Sends the same parameters as submitOrder. Only the business type differs, and onSucceed uses
	 * it to send this reply to setData.
	 */
	private void request() {
		RequestEntity requestEntity = new RequestEntity(EBusinessType.submit_order_info, this);
		requestEntity.setUrlCut("Order/");
		MyBean param = requestEntity.getRequestParam();
		param.put("user_id", LocalBusiness.getInstance().getUserId(this));
		param.put("itemid", itemid);
		param.put("salon_norms_id", salonNormsId);
		param.put("num", buyNumber);
		PortBusiness.getInstance().startBusiness(requestEntity, null);
	}

	/**
	 * Its reply goes to setSubmit through the submit_order case in onSucceed.
	 */
	private void submitOrder() {
		RequestEntity requestEntity = new RequestEntity(EBusinessType.submit_order, this);
		requestEntity.setUrlCut("Order/");
		MyBean param = requestEntity.getRequestParam();
		param.put("user_id", LocalBusiness.getInstance().getUserId(this));
		param.put("itemid", itemid);
		param.put("salon_norms_id", salonNormsId);
		param.put("num", buyNumber);
		PortBusiness.getInstance().startBusiness(requestEntity, null);
	}

	private void setData(JSONObject jo) {
		if (jo != null) {
			JSONObject obj = jo.optJSONObject("item");
			if (obj != null) {
				tv_submit_order_saving.setText(getString(R.string.choumei_saving) + getString(R.string.money)
						+ obj.optString("price_red"));
				tv_submit_order_name.setText(obj.optString("itemname"));
				tv_submit_order_price.setText(getString(R.string.money) + obj.optString("price_dis"));
				//加入购买数量
				tv_submit_order_num.setText("X" + obj.optInt("num"));
				tv_submit_order_pro_total.setText(getString(R.string.money) + obj.optString("priceall"));
			
				// Each object entry adds "formats_name:format_name;" plus two spaces, so entries
				// color/red and size/L give "color:red;  size:L;  ". If the array is missing or
				// empty, the style view is left as it is. If no entry is an object, format stays
				// empty and the view is hidden.
				JSONArray jsonPrice = obj.optJSONArray("pricecate");
				if (jsonPrice != null && jsonPrice.length() > 0) {
					String format = "";
					for (int i = 0; i < jsonPrice.length(); i++) {
						JSONObject object = jsonPrice.optJSONObject(i);
						if (object != null) {
							format += object.optString("formats_name") + ":";
							format += object.optString("format_name") + ";" + "  ";
						}
					}
					if(TextUtils.isEmpty(format)){
						tv_submit_order_style.setVisibility(View.GONE);
					}else{
						tv_submit_order_style.setVisibility(View.VISIBLE);
						tv_submit_order_style.setText(format);
					}
				}
			}

			// optString gives "" when the key is absent, so a reply with no phone counts as
			// unbound.
			phone = jo.optString("mobilephone");
			// Turns the row back on after onErrorResult has disabled it.
			layout_order_ok_bind_phone.setEnabled(true);
			if (LocalBusiness.getInstance().isLogin(this)) {
				if (TextUtils.isEmpty(phone)) {
					tv_submit_order_phone_hint.setText(R.string.binding_mobile_phone_title);
					tv_submit_order_phone_change.setVisibility(View.GONE);
				} else {
					tv_submit_order_phone_hint.setText(R.string.is_binding);
					tv_submit_order_phone.setText(phone);
					tv_submit_order_phone_change.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	/**
	 * Hands orderid and ordersn to the order-success page. Fields missing from the reply are
	 * passed as empty strings.
	 */
	private void setSubmit(JSONObject jo) {
		if (jo != null) {
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("orderid", jo.optString("orderid"));
			b.putString("ordersn", jo.optString("ordersn"));
			intent.putExtras(b);
			PageManage.toPageKeepOldPageState(PageDataKey.commonOrderOk, intent);
		}
	}

	@Override
	public void onSucceed(EBusinessType type, boolean isCache, JSONObject jo, Object o) {
		super.onSucceed(type, isCache, jo, o);
		switch (type) {
		case submit_order_info:
			setData(jo);
			break;
		case submit_order:
			setSubmit(jo);
			break;
		default:
			break;
		}
	}

	/**
	 * Both requests fail the same way: a toast, a network-error hint and a disabled bind row until
	 * the next successful details reply. phone is not cleared, so after a failed submit a phone
	 * that is already known still allows another submit.
	 */
	@Override
	public void onErrorResult(EBusinessType type, String errorCode, String errorInfo, Object session) {
		super.onErrorResult(type, errorCode, errorInfo, session);
		switch (type) {
		case submit_order_info:
		case submit_order:
			DialogUtils.showToast(this, errorInfo);
			tv_submit_order_phone_hint.setText(R.string.msg_net_error);
			// 如果出错误直接disable住绑定按钮
			layout_order_ok_bind_phone.setEnabled(false);
			break;
		default:
			break;
		}
	}

}
