/*
 * Stand-in for the WeChat SDK's PayResp: WeChat's answer to a pay request, with the request's own data.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	public String extData;
}
