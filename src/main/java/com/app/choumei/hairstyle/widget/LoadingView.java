package com.app.choumei.hairstyle.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * 加载框里转动的图标，动画由调用方 startAnimation 开始
 */
public class LoadingView extends ImageView {

	public LoadingView(Context context) {
		super(context);
	}

	/**
	 * 设置显示的图片资源
	 */
	public void setDrawableResId(int resId) {
		setImageResource(resId);
	}
}
