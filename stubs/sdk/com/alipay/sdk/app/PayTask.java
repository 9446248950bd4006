/*
 * Stand-in for the Alipay client SDK's PayTask: pay hands the order string to the Alipay client and
 * returns the client's result string once it answers. No Alipay client can be reached here, so it
 * answers unpaid, always: resultStatus 6001 (the user cancelled).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={};result={}";
	}
}
