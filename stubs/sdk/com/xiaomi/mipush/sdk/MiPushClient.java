/*
 * Stand-in for the Xiaomi push SDK's MiPushClient. There is no push service here: registration and the
 * aliases are only recorded (getAllAlias reads them back). As the SDK does, registerPush answers with the
 * "register" command result, broadcast to the app's PushMessageReceiver. Messages reach the app as
 * broadcasts to that receiver (see PushMessageReceiver for the intent a test or tool sends).
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {

	public static final String COMMAND_REGISTER = "register";

	private static String appId;
	private static String appKey;
	private static final Set<String> aliases = new LinkedHashSet<String>();

	public static synchronized void registerPush(Context context, String appId, String appKey) {
		MiPushClient.appId = appId;
		MiPushClient.appKey = appKey;
		ArrayList<String> args = new ArrayList<String>();
		args.add("regid-" + appId);
		context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_COMMAND, COMMAND_REGISTER)
				.putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, 0L)
				.putStringArrayListExtra(PushMessageReceiver.EXTRA_COMMAND_ARGUMENTS, args));
	}

	public static synchronized void setAlias(Context context, String alias, String category) {
		if (alias != null && alias.length() > 0) {
			aliases.add(alias);
		}
	}

	public static synchronized void unsetAlias(Context context, String alias, String category) {
		aliases.remove(alias);
	}

	public static synchronized List<String> getAllAlias(Context context) {
		return new ArrayList<String>(aliases);
	}
}
