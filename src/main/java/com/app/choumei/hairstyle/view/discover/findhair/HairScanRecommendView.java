/*
 * Loads the featured list of photo groups and shows it in a pull-to-refresh waterfall list, adding
 * new items to the top on refresh and to the bottom on load-more. Both requests go to the
 * "Mcmnewphotos/" path with recommend set to 1 and differ only in business type: grouprefresh for
 * refresh and group for load-more. Results come back through the IBusinessHandle callbacks, which
 * switch on that type before calling setData. setData stores the paging state in addTime and
 * leftpage, and onLoadMore reads that state to decide whether to fetch more. The loading layout
 * stays visible until the first refresh answers, whether it succeeds or fails.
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

import java.util.List;

import org.json.JSONObject;

public class HairScanRecommendView implements XListView.IXListViewListener,
		PLA_AdapterView.OnItemClickListener, IBusinessHandle {

	private View rootView;

	private HairScanActivity activity;

	private RequestQueue mRequestQueue;

	private ImageLoader mImageLoader;

	private XListView water_list;

	private HairScanListAdapter adapter;
	
	/**
	 * Paging cursor: the add_time of the last item on the latest page that had at least 20 items.
	 * It stays empty until such a page arrives, and while it is empty load-more is blocked.
	 */
	private String addTime = "";
	
	/**
	 * Taken from the response's "leftpage" field, and load-more is allowed only while it equals 1.
	 * If the key is missing, optInt gives 0, which blocks further pages.
	 */
	private int leftpage = 1;

	private LinearLayout layout_loading;
	
	/**
	 * Hides the list and shows the loading layout, then starts a refresh with the loading dialog
	 * flag on.
	 */
	public HairScanRecommendView(HairScanActivity activity) {
		this.activity = activity;
		rootView = LayoutInflater.from(activity).inflate(
				R.layout.view_hair_recomm, null);
		init(rootView);
		water_list.setVisibility(View.GONE);
		layout_loading.setVisibility(View.VISIBLE);
		requestRefresh(true);
	}

	public View getView() {
		return rootView;
	}

	/**
	 * 控件初始化
	 */
	private void init(View rootView) {

		// Shares the static request queue that BaseActivity holds.
		mRequestQueue = BaseActivity.mRequestQueue;

		layout_loading = (LinearLayout) rootView
				.findViewById(R.id.layout_loading);

		water_list = (XListView) rootView.findViewById(R.id.water_list);
		water_list.setPullLoadEnable(true);
		water_list.setXListViewListener(this);
		water_list.setOnItemClickListener(this);
		
		/**
		 * 设置缓存更新时间
		 */
		String cache_time = SharedPreferencesUtils
				.getFindHairTime("find_hair_last_time");
		// On the first run nothing is stored yet, so the current time is saved and shown as the
		// refresh time.
		if (cache_time == null) {
			String time = Tools.timeToString(System.currentTimeMillis());
			water_list.setRefreshTime(time);
			SharedPreferencesUtils.setFindHairTime(
					"find_hair_last_time", time);
		} else {
			water_list.setRefreshTime(SharedPreferencesUtils
					.getFindHairTime("find_hair_last_time"));
		}

		adapter = new HairScanListAdapter(activity, mRequestQueue,
				mImageLoader);
		water_list.setAdapter(adapter);
	}

	/**
	 * 请求下拉刷新
	 * @param boo 是否显示万能加载框
	 */
	private void requestRefresh(boolean boo) {
		// The grouprefresh type makes setData put the results at the top of the adapter.
		RequestEntity request = new RequestEntity(EBusinessType.grouprefresh,
				this);
		request.setUrlCut("Mcmnewphotos/");
		MyBean params = request.getRequestParam();
		params.put("recommend", 1);// 设置为 1 时为精选列表。
		params.put("user_id", LocalBusiness.getInstance().getUserId(activity));
		params.put("_@isShowLoading", boo);
		params.put("_@method", "GET");
		PortBusiness.getInstance().startBusiness(request, null);
		// The label shows the stored time, which setData overwrites only after a successful
		// refresh.
		water_list.setRefreshTime(SharedPreferencesUtils
				.getFindHairTime("find_hair_last_time"));
	}
	/**
	 * 上拉加载更多
	 */
	private void requestLoadMore(){
		RequestEntity request = new RequestEntity(
				EBusinessType.group, this);
		request.setUrlCut("Mcmnewphotos/");
		MyBean params = request.getRequestParam();
		params.put("recommend", 1);// 设置为 1 时为精选列表。
		params.put("user_id", LocalBusiness.getInstance().getUserId(activity));
		// Sends the cursor so the server returns the items after the last one already loaded.
		params.put("since_time", addTime);
		params.put("_@isShowLoading", false);// 代表不显示万能加载提示dialog
		params.put("_@method", "GET");
		PortBusiness.getInstance().startBusiness(request, null);
	}
	
	/**
	 * ==========================回调=========================
	 */
	@Override
	public void onRefresh() {
		requestRefresh(false);
	}

	@Override
	public void onLoadMore() {

		// Stops the footer at once when there is nothing to fetch, so its spinner does not hang.
		// For example, a first page of 15 items leaves addTime empty, so no request is made.
		if (TextUtils.isEmpty(addTime) || leftpage!=1) {
			water_list.stopLoadMore();
			return;
		} else {
			requestLoadMore();
		}

	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is shifted down by one before the adapter is indexed, so position 1
		// maps to item 0.
		PosterEntity pe = (PosterEntity) adapter.getItem(position - 1);
		Intent mIntent = new Intent(activity, ScanInfoActivity.class);
		mIntent.putExtra("title", pe.getName());
		mIntent.putExtra("groupId", pe.getGroupId());
		activity.startActivity(mIntent);
	}

	/**
	 * 设置下载的数据
	 */
	private void setData(JSONObject response,EBusinessType businessType) {
		HairScanImpl impl = new HairScanImpl();
		List<PosterEntity> list = impl.getList(response.toString());
		// Only a full page of 20 or more items enables load-more and moves the cursor. With 20
		// items, addTime becomes the add_time of item 19. With 19 items, load-more is turned off
		// and addTime keeps its old value.
		if (list != null && list.size() >= 20) {
			PosterEntity entity = list.get(list.size() - 1);
			if (entity != null) {
				addTime = entity.getAdd_time();
				water_list.setPullLoadEnable(true);
			} else {
				water_list.setPullLoadEnable(false);
			}
		} else {
			water_list.setPullLoadEnable(false);
		}
		leftpage = response.optInt("leftpage");
		if (businessType == EBusinessType.grouprefresh) {
			// A refresh puts its items first and records now as the last refresh time shown in the
			// header.
			adapter.addItemTop(list);
			adapter.notifyDataSetChanged();
			water_list.stopRefresh();
			SharedPreferencesUtils.setFindHairTime(
					"find_hair_last_time",
					Tools.timeToString(System.currentTimeMillis()));
		} else if (businessType == EBusinessType.group) {
			// A load-more adds its items at the end.
			water_list.stopLoadMore();
			adapter.addItemLast(list);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public Context getContext() {
		return activity;
	}

	@Override
	public void onCancel(EBusinessType businessType, Object extra) {

	}

	@Override
	public void onErrorResult(EBusinessType businessType,
			String errorCode, String errorInfo, Object extra) {
		switch (businessType) {
		case grouprefresh:
			// The error toast is shown only while the pager is on page 0.
			if(activity.vp_findhair.getCurrentItem() == 0){
				DialogUtils.showToast(activity, errorInfo);
			}
			water_list.stopRefresh();
			// Turns off load-more after a failed refresh until a later successful response turns
			// it back on.
			water_list.setPullLoadEnable(false);
			// Shows the list even on failure, so the loading layout does not stay on screen.
			if (water_list.getVisibility() == View.GONE) {
				water_list.setVisibility(View.VISIBLE);
				layout_loading.setVisibility(View.GONE);
			}
			break;
		case group:
			water_list.stopLoadMore();
			break;
		}
	}

	@Override
	public void onSucceed(EBusinessType businessType, boolean arg1,
			JSONObject response, Object extra) {
		
		switch (businessType) {
		case grouprefresh:
			// The first refresh result replaces the loading layout with the list before the data
			// is applied.
			if (water_list.getVisibility() == View.GONE) {
				water_list.setVisibility(View.VISIBLE);
				layout_loading.setVisibility(View.GONE);
			}
			setData(response, businessType);
			break;
		case group:
			setData(response, businessType);
			break;
		}
	}
}
