/*
 * Stand-in for the Umeng update SDK's UmengUpdateAgent. There is no update server here: update(Context)
 * answers per the System property choumei.update ("no", the default: no update; "yes": version
 * choumei.update.version (default "9.9.9") is out; "timeout": the check timed out). The answer is posted
 * to the main looper and goes to the listener set by then; with auto popup on, a found update also shows
 * the update dialog. The dialog offers no download, as there is no package to fetch.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	public static final int STATUS_YES = 0;
	public static final int STATUS_NO = 1;
	public static final int STATUS_TIMEOUT = 3;

	private static boolean autoPopup = true;
	private static boolean onlyWifi = true;
	private static UmengUpdateListener updateListener;
	private static UmengDownloadListener downloadListener;

	public static void update(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String answer = System.getProperty("choumei.update", "no");
				int status;
				UpdateResponse response = null;
				if ("yes".equals(answer)) {
					status = STATUS_YES;
					response = new UpdateResponse();
					response.hasUpdate = true;
					response.version = System.getProperty("choumei.update.version", "9.9.9");
					response.updateLog = System.getProperty("choumei.update.log", "");
				} else if ("timeout".equals(answer)) {
					status = STATUS_TIMEOUT;
				} else {
					status = STATUS_NO;
				}
				if (updateListener != null) {
					updateListener.onUpdateReturned(status, response);
				}
				if (status == STATUS_YES && autoPopup) {
					showUpdateDialog(context, response);
				}
			}
		});
	}

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateOnlyWifi(boolean wifiOnly) {
		onlyWifi = wifiOnly;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		downloadListener = listener;
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		if (response == null) {
			return;
		}
		new AlertDialog.Builder(context).setTitle("发现新版本 " + response.version)
				.setMessage(response.updateLog).setPositiveButton("以后再说", null).show();
	}
}
