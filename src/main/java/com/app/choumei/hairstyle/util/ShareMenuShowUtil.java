/*
 * Shows a bottom share sheet and turns each tap into a share. onClick maps the tapped view to a
 * numeric code for doShare. doShare fills a Umeng content object from the fields and posts it,
 * hands QQ and QZone to ShareUtils, or saves the poster to the gallery. The constructor and
 * setters only store fields that are read when a tap happens, so setters must run before the user
 * taps. The host activity must forward onActivityResult for single sign-on to finish.
 */
package com.app.choumei.hairstyle.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.choumei.hairstyle.R;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ShareMenuShowUtil implements View.OnClickListener {

	/**
	 * These views are looked up in showShareMenu and are null before it runs.
	 */
	private RelativeLayout wxHaoyouRl;

	private RelativeLayout wx_circleRl;

	private RelativeLayout q_zoneRl;

	private RelativeLayout sina_blogRl;

	private RelativeLayout qq_friendRl;

	private RelativeLayout albumRl;

	Button cancleShareBtn;

	/**
	 * Created by showShareMenu; the cancel tap and the QQ and QZone shares use it, so
	 * showShareMenu must be called before any of them.
	 */
	private AlertDialog dlg;

	Context mContext;
	/**
	 * title and description are used only as the gallery image's title and description in code 7;
	 * shareTitle is the title shown on shared posts.
	 */
	String title = "";
	String description;
	String shareContent = "";
	boolean ifShowAlbum;
	String shareImgUrl;
	/**
	 * Only setSaveImgPath sets this; code 7 reads the poster file from this path.
	 */
	String posterSaveImgPath;
	/**
	 * Link target of a shared post; when empty, shareImgUrl is used instead.
	 */
	String shareImgCallBackUrl = "";

	/**
	 * Values 1 and 2 both stretch the dialog to full width; any other value keeps the window's
	 * default size.
	 */
	int parentLayoutParamType = 0;
	UMSocialService mController;

	/**
	 * When empty, shares fall back to the R.string.wx_share_title text.
	 */
	private String shareTitle = "";

	/**
	 * mContext must be an Activity: the casts below throw ClassCastException otherwise. QQ and
	 * QZone handlers are registered here once, while WeChat handlers are registered on each share.
	 */
	public ShareMenuShowUtil(Context mContext, String albumTitle, String albumDesc, String shareContent, String shareImgUrl, boolean ifShowAlbum, int parentLayoutParamType, String shareImgCallBackUrl) {
		super();
		this.mContext = mContext;
		this.title = albumTitle;
		this.description = albumDesc;
		this.shareContent = shareContent;
		this.shareImgUrl = shareImgUrl;
		this.ifShowAlbum = ifShowAlbum;
		this.parentLayoutParamType = parentLayoutParamType;
		this.shareImgCallBackUrl = shareImgCallBackUrl;

		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) mContext, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) mContext, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
	}

	public void setCallBackUrl(String url) {
		this.shareImgCallBackUrl = url;
	}

	public void setSaveImgPath(String posterSaveImgPath) {
		this.posterSaveImgPath = posterSaveImgPath;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareTitle(String title) {
		this.shareTitle = title;
	}

	public void setShareImgUrl(String shareImgUrl) {
		this.shareImgUrl = shareImgUrl;
	}

	public void showShareMenu() {
		dlg = new AlertDialog.Builder(mContext).create();
		dlg.setCanceledOnTouchOutside(true);
		// show() runs before setContentView because the dialog builds its own content when first
		// shown, which would replace a layout set earlier.
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面
		window.setContentView(R.layout.poster_share);
		window.setWindowAnimations(R.style.share_menu_style);
		window.setGravity(Gravity.BOTTOM);
		if (parentLayoutParamType == 1) {
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		} else if (parentLayoutParamType == 2) {
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		wxHaoyouRl = (RelativeLayout) window.findViewById(R.id.share_wxchatRl);
		wx_circleRl = (RelativeLayout) window.findViewById(R.id.share_wx_circleRl);
		q_zoneRl = (RelativeLayout) window.findViewById(R.id.share_q_zoneRl);
		sina_blogRl = (RelativeLayout) window.findViewById(R.id.share_sina_blogRl);
		qq_friendRl = (RelativeLayout) window.findViewById(R.id.share_qq_friendRl);
		albumRl = (RelativeLayout) window.findViewById(R.id.share_albumRl);
		cancleShareBtn = (Button) window.findViewById(R.id.poster_share_cancleBtn);
		// Hiding the album row leaves its listener attached but makes it untappable.
		if (!ifShowAlbum) {
			albumRl.setVisibility(View.GONE);
		}
		wxHaoyouRl.setOnClickListener(this);
		wx_circleRl.setOnClickListener(this);
		q_zoneRl.setOnClickListener(this);
		sina_blogRl.setOnClickListener(this);
		qq_friendRl.setOnClickListener(this);
		albumRl.setOnClickListener(this);
		cancleShareBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Codes passed on: 1 WeChat friend, 2 WeChat moments, 3 QZone, 6 QQ, 4 Sina Weibo, 7 save
		// to album. Each tap except the album row first logs its own analytics event.
		switch (v.getId()) {
		case R.id.share_wxchatRl:
			UmengCountUtils.onEvent(mContext, "U4-0-0_SY_1-3-2-1");
			doShare(1);
			break;
		case R.id.share_wx_circleRl:
			UmengCountUtils.onEvent(mContext, "U4-0-0_SY_1-3-2-2");
			doShare(2);
			break;
		case R.id.share_q_zoneRl:
			UmengCountUtils.onEvent(mContext, "U4-0-0_SY_1-3-2-3");
			doShare(3);
			break;
		case R.id.share_qq_friendRl:
			UmengCountUtils.onEvent(mContext, "U4-0-0_SY_1-3-2-4");
			doShare(6);
			break;
		case R.id.share_sina_blogRl:
			UmengCountUtils.onEvent(mContext, "U4-0-0_SY_1-3-2-5");
			doShare(4);
			break;
		case R.id.share_albumRl:
			doShare(7);
			break;
		case R.id.poster_share_cancleBtn:
			UmengCountUtils.onEvent(mContext, "U4-0-0_SY_1-3-2-7");
			dlg.dismiss();
			break;
		}
	}

	/**
	 * Chooses the image the same way for codes 1, 2, 4 and 5: an empty shareImgUrl gives the
	 * launcher icon, a value starting "http" or "HTTP" is a remote URL, and anything else is a
	 * local file path. Unknown codes do nothing.
	 */
	public void doShare(int switchFlag) {
		WeiXinShareContent weixinContent;
		CircleShareContent circleMedia;
		SinaShareContent mShareContent;
		TencentWbShareContent mTencentWbShareContent;
		String appID = "YOUR_WX_APP_ID";
		String appSecret = "YOUR_WX_APP_SECRET";
		switch (switchFlag) {
		case 1:
			// A new handler is built and registered on every WeChat share.
			UMWXHandler wxHandler = new UMWXHandler(mContext, appID, appSecret);
			wxHandler.addToSocialSDK();

			// 设置微信好友分享内容
			weixinContent = new WeiXinShareContent();
			// 设置title
			if (!TextUtils.isEmpty(shareTitle)) {
				weixinContent.setTitle(shareTitle);
			} else {
				weixinContent.setTitle(mContext.getResources().getString(R.string.wx_share_title));
			}
			// 设置分享文字
			weixinContent.setShareContent(shareContent);

			// 设置分享图片
			if (TextUtils.isEmpty(shareImgUrl)) {
				weixinContent.setShareImage(new UMImage(mContext, R.drawable.ic_launcher));
			} else if (shareImgUrl.startsWith("http") || shareImgUrl.startsWith("HTTP")) {
				weixinContent.setShareImage(new UMImage(mContext, shareImgUrl));
			} else {

				weixinContent.setShareImage(new UMImage(mContext, new File(shareImgUrl)));
			}
			// 设置分享内容跳转URL
			if (!TextUtils.isEmpty(shareImgCallBackUrl)) {
				weixinContent.setTargetUrl(shareImgCallBackUrl);
			} else {
				// With no callback URL, the target falls back to shareImgUrl, which may be a local
				// path or empty.
				weixinContent.setTargetUrl(shareImgUrl);
			}
			mController.setShareMedia(weixinContent);
			// MySnsPostListener receives the outcome of the post.
			mController.postShare(mContext, SHARE_MEDIA.WEIXIN, new MySnsPostListener(mContext));
			break;
		case 2:
			// 添加微信朋友圈
			UMWXHandler wxCircleHandler = new UMWXHandler(mContext, appID, appSecret);
			// setToCircle(true) sends this handler's posts to WeChat moments instead of a single
			// chat.
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
			// 设置微信朋友圈分享内容
			circleMedia = new CircleShareContent();
			if (!TextUtils.isEmpty(shareImgUrl)) {
				// 网络图片或本地图片
				if (shareImgUrl.startsWith("http") || shareImgUrl.startsWith("HTTP")) {
					// set image from URL
					circleMedia.setShareImage(new UMImage(mContext, shareImgUrl));
				} else {
					// set image from local file
					circleMedia.setShareImage(new UMImage(mContext, new File(shareImgUrl)));
				}
			} else {
				circleMedia.setShareImage(new UMImage(mContext, R.drawable.ic_launcher));
			}
			// 一定要传入title
			if (!TextUtils.isEmpty(shareTitle)) {
				circleMedia.setTitle(shareTitle);
			} else {
				circleMedia.setTitle(mContext.getResources().getString(R.string.wx_share_title));

			}
			circleMedia.setShareContent(shareContent);
			// 设置title的跳转url,是用户点击title时跳转的url
			if (!TextUtils.isEmpty(shareImgCallBackUrl)) {
				circleMedia.setTargetUrl(shareImgCallBackUrl);
			} else {
				circleMedia.setTargetUrl(shareImgUrl);
			}
			mController.setShareMedia(circleMedia);
			mController.postShare(mContext, SHARE_MEDIA.WEIXIN_CIRCLE, new MySnsPostListener(mContext));

			break;
		case 3:
			// QZone and QQ (code 6) are handed to ShareUtils along with the dialog.
			ShareUtils.QZoneShare((Activity) mContext, shareContent, shareImgUrl, shareImgCallBackUrl, shareTitle, dlg);

			break;
		case 4:
			mShareContent = new SinaShareContent();
			mShareContent.setShareContent(shareContent);
			if (!TextUtils.isEmpty(shareImgUrl)) {
				// 网络图片或本地图片
				if (shareImgUrl.startsWith("http") || shareImgUrl.startsWith("HTTP")) {
					// set image from URL
					mShareContent.setShareImage(new UMImage(mContext, shareImgUrl));
				} else {
					// set image from local file
					mShareContent.setShareImage(new UMImage(mContext, new File(shareImgUrl)));
				}
			} else {
				mShareContent.setShareImage(new UMImage(mContext, R.drawable.ic_launcher));
			}

			// 设置分享内容跳转URL,是用户点击title时跳转的url
			if (!TextUtils.isEmpty(shareImgCallBackUrl)) {
				mShareContent.setTargetUrl(shareImgCallBackUrl);
			} else {
				mShareContent.setTargetUrl(shareImgUrl);

			}
			if (!TextUtils.isEmpty(shareTitle)) {
				mShareContent.setTitle(shareTitle);
			} else {
				mShareContent.setTitle(mContext.getResources().getString(R.string.wx_share_title));
			}

			mController.setShareMedia(mShareContent);
			mController.postShare(mContext, SHARE_MEDIA.SINA, new MySnsPostListener(mContext));

			break;

		case 5:
			mTencentWbShareContent = new TencentWbShareContent();
			mTencentWbShareContent.setShareContent(shareContent);
			if (!TextUtils.isEmpty(shareImgUrl)) {
				// 网络图片或本地图片
				if (shareImgUrl.startsWith("http") || shareImgUrl.startsWith("HTTP")) {
					// set image from URL
					mTencentWbShareContent.setShareImage(new UMImage(mContext, shareImgUrl));
				} else {
					// set image from local file
					mTencentWbShareContent.setShareImage(new UMImage(mContext, new File(shareImgUrl)));
				}
			} else {
				mTencentWbShareContent.setShareImage(new UMImage(mContext, R.drawable.ic_launcher));
			}

			if (!TextUtils.isEmpty(shareTitle)) {
				mTencentWbShareContent.setTitle(shareTitle);
			} else {
				mTencentWbShareContent.setTitle(mContext.getResources().getString(R.string.wx_share_title));
			}
			// 设置分享内容跳转URL,是用户点击title时跳转的url
			if (!TextUtils.isEmpty(shareImgCallBackUrl)) {
				mTencentWbShareContent.setTargetUrl(shareImgCallBackUrl);
			} else {
				mTencentWbShareContent.setTargetUrl(shareImgUrl);
			}

			mController.setShareMedia(mTencentWbShareContent);
			// 添加腾讯微博SSO授权的Handler
			mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
			mController.postShare(mContext, SHARE_MEDIA.TENCENT, new MySnsPostListener(mContext));

			break;
		case 6:
			ShareUtils.QQShare((Activity) mContext, shareContent, shareImgUrl, shareImgCallBackUrl, shareTitle, dlg);
			break;
		case 7:
			// 保存到相册
			ContentResolver cr = mContext.getContentResolver();
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(posterSaveImgPath);
				MediaStore.Images.Media.insertImage(cr, BitmapFactory.decodeStream(fis), title, description);
				Toast mToast = new Toast(mContext);
				mToast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, 0);
				mToast.setView(LayoutInflater.from(mContext).inflate(R.layout.toast_save_thumb, null));
				mToast.setDuration(Toast.LENGTH_SHORT);
				mToast.show();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Duration 0 is the value of Toast.LENGTH_SHORT.
				Toast.makeText(mContext, "保存到相册失败", 0).show();

			} finally {
				// The stream is closed on both the success and the failure path.
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/** 使用SSO授权必须添加如下代码 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Looks up the handler registered for this request code; results with no matching handler
		// are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
