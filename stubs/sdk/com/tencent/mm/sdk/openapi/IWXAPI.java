/*
 * Stand-in for the WeChat SDK's IWXAPI.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);
}
