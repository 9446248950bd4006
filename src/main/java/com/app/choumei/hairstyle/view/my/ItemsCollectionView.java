/*
 * Loads the current user's collected items page by page and shows them in a pull-to-refresh list;
 * tapping a row opens that item's detail page. The constructor inflates the layout, wires the
 * listeners and sends the first request right away, so creating the object starts a network call.
 * Pulling to refresh resets page to 1, and loading more increments it; both then call request().
 * Results come back through onSucceed and onErrorResult, which check the current page to decide
 * whether to rebuild the list or to finish a load-more.
 */
package com.app.choumei.hairstyle.view.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.dorlavo.anaf.inject.FRequestEntity;
import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;

import com.android.volley.RequestQueue;
import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.IBusinessHandle;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.view.salon.adapter.SalonHomeItemListAdapter;
import com.dorlavo.refresh_list.RefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemsCollectionView implements IBusinessHandle{

	private CollectionActivity activity;
	private ImageView iv_collection_line;
	private LinearLayout ll_background;
	private View centerView;
	private RequestQueue mRequestQueue;

	private RefreshListView list_collection;
	private SalonHomeItemListAdapter adapter;
	/**
	 * Holds the most recent collect_list response. For pages after the first it is passed back
	 * into the next request.
	 */
	private JSONObject itemData;

	//pull refresh
	private int page = 1;
	
	public ItemsCollectionView(CollectionActivity activity, RequestQueue mRequestQueue){
		this.activity = activity;
		this.mRequestQueue = mRequestQueue;
		centerView = LayoutInflater.from(activity).inflate(R.layout.activity_salon_collection,null);
		init(centerView);
		request();
	}
	
	public View getView() {
		return centerView;
	}

	private void init(View view) {
		list_collection = (RefreshListView) view.findViewById(R.id.list_collection);
		list_collection.setOnItemClickListener(itemClick);
		ll_background = (LinearLayout) view.findViewById(R.id.ll_background);
		iv_collection_line = (ImageView) view.findViewById(R.id.iv_collection_line);
		iv_collection_line.setVisibility(View.GONE);
		// Sets the list's page size to 20 rows per page.
		list_collection.setPageCount(20);
		list_collection.setonRefreshListener(refresh);
		list_collection.setonLoadListener(load);
	}

	private void request() {
		// Page 1 is sent without list parameters. Later pages pass the previous response as list
		// parameters keyed by "data".
		RequestEntity request = new RequestEntity(EBusinessType.collect_list,this,page==1?null:new FRequestEntity.ListRequestParams(itemData, "data"));
		request.setUrlCut("Salonitem/");
		MyBean param = request.getRequestParam();
		param.put("page", page);
		param.put("user_id", LocalBusiness.getInstance().getUserId(activity));
		param.put("_@isShowLoading", false);
		PortBusiness.getInstance().startBusiness(request, null);
	}
	
	/**
	 * 刷新
	 */
	private RefreshListView.OnRefreshListener refresh = new RefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			page = 1;
			request();
		}
	};

	/**
	 * 加载更多
	 */
	private RefreshListView.OnLoadListener load = new RefreshListView.OnLoadListener() {
		@Override
		public void onLoad() {
			page++;
			request();
		}
	};

	private void setData() {
		// A null response leaves every view unchanged.
		if (itemData != null) {
			ll_background.setVisibility(View.GONE);
			iv_collection_line.setVisibility(View.GONE);
			list_collection.setVisibility(View.VISIBLE);
			JSONArray itemArray = itemData.optJSONArray("data");
			// Page 1 replaces the adapter with one built over the response's data array. Later
			// pages keep the existing adapter and only notify it of changes before ending the load
			// indicator.
			if(page == 1){
				adapter = new SalonHomeItemListAdapter(activity, itemArray, mRequestQueue);	
				list_collection.setAdapter(adapter);
				list_collection.onRefreshComplete(page);		
			}else{
				adapter.notifyDataSetChanged();
				list_collection.onLoadComplete(page);
			}
			
		}
	}
	
	@Override
	public Context getContext() {
		return activity;
	}

	@Override
	public void onCancel(EBusinessType type, Object data) {
	}

	@Override
	public void onErrorResult(EBusinessType type, String errCode,
			String errMsg, Object data) {
		switch (type) {
		case collect_list:
			// A failed first page shows the empty background instead of the list. A failed later
			// page steps the page counter back, ends the refresh and load indicators and keeps the
			// rows already shown.
			if(page==1){
				ll_background.setVisibility(View.VISIBLE);
				list_collection.setVisibility(View.GONE);
			}else{
				page--;
				list_collection.onRefreshComplete(page);
				list_collection.onLoadComplete(page);
			}
			
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onSucceed(EBusinessType type, boolean isCache, JSONObject data,
			Object outParam) {
		switch (type) {
		case collect_list:
			// The response is stored before setData, because setData reads itemData rather than
			// taking a parameter.
			itemData = data;
			setData();
			break;
		default:
			break;
		}
	}

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			UmengCountUtils.onEvent(activity, "U4-0-0_W_4-8-1-1");
			// List position 0 is skipped, and the other rows are offset by one, so list position 3
			// reads adapter item 2.
			if(position < 1){
				return;
			}
			JSONObject son = (JSONObject) adapter.getItem(position-1);
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			// Only the item's itemid is forwarded to the detail page. The current page's state is
			// kept, so returning from the detail page lands back on this list.
			bundle.putString("itemid", son.optString("itemid"));
			data.putExtras(bundle);
			PageManage.toPageKeepOldPageState(PageDataKey.itemDetail, data);
		}

	};
	
}
