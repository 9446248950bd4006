/*
 * Receives Baidu location fixes, copies city, district, address and coordinates into LocalBusiness
 * for the rest of the app to read, then hands the same fix to an optional callback.
 */
package com.app.choumei.hairstyle.map;

import com.app.choumei.hairstyle.business.LocalBusiness;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * 实现实位回调监听
 */
public class MyLocationListenner implements BDLocationListener {
    public interface addAddressResultListener {
        public void getAddress(BDLocation location);
    }

    private addAddressResultListener listener;

    public MyLocationListenner(addAddressResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A null fix leaves the previously stored location untouched and skips the callback as
        // well.
        if (location == null)
            return;
        LocalBusiness.city = location.getCity();
        LocalBusiness.region = location.getDistrict();
        LocalBusiness.MyLocation = location.getAddrStr();
        LocalBusiness.getInstance().latitude = location.getLatitude();
        LocalBusiness.getInstance().longitude = location.getLongitude();
        if (listener != null) {
            listener.getAddress(location);
        }
    }
}
