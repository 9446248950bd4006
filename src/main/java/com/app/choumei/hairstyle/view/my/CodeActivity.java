/*
 * Shows the user's own coupon code and lets them share it to one of five destinations. While
 * building the body, init wires the five share rows to onClick and request() sends a getcoupon
 * request for the current user. A share helper is created with empty values. onSucceed passes the
 * response to setData, which fills the code and hint views and stores the share URL, title and
 * content in fields. shareContent copies those fields into the helper only when a row is clicked,
 * so a share made before the response arrives uses an empty URL and title and falls back to the
 * download URL as content.
 */
package com.app.choumei.hairstyle.view.my;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.ShareMenuShowUtil;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.view.BaseActivity;

import org.json.JSONObject;

/**
 * @Description 我的优惠码
 */
public class CodeActivity extends BaseActivity {
	private LinearLayout layout_back;
	private TextView tv_title, tv_code_value, tv_code_hint;
	private RelativeLayout share_wxchatRl, share_wx_circleRl, share_q_zoneRl, share_qq_friendRl,
			share_sina_blogRl;

	/**
	 * These start empty and are replaced only by setData; shareContent reads them at click time.
	 */
	private String shareUrl = "";
	private ShareMenuShowUtil menuShowUtil;
	
	private String sharetitle = "";
	private String sharecontent = "";
	
	@Override
	protected View getTopView() {
		View view = getLayoutInflater().inflate(R.layout.view_title, null);
		initTop(view);
		return view;
	}

	@Override
	protected View getCenterView() {
		View view = getLayoutInflater().inflate(R.layout.activity_code, null);
		init(view);
		request();
		// The helper starts with blank values; shareContent sets the real URL, content, title and
		// image before each share.
		menuShowUtil = new ShareMenuShowUtil(this, "", "", "", "", false, 1, "");
		return view;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.share_wxchatRl: {
			//分享到微信
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-6-1");
			shareContent(1);
		} break;
		case R.id.share_wx_circleRl: {
			//分享到微信朋友圈
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-6-2");
			shareContent(2);
		} break;
		case R.id.share_q_zoneRl: {
			//分享到QQ空间
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-6-3");
			shareContent(3);
		} break;
		case R.id.share_qq_friendRl: {
			//分享到QQ好友
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-6-4");
			// Type codes follow the mapping in shareContent's doc, so QQ friends is 6 and Sina
			// Weibo (below) is 4, not their position in the layout.
			shareContent(6);
		} break;
		case R.id.share_sina_blogRl: {
			//分享到新浪微博
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-6-5");
			shareContent(4);
		} break;
		case R.id.layout_back: {
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-6-6");
			PageManage.goBack();
		} break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results returning to this activity are forwarded to the share helper as well.
		menuShowUtil.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 参数说明：1:微信聊 2：微信朋友圈 3:QQ空间 4:新浪微博 6:QQ
	 * @param type
	 */
	private void shareContent(int type) {
		menuShowUtil.setCallBackUrl(shareUrl);
		// If content was never loaded, or the server sent an empty or missing "sharecontent", the
		// download URL is shared instead.
		if(!TextUtils.isEmpty(sharecontent)){
			menuShowUtil.setShareContent(sharecontent);
		}else{
			menuShowUtil.setShareContent(UrlConst.downloadURL);
		}
		menuShowUtil.setShareTitle(sharetitle);
		// The image URL is always cleared, whatever the server returned.
		menuShowUtil.setShareImgUrl("");
		menuShowUtil.doShare(type);
	}
	private void initTop(View view) {
		layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(R.string.my_code);
	}

	private void init(View view) {
		tv_code_value = (TextView) view.findViewById(R.id.tv_code_value);
		tv_code_hint = (TextView) view.findViewById(R.id.tv_code_hint);
		share_wxchatRl = (RelativeLayout) view.findViewById(R.id.share_wxchatRl);
		share_wxchatRl.setOnClickListener(this);
		share_wx_circleRl = (RelativeLayout) view.findViewById(R.id.share_wx_circleRl);
		share_wx_circleRl.setOnClickListener(this);
		share_q_zoneRl = (RelativeLayout) view.findViewById(R.id.share_q_zoneRl);
		share_q_zoneRl.setOnClickListener(this);
		share_qq_friendRl = (RelativeLayout) view.findViewById(R.id.share_qq_friendRl);
		share_qq_friendRl.setOnClickListener(this);
		share_sina_blogRl = (RelativeLayout) view.findViewById(R.id.share_sina_blogRl);
		share_sina_blogRl.setOnClickListener(this);
	}

	/**
	 * 获取用户优惠码接口
	 * */
	private void request() {
		RequestEntity entity = new RequestEntity(EBusinessType.getcoupon, this);
		entity.setUrlCut("Event/");
		MyBean bean = entity.getRequestParam();
		bean.put("user_id", LocalBusiness.getInstance().getUserId(this));
		// Only the user id is sent; the server picks the code for that user.
		PortBusiness.getInstance().startBusiness(entity, null);
	}

	private void setData(JSONObject json) {
		// A null response leaves the views and the share fields as they were.
		if (json != null) {
			String code = json.optString("codeno");
			String money_to = json.optString("money_to");// 被推荐人返现金额
			String money_from = json.optString("money_from");// 推荐人返现金额
			// optString returns an empty string for a missing key, so an absent "shareurl" resets
			// the callback URL to empty.
			shareUrl = json.optString("shareurl");
			tv_code_value.setText(code);
			tv_code_hint.setText(json.optString("msg"));
			sharetitle = json.optString("sharetitle");
			sharecontent = json.optString("sharecontent");
		}
	}

	@Override
	public void onSucceed(EBusinessType businessType, boolean isCache, JSONObject json, Object object) {
		super.onSucceed(businessType, isCache, json, object);
		// Every success goes to setData without checking the business type; getcoupon is the only
		// request this screen sends.
		setData(json);
	}

	@Override
	public void onErrorResult(EBusinessType businessType, String code, String msg, Object object) {
		// Nothing beyond the base class, so on failure the code and hint views stay unfilled and
		// sharing uses the empty defaults.
		super.onErrorResult(businessType, code, msg, object);
	}

}
