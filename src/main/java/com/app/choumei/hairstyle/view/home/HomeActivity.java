/*
 * Runs the home screen: a title bar with city and area, a banner carousel with indicator dots, a
 * grid of special events, a paged list of recommended salons with pull-to-refresh and load-more,
 * and a region picker panel. getCenterView builds the views, fills the city from LocalBusiness or
 * starts location, then requests the region list and the first index page. Replies come back
 * through onSucceed, which routes them to setData or setRegionData, and failures go to
 * onErrorResult. The fields page, regionId and homeData are shared by request and setData, so
 * every refresh or region change sets page back to 1 before requesting.
 */
package com.app.choumei.hairstyle.view.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.control.FK;
import cn.com.dorlavo.anaf.inject.FRequestEntity;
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
import com.app.choumei.hairstyle.map.MyLocationListenner;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.util.Util;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.home.adapter.ActivityListAdapter;
import com.app.choumei.hairstyle.view.home.adapter.AdListAdapter;
import com.app.choumei.hairstyle.view.home.adapter.RecommendItemListAdapter;
import com.app.choumei.hairstyle.view.home.adapter.RegionGridAdapter;
import com.app.choumei.hairstyle.widget.ImageGallery;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dorlavo.refresh_list.RefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

/** 首页
 * 接口地址： Event/index
 * 参数： addrlati/addrlong 定位经纬度， tid 区域id(选择区域id)， page 页号
 * 返回字段：
 * data 推荐相关信息，
 * eventbanner活动页banner相关信息（图片地址，跳转地址，分享内容）,eventspecial特惠活动(包括链接跳转)
 */
public class HomeActivity extends BaseActivity {
	/**
	 * title
	 */
	private LinearLayout layout_home_title_city;
	private TextView tv_home_title_city, tv_home_title_area;
	private ImageView iv_home_title_map, iv_home_title_search;

	/**
	 * 广告
	 */
	private ImageGallery ig_home_ad;
	/**
	 * Holds one dot per banner; it is filled only when there are two or more banners.
	 */
	private LinearLayout layout_home_ad_point;// 轮播小点
	private AdListAdapter adAdapter;
	/**
	 * Parallel to the banner adapter's positions, so changeIcon can highlight the dot whose index
	 * equals the gallery's selected position.
	 */
	private ImageView[] iconViews;// 点容器

	/**
	 * 活动
	 */
	private GridView grid_home_activity;
	private ActivityListAdapter activityAdapter;

	/**
	 * 商圈
	 */

	private GridView grid_home_city;
	private RegionGridAdapter regionAdapter;

	/**
	 * 推荐
	 */
	private LinearLayout layout_recommend_hint;
	/**
	 * Hosts the banner and event views as header rows above the recommended salon items.
	 */
	private RefreshListView list_home;
	private RecommendItemListAdapter itemAdapter;

	/**
	 * 商圈view
	 */
	private LinearLayout layout_home_region;
	private TextView tv_home_current_city;

	/**
	 * 定位控件
	 */
	private LocationClient mLocClient;
	/**
	 * Created only when no city is cached; it forwards each location fix to addrListener.
	 */
	public MyLocationListenner myListener;

	private LinearLayout layout_salon_net_error;
	/**
	 * 数据
	 */
	private JSONObject homeData;
	/**
	 * Sent as "tid" on every index request; cityItemClick replaces it with the picked region's
	 * "tid".
	 */
	private String regionId = "0";// 默认全城
	/**
	 * 1 means a fresh list; refresh and region changes reset it, load-more raises it, and a failed
	 * load-more lowers it again.
	 */
	private int page = 1;

	/**
	 * Guards the carousel timer so repeated page-1 results never start a second rotation loop.
	 */
	private boolean isRunImg = false;

	@Override
	protected View getTopView() {
		//标题栏
		View v = this.getLayoutInflater().inflate(R.layout.view_title_home,
				null);
		// initData later writes tv_home_title_city and tv_home_title_area, so these views must be
		// bound here before the center view is built.
		initTop(v);
		return v;

	}

	@Override
	protected View getCenterView() {
		View v = this.getLayoutInflater().inflate(R.layout.activity_home, null);
		// Order matters: init binds the views that initData and the request callbacks write to, so
		// it has to run before any data is loaded or requested.
		init(v);
		initData();
		requestRegion();
		request(true);
		return v;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location client exists only when initData had to start positioning, so stopping it
		// is skipped when a city was already cached.
		if (mLocClient != null) {
			mLocClient.stop();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_salon_net_error:
			// Retrying from the error panel reuses the current page value and shows the loading
			// indicator.
			request(true);
			break;
		case R.id.layout_home_region:
			showOrHideRegionView(false);
			break;
		case R.id.layout_home_title_city:
			UmengCountUtils.onEvent(HomeActivity.this,"U4-0-0_SY_1-1");
			// The title city button toggles the region panel, while tapping the panel's own
			// background (layout_home_region) only hides it.
			toControlRegionView();
			break;
		case R.id.iv_home_title_search:
			UmengCountUtils.onEvent(HomeActivity.this,"U4-0-0_SY_1-2");
			PageManage.toPageKeepOldPageState(PageDataKey.salonSearch);
			break;
		case R.id.iv_home_title_map:
			DialogUtils.showToast(this, "地图");
			break;
		default:
			break;
		}

	}

	private void initTop(View v) {
		layout_home_title_city = (LinearLayout) v
				.findViewById(R.id.layout_home_title_city);
		layout_home_title_city.setOnClickListener(this);
		tv_home_title_city = (TextView) v
				.findViewById(R.id.tv_home_title_city);
		tv_home_title_area = (TextView) v
				.findViewById(R.id.tv_home_title_area);
		iv_home_title_map = (ImageView) v.findViewById(R.id.iv_home_title_map);
		iv_home_title_map.setOnClickListener(HomeActivity.this);
		iv_home_title_search = (ImageView) v
				.findViewById(R.id.iv_home_title_search);
		iv_home_title_search.setOnClickListener(HomeActivity.this);

		tv_home_title_city.setText(R.string.shenzhen);
		tv_home_title_area.setText(R.string.all_region);
	}

	private void init(View v) {
		
		layout_salon_net_error = (LinearLayout) v
				.findViewById(R.id.layout_salon_net_error);
		layout_salon_net_error.setOnClickListener(this);
		
		list_home = (RefreshListView) v.findViewById(R.id.list_home);

		// Starts with no data so that onErrorResult can call getCount even if the first index
		// request fails before setData has built a real adapter.
		itemAdapter = new RecommendItemListAdapter(HomeActivity.this, null,
				mRequestQueue);
		list_home.setOnItemClickListener(itemClick);

		layout_home_region = (LinearLayout) v
				.findViewById(R.id.layout_home_region);
		layout_home_region.setOnClickListener(this);
		grid_home_city = (GridView) v.findViewById(R.id.grid_home_city);
		grid_home_city.setOnItemClickListener(cityItemClick);

		tv_home_current_city = (TextView) v
				.findViewById(R.id.tv_home_current_city);

		initAdView();
		initActivityView();
		// The page size passed to the list is 20.
		list_home.setPageCount(20);
		list_home.setonRefreshListener(refresh);
		list_home.setonLoadListener(load);

		tv_home_current_city.setText(getString(R.string.current_city,
				getString(R.string.shenzhen)));
	}

	private void initAdView() {
		View adView = this.getLayoutInflater().inflate(R.layout.view_home_ad,
				null);
		ig_home_ad = (ImageGallery) adView.findViewById(R.id.ig_home_ad);
		ig_home_ad.setOnItemSelectedListener(adItemSelect);
		ig_home_ad.setOnItemClickListener(adItemClick);
		layout_home_ad_point = (LinearLayout) adView
				.findViewById(R.id.layout_home_ad_point);

		// The banner header is added before the event header, which fixes their order above the
		// salon rows.
		list_home.addHeaderView(adView);

	}

	private void initActivityView() {
		View activityView = this.getLayoutInflater().inflate(
				R.layout.view_home_activity, null);
		grid_home_activity = (GridView) activityView
				.findViewById(R.id.grid_home_activity);
		grid_home_activity.setOnItemClickListener(activityItemClick);
		layout_recommend_hint = (LinearLayout) activityView
				.findViewById(R.id.layout_recommend_hint);
		list_home.addHeaderView(activityView);
	}

	private void initData() {

		// A non-empty cached city is shown at once and no location request is made; otherwise a
		// Baidu location client is started and the labels update later through addrListener.
		if (!TextUtils.isEmpty(LocalBusiness.city)) {
			tv_home_title_city.setText(LocalBusiness.city);
			tv_home_title_area.setText(LocalBusiness.region);
			tv_home_current_city.setText(getString(R.string.current_city,
					LocalBusiness.city));
		} else {
			mLocClient = new LocationClient(getApplicationContext());

			// 实现BDLocationListener接口,BDLocationListener为结果监听接口，异步获取定位结果
			myListener = new MyLocationListenner(addrListener);
			mLocClient.registerLocationListener(myListener);

			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位精度
			option.setOpenGps(true);// 是否打开GPS
			option.setCoorType("bd09ll");// 设置返回定位结果是百度经纬度
			// Repeats the request every 5000 ms while the client runs, so addrListener can fire
			// more than once until onDestroy stops it.
			option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
			option.setIsNeedAddress(true);// 返回的定位结果包含地址信息

			mLocClient.setLocOption(option);
			mLocClient.start();
		}

	}
	
	private MyLocationListenner.addAddressResultListener addrListener = new MyLocationListenner.addAddressResultListener() {
		@Override
		public void getAddress(BDLocation location) {

			// Reads LocalBusiness instead of the location argument, so the labels change only once
			// LocalBusiness.city is non-empty.
			if (!TextUtils.isEmpty(LocalBusiness.city)) {
				tv_home_title_city.setText(LocalBusiness.city);
				tv_home_title_area.setText(LocalBusiness.region);
				tv_home_current_city.setText(getString(
						R.string.current_city, LocalBusiness.city));
			}
			
		}
	};
	
	private void toControlRegionView() {
		if (layout_home_region.getVisibility() == View.VISIBLE) {
			showOrHideRegionView(false);
		} else {
			showOrHideRegionView(true);
		}
	}

	private void showOrHideRegionView(boolean isShow) {
		if (isShow) {
			layout_home_region.setVisibility(View.VISIBLE);
		} else {
			layout_home_region.setVisibility(View.GONE);
		}
	}

	private RefreshListView.OnRefreshListener refresh = new RefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			page = 1;
			// Passes false because the list shows its own refresh indicator, so no extra loading
			// dialog is needed.
			request(false);
		}
	};

	private RefreshListView.OnLoadListener load = new RefreshListView.OnLoadListener() {

		@Override
		public void onLoad() {
			// The page is raised before the request; onErrorResult lowers it again if the request
			// fails, so a retry asks for the same page.
			page++;
			request(false);

		}
	};

	/**
	 * 地区
	 */
	private void requestRegion() {
		RequestEntity requestEntity = new RequestEntity(
				EBusinessType.getarea, HomeActivity.this);
		requestEntity.setUrlCut("Event/");
		MyBean myBean = requestEntity.getRequestParam();
		// The region list loads quietly in the background, and its reply is handled in onSucceed
		// under getarea.
		myBean.put("_@isShowLoading", false);
		myBean.put("_@cacheType", FK.request.control.CacheType.ShowCacheAndNet);
		PortBusiness.getInstance().startBusiness(requestEntity, null);
	}

	/**
	 * 请求网络
	 */

	private void request(boolean isShowLoading) {
		// For page 1 no list parameters are passed; for later pages the current homeData and its
		// "data" key go with the request, and the page > 1 branch of setData only notifies the
		// existing adapter instead of rebuilding it.
		RequestEntity requestEntity = new RequestEntity(EBusinessType.index,
				HomeActivity.this, page == 1 ? null : new FRequestEntity.ListRequestParams(
						homeData, "data"));
		requestEntity.setUrlCut("Event/");
		MyBean myBean = requestEntity.getRequestParam();
		// Coordinates are read from LocalBusiness at call time, so a request sent before any fix
		// uses whatever values it holds then.
		myBean.put("addrlati", LocalBusiness.getInstance().latitude);
		myBean.put("addrlong", LocalBusiness.getInstance().longitude);
		myBean.put("tid", regionId);
		myBean.put("page", page);
		myBean.put("_@isShowLoading", isShowLoading);
		myBean.put("_@cacheType", FK.request.control.CacheType.ShowCacheAndNet);
		PortBusiness.getInstance().startBusiness(requestEntity, null);
	}

	/**
	 * 初始化图片轮播点
	 * 
	 */
	private void initIconView(JSONArray adData, ImageGallery ig,
			LinearLayout layout_Point) {
		layout_Point.removeAllViews();// 清除所有原始点
		if (adData != null) {
			// With a single banner no dots are made, since the layout was cleared above and there
			// is nothing to switch between.
			if (adData.length() > 1) {
				iconViews = new ImageView[adData.length()];
				for (int i = 0; i < adData.length(); i++) {
					ImageView icon = new ImageView(HomeActivity.this);
					// Each dot is 7.5 dp square with 3 dp margins on the left and right; at
					// density 2 that is a 15 px dot with 6 px on each side.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							(int) (7.5 * Util.getDensity(this)),
							(int) (7.5 * Util.getDensity(this)));
					layoutParams.setMargins(
							(int) (3.0f * Util.getDensity(this)), 0, (int) (3.0f * Util.getDensity(this)), 0);
					icon.setLayoutParams(layoutParams);
					icon.setImageResource(R.drawable.icon_home_ad_normal);

					iconViews[i] = icon;
					layout_Point.addView(icon);

				}
			}
		}

		// Highlights the dot for the gallery's current position right away, then tries to start
		// the timer.
		changeIcon(ig.getSelectedItemPosition());
		setImageRotation(ig);
	}

	private void changeIcon(int position) {
		if (iconViews != null && iconViews.length > 0) {
			for (int i = 0; i < iconViews.length; i++) {
				if (i == position) {
					iconViews[i].setImageResource(R.drawable.icon_home_ad_press);
				} else {
					iconViews[i].setImageResource(R.drawable.icon_home_ad_normal);
				}
			}
		}
	}

	private void setImageRotation(final ImageGallery ig) {
		// Rotation starts only with two or more banners, and only once per activity because
		// isRunImg stays true after the first start.
		if (ig.getCount() > 1) {
			if (!isRunImg) {
				ig.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isRunImg) {
							int count = ig.getCount();

							try {

								int sele = ig.getSelectedItemPosition();
								sele = sele + 1;
								// Wraps back to the start: with 3 banners and position 2 selected,
								// 2 + 1 = 3 >= 3 gives 0.
								sele = sele >= count ? 0 : sele;
								ig.setSelection(sele);
								// Re-posts the same Runnable so the carousel keeps advancing every
								// 5 seconds; if an exception occurs, the gallery is set to
								// position 0 and the Runnable is not posted again.
								ig.postDelayed(this, 5000);
							} catch (Exception e) {
								ig.setSelection(0);
								e.printStackTrace();
							}
						}

					}
				}, 5000);
				isRunImg = true;
			}
		}
	}

	private void setData() {
		if (homeData != null) {
			// A page-1 result replaces the whole screen: it clears the error panel, ends the
			// refresh state and rebuilds the list adapter from the new "data" array.
			if (page == 1) {
				layout_salon_net_error.setVisibility(View.GONE);
				list_home.setVisibility(View.VISIBLE);
				list_home.onRefreshComplete(page);
				JSONArray itemData = homeData.optJSONArray("data");

				itemAdapter = new RecommendItemListAdapter(HomeActivity.this,
						itemData, mRequestQueue);
				list_home.setAdapter(itemAdapter);

				if (itemData != null && itemData.length() > 0) {
					layout_recommend_hint.setVisibility(View.VISIBLE);
				} else {
					layout_recommend_hint.setVisibility(View.GONE);
				}

				JSONArray adData = homeData.optJSONArray("eventbanner");
				// An empty or missing "eventbanner" leaves the previous banner adapter and dots
				// untouched.
				if (adData != null && adData.length() > 0) {
					adAdapter = new AdListAdapter(HomeActivity.this, adData,
							mRequestQueue);
					ig_home_ad.setAdapter(adAdapter);
					initIconView(adData, ig_home_ad, layout_home_ad_point);
				}

				JSONArray activityData = homeData.optJSONArray("eventspecial");
				if (activityData != null && activityData.length() > 0) {

					// 两列网格，按行数计算高度
					int size = (int) (activityData.length() / 2);
					// Rounds the row count up for an odd number of events: 5 events give 5/2 = 2,
					// then 3 rows, so the height is 75.5 × 3 × density, which is 453 px at density
					// 2.
					if (activityData.length() % 2 != 0) {
						size++;
					}
					int y = (int) (75.5 * size * Util.getDensity(this));
					activityAdapter = new ActivityListAdapter(
							HomeActivity.this, activityData, mRequestQueue);
					grid_home_activity.setAdapter(activityAdapter);
					grid_home_activity.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, y));
				}

			} else {
				// Later pages only end the load-more state and redraw; no new adapter is built for
				// them.
				list_home.onLoadComplete(page);
				itemAdapter.notifyDataSetChanged();
			}
		}
	}

	private void setRegionData(JSONObject json) {
		if (json != null) {
			JSONArray regionArray = json.optJSONArray("data");
			// An empty region array keeps whatever grid adapter was set before.
			if (regionArray != null && regionArray.length() > 0) {
				regionAdapter = new RegionGridAdapter(HomeActivity.this,
						regionArray);
				grid_home_city.setAdapter(regionAdapter);
			}
		}
	}

	@Override
	public void onSucceed(EBusinessType businessType, boolean isCache,
			JSONObject result, Object session) {
		// isCache is not checked, so a cached reply is rendered by the same path as a network
		// reply.
		super.onSucceed(businessType, isCache, result, session);
		switch (businessType) {
		case index:
			homeData = result;
			setData();
			break;
		case getarea:
			setRegionData(result);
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
		case index:
			// Only the two connection failures can show the full-screen retry panel, and only when
			// the list has no rows yet; other errors keep the list visible for page 1.
			if(errorCode.contains("无法访问网络") || errorCode.contains("无法连接服务器")){
				if(itemAdapter.getCount() == 0){
					layout_salon_net_error.setVisibility(View.VISIBLE);
					list_home.setVisibility(View.GONE);
				}
			}else{
				if(page==1){
					layout_salon_net_error.setVisibility(View.GONE);
					list_home.setVisibility(View.VISIBLE);
				}
			}
			DialogUtils.showToast(this, errorInfo);
			// Undoes the increment from load-more so the failed page is asked for again next time;
			// page 1 is never lowered.
			if (page > 1) {
				page--;
			}
			// Both completion calls are made because the error can come from either a refresh or a
			// load-more.
			list_home.onRefreshComplete(page);
			list_home.onLoadComplete(page);
			break;

		default:
			break;
		}
	}

	/**
	 * 广告事件
	 */
	private AdapterView.OnItemSelectedListener adItemSelect = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Keeps the dots in step with the gallery, whether the user swiped or the timer moved
			// it.
			changeIcon(position);

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * 广告事件
	 */
	private AdapterView.OnItemClickListener adItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			UmengCountUtils.onEvent(HomeActivity.this, "U4-0-0_SY_1-3");
			// Fills the shared page data for the activity detail page before deciding where to go,
			// so it is ready if that page is opened.
			JSONObject json = (JSONObject) adAdapter.getItem(position);
			String url = json.optString("url");
			
			MyBean mb = DataManage.LookupPageData(PageDataKey.activityDetail);
			mb.put("isBanner", true);
			mb.put("activityUrl", url);
			mb.put("id", json.optString("eventbannerid"));
			mb.put("name", json.optString("name"));
			mb.put("sharecontent", json.optString("sharecontent"));
			mb.put("logo", json.optString("img"));
			mb.put("type", json.optInt("etype"));
			mb.put("logo", json.optString("img"));
			
			// An etype of 2 opens the in-app activity detail page; any other value opens the URL
			// in WebViewActivity with the share fields.
			if(json.optInt("etype") == 2){
				PageManage.toPageKeepOldPageState(PageDataKey.activityDetail);
			}else{
				Intent intent = new Intent(HomeActivity.this,WebViewActivity.class);
				intent.putExtra("img", json.optString("img"));
				intent.putExtra("name", json.optString("name"));
				intent.putExtra("sharecontent", json.optString("sharecontent"));
				intent.putExtra("url", url);
				startActivity(intent);
			}
		}
	};

	/**
	 * 活动
	 */
	private AdapterView.OnItemClickListener activityItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			UmengCountUtils.onEvent(HomeActivity.this, "U4-0-0_SY_1-4");
			// Works like the banner click, but the id comes from "eventspecialid", the logo from
			// "thumb", and isBanner is false.
			JSONObject json = (JSONObject) activityAdapter.getItem(position);
			String url = json.optString("url");
			MyBean mb = DataManage.LookupPageData(PageDataKey.activityDetail);
			mb.put("isBanner", false);
			mb.put("activityUrl", url);
			mb.put("id", json.optString("eventspecialid"));
			mb.put("name", json.optString("name"));
			mb.put("type", json.optInt("etype"));
			mb.put("logo", json.optString("thumb"));
			
			if(json.optInt("etype") == 2){
				PageManage.toPageKeepOldPageState(PageDataKey.activityDetail);
			}else{
				Intent intent = new Intent(HomeActivity.this,WebViewActivity.class);
				intent.putExtra("img", json.optString("img"));
				intent.putExtra("name", json.optString("name"));
				intent.putExtra("sharecontent", json.optString("sharecontent"));
				intent.putExtra("url", url);
				startActivity(intent);
			}
		}
	};

	/**
	 * 推荐事件
	 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// 前三项为列表头部
			if (position > 2) {
				UmengCountUtils.onEvent(HomeActivity.this, "U4-0-0_SY_1-5");
				// Skips the three leading header rows: list position 5 becomes salon index 2, and
				// taps on positions 0 to 2 do nothing.
				position = position - 3;
				JSONObject json = (JSONObject) (itemAdapter.getItem(position));

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The salon home page receives only the salon id, passed in the bundle under
				// "salonId".
				bundle.putString("salonId", json.optString("salonid"));
				intent.putExtras(bundle);
				PageManage.toPageKeepOldPageState(
						PageDataKey.salonHome, intent);
			}
		}
	};

	/**
	 * 城区列表点击选择
	 */
	private AdapterView.OnItemClickListener cityItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Marks the picked cell in the grid before its "tid" becomes the new filter for the
			// next request.
			regionAdapter.setSelectPos(position);

			JSONObject json = (JSONObject) regionAdapter.getItem(position);
			regionId = json.optString("tid");

			tv_home_title_area.setText(json.optString("tname"));
			showOrHideRegionView(false);
			// A new region always restarts from the first page, so setData rebuilds the list
			// instead of adding to the old region's rows.
			page = 1;
			request(true);
		}
	};

}
