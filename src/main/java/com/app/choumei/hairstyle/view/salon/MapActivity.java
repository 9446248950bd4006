/*
 * Shows a map with the user's live position and a marker at the salon coordinates passed in
 * selfData, and pops up a salon info window when that marker is tapped. getCenterView sets up the
 * map, starts the location client and adds the marker, then creates the image cache and loader
 * that the info window uses later for the logo. Location fixes reach addrListener through
 * MyLocationListenner, which updates the location layer and centres the map only on the first fix.
 * The marker and map click handlers share isShowInfo so a marker tap opens the window once and a
 * tap elsewhere on the map closes it. Lifecycle callbacks forward resume, pause and destroy to the
 * MapView, and destroy also stops location updates.
 */
package com.app.choumei.hairstyle.view.salon;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.util.LogUtil;

import com.android.volley.toolbox.ImageLoader;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.map.MyLocationListenner;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;

/**
 * 地图页面：显示当前定位和店的位置，点击店的标记时弹出店的信息
 * 
 */
public class MapActivity extends BaseActivity {

	private LinearLayout layout_back;
	private TextView tv_title;
	private MapView bmapView;
	private BaiduMap mBaiduMap;

	// UI相关
	private MyLocationConfiguration.LocationMode mCurrentMode;

	// 定位相关
	LocationClient mLocClient;
	public MyLocationListenner myListener;
	private boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Kept so the marker click handler can tell the salon marker apart by identity.
	 */
	private Marker mMarkerSalon;

	/**
	 * Inflated again on every tap of the salon marker, before the window state is checked.
	 */
	private View view_map_salon;

	private MyImageView iv_map_salon;
	private TextView tv_map_salon;
	private ImageView iv_map_salon_discount;
	private TextView tv_map_salon_discount;

	private ImageBmpCache mBmpCache;
	private ImageLoader mImageLoader;

	/**
	 * True while the salon InfoWindow is on screen; set by the marker handler and cleared by the
	 * map click handler.
	 */
	private boolean isShowInfo = false;

	@Override
	protected View getTopView() {
		View view = getLayoutInflater().inflate(R.layout.view_title, null);
		initTop(view);
		return view;
	}

	@Override
	protected View getCenterView() {
		View view = getLayoutInflater().inflate(R.layout.activity_map, null);
		init(view);
		mBmpCache = new ImageBmpCache();
		mImageLoader = new ImageLoader(mRequestQueue, mBmpCache);
		return view;
	}

	@Override
	protected void onResume() {
		// 重绘界面，活动要用到该地图的请调用此方法
		bmapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// 界面不需要用到被占用的地图资源时，调用此方法
		bmapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);

		// 活动销毁时请调用的方法，用于释放地图资源
		bmapView.onDestroy();
		bmapView = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			PageManage.goBack();
			break;
		}
	}

	private void initTop(View view) {
		layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
	}

	private void init(View view) {
		bmapView = (MapView) view.findViewById(R.id.bmapView);
		initMap();
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		mBaiduMap = bmapView.getMap();

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		// Normal mode keeps the map from following the user; the true flag enables direction
		// display and null keeps the default location icon.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));

		mLocClient = new LocationClient(this); // 声明LocationClient类
		myListener = new MyLocationListenner(addrListener);
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Repeats a fix about every 5000 ms, so addrListener runs many times during the page's
		// life.
		option.setScanSpan(5000);// 定位间隔
		mLocClient.setLocOption(option);
		mLocClient.start();

		/**
		 * 地图上添加店的位置
		 */
		LatLng point = new LatLng(selfData.getDouble("addrlati"), selfData.getDouble("addrlong"));
		// The marker position comes from the addrlati and addrlong doubles in selfData, in the
		// same bd09ll system the location client reports.
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ditu_zuobiao);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option1 = new MarkerOptions().position(point).icon(bitmap);
		// 在地图上添加Marker，并显示
		mMarkerSalon = (Marker) (mBaiduMap.addOverlay(option1));
		LogUtil.d("map", "salon:" + selfData.getDouble("addrlati") + "," + selfData.getDouble("addrlong"));

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Only the salon marker opens the window, but returning true consumes the click
				// for any marker.
				if (marker == mMarkerSalon) {
					setSalonView();
					if (!isShowInfo) {
						// 显示店的信息InfoWindow
						// 定义用于显示该InfoWindow的坐标点
						LatLng pt = marker.getPosition();
						// 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
						InfoWindow mInfoWindow = new InfoWindow(view_map_salon, pt, -100);
						// 显示InfoWindow
						mBaiduMap.showInfoWindow(mInfoWindow);
						isShowInfo = true;
					}
				}
				return true;
			}
		});

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				// False leaves POI taps to the map's default handling; only plain map taps close
				// the window.
				return false;
			}

			@Override
			public void onMapClick(LatLng clickPoint) {
				if (isShowInfo) {
					mBaiduMap.hideInfoWindow();
					isShowInfo = false;
				}
			}
		});

	}

	/**
	 * listener，用于在得到定位结果后调用
	 */
	private MyLocationListenner.addAddressResultListener addrListener = new MyLocationListenner.addAddressResultListener() {
		@Override
		public void getAddress(BDLocation reverseGeoCodeResult) {
			// Accuracy comes from the fix radius, while direction is a fixed 100 degrees rather
			// than a measured heading.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(reverseGeoCodeResult.getRadius())
					// 此处设置方向信息，顺时针0-360
					.direction(100).latitude(reverseGeoCodeResult.getLatitude())
					.longitude(reverseGeoCodeResult.getLongitude()).build();
			LogUtil.d("map", reverseGeoCodeResult.getLatitude() + "," + reverseGeoCodeResult.getLongitude());
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix moves the camera, so the repeated fixes every 5 seconds do not
			// pull the map back after the user pans away.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(reverseGeoCodeResult.getLatitude(), reverseGeoCodeResult.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}
	};

	/**
	 * 显示店的信息
	 */
	private void setSalonView() {
		view_map_salon = getLayoutInflater().inflate(R.layout.view_map_salon, null);
		iv_map_salon = (MyImageView) view_map_salon.findViewById(R.id.iv_map_salon);
		tv_map_salon = (TextView) view_map_salon.findViewById(R.id.tv_map_salon);
		iv_map_salon_discount = (ImageView) view_map_salon.findViewById(R.id.iv_map_salon_discount);
		tv_map_salon_discount = (TextView) view_map_salon.findViewById(R.id.tv_map_salon_discount);

		// Reads the salon's logo, name and discount from the salon JSON object in selfData each
		// time the window is built.
		JSONObject mSalon = selfData.getJSONObject("salon");
		String url = mSalon.optString("logo");
		// The image format is derived from the logo URL before the cache loads it into the salon
		// image view.
		mBmpCache.getBmpFromCache(iv_map_salon, url, 200, 200, 0, 0, UrlConst.SALON_PATH, null, false,
				AndroidUtils.getImgFormatByUrl(url), false, true);
		tv_map_salon.setText(mSalon.optString("salonname"));
		// optDouble returns NaN when discount is missing, and NaN > 0 is false, so a missing or
		// zero discount hides both badge views; 8.5 would show both with the formatted string.
		double discount = mSalon.optDouble("discount");
		if (discount > 0) {
			iv_map_salon_discount.setVisibility(View.VISIBLE);
			tv_map_salon_discount.setVisibility(View.VISIBLE);
			tv_map_salon_discount.setText(getString(R.string.choumei_vip_discount, discount));
		} else {
			iv_map_salon_discount.setVisibility(View.GONE);
			tv_map_salon_discount.setVisibility(View.GONE);
		}
	}

}
