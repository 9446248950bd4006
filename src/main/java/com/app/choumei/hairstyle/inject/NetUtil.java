package com.app.choumei.hairstyle.inject;

import android.content.Context;

public class NetUtil {

	/**
	 * True when the active network is connected (the framework's check).
	 */
	public static boolean checkNetAvailable(Context context) {
		return cn.com.dorlavo.anaf.model.net.NetUtil.isNetworkAvailable(context);
	}
}
