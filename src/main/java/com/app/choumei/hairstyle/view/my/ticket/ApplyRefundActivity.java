/*
 * Shows the refund request screen for one order ticket and sends the request. getCenterView reads
 * order_ticket_id from the intent, pre-selects reason code "0", looks up and wires the views, then
 * asks the server for ticket details. onSucceed routes that reply into the ticket password, order
 * number and price fields. Taps pick one of two refund ways and toggle any of six reason codes.
 * Commit sends the comma-joined codes with the chosen way; on success a toast shows, and one
 * second later a refund broadcast is sent and the page moves to the consumption detail page.
 */
package com.app.choumei.hairstyle.view.my.ticket;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.MyUtils;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 申请退款
 *
 */
public class ApplyRefundActivity extends BaseActivity {

	private LinearLayout layout_back;
	private TextView tv_title;

	private TextView tv_order;
	private TextView tv_cash;

	/**
	 * Selection marks and tappable rows for the two refund ways; a tap on either row marks that
	 * one selected and the other unselected.
	 */
	private ImageView iv_refund_way1;
	private RelativeLayout layout_refund_way1;
	private ImageView iv_refund_way2;
	private RelativeLayout layout_refund_way2;
	/** 1退款到原来的卡或者原来的账号 */
	private final int WAY_TO_RETURN = 1;
	/** 2退到储美券 */
	private final int WAY_TO_CHOUMEI_TICKET = 2;
	/** 退款方式：等于1是退款到原来的卡或者原来的账号，等于2是退到储美券 **/
	private int refundWay = WAY_TO_RETURN;

	/**
	 * Six reason rows; onClick maps them in order to codes "0" to "5", and each image shows
	 * whether its code is in refundCase.
	 */
	private ImageView iv_case1;
	private RelativeLayout layout_case1;
	private ImageView iv_case2;
	private RelativeLayout layout_case2;
	private ImageView iv_case3;
	private RelativeLayout layout_case3;
	private ImageView iv_case4;
	private RelativeLayout layout_case4;
	private ImageView iv_case5;
	private RelativeLayout layout_case5;
	private ImageView iv_case6;
	private RelativeLayout layout_case6;

	private Button btn_refund_commit;
	/**
	 * Chosen reason codes in tap order, starting as ["0"]; setCurrentCaseState removes a code that
	 * is already present, so no code appears twice.
	 */
	private List<String> refundCase;

	/** 储美券密码 */
	private TextView tv_choumei_ticket_pwd;
	/**
	 * Taken from the launching intent, so it is null if the extra is absent; it is sent in both
	 * requests and passed to the detail page.
	 */
	private String order_ticket_id;
	@Override
	protected View getTopView() {
		View topView = getLayoutInflater().inflate(R.layout.view_title, null);
		initTile(topView);
		return topView;
	}

	private void initTile(View topView) {
		layout_back = (LinearLayout) topView.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) topView.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.apply_refund));
	}

	@Override
	protected View getCenterView() {
		View centerView = getLayoutInflater().inflate(R.layout.activity_apply_refund,
				null);
		// Must run before requsetTicketRefund, which sends order_ticket_id as a request parameter.
		getData();
		refundCase = new ArrayList<String>();
		// The first reason starts selected, so a user who taps no reason row submits "0".
		refundCase.add("0");
		// Views are looked up before the request starts, so they already exist when
		// setBackRefundData writes the response into them.
		init(centerView);
		requsetTicketRefund(true);
		return centerView;
	}

	private void getData() {
		Intent intent = getIntent();
		if (intent != null) {
			order_ticket_id = intent.getStringExtra("order_ticket_id");
		}
	}

	private void init(View centerView) {
		tv_choumei_ticket_pwd = (TextView) centerView.findViewById(R.id.tv_choumei_ticket_pwd);
		tv_order = (TextView) centerView.findViewById(R.id.tv_order);
		tv_cash = (TextView) centerView.findViewById(R.id.tv_cash);

		iv_refund_way1 = (ImageView) centerView.findViewById(R.id.iv_refund_way1);
		layout_refund_way1 = (RelativeLayout) centerView.findViewById(R.id.layout_refund_way1);
		layout_refund_way1.setOnClickListener(this);
		iv_refund_way2 = (ImageView) centerView.findViewById(R.id.iv_refund_way2);
		layout_refund_way2 = (RelativeLayout) centerView.findViewById(R.id.layout_refund_way2);
		layout_refund_way2.setOnClickListener(this);

		iv_case1 = (ImageView) centerView.findViewById(R.id.iv_case1);
		layout_case1 = (RelativeLayout) centerView.findViewById(R.id.layout_case1);
		layout_case1.setOnClickListener(this);
		iv_case2 = (ImageView) centerView.findViewById(R.id.iv_case2);
		layout_case2 = (RelativeLayout) centerView.findViewById(R.id.layout_case2);
		layout_case2.setOnClickListener(this);
		iv_case3 = (ImageView) centerView.findViewById(R.id.iv_case3);
		layout_case3 = (RelativeLayout) centerView.findViewById(R.id.layout_case3);
		layout_case3.setOnClickListener(this);
		iv_case4 = (ImageView) centerView.findViewById(R.id.iv_case4);
		layout_case4 = (RelativeLayout) centerView.findViewById(R.id.layout_case4);
		layout_case4.setOnClickListener(this);
		iv_case5 = (ImageView) centerView.findViewById(R.id.iv_case5);
		layout_case5 = (RelativeLayout) centerView.findViewById(R.id.layout_case5);
		layout_case5.setOnClickListener(this);
		iv_case6 = (ImageView) centerView.findViewById(R.id.iv_case6);
		layout_case6 = (RelativeLayout) centerView.findViewById(R.id.layout_case6);
		layout_case6.setOnClickListener(this);

		btn_refund_commit = (Button) centerView.findViewById(R.id.btn_refund_commit);
		btn_refund_commit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			PageManage.goBack();
			break;
		case R.id.layout_refund_way1:
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-1-1-1-2-1");
			// Refund way is single-choice: each branch selects one mark and clears the other, and
			// refundWay keeps the last tapped way.
			refundWay = WAY_TO_RETURN;
			iv_refund_way1.setBackgroundResource(R.drawable.xuanzhong);
			iv_refund_way2.setBackgroundResource(R.drawable.weixuanzhong);
			break;
		case R.id.layout_refund_way2:
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-1-1-1-2-2");
			refundWay = WAY_TO_CHOUMEI_TICKET;
			iv_refund_way1.setBackgroundResource(R.drawable.weixuanzhong);
			iv_refund_way2.setBackgroundResource(R.drawable.xuanzhong);
			break;
		case R.id.layout_case1:
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-1-1-1-2-3");
			// Each reason row toggles its code; for example, tapping the second row twice adds "1"
			// and then removes it.
			setCurrentCaseState("0", iv_case1);
			break;
		case R.id.layout_case2:
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-1-1-1-2-4");
			setCurrentCaseState("1", iv_case2);
			break;
		case R.id.layout_case3:
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-1-1-1-2-5");
			setCurrentCaseState("2", iv_case3);
			break;
		case R.id.layout_case4:
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-1-1-1-2-6");
			setCurrentCaseState("3", iv_case4);
			break;
		case R.id.layout_case5:
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-1-1-1-2-7");
			setCurrentCaseState("4", iv_case5);
			break;
		case R.id.layout_case6:
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-1-1-1-2-8");
			setCurrentCaseState("5", iv_case6);
			break;
		case R.id.btn_refund_commit:
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-1-1-1-2-9");
			// Checking for an empty list first keeps getreFundCaseStr from running on an empty
			// list, where substring(0, -1) would throw.
			if (refundCase.size() == 0) {
				DialogUtils.showToast(this, "请选择至少一项退款原因");
			} else {
				requestTicketRefundDo(true,getreFundCaseStr(refundCase));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Joins the codes in selection order; for example, ["0","3","1"] builds "0,3,1," and cutting
	 * the last character gives "0,3,1". The list must not be empty.
	 */
	private String getreFundCaseStr(List<String> rc) {
		String str = "";
		for (String s : rc) {
			str = str+s+",";
		}
		return str.substring(0, str.length()-1).trim();
	}

	private void setCurrentCaseState(String num, ImageView iv) {
		// The codes are Strings, so remove(Object) drops the matching code, not an element at an
		// index.
		if (refundCase.contains(num)) {
			refundCase.remove(num);
			iv.setBackgroundResource(R.drawable.weixuanzhong);
		} else {
			refundCase.add(num);
			iv.setBackgroundResource(R.drawable.xuanzhong);
		}
	}

	/**
	 * 申请退款界面：显示订单和储美券
	 */
	private void requsetTicketRefund(boolean isShowLoading) {
		// Asks for the ticket number, order number and discounted price; the reply comes back
		// through onSucceed as ticketRefund.
		RequestEntity request = new RequestEntity(EBusinessType.ticketRefund, this);
		request.setUrlCut("Fundflow/");
		MyBean params = request.getRequestParam();
		params.put("user_id", LocalBusiness.getInstance().getUserId(getContext()));
		params.put("order_ticket_id", order_ticket_id);
		params.put("_@isShowLoading", isShowLoading);
		PortBusiness.getInstance().startBusiness(request, null);
	}
	/**
	 * 提交退款申请
	 */
	private void requestTicketRefundDo(boolean isShowLoading, String rereason) {
		RequestEntity request = new RequestEntity(EBusinessType.ticketRefundDo, this);
		request.setUrlCut("Fundflow/");
		MyBean params = request.getRequestParam();
		params.put("user_id", LocalBusiness.getInstance().getUserId(getContext()));
		params.put("order_ticket_id", order_ticket_id);
		// retype is whichever way was tapped last, 1 or 2, and stays 1 if no way row was tapped.
		params.put("retype", refundWay);
		// rereason is the comma-joined reason codes built by getreFundCaseStr.
		params.put("rereason", rereason);
		params.put("_@isShowLoading", isShowLoading);
		PortBusiness.getInstance().startBusiness(request, null);
	}

	@Override
	public void onSucceed(EBusinessType businessType, boolean isCache, JSONObject response, Object session) {
		super.onSucceed(businessType, isCache, response, session);
		// Both requests name this activity as their listener, so the business type tells which
		// reply arrived.
		switch (businessType) {
		case ticketRefund:
			setBackRefundData(response);
			break;
		case ticketRefundDo:
			setBackRefundDoData(response);
			break;

		default:
			break;
		}
	}

	/**
	 * 提交退款申请成功后：发送退款广播，一秒后关闭当前界面并带上订单状态回到消费详情页。
	 * @param response
	 */
	private void setBackRefundDoData(JSONObject response) {
		
		// The page is left one second later, on the UI thread. The toast below is shown first,
		// because postDelayed returns at once.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// 发送退款广播
				LocalBroadcastManager.getInstance(ApplyRefundActivity.this).sendBroadcast(
						new Intent("com.app.choumei.Refund"));
				// 返回上一级页面
				PageManage.popTobPage();
				// 结束当前的申请退款页面
				finish();
				// 带上订单状态和订单id跳转到消费详情页
				Intent intent = new Intent();
				// The detail page gets a fixed status of 6 and the same order id that was sent in
				// the refund request.
				intent.putExtra("status", 6);
				intent.putExtra("order_ticket_id",order_ticket_id);
				PageManage.toPageKeepOldPageState(PageDataKey.backConsumptionDetals,intent);
			}
		}, 1000);
		DialogUtils.showToast(this, "申请退款成功，请耐心等待");
	}

	/**
	 * Fills the three fields only when both the response and its data object exist; otherwise the
	 * views keep their layout text. The opt getters give empty text or a NaN price for missing
	 * keys instead of throwing.
	 */
	private void setBackRefundData(JSONObject response) {
		if (response != null) {
			JSONObject data = response.optJSONObject("data");
			if (data != null) {
				setChoumeiTicketPwd(data.optString("ticketno"));
				setOrder(data.optString("ordersn"));
				setCash(data.optDouble("price_dis"));
			}
		}
	}

	private void setCash(double money) {
		tv_cash.setText(MyUtils.getMoneyStyle(Double.valueOf(money)));
	}

	private void setOrder(String orderNum) {
		tv_order.setText(orderNum);
	}

	private void setChoumeiTicketPwd(String pwd) {
		tv_choumei_ticket_pwd.setText(MyUtils.getChoumeiTicketPwdStyle(pwd));
	}

	@Override
	public void onErrorResult(EBusinessType businessType, String errorCode, String errorInfo, Object session) {
		super.onErrorResult(businessType, errorCode, errorInfo, session);
		// Both request types end here on failure. The server's error text is shown as a toast, and
		// since nothing navigates away the user can submit again.
		DialogUtils.showToast(this, errorInfo);
	}


}
