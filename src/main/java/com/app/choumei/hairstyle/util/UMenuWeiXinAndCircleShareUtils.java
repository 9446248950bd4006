/*
 * Shows a bottom-anchored dialog with two buttons and shares the constructor's text, image, link
 * and title to WeChat friends or to Moments. showMyUMenuDialog must run before any click, because
 * it creates the dialog and attaches the listeners, and doShare dismisses that dialog. A click
 * goes through onClick, which maps the button to index 1 or 2 for doShare; doShare then registers
 * the WeChat handler, builds the content and posts it. Unlike ShareUtils, an empty content or
 * title falls back to string resources here.
 */
package com.app.choumei.hairstyle.util;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;

import com.app.choumei.hairstyle.R;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;

/**
 * 微信好友 和微信朋友圈GUI客户端
 */
public class UMenuWeiXinAndCircleShareUtils implements OnClickListener {
	/**
	 * Null until showMyUMenuDialog runs; doShare calls dismiss on it, so sharing depends on the
	 * dialog having been shown.
	 */
	private AlertDialog dialog;
	private Window window;
	// 定义控件
	private RelativeLayout  share_wxchatRl, share_wx_circleRl;
	// 定义上下文对象
	private Context mContext;
	private UMSocialService mController;
	
	private String shareContent;// 分享内容
	private String shareImgUrl;// 分享图片URL
	private String shareImgCallBackUrl;// 分享回调URL
	private String shareTitle;// 分享标题

	/**
	 * 构造器，保存分享参数并获取分享服务。
	 * 
	 * @param context
	 *            上下文对象。
	 */
	public UMenuWeiXinAndCircleShareUtils(Context context, String shareContent,
			String shareImgUrl, String shareImgCallBackUrl, String shareTitle) {
		mContext = context;
		this.shareContent = shareContent;
		this.shareImgUrl = shareImgUrl;
		this.shareImgCallBackUrl = shareImgCallBackUrl;
		this.shareTitle = shareTitle;
		mController = UMServiceFactory.getUMSocialService("com.umeng.share",
				RequestType.SOCIAL);
	}

	/** 描述：弹出自定义对话框 */
	public void showMyUMenuDialog() {
		// Each call creates a new dialog and overwrites this reference, so dismiss acts only on
		// the most recent one.
		dialog = new AlertDialog.Builder(mContext).create(); // 获取dialog
		dialog.setCanceledOnTouchOutside(true); // 外部点击取消
		dialog.show();
		window = dialog.getWindow();
		// The custom layout is set after show(), so it replaces the AlertDialog's default content.
		window.setContentView(R.layout.weixin_circle_share); // 设置窗口布局
		window.setWindowAnimations(R.style.share_menu_style);
		window.setGravity(Gravity.BOTTOM);
		// Together with the bottom gravity, this makes the panel span the full screen width, with
		// its height sized to the layout.
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The buttons can be looked up only after setContentView has loaded the layout into the
		// window.
		initView(window);
	}

	/**
	 * 描述：初始化控件
	 * 
	 * @param win
	 */
	private void initView(Window win) {
		// The casts assume both ids are RelativeLayouts in the weixin_circle_share layout.
		share_wxchatRl = (RelativeLayout) win.findViewById(R.id.share_wxchatRl);
		share_wxchatRl.setOnClickListener(this);
		share_wx_circleRl = (RelativeLayout) win.findViewById(R.id.share_wx_circleRl);
		share_wx_circleRl.setOnClickListener(this);
	}

	/** 监听点击事件 */
	@Override
	public void onClick(View v) {
		// Each button first records its own fixed event id, then shares; any other view id does
		// nothing.
		switch (v.getId()) {
		case R.id.share_wxchatRl:
			UmengCountUtils.onEvent(mContext,"U4-0-0_W_4-5-1-1-1");
			 doShare(1);
			 break;
		case R.id.share_wx_circleRl:
			UmengCountUtils.onEvent(mContext,"U4-0-0_W_4-5-1-1-2");
			 doShare(2);
			 break;
       default:
			 break;
		}
	}
	/**
	 * 描述：执行分享
	 * @param index
	 */
	private void doShare(int index) {
		// These locals are separate from ShareUtils.WX_APP_ID and WX_APP_SECRET, so a credential
		// change must be made in both places.
		String WX_APP_ID = "YOUR_WX_APP_ID";//微信开放平台ID
		String WX_APP_SECRET = "YOUR_WX_APP_SECRET";//微信开放平台后台的Secret
		// Only 1 (friend chat) and 2 (Moments) are handled; any other index returns without
		// sharing.
		switch (index) {
	    // 微信好友
		case 1:
			// 添加微信平台
			UMWXHandler wxHandler = new UMWXHandler(mContext, WX_APP_ID,
					WX_APP_SECRET);
			wxHandler.addToSocialSDK();
			// 微信分享
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			if (!TextUtils.isEmpty(shareContent)) {

				weixinContent.setShareContent(shareContent);
			} else {
				// An empty caller content is replaced with the shre_content string resource, so
				// the shared message is never blank.
				weixinContent.setShareContent(mContext
						.getString(R.string.shre_content));

			}
			if (!TextUtils.isEmpty(shareTitle)) {
				weixinContent.setTitle(shareTitle);
			} else {
				weixinContent.setTitle(mContext.getString(R.string.shre_title));
			}
			// Same image rule as ShareUtils: an http or HTTP prefix means a URL, any other
			// non-empty value means a file path, and an empty value means the launcher icon.
			if (!TextUtils.isEmpty(shareImgUrl)) {
				if (shareImgUrl.startsWith("http")
						|| shareImgUrl.startsWith("HTTP")) {
					weixinContent.setShareMedia(new UMImage(mContext,
							shareImgUrl));
				} else {
					weixinContent.setShareMedia(new UMImage(mContext, new File(
							shareImgUrl)));
				}
			} else {
				weixinContent.setShareMedia(new UMImage(mContext,
						R.drawable.ic_launcher));
			}
			if (!TextUtils.isEmpty(shareImgCallBackUrl)) {
				weixinContent.setTargetUrl(shareImgCallBackUrl);
			}

			mController.setShareMedia(weixinContent);
			// The dialog is dismissed before posting, so the menu is closed when the share flow
			// starts.
			dialog.dismiss();
			// The listener is built with the context only; no dialog is handed to it.
			mController.postShare(mContext, SHARE_MEDIA.WEIXIN,
					new MySnsPostListener(mContext));

			break;

       // 微信朋友圈
		case 2:
			// 添加微信朋友圈
			UMWXHandler wxCircleHandler = new UMWXHandler(mContext, WX_APP_ID,
					WX_APP_SECRET);
			// Setting the circle flag before addToSocialSDK makes this registration target
			// Moments.
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
			// 微信朋友圈分享
			CircleShareContent circleMedia = new CircleShareContent();
			if (!TextUtils.isEmpty(shareContent)) {

				circleMedia.setShareContent(shareContent);
			} else {
				circleMedia.setShareContent(mContext
						.getString(R.string.shre_content));
			}
			if (!TextUtils.isEmpty(shareTitle)) {
				circleMedia.setTitle(shareTitle);
			} else {
				circleMedia.setTitle(mContext.getString(R.string.shre_title));
			}
			if (!TextUtils.isEmpty(shareImgUrl)) {
				if (shareImgUrl.startsWith("http")
						|| shareImgUrl.startsWith("HTTP")) {
					circleMedia.setShareMedia(new UMImage(mContext, shareImgUrl));
				} else {
					circleMedia.setShareMedia(new UMImage(mContext, new File(
							shareImgUrl)));
				}
			} else {
				circleMedia.setShareMedia(new UMImage(mContext,
						R.drawable.ic_launcher));
			}
			if (!TextUtils.isEmpty(shareImgCallBackUrl)) {
				circleMedia.setTargetUrl(shareImgCallBackUrl);
			}

			mController.setShareMedia(circleMedia);
			dialog.dismiss();
			mController.postShare(mContext, SHARE_MEDIA.WEIXIN_CIRCLE,
					new MySnsPostListener(mContext));
			break;
		}
	}
}
