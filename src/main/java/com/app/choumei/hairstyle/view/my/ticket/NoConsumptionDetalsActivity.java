/*
 * Shows the details of one unused ticket and lets the user open its item or ask for a refund.
 * getCenterView runs getData, init and requestTicketInfo in that order. The ticketInfo reply fills
 * the shop, time and ticket-number views, and sets itemId and order_ticket_id. The item tap reads
 * itemId, and the refund request reads order_ticket_id. Replies come back through onSucceed, which
 * dispatches on the business type, and errors go to onErrorResult.
 */
package com.app.choumei.hairstyle.view.my.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

import org.json.JSONObject;

/**
 * 未消费详情
 */
public class NoConsumptionDetalsActivity extends BaseActivity{
	private LinearLayout layout_back;
	private TextView tv_title;
	private RelativeLayout layout_itme;
	private Button btn_apply_refund;
	private TextView tv_shop_name;
	private TextView tv_shopping_time;
	private TextView tv_chouemi_pwd;
	/**
	 * Set first from the launching intent, then overwritten by the ticketInfo reply; each request
	 * sends whatever value it holds at that moment.
	 */
	private String order_ticket_id;
	private String salon_name;
	private String ticke_no;
	/**
	 * Stays null until a ticketInfo reply arrives; the item tap forwards whatever value it holds.
	 */
	private String itemId;

	@Override
	protected View getTopView() {
		View view = getLayoutInflater().inflate(R.layout.view_title, null);
		initTile(view);
		return view;
	}
	/**
	 * 初始化标题
	 * @param view 
	 */
	private void initTile(View view) {
		layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.choumei_ticket_details));
	}
	@Override
	protected View getCenterView() {
		View view = getLayoutInflater().inflate(R.layout.activity_choumei_ticket_no_consumptions_details, null);
		// getData must run before requestTicketInfo, because the request reads order_ticket_id;
		// init binds the views that the reply setters write to.
		getData();
		init(view);
		requestTicketInfo(true);
		return view;
	}
	/**
	 * 接收数据
	 */
	private void getData() {
		Intent intent = getIntent();
		if(intent!=null){
			// If the intent lacks this extra, the field stays null and is sent that way.
			order_ticket_id = intent.getStringExtra("order_ticket_id");
		}
	}
	/**
	 * 初始化
	 * @param view
	 */
	private void init(View view) {
		layout_itme = (RelativeLayout) view.findViewById(R.id.layout_itme);
		layout_itme.setOnClickListener(this);
		btn_apply_refund = (Button) view.findViewById(R.id.btn_apply_refund);
		btn_apply_refund.setOnClickListener(this);
		tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
		tv_shopping_time = (TextView) view.findViewById(R.id.tv_shopping_time);
		tv_chouemi_pwd = (TextView) view.findViewById(R.id.tv_chouemi_pwd);
	}
	@Override
	public void onClick(View v) {
		// The base class handles the click first, then this switch handles this page's own views.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_itme://商品
			UmengCountUtils.onEvent(NoConsumptionDetalsActivity.this,"U4-0-0_W_4-1-1-1-1");
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("itemid", itemId);
			intent.putExtras(bundle);
			PageManage.toPageKeepOldPageState(PageDataKey.itemDetail, intent);
			break;
		case R.id.btn_apply_refund://申请退款
			UmengCountUtils.onEvent(NoConsumptionDetalsActivity.this,"U4-0-0_W_4-1-1-1-2");
			// The refund page is not opened here; it opens only after the server answers this
			// request, in setTicketRefund.
			requsetTicketRefund(true);
			break;
		case R.id.layout_back:
			PageManage.goBack();
			break;
		}
	}
	
	/**
	 * 请求抵用券信息
	 */
	private void requestTicketInfo(boolean isShowLoading){
		RequestEntity re = new RequestEntity(EBusinessType.ticketInfo, this);
		// Both requests share this path segment and the user_id and order_ticket_id parameters,
		// and differ only in business type.
		re.setUrlCut("Fundflow/");
		MyBean mb = re.getRequestParam();
		mb.put("user_id", LocalBusiness.getInstance().getUserId(getContext()));
		mb.put("order_ticket_id", order_ticket_id);
		// Both callers in this class pass true.
		mb.put("_@isShowLoading", isShowLoading);
		PortBusiness.getInstance().startBusiness(re, null);
	}
	/**
	 * 申请退款
	 * isShowLoading是否显示加载框
	 */
	private void requsetTicketRefund(boolean isShowLoading){
		RequestEntity re = new RequestEntity(EBusinessType.ticketRefund, this);
		re.setUrlCut("Fundflow/");
		MyBean mb = re.getRequestParam();
		mb.put("user_id", LocalBusiness.getInstance().getUserId(getContext()));
		mb.put("order_ticket_id", order_ticket_id);
		mb.put("_@isShowLoading", isShowLoading);
		PortBusiness.getInstance().startBusiness(re, null);
	}
	@Override
	public void onSucceed(EBusinessType type, boolean isCache,
			JSONObject datas, Object session) {
		// After the base handling, only the two ticket types are acted on; other types fall
		// through the switch.
		super.onSucceed(type, isCache, datas, session);
		switch(type){
		case ticketInfo:
			setTicketInfoData(datas);
			break;
		case ticketRefund:
			setTicketRefund(datas);
			break;
		}
	}
	/**
	 * 申请退款
	 * @param datas
	 */
	private void setTicketRefund(JSONObject datas) {
		// Any non-null reply counts as success; its contents are not inspected before the refund
		// page opens.
		if(datas!=null){
			Intent intent = new Intent();
			intent.putExtra("order_ticket_id", order_ticket_id);
			PageManage.toPageKeepOldPageState(PageDataKey.applyRefund, intent);
		}
	}
	/**
	 * 设置抵用券信息
	 * @param datas
	 */
	private void setTicketInfoData(JSONObject datas) {
		if(datas!=null){
			// The fields sit in a nested "data" object. optString returns "" for a missing key, so
			// an absent field shows as empty text rather than throwing.
			JSONObject jsonObject = datas.optJSONObject("data");
			if(jsonObject!=null){
				salon_name = jsonObject.optString("salonname");
				setShopName(salon_name,jsonObject.optString("itemname"));
				setShoptime(jsonObject.optString("add_time"));
				ticke_no = jsonObject.optString("ticketno");//券号
				setPwd(ticke_no);
				itemId = jsonObject.optString("itemid");
				// Replaces the intent value with the server's, so a later refund sends this one; a
				// missing key turns it into "".
				order_ticket_id = jsonObject.optString("order_ticket_id");
			}
		}
		
	}
	/**
	 * 设置券号
	 * @param ticke_no2
	 */
	private void setPwd(String ticke_no2) {
		// The raw ticket number is reformatted for display before it is shown.
		tv_chouemi_pwd.setText(MyUtils.getChoumeiTicketPwdStyle(ticke_no2));
		
	}
	/**
	 * 设置消费时间
	 * @param string
	 */
	private void setShoptime(String string) {
		tv_shopping_time.setText(string);
		
	}
	/**
	 * 设置商品名称
	 * @param salon_name3
	 */
	private void setShopName(String salon_name3,String itmeName) {
		// For salon "A" and item "B" this shows "A·B"; if both are missing, only "·" remains.
		tv_shop_name.setText(salon_name3 + "·" + itmeName);
		
		
	}
	@Override
	public void onErrorResult(EBusinessType type, String errorType,
			String errorMessage, Object session) {
		super.onErrorResult(type, errorType, errorMessage, session);
		// Used for failures of either request; the server's message is shown as a toast.
		DialogUtils.showToast(this, errorMessage);
	}
	
}
