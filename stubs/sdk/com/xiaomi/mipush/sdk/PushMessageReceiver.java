/*
 * Stand-in for the Xiaomi push SDK's PushMessageReceiver: turns a delivered broadcast into a message for
 * the app's subclass.
 * - action ACTION_MESSAGE_ARRIVED: a notification was shown -> onNotificationMessageArrived;
 * - action ACTION_RECEIVE_MESSAGE (or any other / none), with extra EXTRA_COMMAND: a command result
 *   (EXTRA_RESULT_CODE long, 0 = success; EXTRA_REASON; EXTRA_COMMAND_ARGUMENTS string array list)
 *   -> onCommandResult;
 * - the same with extra EXTRA_NOTIFIED true: the user tapped a notification -> onNotificationMessageClicked;
 * - otherwise a pass-through message -> onReceiveMessage.
 * Message extras: EXTRA_CONTENT, EXTRA_TITLE, EXTRA_DESCRIPTION.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";

	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";
	public static final String EXTRA_NOTIFIED = "notified";
	public static final String EXTRA_COMMAND = "command";
	public static final String EXTRA_RESULT_CODE = "result_code";
	public static final String EXTRA_REASON = "reason";
	public static final String EXTRA_COMMAND_ARGUMENTS = "command_arguments";

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.hasExtra(EXTRA_COMMAND)) {
			MiPushCommandMessage command = new MiPushCommandMessage();
			command.setCommand(intent.getStringExtra(EXTRA_COMMAND));
			command.setResultCode(intent.getLongExtra(EXTRA_RESULT_CODE, 0L));
			command.setReason(intent.getStringExtra(EXTRA_REASON));
			command.setCommandArguments(intent.getStringArrayListExtra(EXTRA_COMMAND_ARGUMENTS));
			onCommandResult(context, command);
			return;
		}
		MiPushMessage message = new MiPushMessage();
		message.setContent(intent.getStringExtra(EXTRA_CONTENT));
		message.setTitle(intent.getStringExtra(EXTRA_TITLE));
		message.setDescription(intent.getStringExtra(EXTRA_DESCRIPTION));
		if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
			message.setNotified(true);
			onNotificationMessageArrived(context, message);
		} else if (intent.getBooleanExtra(EXTRA_NOTIFIED, false)) {
			message.setNotified(true);
			onNotificationMessageClicked(context, message);
		} else {
			onReceiveMessage(context, message);
		}
	}

	public void onReceiveMessage(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}
}
