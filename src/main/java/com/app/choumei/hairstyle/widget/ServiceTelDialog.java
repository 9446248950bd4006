/*
 * A singleton that keeps at most one call confirmation dialog open. Each show first closes the
 * previous dialog. The call button closes the dialog before passing the click to the caller's
 * listener. Cancel, an outside touch and dismissal all clear the dlg reference.
 */
package com.app.choumei.hairstyle.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.app.choumei.hairstyle.R;

/**
 * 客服电话确认框：显示客服号码，"呼叫"关闭对话框后交给调用方拨号
 */
public class ServiceTelDialog {

	private static ServiceTelDialog instance;

	private AlertDialog dlg;

	private ServiceTelDialog() {
	}

	public static synchronized ServiceTelDialog getInstance() {
		if (instance == null) {
			instance = new ServiceTelDialog();
		}
		return instance;
	}

	public void showServiceTelDialog(Context context, final View.OnClickListener onCallListener) {
		closeDialog();
		dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clears dlg only if it is still this dialog, so dismissing an older dialog does
				// not drop a newer one.
				if (dlg == dialog) {
					dlg = null;
				}
			}
		});
		dlg.show();
		// The content view is set after show; the button lookups below depend on that layout.
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_service_tel);
		window.findViewById(R.id.btn_call_service_tel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
				if (onCallListener != null) {
					onCallListener.onClick(v);
				}
			}
		});
		window.findViewById(R.id.btn_service_tel_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
	}

	private void closeDialog() {
		if (dlg != null) {
			// dlg is cleared before dismiss, so the dismiss listener finds a different reference
			// and does nothing.
			AlertDialog d = dlg;
			dlg = null;
			if (d.isShowing()) {
				d.dismiss();
			}
		}
	}
}
