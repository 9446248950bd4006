/*
 * Provides static helpers that share text, a title, an image and a target link to WeChat friends,
 * WeChat Moments, QQ friends or QZone through the Umeng social SDK. Each helper follows the same
 * path: it gets the social service, registers that platform's handler with the credentials in the
 * static fields, fills a platform content object, stores it on the controller and posts it. Null
 * or empty arguments are skipped, except the image, which falls back to the launcher icon. Each
 * five-argument overload forwards to the six-argument form with a null dialog, and the QQ and
 * QZone helpers take an Activity rather than a plain Context.
 */
package com.app.choumei.hairstyle.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.app.choumei.hairstyle.R;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;

/**
 * @Description: 分享工具类
 */
public class ShareUtils {
    /**
     * WeChat credentials read by both WeChat helpers each time they build a UMWXHandler; they are
     * mutable statics, so a new value assigned at runtime applies to the next share call.
     */
    public static String WX_APP_ID = "YOUR_WX_APP_ID";//微信开放平台ID
    public static String WX_APP_SECRET = "YOUR_WX_APP_SECRET";// 微信开放平台后台的Secret

    /**
     * QQ credentials, used for both the QQ handler and the QZone handler.
     */
    public static String QQ_APP_ID = "YOUR_QQ_APP_ID";// QQ互联后台的AppID
    public static String QQ_APP_KEY = "YOUR_QQ_APP_KEY";// QQ互联后台的secretKey

    /**
     * 描述：分享到微信好友
     * @param context
     * @param shareContent 分享内容
     * @param shareImgUrl 分享图片URL
     * @param shareImgCallBackUrl 分享回调URL
     * @param shareTitle  分享标题
     */
    public static void WeiXinShare(Context context, String shareContent, String shareImgUrl, String shareImgCallBackUrl, String shareTitle,AlertDialog dialog) {
        // Every helper asks for the service with the same descriptor and request type, then sets
        // its share media on that controller just before posting.
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(context, WX_APP_ID, WX_APP_SECRET);
        // The handler is registered on every call, before postShare, so the SDK has a WeChat
        // handler for SHARE_MEDIA.WEIXIN.
        wxHandler.addToSocialSDK();
        // 微信分享
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        // TextUtils.isEmpty is true for both null and "", so either one leaves the content unset
        // rather than setting an empty string.
        if (!TextUtils.isEmpty(shareContent)) {
        	weixinContent.setShareContent(shareContent);
        }
        if (!TextUtils.isEmpty(shareTitle)) {
        	weixinContent.setTitle(shareTitle);
        }
        if (!TextUtils.isEmpty(shareImgUrl)) {
        	if (shareImgUrl.startsWith("http") || shareImgUrl.startsWith("HTTP")) {
        		weixinContent.setShareMedia(new UMImage(context, shareImgUrl));
        	}else {
        		weixinContent.setShareMedia(new UMImage(context, new File(shareImgUrl)));
        	}
        }else {
        	// With no image argument, the app launcher icon is used, so a WeChat share always
        	// carries an image.
        	weixinContent.setShareMedia(new UMImage(context, R.drawable.ic_launcher));
		}
        // The target link is set only when one is given; otherwise the content has no
        // click-through URL.
        if (!TextUtils.isEmpty(shareImgCallBackUrl)) {
            weixinContent.setTargetUrl(shareImgCallBackUrl);
        }

        // The content must be set on the controller before postShare, because postShare sends
        // whatever media the controller currently holds.
        mController.setShareMedia(weixinContent);
        // The dialog argument is passed to the post listener unchanged, which may be null when the
        // overload below is used.
        mController.postShare(context, SHARE_MEDIA.WEIXIN, new MySnsPostListener(context,dialog));
    }
    public static void WeiXinShare(Context context, String shareContent, String shareImgUrl, String shareImgCallBackUrl, String shareTitle) {
    	WeiXinShare(context,shareContent,shareImgUrl,shareImgCallBackUrl,shareTitle,null);
    }

    /**
     * 描述：分享到微信朋友圈
     * @param context
     * @param shareContent 分享内容
     * @param shareImgUrl 分享图片URL
     * @param shareImgCallBackUrl 分享回调URL
     * @param shareTitle  分享标题
     */
    public static void WXCircleShare(Context context, String shareContent, String shareImgUrl, String shareImgCallBackUrl, String shareTitle,AlertDialog dialog) {
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        // 添加微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(context, WX_APP_ID, WX_APP_SECRET);
        // This flag is the only registration difference from WeiXinShare, and it points the
        // handler at Moments instead of a friend chat.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        // 微信朋友圈分享
        CircleShareContent circleMedia = new CircleShareContent();
        if (!TextUtils.isEmpty(shareContent)) {
        	circleMedia.setShareContent(shareContent);
        }
        if (!TextUtils.isEmpty(shareTitle)) {
        	circleMedia.setTitle(shareTitle);
        }
        if (!TextUtils.isEmpty(shareImgUrl)) {
        	if (shareImgUrl.startsWith("http") || shareImgUrl.startsWith("HTTP")) {
        		circleMedia.setShareMedia(new UMImage(context, shareImgUrl));
        	}else {
        		circleMedia.setShareMedia(new UMImage(context, new File(shareImgUrl)));
        	}
        }else {
        	circleMedia.setShareMedia(new UMImage(context, R.drawable.ic_launcher));
		}
        if (!TextUtils.isEmpty(shareImgCallBackUrl)) {
            circleMedia.setTargetUrl(shareImgCallBackUrl);
        }

        mController.setShareMedia(circleMedia);
        // The platform constant must be WEIXIN_CIRCLE to match the circle handler and the
        // CircleShareContent built above.
        mController.postShare(context, SHARE_MEDIA.WEIXIN_CIRCLE, new MySnsPostListener(context,dialog));
    }
    public static void WXCircleShare(Context context, String shareContent, String shareImgUrl, String shareImgCallBackUrl, String shareTitle) {
    	WXCircleShare(context,shareContent,shareImgUrl,shareImgCallBackUrl,shareTitle,null);
    }


    /**
     * 描述：分享到QQ好友
     * @param context
     * @param shareContent 分享内容
     * @param shareImgUrl 分享图片URL
     * @param shareImgCallBackUrl 分享回调URL
     * @param shareTitle  分享标题
     */
	public static void QQShare(Activity context, String shareContent, String shareImgUrl, String shareImgCallBackUrl, String shareTitle,AlertDialog dialog) {
        // This helper takes an Activity, which is used both for the SSO handler and for postShare.
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        // 添加QQ支持
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(context,QQ_APP_ID,QQ_APP_KEY);
        qqSsoHandler.addToSocialSDK();
        // QQ支持
        QQShareContent qqShareContent = new QQShareContent();
        if (!TextUtils.isEmpty(shareContent)) {
        	qqShareContent.setShareContent(shareContent);
        }
        if (!TextUtils.isEmpty(shareTitle)) {
        	qqShareContent.setTitle(shareTitle);
        }
        if (!TextUtils.isEmpty(shareImgUrl)) {
        	if (shareImgUrl.startsWith("http") || shareImgUrl.startsWith("HTTP")) {
        		// A remote or file image is attached with setShareImage, following the same
        		// http/HTTP prefix rule as the WeChat helpers.
        		qqShareContent.setShareImage(new UMImage(context, shareImgUrl));
        	}else {
        		qqShareContent.setShareImage(new UMImage(context, new File(shareImgUrl)));
        	}
        }else {
        	qqShareContent.setShareMedia(new UMImage(context, R.drawable.ic_launcher));
		}
        if (!TextUtils.isEmpty(shareImgCallBackUrl)) {
            qqShareContent.setTargetUrl(shareImgCallBackUrl);
        }
        mController.setShareMedia(qqShareContent);
        mController.postShare(context, SHARE_MEDIA.QQ, new MySnsPostListener(context,dialog));
    }
    public static void QQShare(Activity context, String shareContent, String shareImgUrl, String shareImgCallBackUrl, String shareTitle){
    	QQShare(context, shareContent, shareImgUrl, shareImgCallBackUrl, shareTitle,null);
    }

    /**
     * 描述：分享到QQ空间
     * @param context
     * @param shareContent 分享内容
     * @param shareImgUrl 分享图片URL
     * @param shareImgCallBackUrl 分享回调URL
     * @param shareTitle  分享标题
     */
    public static void QZoneShare(Activity context, String shareContent, String shareImgUrl, String shareImgCallBackUrl, String shareTitle,AlertDialog dialog) {
        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        // 添加QZone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(context,QQ_APP_ID,QQ_APP_KEY);
        qZoneSsoHandler.addToSocialSDK();
        // QZone分享
        QZoneShareContent qzone = new QZoneShareContent();
        if (!TextUtils.isEmpty(shareContent)) {
        	qzone.setShareContent(shareContent);
        }
        if (!TextUtils.isEmpty(shareTitle)) {
        	qzone.setTitle(shareTitle);
        }
        if (!TextUtils.isEmpty(shareImgUrl)) {
        	if (shareImgUrl.startsWith("http") || shareImgUrl.startsWith("HTTP")) {
        		qzone.setShareImage(new UMImage(context, shareImgUrl));
        	}else {
        		qzone.setShareImage(new UMImage(context, new File(shareImgUrl)));
        	}
        }else {
        	qzone.setShareImage(new UMImage(context, R.drawable.ic_launcher));
		}
        if (!TextUtils.isEmpty(shareImgCallBackUrl)) {
            qzone.setTargetUrl(shareImgCallBackUrl);
        }
        mController.setShareMedia(qzone);
        // The QZone content is posted under SHARE_MEDIA.QZONE, matching the QZoneSsoHandler
        // registered above.
        mController.postShare(context, SHARE_MEDIA.QZONE, new MySnsPostListener(context,dialog));
    }
    public static void QZoneShare(Activity context, String shareContent, String shareImgUrl, String shareImgCallBackUrl, String shareTitle) {
    	QZoneShare(context,shareContent,shareImgUrl,shareImgCallBackUrl,shareTitle,null);
    }
}
