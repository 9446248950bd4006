package cn.com.dorlavo.anaf.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class DialogUtils {

	/**
	 * The dialog opened by showLoading, closed by closeLoading.
	 */
	private static ProgressDialog loadingDialog;

	public static void showToast(Context context, String text) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows a modal loading dialog with the text. A dialog still open from an earlier call is
	 * closed first.
	 * 
	 * @param cancelable
	 *            whether the back key closes it
	 */
	public static void showLoading(Context context, String text, boolean cancelable) {
		closeLoading();
		Context c = dialogContext(context);
		if (c == null) {
			return;
		}
		loadingDialog = new ProgressDialog(c);
		loadingDialog.setMessage(text);
		loadingDialog.setCancelable(cancelable);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}

	public static void closeLoading() {
		if (loadingDialog != null) {
			try {
				loadingDialog.dismiss();
			} catch (RuntimeException e) {
				// its window is already gone with its page
			}
			loadingDialog = null;
		}
	}

	/**
	 * A page inside an ActivityGroup (a tab) has no window of its own to show a dialog on, so its
	 * parent is used. Returns null for a page that is closing.
	 */
	public static Context dialogContext(Context context) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			while (activity.getParent() != null) {
				activity = activity.getParent();
			}
			if (activity.isFinishing()) {
				return null;
			}
			return activity;
		}
		return context;
	}
}
