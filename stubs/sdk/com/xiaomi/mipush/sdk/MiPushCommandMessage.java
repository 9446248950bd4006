/*
 * Stand-in for the Xiaomi push SDK's MiPushCommandMessage: the result of a command such as "register".
 */
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {

	private String command;
	private long resultCode;
	private String reason;
	private List<String> commandArguments;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setResultCode(long resultCode) {
		this.resultCode = resultCode;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setCommandArguments(List<String> commandArguments) {
		this.commandArguments = commandArguments;
	}
}
