package cn.com.dorlavo.anaf.util;

import android.content.Context;

public class AndroidUtils {

	/**
	 * Screen density (DisplayMetrics.density), e.g. 1.5 on hdpi, 2.0 on xhdpi.
	 */
	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
