package com.app.choumei.hairstyle.view.shoppingcart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.BusinessCut;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.view.BaseActivity;

import org.json.JSONObject;

/**
 * 微信支付：页面数据 ordersn。先向服务器取该订单的微信支付参数（wechat/wx/app），再交给微信支付。
 * 本项目没有微信支付的客户端（没有它的 SDK）：参数交给下面的替身 payByWechat，它一律答复“用户取消”，
 * 订单保持未支付，提示后返回订单页。离开本页时重新允许订单页发起微信支付。
 */
public class WechatPayActivity extends BaseActivity {

	/** 微信支付的结果码：0 成功，-1 失败，-2 用户取消 */
	public static final int ERR_OK = 0;
	public static final int ERR_USER_CANCEL = -2;

	private String ordersn = "";

	@Override
	protected View getTopView() {
		return null;
	}

	@Override
	protected View getCenterView() {
		View centerView = new View(this);
		String data = selfData.getString("ordersn");
		ordersn = data == null ? "" : data;
		request();
		return centerView;
	}

	private void request() {
		RequestEntity entity = new RequestEntity(EBusinessType.app, this);
		entity.setUrlCut(BusinessCut.WECHAT);
		MyBean param = entity.getRequestParam();
		param.put("ordersn", ordersn);
		param.put("_@isShowLoading", true);
		PortBusiness.getInstance().startBusiness(entity, null);
	}

	/**
	 * Stand-in for the WeChat pay client, which this build does not have: it takes the pay
	 * parameters and answers "cancelled by the user", so the order stays unpaid.
	 */
	private int payByWechat(JSONObject payData) {
		return ERR_USER_CANCEL;
	}

	@Override
	public void onSucceed(EBusinessType type, boolean isCache, JSONObject response, Object session) {
		super.onSucceed(type, isCache, response, session);
		switch (type) {
		case app:
			int errCode = payByWechat(response.optJSONObject("data"));
			if (errCode == ERR_OK) {
				DialogUtils.showToast(this, R.string.msg_pay_success);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("ordersn", ordersn);
				intent.putExtras(bundle);
				PageManage.toPage(PageDataKey.orderSuccess, intent);
				PageManage.popTobPage();
				PageManage.popTobPage();
			} else if (errCode == ERR_USER_CANCEL) {
				DialogUtils.showToast(this, R.string.msg_pay_cancel);
				PageManage.goBack();
			} else {
				DialogUtils.showToast(this, R.string.msg_pay_faild);
				PageManage.goBack();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onErrorResult(EBusinessType type, String errorCode, String errorInfo, Object session) {
		super.onErrorResult(type, errorCode, errorInfo, session);
		DialogUtils.showToast(this, errorInfo);
		PageManage.goBack();
	}

	@Override
	public void onCancel(EBusinessType type, Object session) {
		super.onCancel(type, session);
		PageManage.goBack();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// CommonOrderOkActivity blocks a second WeChat payment until this flag is set again.
		CommonOrderOkActivity.canWechatPay = true;
	}

}
