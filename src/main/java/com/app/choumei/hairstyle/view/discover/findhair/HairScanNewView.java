/*
 * Shows a pull-to-refresh waterfall list of the newest hair photos and loads them through
 * PortBusiness requests with this object as the callback. The constructor immediately starts a
 * refresh. onSucceed and onErrorResult receive the results and route them by business type:
 * grouprefresh adds items at the top, and group appends a page at the bottom. The add time of the
 * last item in a full page is kept as the cursor for the next load-more request. The server's
 * leftpage value decides whether paging continues.
 */
package com.app.choumei.hairstyle.view.discover.findhair;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.bean.PosterEntity;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.impl.HairScanImpl;
import com.app.choumei.hairstyle.inject.IBusinessHandle;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.SharedPreferencesUtils;
import com.app.choumei.hairstyle.util.Tools;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.discover.findhair.adapter.HairScanListAdapter;
import com.app.choumei.hairstyle.waterfall.widget.PLA_AdapterView;
import com.app.choumei.hairstyle.waterfall.widget.XListView;
import com.app.choumei.hairstyle.widget.ImageBmpCache;

import java.util.List;

import org.json.JSONObject;

//最新
public class HairScanNewView implements XListView.IXListViewListener,PLA_AdapterView.OnItemClickListener,IBusinessHandle{
	public RequestQueue mRequestQueue;
	public ImageLoader mImageLoader;
	private View rootView;
	private HairScanListAdapter adapter;
	private LinearLayout layout_loading;
	private XListView water_list;
	/**
	 * Paging cursor: the add_time of the last item in the most recent page of at least 20 items,
	 * sent as since_time. While it stays empty, load-more is never requested.
	 */
	private String addTime = "";
	/**
	 * Overwritten from the response's leftpage field after each full page. Load-more proceeds only
	 * while it equals 1.
	 */
	private int leftpage = 1;
	private HairScanActivity activity;
	
	public HairScanNewView(HairScanActivity act){
		this.activity=act;
		rootView = LayoutInflater.from(activity).inflate(R.layout.view_hair_recomm, null);
		init(rootView);
		// Passes false, so the first request gets no loading flag. The list is revealed in
		// onSucceed or onErrorResult.
		requestRefresh(false);
	}
	public View getView(){
		return rootView;
	}
	private void init(View view){
		// Reuses the activity-wide request queue, but gives this view its own ImageLoader and
		// bitmap cache.
		mRequestQueue = BaseActivity.mRequestQueue;
		mImageLoader = new ImageLoader(mRequestQueue, new ImageBmpCache());
		layout_loading = (LinearLayout) view.findViewById(R.id.layout_loading);
		water_list = (XListView) view.findViewById(R.id.water_list);
		water_list.setPullLoadEnable(true);
		water_list.setXListViewListener(this);
		water_list.setOnItemClickListener(this);
		adapter = new HairScanListAdapter(activity,mRequestQueue,mImageLoader);
		water_list.setAdapter(adapter);
		// On the first run there is no stored time, so the current time is saved and shown. This
		// keeps later label updates from reading null.
		if (SharedPreferencesUtils.getFindHairTime("find_new_hair_last_time")== null) { // 存储更新时间供作显示
			
			String time = Tools.timeToString(System.currentTimeMillis());
			water_list.setRefreshTime(time);
			SharedPreferencesUtils.setFindHairTime("find_new_hair_last_time", time);
		} else {
			water_list.setRefreshTime(SharedPreferencesUtils.getFindHairTime("find_new_hair_last_time"));
		}
	}
	
	private void requestRefresh(boolean isShowLoading){//更新
		RequestEntity mRequestEntity = new RequestEntity(EBusinessType.grouprefresh, this);
		mRequestEntity.setUrlCut("Mcmnewphotos/");
		MyBean params = mRequestEntity.getRequestParam();
		params.put("recommend", 0);
		params.put("user_id", LocalBusiness.getInstance().getUserId(activity));
		params.put("_@isShowLoading", isShowLoading);
		params.put("_@method", "GET");
		PortBusiness.getInstance().startBusiness(mRequestEntity, null);
		// Shows the time stored by the previous successful refresh. setData replaces it only after
		// this request succeeds.
		water_list.setRefreshTime(SharedPreferencesUtils.getFindHairTime("find_new_hair_last_time"));
	}
	
	private void requestLoadMore(){//加载更多
		RequestEntity mRequestEntity = new RequestEntity(EBusinessType.group, this);
		mRequestEntity.setUrlCut("Mcmnewphotos/");
		MyBean params = mRequestEntity.getRequestParam();
		params.put("recommend", 0);
		params.put("user_id", LocalBusiness.getInstance().getUserId(activity));
		// Asks for items after the cursor taken from the last item of the previous full page.
		params.put("since_time", addTime);
		params.put("_@isShowLoading", false);
		params.put("_@method", "GET");
		PortBusiness.getInstance().startBusiness(mRequestEntity, null);
	}
	
	private void setData(JSONObject response,EBusinessType type){
		HairScanImpl impl = new HairScanImpl();
		List<PosterEntity> list = impl.getList(response.toString());
		// A page of fewer than 20 items is treated as the last one. For example, 12 items disables
		// pull-load and leaves addTime unchanged, while 20 items advances addTime to item 19's
		// add_time.
		if (list != null && list.size() >= 20) {
			PosterEntity entity = list.get(list.size() - 1);
			if (entity != null) {
				addTime = entity.getAdd_time();
				// optInt yields 0 when the field is absent, which stops further load-more
				// requests.
				leftpage = response.optInt("leftpage");
				water_list.setPullLoadEnable(true);
			} else
				water_list.setPullLoadEnable(false);
		} else
			water_list.setPullLoadEnable(false);
		
		// A refresh puts new items above the existing ones and records the refresh time. A
		// load-more appends them after the footer stops.
		if(type == EBusinessType.grouprefresh){
			adapter.addItemTop(list);
			adapter.notifyDataSetChanged();
			water_list.stopRefresh();
			SharedPreferencesUtils.setFindHairTime("find_new_hair_last_time",
					Tools.timeToString(System.currentTimeMillis()));
		}else if(type==EBusinessType.group){
			water_list.stopLoadMore();
			adapter.addItemLast(list);
			adapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	public void onRefresh() {
		requestRefresh(false);
	}
	@Override
	public void onLoadMore() {
		// Both conditions are required. If either fails, only the footer animation is stopped, so
		// the list does not stay in a loading state.
		if (!TextUtils.isEmpty(addTime) && leftpage == 1) {
			requestLoadMore();
		} else {
			water_list.stopLoadMore();
		}
	}
	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position,long id) {
		// Subtracts one from the clicked position before looking up the adapter item, so position
		// 1 maps to item 0.
		PosterEntity pe = (PosterEntity) adapter.getItem(position-1);
		Intent mIntent = new Intent(activity,ScanInfoActivity.class);
		mIntent.putExtra("title", pe.getName());
		mIntent.putExtra("groupId", pe.getGroupId());
		activity.startActivity(mIntent);
	}
	
	@Override
	public Context getContext() {
		return activity;
	}
	@Override
	public void onCancel(EBusinessType type, Object ex) {
		
	}
	@Override
	public void onErrorResult(EBusinessType type, String error, String error_msg,
			Object expand) {
		switch (type) {
		case grouprefresh:
			// The error toast appears only when the pager is on the page at index 1, so errors
			// from this view stay silent while another page is shown.
			if(activity.vp_findhair.getCurrentItem() == 1){
				DialogUtils.showToast(activity, error_msg);
			}
			water_list.stopRefresh();
			water_list.setPullLoadEnable(false);
			// Handles the case where the very first refresh fails: the list is shown and the
			// loading layout hidden anyway.
			if (water_list.getVisibility() == View.GONE) {
				 water_list.setVisibility(View.VISIBLE);
				 layout_loading.setVisibility(View.GONE);
	        }
			break;
		case group:
			water_list.stopLoadMore();
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onSucceed(EBusinessType type, boolean tag, JSONObject response,
			Object expand) {
		switch (type) {
		case grouprefresh:
			 // On the first successful refresh, the loading layout is swapped for the list before
			 // the data is bound.
			 if (water_list.getVisibility() == View.GONE) {
				 water_list.setVisibility(View.VISIBLE);
				 layout_loading.setVisibility(View.GONE);
	         }
			setData(response,type);
			break;
		case group:
			setData(response,type);
			break;
		default:
			break;
		}
		
	}
}
