/*
 * Stand-in for the Umeng social SDK's WeiXinShareContent: content of a share to WeChat friends.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
