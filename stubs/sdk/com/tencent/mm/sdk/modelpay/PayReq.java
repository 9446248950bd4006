/*
 * Stand-in for the WeChat SDK's PayReq: a pay request, with the merchant's partner id and the app's own
 * data, which WeChat hands back in the answer.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {

	public String partnerId;
	public String extData;
}
