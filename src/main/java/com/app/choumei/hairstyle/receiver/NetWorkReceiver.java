/*
 * Listens for connectivity changes and shows a failure notice when neither Wi-Fi nor mobile data
 * reports a connected state.
 */
package com.app.choumei.hairstyle.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.util.Tools;

public class NetWorkReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		// Other broadcasts are ignored.
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			boolean isSuccess = false;
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI);
			// Either network being connected counts as online; a missing NetworkInfo for a type is
			// treated as not connected, so a device with only Wi-Fi still passes when Wi-Fi is up.
			if (wifiInfo != null && NetworkInfo.State.CONNECTED == wifiInfo.getState()) {
				isSuccess = true;
			}
			NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE);
			if (mobileInfo != null && NetworkInfo.State.CONNECTED == mobileInfo.getState()) {
				isSuccess = true;
			}
			if (!isSuccess) {
				Tools.showFailCustomViewCrouton(context, R.string.internetfail);
			}

		}
	}
}
