/*
 * Stand-in for the Baidu location SDK's LocationClient. It plays the device's position source: the fix
 * comes from System properties (choumei.lat, choumei.lng, choumei.city, choumei.district, choumei.addr),
 * defaulting to a place in 深圳 (Nanshan). Fixes are posted to the main looper: one right after start()
 * or requestLocation(), then one every scan span (when it is 1000 ms or more) until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	public static final String DEFAULT_LAT = "22.540503";
	public static final String DEFAULT_LNG = "113.934528";
	public static final String DEFAULT_CITY = "深圳市";
	public static final String DEFAULT_DISTRICT = "南山区";

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			deliver();
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(fix);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
	}

	private void deliver() {
		BDLocation location = currentLocation();
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(location);
		}
	}

	private BDLocation currentLocation() {
		BDLocation location = new BDLocation();
		location.setLatitude(Double.parseDouble(System.getProperty("choumei.lat", DEFAULT_LAT)));
		location.setLongitude(Double.parseDouble(System.getProperty("choumei.lng", DEFAULT_LNG)));
		location.setRadius(30f);
		if (option.isNeedAddress) {
			String city = System.getProperty("choumei.city", DEFAULT_CITY);
			String district = System.getProperty("choumei.district", DEFAULT_DISTRICT);
			String addr = System.getProperty("choumei.addr", city + district);
			location.setAddress(city, district, addr);
		}
		return location;
	}
}
