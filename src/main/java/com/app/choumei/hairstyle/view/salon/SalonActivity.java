/*
 * Shows a paged list of salons with a region filter, a sort filter and a current-location line.
 * getCenterView binds the views and fires three requests: the salon list, the region options and
 * the sort options. Each reply comes back through onSucceed or onErrorResult, keyed by its
 * EBusinessType, and fills the matching list. The page, regionSelection, distanceSelection and
 * salonData fields together decide what request() sends next. Pull-to-refresh, load-more and the
 * two filter lists change those fields and then call request() again.
 */
package com.app.choumei.hairstyle.view.salon;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.dorlavo.anaf.control.FK;
import cn.com.dorlavo.anaf.inject.FRequestEntity;
import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.model.net.NetUtil;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.map.MyLocationListenner;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.home.adapter.RecommendItemListAdapter;
import com.app.choumei.hairstyle.view.salon.adapter.DistanceListAdapter;
import com.app.choumei.hairstyle.view.salon.adapter.RegionListAdapter;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dorlavo.refresh_list.RefreshListView;
import com.tencent.weibo.sdk.android.api.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wires the layouts to click and list listeners and turns server JSON into adapters. It keeps the
 * filter panel and the two header buttons in step with the selected filter.
 */
public class SalonActivity extends BaseActivity {
	private ImageView iv_title_search;

	private LinearLayout layout_salon_region;

	private ImageView iv_salon_region;

	private TextView tv_salon_region;

	private ImageView iv_salon_region_arrow;

	private LinearLayout layout_salon_distance;

	private ImageView iv_salon_distance;

	private TextView tv_salon_distance;

	private ImageView iv_salon_distance_arrow;

	private ImageView iv_salon_current_refresh;

	private ProgressBar pb_salon_current_refresh;

	private TextView tv_salon_current;

	/**
	 * 沙龙数据列表
	 */
	private RefreshListView list_salon;

	/**
	 * 沙龙数据Adapter
	 */
	private RecommendItemListAdapter adapter;

	/**
	 * 区域、排序数据整体layout
	 */
	private LinearLayout layout_salon_choose_data;

	/**
	 * 区域列表
	 */
	private ListView list_salon_region;

	/**
	 * 排序列表
	 */
	private ListView list_salon_distance;

	/**
	 * 网络连接错误
	 */
	private LinearLayout layout_salon_net_error;

	/**
	 * 无数据
	 */
	private LinearLayout layout_salon_net_none;

	/**
	 * 区域数据Adapter
	 */
	private RegionListAdapter regionAdapter;

	/**
	 * 区域数据源
	 */
	private JSONArray regionData;

	/**
	 * 排序Adapter
	 */
	private DistanceListAdapter distanceAdapter;

	/**
	 * 当前页码
	 */
	private int page = 1;

	/**
	 * 区域选择position
	 */
	private int regionSelection = 0;

	/**
	 * 排序选择position
	 */
	private int distanceSelection = 0;

	/**
	 * 沙龙请求结果
	 */
	private JSONObject salonData;

	/**
	 * Created and configured in getCenterView but started only from the refresh icon in onClick,
	 * and stopped in onDestroy.
	 */
	private LocationClient mLocClient;
	/**
	 * Wraps addrListener, so each location result ends in addrListener.getAddress.
	 */
	public MyLocationListenner myListener;

	@Override
	protected View getTopView() {
		// The title bar is inflated without a parent, and initTop binds its search icon.
		View topView = getLayoutInflater().inflate(R.layout.view_title_salon,
				null);
		// 初始化顶部title栏
		initTop(topView);
		return topView;
	}

	@Override
	protected View getCenterView() {
		// Order matters here: init must bind the views before request() and the location text use
		// them. request(true) can run before the filter replies arrive because both selections are
		// still 0, so it does not touch the still-null filter adapters.
		View centerView = getLayoutInflater().inflate(R.layout.activity_salon,
				null);
		// 初始化Layout
		init(centerView);
		// 请求数据
		request(true);
		// 请求区域数据
		requestRegion();
		// 请求排列数据
		requestDistance();
		// The client is only configured here. The first fix is requested when the user taps
		// iv_salon_current_refresh.
		mLocClient = new LocationClient(getApplicationContext());
		myListener = new MyLocationListenner(addrListener);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks the location client for a repeated scan every 5000 ms and for address information
		// with each result.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);

		mLocClient.setLocOption(option);
		// Shows the stored location text if one exists and a "no location" message otherwise, the
		// same rule addrListener applies later.
		if (!TextUtils.isEmpty(LocalBusiness.MyLocation)) {
			tv_salon_current
					.setText(getString(R.string.salon_current_hint)
							+ LocalBusiness.MyLocation);
		} else {
			tv_salon_current.setText(getString(R.string.salon_no_get_location));
		}
		return centerView;
	}

	/**
	 * Stops location updates so the client does not keep delivering results to this activity after
	 * it is gone.
	 */
	protected void onDestroy() {
		super.onDestroy();
		// 退出时销毁定位
		if (mLocClient != null)
			mLocClient.stop();
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Calls super first, then routes by view id. Ids not listed here fall through with no
		// extra action.
		switch (v.getId()) {
		// 网络刷新
		case R.id.layout_salon_net_error:
			// Retries only when the network is up; otherwise it shows a toast and leaves the error
			// layout in place.
			if (!Util.isNetworkAvailable(SalonActivity.this)) {
				DialogUtils.showToast(SalonActivity.this,
						R.string.msg_network_out);
				return;
			}
			// 请求数据
			request(true);
			break;
		// 选择区域
		case R.id.layout_salon_region:
			UmengCountUtils.onEvent(this, "U4-0-0_DP_2-2");
			// The check is on the shared panel, not on the region list. If the sort list is open,
			// tapping the region header closes the panel instead of switching lists.
			if (layout_salon_choose_data.getVisibility() == View.VISIBLE) {
				showOrHideRegion(false);
			} else {
				showOrHideRegion(true);
			}
			break;
		// 选择排序
		case R.id.layout_salon_distance:
			// Same toggle rule as the region header: any open panel is closed first, so a second
			// tap is needed to open the sort list.
			if (layout_salon_choose_data.getVisibility() == View.VISIBLE) {
				showOrHideDistance(false);
			} else {
				showOrHideDistance(true);
			}
			break;
		// 重新定位
		case R.id.iv_salon_current_refresh:
			UmengCountUtils.onEvent(this, "U4-0-0_DP_2-5");
			// The location client is started before the network check, and the spinner replaces
			// the icon until addrListener.getAddress swaps them back. A missing network only adds
			// a toast.
			mLocClient.start();
			pb_salon_current_refresh.setVisibility(View.VISIBLE);
			iv_salon_current_refresh.setVisibility(View.GONE);
			if (!NetUtil.isNetworkAvailable(this)) {
				DialogUtils.showToast(this, R.string.msg_network_out);
				return;
			}
			break;
		// Tapping the panel background closes whichever list is open, because the hide path resets
		// both headers.
		case R.id.layout_salon_choose_data:
			showOrHideRegion(false);
			break;
		case R.id.iv_title_search:
			UmengCountUtils.onEvent(this, "U4-0-0_DP_2-1");
			PageManage.toPageKeepOldPageState(PageDataKey.salonSearch);
			break;
		}
	}

	/**
	 * 显示或隐藏区域选择列表
	 */
	private void showOrHideRegion(boolean isShow) {
		// Showing the region list hides the sort list in the same panel and highlights only the
		// region header.
		if (isShow) {
			layout_salon_choose_data.setVisibility(View.VISIBLE);
			list_salon_region.setVisibility(View.VISIBLE);
			list_salon_distance.setVisibility(View.GONE);
			iv_salon_region
					.setBackgroundResource(R.drawable.btn_diyushaixuan_pressed);
			tv_salon_region
					.setTextColor(getResources().getColor(R.color.title_bg));
			iv_salon_region_arrow
					.setBackgroundResource(R.drawable.btn_jiantou_pressed);
		} else {
			// Hiding resets both header buttons to their normal look, so either list can be closed
			// through this one path.
			layout_salon_choose_data.setVisibility(View.GONE);
			iv_salon_region.setBackgroundResource(R.drawable.btn_salon_region);
			tv_salon_region.setTextColor(getResources().getColor(
					R.color.zone_list_button));
			iv_salon_region_arrow
					.setBackgroundResource(R.drawable.btn_jiantou_normal);
			iv_salon_distance
					.setBackgroundResource(R.drawable.btn_salon_distance);
			tv_salon_distance.setTextColor(getResources().getColor(
					R.color.zone_list_button));
			iv_salon_distance_arrow
					.setBackgroundResource(R.drawable.btn_jiantou_normal);
		}
	}

	/**
	 * 显示或隐藏排序选择列表
	 */
	private void showOrHideDistance(boolean isShow) {
		if (isShow) {
			layout_salon_choose_data.setVisibility(View.VISIBLE);
			list_salon_region.setVisibility(View.GONE);
			list_salon_distance.setVisibility(View.VISIBLE);
			iv_salon_distance
					.setBackgroundResource(R.drawable.btn_paixun_pressed);
			tv_salon_distance
					.setTextColor(getResources().getColor(R.color.title_bg));
			iv_salon_distance_arrow
					.setBackgroundResource(R.drawable.btn_jiantou_pressed);
		} else {
			// Closing is shared with the region path, which already resets both headers and hides
			// the panel.
			showOrHideRegion(false);
		}
	}

	private void initTop(View topView) {
		// 搜索
		iv_title_search = (ImageView) topView.findViewById(R.id.iv_title_search);
		iv_title_search.setOnClickListener(this);
	}

	/**
	 * 初始化Layout控件
	 */
	private void init(View centerView) {
		// 区域选择
		layout_salon_region = (LinearLayout) centerView
				.findViewById(R.id.layout_salon_region);
		layout_salon_region.setOnClickListener(this);
		iv_salon_region = (ImageView) centerView
				.findViewById(R.id.iv_salon_region);
		tv_salon_region = (TextView) centerView
				.findViewById(R.id.tv_salon_region);
		iv_salon_region_arrow = (ImageView) centerView
				.findViewById(R.id.iv_salon_region_arrow);
		// 距离排序
		layout_salon_distance = (LinearLayout) centerView
				.findViewById(R.id.layout_salon_distance);
		layout_salon_distance.setOnClickListener(this);
		iv_salon_distance = (ImageView) centerView
				.findViewById(R.id.iv_salon_distance);
		tv_salon_distance = (TextView) centerView
				.findViewById(R.id.tv_salon_distance);
		iv_salon_distance_arrow = (ImageView) centerView
				.findViewById(R.id.iv_salon_distance_arrow);
		// 当前位置
		iv_salon_current_refresh = (ImageView) centerView
				.findViewById(R.id.iv_salon_current_refresh);
		iv_salon_current_refresh.setOnClickListener(this);
		pb_salon_current_refresh = (ProgressBar) centerView
				.findViewById(R.id.pb_salon_current_refresh);
		tv_salon_current = (TextView) centerView
				.findViewById(R.id.tv_salon_current);
		// 沙龙列表
		list_salon = (RefreshListView) centerView.findViewById(R.id.list_salon);
		// A placeholder adapter with no data, so that onErrorResult can call getCount before any
		// list reply arrives. It is not attached to the list; setData attaches a new one on the
		// first non-empty page.
		adapter = new RecommendItemListAdapter(this, null, mRequestQueue);
		list_salon.setOnItemClickListener(salonItemClick);
		// 区域、排序列表内部显示layout
		layout_salon_choose_data = (LinearLayout) centerView
				.findViewById(R.id.layout_salon_choose_data);
		layout_salon_choose_data.setOnClickListener(this);
		// 区域列表
		list_salon_region = (ListView) centerView
				.findViewById(R.id.list_salon_region);
		list_salon_region.setOnItemClickListener(regionItemClick);
		// 排序列表
		list_salon_distance = (ListView) centerView
				.findViewById(R.id.list_salon_distance);
		list_salon_distance.setOnItemClickListener(distanceItemClick);
		// 网络连接错误
		layout_salon_net_error = (LinearLayout) centerView
				.findViewById(R.id.layout_salon_net_error);
		layout_salon_net_error.setOnClickListener(this);
		// 无数据
		layout_salon_net_none = (LinearLayout) centerView
				.findViewById(R.id.layout_salon_net_none);
		// 设置刷新回调
		list_salon.setPageCount(20);
		list_salon.setonRefreshListener(refresh);
		list_salon.setonLoadListener(load);
	}

	/**
	 * 请求区域列表
	 */
	private void requestRegion() {
		// The reply comes back in onSucceed as getArea and is handed to setRegion. Failures of
		// this request take the default branch of onErrorResult and change nothing on screen.
		RequestEntity requestEntity = new RequestEntity(
				EBusinessType.getArea, this);
		requestEntity.setUrlCut("Salon/");
		MyBean mb = requestEntity.getRequestParam();
		mb.put("user_id", LocalBusiness.getInstance().getUserId(this));
		mb.put("_@cacheType",
				FK.request.control.CacheType.ShowCacheAndNet);
		PortBusiness.getInstance().startBusiness(requestEntity, null);
	}

	/**
	 * 请求排序列表
	 */
	private void requestDistance() {
		// Mirrors requestRegion; the reply arrives as getSorttype and is handed to setDistance.
		RequestEntity requestEntity = new RequestEntity(
				EBusinessType.getSorttype, this);
		requestEntity.setUrlCut("Salon/");
		MyBean mb = requestEntity.getRequestParam();
		mb.put("user_id", LocalBusiness.getInstance().getUserId(this));
		mb.put("_@cacheType",
				FK.request.control.CacheType.ShowCacheAndNet);
		PortBusiness.getInstance().startBusiness(requestEntity, null);
	}

	/**
	 * 请求沙龙数据
	 */
	private void request(boolean isShowLoading) {
		// Page 1 sends no list parameters. Later pages pass the previous salonData together with
		// the "salons" key to the request entity.
		RequestEntity requestEntity = new RequestEntity(
				EBusinessType.getLists, this, (page == 1) ? null
						: new FRequestEntity.ListRequestParams(salonData, "salons"));
		requestEntity.setUrlCut("Salon/");
		MyBean mb = requestEntity.getRequestParam();
		mb.put("page", page);
		mb.put("user_id", LocalBusiness.getInstance().getUserId(this));
		// Position 0 of each filter list means no filter, so tid and sortid are sent only for a
		// later position. For example, regionSelection 2 sends the tid of region item 2.
		if (regionSelection != 0) {
			mb.put("tid", ((JSONObject) regionAdapter.getItem(regionSelection))
					.optString("tid"));
		}
		if (distanceSelection != 0) {
			mb.put("sortid", ((JSONObject) distanceAdapter.getItem(distanceSelection))
					.optString("sortid"));
		}
		// Coordinates are sent only when longitude is non-zero, and latitude is taken with it
		// without its own check.
		if (LocalBusiness.getInstance().longitude != 0) {
			mb.put("addrlong", LocalBusiness.getInstance().longitude);
			mb.put("addrlati", LocalBusiness.getInstance().latitude);
		}
		// 是否显示“数据加载中...”提示
		mb.put("_@isShowLoading", isShowLoading);

		mb.put("_@cacheType",
				FK.request.control.CacheType.ShowCacheAndNet);
		PortBusiness.getInstance().startBusiness(requestEntity, null);
	}

	/**
	 * 适配新获得的数据
	 */
	private void setData() {
		// Page 1 replaces the adapter entirely, or shows the "no data" layout when the salons
		// array is missing or empty. Later pages only notify the existing adapter and do not read
		// data here.
		if (salonData != null) {
			JSONArray data = salonData.optJSONArray("salons");
			if (page == 1) {
				if (data != null && data.length() > 0) {
					layout_salon_net_error.setVisibility(View.GONE);
					layout_salon_net_none.setVisibility(View.GONE);
					list_salon.setVisibility(View.VISIBLE);
					adapter = new RecommendItemListAdapter(this, data,
							mRequestQueue);
					list_salon.setAdapter(adapter);
				} else {
					layout_salon_net_none.setVisibility(View.VISIBLE);
					layout_salon_net_error.setVisibility(View.GONE);
					list_salon.setVisibility(View.GONE);
				}
				// The current page number is passed back so the list can end its refresh state.
				list_salon.onRefreshComplete(page);
			} else {
				adapter.notifyDataSetChanged();
				list_salon.onLoadComplete(page);
			}
		}
	}

	/**
	 * 适配区域列表
	 */
	private void setRegion(JSONObject response) {
		// An empty or missing "data" array leaves the previous region adapter in place. In that
		// case regionData holds the new, empty value.
		if (response != null) {
			regionData = response.optJSONArray("data");
			if (regionData != null && regionData.length() > 0) {
				regionAdapter = new RegionListAdapter(this, regionData);
				list_salon_region.setAdapter(regionAdapter);
			}
		}
	}

	/**
	 * 适配排序列表
	 */
	private void setDistance(JSONObject response) {
		// Same rule as setRegion: only a non-empty "sort" array replaces the sort adapter.
		if (response != null) {
			JSONArray distanceData = response.optJSONArray("sort");
			if (distanceData != null && distanceData.length() > 0) {
				distanceAdapter = new DistanceListAdapter(this, distanceData);
				list_salon_distance.setAdapter(distanceAdapter);
			}
		}
	}

	@Override
	public void onSucceed(EBusinessType businessType, boolean isCache,
			JSONObject response, Object session) {
		super.onSucceed(businessType, isCache, response, session);
		// isCache is not checked, so every reply for a business type, cached or not, overwrites
		// salonData and refreshes the list.
		switch (businessType) {
		case getLists:
			salonData = response;
			setData();
			break;
		case getArea:
			setRegion(response);
			break;
		case getSorttype:
			setDistance(response);
			break;
		default:
			break;
		}
	}

	@Override
	public void onErrorResult(EBusinessType businessType, String errorCode,
			String errorInfo, Object session) {
		super.onErrorResult(businessType, errorCode, errorInfo, session);
		switch (businessType) {
		case getLists:
			// Error codes that contain either of these two markers show the network-error layout,
			// but only while the adapter is empty. This keeps already shown rows visible after a
			// failed refresh.
			if (errorCode.contains("\u65e0\u6cd5\u8bbf\u95ee\u7f51\u7edc")
					|| errorCode.contains("\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668")) {
				if (adapter.getCount() == 0) {
					layout_salon_net_error.setVisibility(View.VISIBLE);
					layout_salon_net_none.setVisibility(View.GONE);
					list_salon.setVisibility(View.GONE);
				}
			} else {
				// Any other error shows the "no data" layout and a toast, but only on page 1. A
				// failed later page leaves the list as it is.
				if (page == 1) {
					layout_salon_net_none.setVisibility(View.VISIBLE);
					layout_salon_net_error.setVisibility(View.GONE);
					list_salon.setVisibility(View.GONE);
					DialogUtils.showToast(SalonActivity.this, errorInfo);
				}
			}
			// Both completion calls are made whatever the page, so neither the refresh state nor
			// the load-more state stays stuck after an error.
			list_salon.onRefreshComplete(page);
			list_salon.onLoadComplete(page);
			// A failed load-more returns to the last page shown, so the next load asks for it again.
			if (page > 1) {
				page -= 1;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 下拉刷新监听
	 */
	private RefreshListView.OnRefreshListener refresh = new RefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Resets paging and reloads all three data sets without the loading dialog, because
			// the list shows its own refresh state.
			page = 1;
			// 刷新沙龙数据
			request(false);
			// 刷新区域数据
			requestRegion();
			// 刷新排列数据
			requestDistance();
		}
	};

	/**
	 * 上拉加载更多监听
	 */
	private RefreshListView.OnLoadListener load = new RefreshListView.OnLoadListener() {
		@Override
		public void onLoad() {
			// Moves to the next page before the request. If it fails, onErrorResult moves page
			// back, for example from 3 to 2, so the next load asks for page 3 again.
			page += 1;
			request(false);
		}
	};

	/**
	 * 沙龙数据点击监听
	 */
	private AdapterView.OnItemClickListener salonItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// List positions are offset by one: position 0 is ignored and position n opens adapter
			// item n-1.
			if (position >= 1) {
				UmengCountUtils.onEvent(SalonActivity.this, "U4-0-0_DP_2-6");
				JSONObject salon = (JSONObject) adapter.getItem(position - 1);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("salonId", salon.optString("salonid"));
				intent.putExtras(bundle);
				PageManage.toPageKeepOldPageState(PageDataKey.salonHome, intent);
			}
		}
	};

	/**
	 * 区域数据点击监听
	 */
	private AdapterView.OnItemClickListener regionItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The selection is stored before request() runs, because request reads regionSelection
			// to choose the tid.
			regionSelection = position;
			regionAdapter.setSelectPos(regionSelection);
			showOrHideRegion(false);
			// 更新区域选择
			JSONObject data = (JSONObject) regionAdapter.getItem(regionSelection);
			tv_salon_region.setText(data.optString("tname"));
			// 请求沙龙数据
			page = 1;
			request(true);
		}
	};

	/**
	 * 排序数据点击监听
	 */
	private AdapterView.OnItemClickListener distanceItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Same flow as the region click; the stored position picks the sortid that request()
			// sends.
			distanceSelection = position;
			distanceAdapter.setSelectPos(distanceSelection);
			// Closes the panel through the shared hide path, which also resets both header styles.
			showOrHideRegion(false);
			// 更新排序选择
			JSONObject data = (JSONObject) distanceAdapter.getItem(distanceSelection);
			tv_salon_distance.setText(data.optString("sortname"));
			// 请求沙龙数据
			page = 1;
			request(true);
		}
	};

	private MyLocationListenner.addAddressResultListener addrListener = new MyLocationListenner.addAddressResultListener() {
		@Override
		public void getAddress(BDLocation location) {
			// The label is built from LocalBusiness.MyLocation rather than from the location
			// argument. After that the spinner is hidden and the refresh icon is shown again.
			if (!TextUtils.isEmpty(LocalBusiness.MyLocation)) {
				tv_salon_current
						.setText(getString(R.string.salon_current_hint)
								+ LocalBusiness.MyLocation);
			} else {
				tv_salon_current
						.setText(getString(R.string.salon_no_get_location));
			}
			pb_salon_current_refresh.setVisibility(View.GONE);
			iv_salon_current_refresh.setVisibility(View.VISIBLE);
		}
	};
}
