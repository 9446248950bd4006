/*
 * Lazily creates one shared holder whose dialog field is dismissed and cleared by closeDialog.
 * getInstance has no locking, so calls should come from one thread.
 */
package com.app.choumei.hairstyle.util;

import android.app.Dialog;

/**
 * 性别选择对话框的单例持有者。资料填写页在选定性别和页面销毁时调用closeDialog关闭它。
 */
public class GenderDialogUtils {
	private static GenderDialogUtils instance;
	private Dialog dialog;

	private GenderDialogUtils() {
	}

	public static GenderDialogUtils getInstance() {
		if (instance == null) {
			instance = new GenderDialogUtils();
		}
		return instance;
	}

	/**
	 * 关闭正在显示的性别对话框；没有时什么也不做
	 */
	public void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
