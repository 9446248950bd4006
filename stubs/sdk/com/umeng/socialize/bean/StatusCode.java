/*
 * Stand-in for the Umeng social SDK's StatusCode: the result codes given to the share and data listeners.
 */
package com.umeng.socialize.bean;

public class StatusCode {

	public static final int ST_CODE_SUCCESSED = 200;
	public static final int ST_CODE_ERROR = 40000;
}
