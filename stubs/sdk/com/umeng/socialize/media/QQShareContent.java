/*
 * Stand-in for the Umeng social SDK's QQShareContent: content of a share to QQ.
 */
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
