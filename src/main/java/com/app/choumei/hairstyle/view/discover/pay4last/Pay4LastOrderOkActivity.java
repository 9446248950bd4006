/*
 * Shows a confirmation screen for a pending order and sends the user down the matching payment
 * path. getCenterView binds the views and starts the order_pay request; onSucceed hands its JSON
 * to setData, which fills the views and stores the order number, order id, balance, password flag
 * and whether the balance is enough. The confirm button runs orderSend, which checks the bound
 * phone, then the pay password, then opens either the password dialog or a payment page. When
 * selfData holds passwordOk, onResume sends order_pay_do, whose success opens the consumption
 * details page with the order id.
 */
package com.app.choumei.hairstyle.view.discover.pay4last;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.app.choumei.hairstyle.util.Util;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.discover.pay4last.adapter.ProductListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class Pay4LastOrderOkActivity extends BaseActivity {

	private LinearLayout layout_back;
	private TextView tv_title;

	private TextView tv_order_ok_saving;

	private TextView tv_order_ok_salon;
	private ListView list_order_ok_pro;
	private TextView tv_order_ok_pro_total;
	private TextView tv_order_ok_pro_num;

	private TextView tv_order_ok_choumei_surplus;
	private TextView tv_order_ok_pay;

	private RelativeLayout layout_order_ok_bind_phone;
	private TextView tv_order_ok_bind_phone;

	private TextView tv_pay_method;
	private LinearLayout layout_pay_method;

	private ImageView iv_order_ok_uppay_icon;

	private ImageView iv_order_ok_alipay_icon;

	private ImageView iv_order_ok_wechat_icon;

	private Button btn_order_ok;

	/**
	 * Account balance parsed from userinfo money in setData; it is shown as the surplus and passed
	 * as paynum to the alipay page.
	 */
	private double payMoney = 0;
	/**
	 * Name of the first entry in the items array, set in setData.
	 */
	private String itemName = "";
	/**
	 * Taken from orderno; requestPaySurplus sends it, so it stays empty until order_pay has
	 * succeeded.
	 */
	private String orderNumber = "";
	/**
	 * Taken from orderid; sent with the alipay data and as the intent extra for the consumption
	 * details page.
	 */
	private String orderId = "";
	/**
	 * Taken from userinfo issetpwd; 0, which is also the default, makes orderSend show the
	 * set-password dialog instead of paying.
	 */
	private int hasSettingPassword = 0;
	/**
	 * Copy of the selfData passwordOk flag, read again on every onResume.
	 */
	boolean isPayPasswordOk = false;

	/**
	 * 0, 1 and 2 match the uppay, alipay and wechat icons in onClick; -1 means none is selected.
	 */
	private int payType = -1;

	@Override
	protected View getTopView() {
		// Title bar holding the back button and the screen title.
		View top_layout = getLayoutInflater().inflate(R.layout.view_title,
				null);
		initTop(top_layout);
		return top_layout;
	}

	@Override
	protected View getCenterView() {
		View mCenterView = getLayoutInflater().inflate(
				R.layout.activity_order_ok, null);
		init(mCenterView);
		// The order data is requested once, while the center view is built; the answer arrives in
		// onSucceed.
		request();
		return mCenterView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPayPasswordOk = selfData.getBoolean("passwordOk");
		
		// The flag is set back to false after use, so a later resume does not send the balance
		// payment a second time.
		if (isPayPasswordOk) {
			requestPaySurplus();
			selfData.putBoolean("passwordOk", false);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_order_ok_alipay_icon:// 支付宝支付
			// Tapping the selected icon again clears the choice to -1, and tapping another icon
			// replaces it, so at most one method is chosen.
			if (payType != 1) {
				payType = 1;
			}else{
				payType = -1;
			}
			changePayMethod();
			break;
		case R.id.iv_order_ok_wechat_icon:// 微信支付
			if (payType != 2) {
				payType = 2;
			}else{
				payType = -1;
			}
			changePayMethod();
			break;
		case R.id.iv_order_ok_uppay_icon:// 银联支付
			if (payType != 0) {
				payType = 0;
			}else{
				payType = -1;
			}
			changePayMethod();
			break;
		case R.id.btn_order_ok:
			orderSend();
			break;
		case R.id.layout_order_ok_bind_phone:
			// An empty phone text means no phone is bound, so the binding page opens; otherwise
			// the change page opens.
			if (TextUtils.isEmpty(tv_order_ok_bind_phone.getText().toString())) {
				PageManage.toPage(PageDataKey.bindingMobliePhone);
			} else {
				PageManage.toPage(PageDataKey.changeMobliePhone);
			}
			
			break;
		case R.id.layout_back:
			PageManage.goBack();
			break;
		}

	}

	private void initTop(View top_layout) {
		layout_back = (LinearLayout) top_layout.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) top_layout.findViewById(R.id.tv_title);
		tv_title.setText(R.string.order_ok);
	}

	/**
	 * 初始化
	 * 
	 * @param view
	 */
	private void init(View view) {
		// Only the bind-phone row, the three pay icons and the confirm button get click listeners;
		// the other views are display only.
		tv_order_ok_saving = (TextView) view
				.findViewById(R.id.tv_order_ok_saving);
		tv_order_ok_salon = (TextView) view
				.findViewById(R.id.tv_order_ok_salon);
		list_order_ok_pro = (ListView) view
				.findViewById(R.id.list_order_ok_pro);
		tv_order_ok_pro_total = (TextView) view
				.findViewById(R.id.tv_order_ok_pro_total);
		tv_order_ok_pro_num = (TextView) view
				.findViewById(R.id.tv_order_ok_pro_num);
		tv_order_ok_choumei_surplus = (TextView) view
				.findViewById(R.id.tv_order_ok_choumei_surplus);
		tv_order_ok_pay = (TextView) view.findViewById(R.id.tv_order_ok_pay);
		layout_order_ok_bind_phone = (RelativeLayout) view
				.findViewById(R.id.layout_order_ok_bind_phone);
		layout_order_ok_bind_phone.setOnClickListener(this);
		tv_order_ok_bind_phone = (TextView) view
				.findViewById(R.id.tv_order_ok_bind_phone);
		tv_pay_method = (TextView) view.findViewById(R.id.tv_pay_method);
		layout_pay_method = (LinearLayout) view
				.findViewById(R.id.layout_pay_method);
		iv_order_ok_uppay_icon = (ImageView) view
				.findViewById(R.id.iv_order_ok_uppay_icon);
		iv_order_ok_uppay_icon.setOnClickListener(this);
		iv_order_ok_alipay_icon = (ImageView) view
				.findViewById(R.id.iv_order_ok_alipay_icon);
		iv_order_ok_alipay_icon.setOnClickListener(this);
		iv_order_ok_wechat_icon = (ImageView) view
				.findViewById(R.id.iv_order_ok_wechat_icon);
		iv_order_ok_wechat_icon.setOnClickListener(this);
		btn_order_ok = (Button) view.findViewById(R.id.btn_order_ok);
		btn_order_ok.setOnClickListener(this);

	}

	/**
	 * 更换支付方式，单选
	 */
	private void changePayMethod() {
		// Every case sets all three backgrounds, so only the chosen icon shows xuanzhong; default
		// covers -1 and leaves all three unselected.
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
		default:
			iv_order_ok_uppay_icon
					.setBackgroundResource(R.drawable.weixuanzhong);
			iv_order_ok_alipay_icon
					.setBackgroundResource(R.drawable.weixuanzhong);
			iv_order_ok_wechat_icon
					.setBackgroundResource(R.drawable.weixuanzhong);
			break;
		}
	}

	/**
	 * 完成支付
	 */
	private void orderSend() {
		// The phone text is filled only by setData, so before order_pay returns this toast is
		// shown.
		if (TextUtils.isEmpty(tv_order_ok_bind_phone.getText().toString())) {
			DialogUtils
					.showToast(this, R.string.msg_order_ok_bind_phone);
		} else {

			// Checks run in order: bound phone, pay password set, then whether setData hid the
			// pay-method row.
			if (hasSettingPassword == 0) {
				CommonDialog.getInstance(this).showDialog(
						Pay4LastOrderOkActivity.this, "",
						getString(R.string.msg_setting_pay_password),
						getString(R.string.cancel),
						getString(R.string.set_pay_password_title),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								CommonDialog.getInstance(
										Pay4LastOrderOkActivity.this)
										.closeDialog();

							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								CommonDialog.getInstance(
										Pay4LastOrderOkActivity.this)
										.closeDialog();
								PageManage
										.toPage(PageDataKey.setPayPwdAuthcode);

							}
						});
				return;
			}else if (layout_pay_method.getVisibility() == View.GONE) {
				// The balance covers the bill: the pay password dialog checks the password, then
				// onResume pays.
				PageManage.toPageKeepOldPageState(PageDataKey.payPasswordDialog);
				return;
			}else{
				payType = 1;
			}
			
			switch (payType) {
			case 0:
				PageManage.toPageKeepOldPageState(PageDataKey.uppay);
				break;
			case 1:
				// Puts the order fields into the page data stored under the alipay key before
				// opening that page; paynum is payMoney turned into text, so 12.5 becomes "12.5"
				// and 12 becomes "12.0".
				MyBean data = DataManage.LookupPageData(PageDataKey.alipay);
				data.put("itemname", itemName);
				data.put("salonname", tv_order_ok_salon.getText().toString());
				data.put("pay_order", orderNumber);
				data.put("orderid", orderId);
				data.put("paynum", payMoney + "");
				PageManage.toPageKeepOldPageState(PageDataKey.alipay);
				break;
			case 2:
				PageManage.toPageKeepOldPageState(PageDataKey.wechatPay);
				break;
			default:
				DialogUtils.showToast(this,
						R.string.msg_pay_method_choose);
				break;
			}
		}

	}

	/**
	 * 获取数据
	 */
	private void request() {
		// Sends only user_id; the reply is dispatched to setData through onSucceed.
		RequestEntity entity = new RequestEntity(EBusinessType.order_pay, this);
		entity.setUrlCut("Order/");
		MyBean param = entity.getRequestParam();
		param.put("user_id", LocalBusiness.getInstance().getUserId(this));
		PortBusiness.getInstance().startBusiness(entity, null);

	}
	
	/**
	 * 订单支付，如果账户余额足够
	 */
	private void requestPaySurplus(){
		// Pays from the balance using the orderNumber stored by setData; it is only reached from
		// onResume after the password dialog sets passwordOk.
		RequestEntity entity = new RequestEntity(EBusinessType.order_pay_do, this);
		entity.setUrlCut("Order/");
		MyBean param = entity.getRequestParam();
		param.put("user_id", LocalBusiness.getInstance().getUserId(this));
		param.put("orderno", orderNumber);
		PortBusiness.getInstance().startBusiness(entity, null);
	}

	private void setData(JSONObject json) {
		// optString returns an empty string for missing keys, so absent fields leave empty text
		// rather than null.
		orderNumber = json.optString("orderno");
		orderId = json.optString("orderid");
		JSONObject salonJSON = json.optJSONObject("salon");
		if (salonJSON != null) {
			tv_order_ok_salon.setText(salonJSON.optString("salonname"));
		}

		JSONArray items = json.optJSONArray("items");
		// The list height is fixed at items × 80 dp so all rows show at once, e.g. 3 items at
		// density 2.0 give 480 px. The first item's name is kept for the alipay data.
		if (items != null && items.length() > 0) {
			ProductListAdapter adapter = new ProductListAdapter(this, items);
			JSONObject itemJSON = (JSONObject) adapter.getItem(0);
			itemName = itemJSON.optString("itemname");
			list_order_ok_pro.setAdapter(adapter);
			list_order_ok_pro.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, (int) (items.length() * 80 * Util
							.getDensity(this))));
			tv_order_ok_pro_num.setText(getString(R.string.total_all)
					+ items.length() + getString(R.string.product_all));
		}
		// optInt gives 0 for missing keys; saving is the original total minus the current one,
		// e.g. 120 − 98 = 22.
		int priceall_ori = json.optInt("priceall_ori");
		int priceall = json.optInt("priceall");
		tv_order_ok_pro_total
				.setText(getString(R.string.money) + priceall + "");

		int saving = priceall_ori - priceall;
		tv_order_ok_saving.setText(getString(R.string.choumei_saving)
				+ getString(R.string.money) + saving);

		JSONObject userInfo = json.optJSONObject("userinfo");
		if (userInfo != null) {
			// Password flag, balance and bound phone are all taken from userinfo, so without that
			// object they keep their defaults and orderSend stops at the bind-phone toast.
			hasSettingPassword = userInfo.optInt("issetpwd");
			payMoney = Double.parseDouble(userInfo.optString("money"));
			tv_order_ok_choumei_surplus.setText(getString(R.string.money)
					+ payMoney);
			// The amount to pay is shown as the server's paymoney text, not computed here.
			tv_order_ok_pay.setText(getString(R.string.money)
					+ json.optString("paymoney"));
			tv_order_ok_bind_phone.setText(userInfo.optString("mobilephone"));
		}

		int isEnough = json.optInt("isenough");
		// isenough 1 hides the pay-method row, and orderSend reads that visibility to choose the
		// password-dialog path.
		if (isEnough == 1) {
			tv_pay_method.setVisibility(View.GONE);
			layout_pay_method.setVisibility(View.GONE);
		} else {
			tv_pay_method.setVisibility(View.VISIBLE);
			layout_pay_method.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onSucceed(EBusinessType businessType, boolean successType,
			JSONObject json, Object session) {
		super.onSucceed(businessType, successType, json, session);
		// order_pay fills the screen; order_pay_do is the result of the balance payment.
		switch (businessType) {
		case order_pay:
			setData(json);
			break;
		case order_pay_do:
			DialogUtils.showToast(this, R.string.msg_order_pay_success);
			Intent intent = new Intent();
			intent.putExtra("orderid", orderId);
			// The details page gets the order id as the orderid extra, then popTobPage is called
			// twice.
			PageManage.toPage(PageDataKey.consumptionDetails, intent);
			PageManage.popTobPage();
			PageManage.popTobPage();
			break;
		}
	}

	@Override
	public void onErrorResult(EBusinessType businessType, String code,
			String msg, Object session) {
		super.onErrorResult(businessType, code, msg, session);
		// Both requests show the server message as a toast; other business types get nothing extra
		// here.
		switch (businessType) {
		case order_pay:
		case order_pay_do:
			DialogUtils.showToast(this, msg);
			break;
		}

	}
}
