package com.app.choumei.hairstyle.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.app.choumei.hairstyle.R;

/**
 * 退出登录确认框。show() opens it; "确定" closes it and calls the listener, "取消" only closes it.
 */
public class LogoutDialog {

	private AlertDialog dlg;
	private LogoutConfimListener mListener;

	public LogoutDialog(Context context) {
		dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(true);
	}

	public void show() {
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.logout_alert_dialog);
		window.findViewById(R.id.tv_logout_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		window.findViewById(R.id.tv_logout_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if (mListener != null) {
					mListener.logoutConfimListener();
				}
			}
		});
	}

	public void setLogoutConfimListener(LogoutConfimListener listener) {
		mListener = listener;
	}

	/**
	 * 确认退出的回调
	 */
	public interface LogoutConfimListener {
		void logoutConfimListener();
	}
}
