/*
 * Shows a pull-to-refresh list of salons for CollectionActivity, loaded page by page through a
 * collect_sl_list request. The constructor inflates the layout, wires the refresh, load and
 * item-click listeners, and fetches the first page with the loading indicator on. Refresh resets
 * the page counter to 1 and load advances it; both then call request, whose answer comes back
 * through onSucceed or onErrorResult. The shared fields page, salonData and adapter tie these
 * callbacks together, so the counter must already match the page being fetched when a response
 * arrives.
 */
package com.app.choumei.hairstyle.view.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import com.app.choumei.hairstyle.view.home.adapter.RecommendItemListAdapter;
import com.dorlavo.refresh_list.RefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalonCollectionView implements IBusinessHandle{
	
	private View centerView;
	private RefreshListView list_collection;
	private LinearLayout ll_background;
	
	private CollectionActivity activity ;
	private RequestQueue mRequestQueue;
	private JSONObject salonData;
	private RecommendItemListAdapter adapter;
	/**
	 * Page 1 means a fresh list that replaces the adapter; higher values append and are stepped
	 * back by one when that page fails.
	 */
	private int page=1;
	
	
	public SalonCollectionView(CollectionActivity activity,RequestQueue mRequestQueue){
		this.activity = activity;
		this.mRequestQueue = mRequestQueue;
		centerView = LayoutInflater.from(activity).inflate(R.layout.activity_salon_collection, null);
		init(centerView);
		request(true);
	}
	
	
	public View getView(){
		return centerView;
	}
	/***
	 * 页面初始化
	 * @param centerView
	 */
	private void init(View centerView) {
		
		list_collection = (RefreshListView) centerView.findViewById(R.id.list_collection);
		list_collection.setOnItemClickListener(salonItemClick);
		ll_background = (LinearLayout) centerView.findViewById(R.id.ll_background);
		list_collection.setPageCount(20);
		list_collection.setonRefreshListener(refresh);
		list_collection.setonLoadListener(load);
	}
	
	
	
	private RefreshListView.OnRefreshListener refresh = new RefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			page = 1;
			request(false);
		}
	};
	
	private RefreshListView.OnLoadListener load = new RefreshListView.OnLoadListener() {
		@Override
		public void onLoad() {
			page++;
			request(false);
		}
	};
	
	/***
	 * 沙龙列表item点击跳转
	 */
	private AdapterView.OnItemClickListener salonItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			UmengCountUtils.onEvent(activity, "U4-0-0_W_4-8-2-1");
			// Position 0 maps to no adapter row, so rows are read one lower: position 3 opens
			// adapter item 2.
			if(position<1){
				return;
			}
			JSONObject obj = (JSONObject) adapter.getItem(position-1);
			Intent intent=new Intent();
			Bundle b=new Bundle();
			b.putString("salonId", obj.optString("salonid"));
			intent.putExtras(b);
			PageManage.toPageKeepOldPageState(PageDataKey.salonHome, intent);
		}
	};
	
	
	private void request(boolean isShow) {
		// The first page sends no list parameters; later pages hand the previous response and its
		// "salons" key to ListRequestParams.
		RequestEntity request=new RequestEntity(EBusinessType.collect_sl_list
				,this,page==1?null:new FRequestEntity.ListRequestParams(salonData, "salons"));
		request.setUrlCut("Person/");
		MyBean param = request.getRequestParam();
		param.put("page", page);
		param.put("user_id", LocalBusiness.getInstance().getUserId(activity));
		// A longitude of exactly 0 is treated as no location, so neither coordinate is sent.
		if(LocalBusiness.getInstance().longitude!=0){
			param.put("addrlong",  LocalBusiness.getInstance().longitude);
			param.put("addrlati",  LocalBusiness.getInstance().latitude);
		}
		
		// Only the constructor passes true; refresh and load pass false because the list shows its
		// own progress indicator.
		param.put("_@isShowLoading", isShow);
		PortBusiness.getInstance().startBusiness(request, null);
	}
	
	
	/**
	 * 设置数据
	 */
	private void setData() {
		// A null response leaves both the list and the background unchanged.
		if(salonData != null){
			ll_background.setVisibility(View.GONE);
			list_collection.setVisibility(View.VISIBLE);
			JSONArray data=salonData.optJSONArray("salons"); 
			// After a refresh, page is 1, so a new adapter replaces the old one; after two loads,
			// page is 3, so the existing adapter is notified and onLoadComplete(3) runs.
			if(page==1){
				adapter=new RecommendItemListAdapter(activity, data,mRequestQueue);
					list_collection.setAdapter(adapter);
				list_collection.onRefreshComplete(page);	
			}
			else{
				// This reuses the adapter built for page 1, so a later page can only be shown
				// after a first page has succeeded.
				adapter.notifyDataSetChanged();
				list_collection.onLoadComplete(page);
			}
		}
	}
	
	@Override
	public Context getContext() {
		
		return activity;
	}
	
	/**
	 * A cancelled request leaves the page counter where refresh or load set it.
	 */
	@Override
	public void onCancel(EBusinessType type, Object obj) {
		
	}
	
	@Override
	public void onErrorResult(EBusinessType type, String message, String code,
			Object obj) {
		switch (type) {
		case collect_sl_list:
			// A failed later page stops both list indicators, keeps the shown rows and steps the
			// page counter back; a failed first page swaps the list for the empty background.
			if(page != 1){
				page--;
				list_collection.onRefreshComplete(page);
				list_collection.onLoadComplete(page);
			}else{
				ll_background.setVisibility(View.VISIBLE);
				list_collection.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onSucceed(EBusinessType type, boolean isOldData,JSONObject result, Object obj) {
		switch (type) {
		case collect_sl_list:
			// The result is stored the same way whether or not isOldData is set.
			salonData=result;
			setData();
			break;
		default:
			break;
		}
	}
	
	
	
}
