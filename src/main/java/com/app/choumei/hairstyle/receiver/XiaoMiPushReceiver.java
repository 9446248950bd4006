package com.app.choumei.hairstyle.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.TextUtils;

import cn.com.dorlavo.anaf.util.LogUtil;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.util.PushPreference;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds the alias after registration, then turns each message into unread-count bumps plus a
 * system notification.
 */
public class XiaoMiPushReceiver extends PushMessageReceiver {
	/**
	 * Static, so it is shared across instances. It gives each PendingIntent a distinct request
	 * code so earlier notifications keep their own intents.
	 */
	private static int count = 0;

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		if ("register".equals(command)) {
			MiPushClient.setAlias(context,
					LocalBusiness.getInstance().getUserId(context), null);
			LogUtil.d("push", "register success");
		}
	}

	@Override
	public void onReceiveMessage(Context context, final MiPushMessage message) {
		String pushContent = message.getContent();
		LogUtil.d("push", "title content:" + message.getTitle());
		LogUtil.d("push", "description content:" + message.getDescription());
		LogUtil.d("push", "push content:" + pushContent);
		// Empty content is dropped before any counter changes or notification.
		if (TextUtils.isEmpty(pushContent)) {
			return;
		}
		String mTitle = message.getTitle();
		String mDescription = message.getDescription();
		try {
			JSONObject mJsonObject = new JSONObject(pushContent);
			// The total goes up for any valid JSON, and mtype 2 or 3 also bumps slot 3 or 0.
			// Invalid JSON skips all counters but the notification is still posted.
			LocalBusiness.CurrentUserAllMsgNum = LocalBusiness.CurrentUserAllMsgNum + 1;
			int mytype = mJsonObject.optInt("mtype");
			if (mytype == 2) {
				LocalBusiness.CurrentUserMsgNumArray[3] = LocalBusiness.CurrentUserMsgNumArray[3] + 1;
			} else if (mytype == 3) {
				LocalBusiness.CurrentUserMsgNumArray[0] = LocalBusiness.CurrentUserMsgNumArray[0] + 1;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = context.getString(R.string.app_name);
		long when = System.currentTimeMillis();
		android.app.Notification notification = new android.app.Notification(
				icon, tickerText, when);
		// 点击通知时打开相应的Activity
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PushPreference.savePushContent(context, pushContent);
		notificationIntent.setComponent(new ComponentName(
				"com.app.choumei.hairstyle",
				"com.app.choumei.hairstyle.view.NotificationActivity"));
		notificationIntent.putExtra("notify", true);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String PACKAGE_NAME = context.getPackageName();
		String topActivityName = getTopActivityName(context);

		// Records whether one of this app's activities was on top when the message arrived, judged
		// by its class name starting with the package name.
		if (PACKAGE_NAME != null && topActivityName != null
				&& topActivityName.startsWith(PACKAGE_NAME)) {
			PushPreference.setAppLoad(context, true);
		} else {
			PushPreference.setAppLoad(context, false);
		}
		// count++ passes the old value as the request code while notify uses the new one. For
		// example, the first message gets request code 0 and notification id 1.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				count++, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, mTitle, mDescription,
				contentIntent);
		mNotificationManager.notify(count, notification);
		// 控制震动
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(600);

	}

	private Vibrator vibrator = null;

	/**
	 * Looks only at the frontmost task and returns null if the system gives no list.
	 */
	@SuppressWarnings("deprecation")
	public static String getTopActivityName(Context context) {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) (context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null) {
			ComponentName f = runningTaskInfos.get(0).topActivity;
			topActivityClassName = f.getClassName();
		}
		return topActivityClassName;
	}
}
