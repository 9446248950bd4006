/*
 * Shows app dialogs by creating an AlertDialog, showing it, then replacing its window content with
 * a custom layout. showLoginDialog opens the login page on confirm. showGPSDialog keeps its dialog
 * in a static field, so repeated location callbacks open at most one at a time. getDensity
 * delegates to the library's AndroidUtils.
 */
package com.app.choumei.hairstyle.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;

/**
 * 通用的登录提示、定位提示对话框和屏幕密度
 */
public class Util {
	/**
	 * 当前显示的定位提示；定位每次回调都会检查，显示中不再重复弹出
	 */
	private static AlertDialog gpsDialog;

	/**
	 * 未登录时的提示（login_alert_dialog）：点"登录"打开登录页，点"取消"关闭。
	 * code只标明调用处（一般为19，作品收藏为18），对话框对所有code都一样。
	 */
	public static void showLoginDialog(Context context, int code) {
		// Touches outside the dialog do not close it; the back key still can.
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		// 布局在show()之后设置，控件要在setContentView之后查找
		Window window = dlg.getWindow();
		window.setContentView(R.layout.login_alert_dialog);
		TextView title = (TextView) window.findViewById(R.id.dlg_title);
		title.setText("您还没有登录，是否登录？");
		TextView ok = (TextView) window.findViewById(R.id.confirm);
		ok.setText("登录");
		TextView cancle = (TextView) window.findViewById(R.id.cancle);
		cancle.setText("取消");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// Dismissed before navigating, so the dialog is not left over the next page.
				PageManage.toPageKeepOldPageState(PageDataKey.login);
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * 所在城市不在服务范围时的提示（gps_alert_dialog）：点"确定"关闭对话框后执行onOk。
	 * 已有一个显示中时不再弹出。
	 */
	public static void showGPSDialog(Context context, final View.OnClickListener onOk) {
		if (gpsDialog != null && gpsDialog.isShowing()) {
			return;
		}
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// Stored so a callback arriving while this dialog is open sees it and returns early; the
		// static field keeps the dialog and its context until a later call replaces it.
		gpsDialog = dlg;
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.gps_alert_dialog);
		TextView title = (TextView) window.findViewById(R.id.dlg_title);
		title.setText("您所在的城市暂未开通沙龙服务，先去发现看看吧");
		TextView ok = (TextView) window.findViewById(R.id.confirm);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// onOk may be null; then the button only closes the dialog.
				if (onOk != null) {
					onOk.onClick(v);
				}
			}
		});
	}

	/**
	 * 屏幕密度（dp到px的倍数）
	 */
	public static float getDensity(Activity activity) {
		return cn.com.dorlavo.anaf.util.AndroidUtils.getDensity(activity);
	}
}
