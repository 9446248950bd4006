/*
 * Stand-in for the WeChat SDK's BaseResp: the answer WeChat hands back, with its result code.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;
}
