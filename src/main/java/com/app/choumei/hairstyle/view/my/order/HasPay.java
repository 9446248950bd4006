/*
 * Shows the current user's paid orders in a pull-to-refresh list, fetching them one page at a time
 * through PortBusiness with this object as the callback. The constructor inflates the layout,
 * attaches the click, refresh and load listeners, and sends the first request. Refresh sets page
 * back to 1 and load raises it by one before each request. The callbacks keep the latest response
 * in hasPayData, switch between the list and the empty placeholder, and step page back after a
 * failed request.
 */
package com.app.choumei.hairstyle.view.my.order;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.inject.FRequestEntity;
import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.android.volley.RequestQueue;
import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.IBusinessHandle;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.view.my.order.adpter.MyOrderAdapter;
import com.dorlavo.refresh_list.RefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class HasPay implements IBusinessHandle {

	private View rootView;
	private Context context;

	private RefreshListView list_zone_topic;
	private MyOrderAdapter adpter;
	private RequestQueue mRequestQueue;

	private JSONObject hasPayData;
	private RelativeLayout layout_ticket_empty;

	/**
	 * Page 1 rebuilds the adapter, while higher pages only refresh it; the listeners set this
	 * before each request, and onErrorResult steps it back.
	 */
	private int page = 1;// 页码

	public HasPay(Context context, RequestQueue mRequestQueue) {
		this.context = context;
		this.mRequestQueue = mRequestQueue;
		rootView = LayoutInflater.from(context).inflate(
				R.layout.view_zone_all, null);
		init();
		setListener();
		// Only this first request shows the loading indicator; refresh and load requests pass
		// false.
		requestNoPay(true);
	}

	/**
	 * 初始化组件
	 */
	private void init() {
		list_zone_topic = (RefreshListView) rootView
				.findViewById(R.id.list_zone_topic);
		list_zone_topic.setPageCount(20);

		layout_ticket_empty = (RelativeLayout) rootView
				.findViewById(R.id.layout_ticket_empty);
		ImageView iv = (ImageView) rootView.findViewById(R.id.iv_not_ticket);
		iv.setBackgroundResource(R.drawable.dingdan_wudan);
		TextView tv_not_ticket = (TextView) rootView
				.findViewById(R.id.tv_not_ticket);
		tv_not_ticket.setText(context.getString(R.string.order_empty));

	}

	public View getView() {
		return rootView;
	}

	protected void setListener() {
		list_zone_topic.setOnItemClickListener(salonItemClick);
		list_zone_topic.setonRefreshListener(refresh);
		list_zone_topic.setonLoadListener(load);
	}

	/**
	 * 查询已付款的订单
	 * 
	 * @param isShowLoading
	 */
	private void requestNoPay(boolean isShowLoading) {
		// Page 1 sends no list parameters, while later pages hand the request the stored response
		// together with its "data" key.
		RequestEntity request = new RequestEntity(EBusinessType.getMyorder,
				this, page == 1 ? null : new FRequestEntity.ListRequestParams(hasPayData, "data"));
		request.setUrlCut("Person/");
		MyBean params = request.getRequestParam();
		params.put("user_id",
				LocalBusiness.getInstance().getUserId(getContext()));
		params.put("type", 1);// 已付款
		params.put("page", page);
		// The loading flag travels inside the same parameter map as the query fields.
		params.put("_@isShowLoading", isShowLoading);
		PortBusiness.getInstance().startBusiness(request, null);
	}

	@Override
	public void onSucceed(EBusinessType businessType, boolean isCache,
			JSONObject jsonObject, Object session) {
			switch (businessType) {
			case getMyorder:
				setFeedbackCostRecord(jsonObject);
				setData();
				break;
			default:
				break;
			}
	}

	private void setFeedbackCostRecord(JSONObject jsonObject) {
		// Each response replaces the previous one, and setData and onErrorResult read this field.
		hasPayData = jsonObject;
	}

	private void setData() {
		if (hasPayData != null) {
			JSONArray orderArray = hasPayData
					.optJSONArray("data");
			if (orderArray != null && orderArray.length() > 0) {
				// A new adapter is built only on page 1; later pages just notify the existing
				// adapter, so they rely on an earlier page-1 success having created it.
				if (page == 1) {
					adpter = new MyOrderAdapter(context, 1,
							orderArray, mRequestQueue);
					list_zone_topic.setAdapter(adpter);
					list_zone_topic.onRefreshComplete(page);
				} else {
					adpter.notifyDataSetChanged();
					list_zone_topic.onLoadComplete(page);
				}
				list_zone_topic.setVisibility(View.VISIBLE);
				layout_ticket_empty.setVisibility(View.GONE);
			} else {
				// A missing or empty "data" array shows the placeholder and ends both the refresh
				// and the load states.
				list_zone_topic.setVisibility(View.GONE);
				layout_ticket_empty.setVisibility(View.VISIBLE);
				list_zone_topic.onRefreshComplete(page);
				list_zone_topic.onLoadComplete(page);
			}
		}
	}

	@Override
	public void onErrorResult(EBusinessType businessType, String errorCode,
			String errorInfo, Object session) {

		// Earlier data with rows keeps the list visible, while no stored response at all shows the
		// placeholder.
		if (hasPayData != null) {
			JSONArray orderArray = hasPayData
					.optJSONArray("data");
			if (orderArray != null && orderArray.length() > 0) {
				list_zone_topic.setVisibility(View.VISIBLE);
				layout_ticket_empty.setVisibility(View.GONE);
			}
		} else {
			list_zone_topic.setVisibility(View.GONE);
			layout_ticket_empty.setVisibility(View.VISIBLE);
		}

		// 没有更多数据
		if ("\u6ca1\u6709\u66f4\u591a\u6570\u636e".equals(errorInfo)) {
			page--;
		} else {
			if (page > 1) {
				page--;
			}
			DialogUtils.showToast(context, errorInfo);
		}

		// Both completions are called because the failed request may have come from either a
		// refresh or a load.
		list_zone_topic.onRefreshComplete(page);
		list_zone_topic.onLoadComplete(page);
	}

	@Override
	public void onCancel(EBusinessType businessType, Object session) {
	}

	@Override
	public Context getContext() {
		return context;
	}

	private AdapterView.OnItemClickListener salonItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			UmengCountUtils.onEvent(context, "U4-0-0_W_4-3-2-1");
			// Row 0 is skipped and positions are shifted by one when reading the adapter, so
			// position 1 opens the order at index 0.
			if (position >= 1) {
				JSONObject object = (JSONObject) adpter
						.getItem(position - 1);
				Intent intent = new Intent();
				// The detail page gets the order id while this page keeps its state.
				intent.putExtra("orderid", object.optString("orderid"));
				PageManage.toPageKeepOldPageState(
						PageDataKey.hasPayDetails, intent);
			}
		}
	};

	private RefreshListView.OnRefreshListener refresh = new RefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// A refresh always restarts from the first page.
			page = 1;
			requestNoPay(false);
		}
	};

	private RefreshListView.OnLoadListener load = new RefreshListView.OnLoadListener() {

		@Override
		public void onLoad() {
			// Each load asks for the next page, and onErrorResult undoes this step if the request
			// fails.
			page++;
			requestNoPay(false);

		}
	};

}
