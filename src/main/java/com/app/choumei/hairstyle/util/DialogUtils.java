/*
 * Builds and shows a progress dialog that stays open on outside touches, replaces its content with
 * the loading layout, and fills the centered root with an animated LoadingView and a text label.
 */
package com.app.choumei.hairstyle.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.widget.LoadingView;

public class DialogUtils {
	/**
	 * 
	 * @param context 上下文
	 * @param loadText  等待框内容
	 */
	public static ProgressDialog creteLoadingDialog(Context context,
			String loadText) {
		ProgressDialog dlg = new ProgressDialog(context);
		// Showing first lets ProgressDialog create its default content, which the next
		// setContentView then replaces.
		dlg.show();
		dlg.setContentView(R.layout.loading);
		dlg.setCanceledOnTouchOutside(false);
		LinearLayout root = (LinearLayout) dlg
				.findViewById(R.id.progressDialog);
		root.setGravity(Gravity.CENTER);
		LoadingView mLoadView = new LoadingView(context);
		mLoadView.setDrawableResId(R.drawable.image_loadding);
		mLoadView.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.loading_image));
		root.addView(mLoadView);

		TextView alert = new TextView(context);
		alert.setGravity(Gravity.CENTER);
		alert.setText(loadText);
		root.addView(alert);

		// The dialog is already visible; the caller must dismiss it.
		return dlg;

	}
}
