/*
 * Shows the result of a placed order. The order serial comes from the launching intent, the
 * order's ticket data is requested from the server, and the page shows either a success panel or
 * an error panel. getCenterView binds the views, reads the extras and only then sends the request,
 * so ordersn is filled and the header TextViews exist before setData can touch them. Replies come
 * back through the BaseActivity callbacks onSucceed and onErrorResult, matched on the getticket
 * business type. The error panel's refresh button sends the same request again.
 */
package com.app.choumei.hairstyle.view.shoppingcart;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.LogUtil;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.CallUpUtils;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.shoppingcart.adapter.OrderListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderSuccessActivity extends BaseActivity {

	private LinearLayout layout_back;
	private TextView tv_title;
	private TextView tv_order_success_point;
	private TextView tv_order_success_ordernum;

	private ListView list_order_success;

	private Button btn_order_success_to_ticket_list;
	private Button btn_order_success_shopping;

	private TextView tv_call_us;

	private RelativeLayout layout_success;

	private RelativeLayout layout_error;
	private Button btn_order_error_refresh;
	private Button btn_order_error_shopping;

	/**
	 * Stays "" only when the intent has no extras at all. If the bundle lacks the key, getString
	 * returns null and that null is what gets sent.
	 */
	private String ordersn = "";

	@Override
	protected View getTopView() {
		View viewTop = getLayoutInflater().inflate(R.layout.view_title, null);
		initTop(viewTop);
		return viewTop;
	}

	@Override
	protected View getCenterView() {
		View viewCenter = getLayoutInflater().inflate(
				R.layout.activity_order_success, null);
		init(viewCenter);
		initData();
		// Must follow init and initData: the reply handler writes into header views created by
		// init, and the request sends the ordersn read by initData.
		request();
		return viewCenter;
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			ordersn = bundle.getString("ordersn");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Built for every click, but only the two home-page branches pass this intent (with
		// tab=salon) on.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("tab", "salon");
		intent.putExtras(bundle);
		switch (v.getId()) {
		case R.id.btn_order_success_to_ticket_list:
			UmengCountUtils.onEvent(this, "U4-0-0_DP_2-6-14-3-2");
			PageManage.toPage(PageDataKey.choumeiTicket);
			PageManage.popTobPage();
			break;
		case R.id.btn_order_success_shopping:
			UmengCountUtils.onEvent(this, "U4-0-0_DP_2-6-14-3-3");
			PageManage.toPage(PageDataKey.home, intent);
			break;
		case R.id.btn_order_error_refresh:
			// Retries with the same ordersn. The result lands in onSucceed or onErrorResult again,
			// which switch the panels back.
			request();
			break;
		case R.id.btn_order_error_shopping:
			UmengCountUtils.onEvent(this, "U4-0-0_DP_2-6-14-3-3");
			PageManage.toPage(PageDataKey.home, intent);
			break;
		case R.id.tv_call_us:
			// Dials whatever text the view holds, the call_us_phone string. The underline span
			// does not change that text.
			CallUpUtils.callUpBySystem(this, tv_call_us.getText().toString());
			break;
		default:
			break;
		}
	}

	private void initTop(View view) {
		layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		// The title bar shows no back control, so the page's own buttons are how it offers a way
		// onward.
		layout_back.setVisibility(View.GONE);
		tv_title.setText(R.string.shopping_success);
	}

	private void init(View view) {

		layout_success = (RelativeLayout) view
				.findViewById(R.id.layout_success);
		list_order_success = (ListView) view
				.findViewById(R.id.list_order_success);

		btn_order_success_to_ticket_list = (Button) view
				.findViewById(R.id.btn_order_success_to_ticket_list);
		btn_order_success_to_ticket_list.setOnClickListener(this);
		btn_order_success_shopping = (Button) view
				.findViewById(R.id.btn_order_success_shopping);
		btn_order_success_shopping.setOnClickListener(this);

		layout_error = (RelativeLayout) view.findViewById(R.id.layout_error);
		btn_order_error_refresh = (Button) view
				.findViewById(R.id.btn_order_error_refresh);
		btn_order_error_refresh.setOnClickListener(this);
		btn_order_error_shopping = (Button) view
				.findViewById(R.id.btn_order_error_shopping);
		btn_order_error_shopping.setOnClickListener(this);

		// 联系电话，带下划线，点击拨打
		tv_call_us = (TextView) view.findViewById(R.id.tv_call_us);
		tv_call_us.setOnClickListener(this);
		SpannableString string = new SpannableString(
				getString(R.string.call_us_phone));
		UnderlineSpan span = new UnderlineSpan();
		// Underlines the whole number, from index 0 to its length.
		string.setSpan(span, 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_call_us.setText(string);

		initHead();
	}

	private void initHead() {
		View viewHead = getLayoutInflater().inflate(
				R.layout.view_order_success, null);
		tv_order_success_point = (TextView) viewHead
				.findViewById(R.id.tv_order_success_point);
		tv_order_success_ordernum = (TextView) viewHead
				.findViewById(R.id.tv_order_success_ordernum);
		// Added before any adapter is set. On older Android versions addHeaderView fails if called
		// after setAdapter.
		list_order_success.addHeaderView(viewHead);
	}

	private void request() {
		RequestEntity re = new RequestEntity(EBusinessType.getticket,
				OrderSuccessActivity.this);
		re.setUrlCut("Order/");
		MyBean mb = re.getRequestParam();
		mb.put("user_id", LocalBusiness.getInstance().getUserId(this));
		mb.put("ordersn", ordersn);
		PortBusiness.getInstance().startBusiness(re, null);
	}

	private void setData(JSONObject jData) {
		// A null reply leaves both panels as they were.
		if (null != jData) {
			layout_error.setVisibility(View.GONE);
			layout_success.setVisibility(View.VISIBLE);
			// Joined with "" because setText(int) would treat the number as a resource id. A
			// missing "point" gives 0, and 120 becomes "120".
			tv_order_success_point.setText(jData.optInt("point") + "");
			tv_order_success_ordernum.setText(jData.optString("ordersn"));
			JSONArray array = jData.optJSONArray("data");
			// With a missing or empty array no adapter is set, so any adapter from an earlier load
			// stays on the list.
			if (null != array && array.length() > 0) {
				OrderListAdapter mAdapter = new OrderListAdapter(this, array);
				list_order_success.setAdapter(mAdapter);
			}
		}
	}

	@Override
	public void onSucceed(EBusinessType tag, boolean isCache, JSONObject data,
			Object session) {
		super.onSucceed(tag, isCache, data, session);
		switch (tag) {
		case getticket:
			// Reset because an earlier failed load switched the title to shopping_error.
			tv_title.setText(R.string.shopping_success);
			setData(data);
			break;
		default:
			break;
		}
	}

	@Override
	public void onErrorResult(EBusinessType tag, String errorCode,
			String message, Object session) {
		super.onErrorResult(tag, errorCode, message, session);
		switch (tag) {
		case getticket:
			// Shows the error panel, whose refresh button calls request() again.
			tv_title.setText(R.string.shopping_error);
			layout_error.setVisibility(View.VISIBLE);
			layout_success.setVisibility(View.GONE);
			LogUtil.e("net", "getticket:" + message);
			break;
		default:
			break;
		}
	}
}
