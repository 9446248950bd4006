/*
 * Stand-in for the Umeng social SDK's TencentWbShareContent: content of a share to Tencent Weibo.
 */
package com.umeng.socialize.media;

public class TencentWbShareContent extends BaseShareContent {
}
