/*
 * Shows the details of one refunded or refunding ticket: shop and item name, consumption time,
 * ticket password, refund route, amount and a list of refund steps. The base activity asks for the
 * title bar through getTopView and the body through getCenterView. getCenterView reads status and
 * order_ticket_id from the launching intent, binds the views, picks the stamp image and starts an
 * asynchronous ticketInfo request. The reply arrives in onSucceed, which fills the views, or in
 * onErrorResult, which shows the server message as a toast.
 */
package com.app.choumei.hairstyle.view.my.ticket;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.my.ticket.adpter.RefundStepsAdapter;

import org.json.JSONObject;

/**
 * 退款详情
 */
public class BackConsumptionDetalsActivity extends BaseActivity{
	
	/**
	 * 点击标示	
	 * layout_back.顶部返回
	 * layout_itme.item
	 */
	
	private LinearLayout layout_back;
	
	private TextView tv_title;
	
	private RelativeLayout layout_itme;
	/**
	 * These two values are compared with the status extra in setVisible; any other value,
	 * including the default 0, leaves the stamp image unchanged.
	 */
	private final int NO_BACK=6;//退款中
	private final int HAS_BACK=7;//已退款
	
	private TextView tv_shop_name;//商户名+项目名字
	private TextView tv_shopping_time;//消费时间
	private TextView tv_chouemi_pwd;//美发券密码
	private ListView lv_refund_process;
	private TextView tv_refund_status,tv_refund_money;//退款币方式,退款金额
	private RefundStepsAdapter adapter;
	
	private int status;//状态
	private String order_ticket_id;//order_ticket_id


	@Override
	protected View getTopView() {
		View ticket= this.getLayoutInflater().inflate(R.layout.view_title, null);
		initTile(ticket);
		return ticket;
	}
	/**
	 * 初始化顶部
	 * @param ticket
	 */
	private void initTile(View ticket) {
		 layout_back=(LinearLayout) ticket.findViewById(R.id.layout_back);
		 // Back clicks reach onClick, which calls PageManage.goBack for this id.
		 layout_back.setOnClickListener(this);
		 tv_title=(TextView) ticket.findViewById(R.id.tv_title);
		 tv_title.setText(getResources().getString(R.string.choumei_ticket_details));
		 
	}
	
	private ImageView iv_choumei_ticket_item;
	@Override
	protected View getCenterView() {
		View centerView=getLayoutInflater().inflate(R.layout.activity_choumei_ticket_back_consumptions_details, null);
		// The order matters. getData must set status and order_ticket_id before setVisible reads
		// status and requestTicketInfo sends the id. init must bind iv_choumei_ticket_item before
		// setVisible uses it.
		getData();
		init(centerView);
		setVisible();
		requestTicketInfo(true);
		return centerView;
		
		
	}
	
	/**
	 * 设置显示
	 */
	private void setVisible() {
		if (status==NO_BACK) {
			iv_choumei_ticket_item.setBackgroundResource(R.drawable.choumeiquan_tuikuanzhong_red);
		}else if (status==HAS_BACK) {
			iv_choumei_ticket_item.setBackgroundResource(R.drawable.choumeiquan_yituikuan_red);
		}
		
	}


	/**
	 * 获取上个界面传过来的数据
	 */
	private void getData() {
		Intent intent=getIntent();
		if (intent!=null) {
			// A missing extra yields 0, which matches neither NO_BACK nor HAS_BACK.
			status=intent.getIntExtra("status", 0);//状态(退款中,已退款》)
			order_ticket_id=intent.getStringExtra("order_ticket_id");
		}
		
	}
	/**
	 * 初始化布置
	 * @param centerView
	 */
	private void init(View centerView) {
		layout_itme=(RelativeLayout) centerView.findViewById(R.id.layout_itme);
		layout_itme.setOnClickListener(this);
		
		tv_shop_name=(TextView) centerView.findViewById(R.id.tv_shop_name);//商户名+项目名字
		tv_shopping_time=(TextView) centerView.findViewById(R.id.tv_shopping_time);//消费时间
		tv_chouemi_pwd=(TextView) centerView.findViewById(R.id.tv_chouemi_pwd);//美发券密码
		iv_choumei_ticket_item=(ImageView) centerView.findViewById(R.id.iv_choumei_ticket_item);//logo
		tv_refund_status=(TextView) centerView.findViewById(R.id.tv_refund_status);//退款方式
		tv_refund_money=(TextView) centerView.findViewById(R.id.tv_refund_money);//退款金额
		lv_refund_process=(ListView) centerView.findViewById(R.id.lv_refund_process);//退款进展
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			PageManage.goBack();
			break;

		default:
			break;
		}
		
	}
	/**
	 * 请求数据
	 */
	private void requestTicketInfo(boolean isshowloading){
		// Passing this as the listener routes the reply back to onSucceed or onErrorResult with
		// EBusinessType.ticketInfo.
		RequestEntity requestEntity=new RequestEntity(EBusinessType.ticketInfo,this);
		requestEntity.setUrlCut("Fundflow/");

		MyBean requestText=requestEntity.getRequestParam();
		requestText.put("user_id", LocalBusiness.getInstance().getUserId(getContext()));
		requestText.put("order_ticket_id",order_ticket_id);
		requestText.put("_@isShowLoading", isshowloading);//是否显示加载中
		PortBusiness.getInstance().startBusiness(requestEntity, null);
		
	}
	
	@Override
	public void onSucceed(EBusinessType businessType, boolean isCache, JSONObject jb, Object tag) {
		super.onSucceed(businessType, isCache, jb, tag);
		// Business types other than the two listed are ignored here after the base class has
		// handled them.
		switch (businessType) {
		case ticketInfo://请求
			setTicketInfoData(jb);
			break;
		case ticketRefundNotDo://取消退款资格
			setTicketRefundNotDo(jb);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 取消退款后台执行
	 * @param jb
	 */
	private void setTicketRefundNotDo(JSONObject jb) {
		if (jb!=null) {
			DialogUtils.showToast(this, getString(R.string.refund_succeed));
			Intent intent=new Intent();
			intent.putExtra("whatPage", 1);
			// Steps run in this order: pop the top page, finish this activity, then open the
			// ticket page while keeping its earlier state.
			PageManage.popTobPage();
			finish();
			PageManage.toPageKeepOldPageState(PageDataKey.choumeiTicket);
		}
		
	}
	
	/**
	 * 设置数据
	 * @param jb
	 */
	private void setTicketInfoData(JSONObject jb) {
		if (jb!=null) {
			JSONObject data=jb.optJSONObject("data");
			if (data!=null) {
				//商户名字+商户服务
				setShopAnditemName(data.optString("salonname"),data.optString("itemname"));
				//消费时间
				setShoptime(data.optString("add_time"));
				//设置密码
				setPwd(data.optString("ticketno"));
				//退款方式
				setRefundWay(data.optString("route"));
				//退款金额
				setMoney(data.optDouble("price_dis"));
				// The id from the response replaces the one taken from the intent, so the field
				// holds the server's value from then on.
				order_ticket_id = data.optString("order_ticket_id");
				/**
				 *退款进展
				 */
				if (adapter==null) {
					adapter=new RefundStepsAdapter(this, data.optJSONArray("message"));
					lv_refund_process.setAdapter(adapter);
					// This must follow setAdapter, because setListViewHeight reads the adapter
					// back from the ListView.
					setListViewHeight(lv_refund_process);
				}else{
					adapter.notifyDataSetChanged();
				}
			}
		
		}
	}
	/**
	 * 设置退款金额
	 * @param optDouble
	 */
	private void setMoney(double optDouble) {
		// The amount is formatted by MyUtils.getMoneyStyle and then the currency string is
		// appended.
		tv_refund_money.setText(MyUtils.getMoneyStyle(optDouble)+getString(R.string.zh_money));
	}
	/**
	 * 设置退款方式
	 * @param optString
	 */
	private void setRefundWay(String optString) {
		tv_refund_status.setText(getString(R.string.back_)+optString);
	}
	/**
	 * 动态计算ListView的高度
	 * */
	public void setListViewHeight(ListView listView) {

		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();

		int totalHeight = 0;

		if (listAdapter == null) {
			// pre-condition
			return;
		}

		// Each row is built and measured with unspecified specs (0, 0), and the heights are
		// summed. The ListView is then sized to show every row without scrolling itself.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, hence count minus one. Example: 3 rows of 60px with a
		// 2px divider give 180 + 2*2 = 184. With zero rows the result is minus the divider height.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1))+0;
		// listView.getDividerHeight()获取子项间分隔符的高
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * 设置密码
	 * @param optString
	 */
	private void setPwd(String optString) {
		tv_chouemi_pwd.setText(MyUtils.getChoumeiTicketPwdStyle(optString));
		
	}

	
	/**
	 * 设置消费时间
	 * @param optString
	 */
	private void setShoptime(String optString) {
		tv_shopping_time.setText(optString);
		
	}
	/**
	 * 设置出:商户名字+商户服务
	 * @param s
	 * @param v
	 */
	private void setShopAnditemName(String s , String v) {
		// The two names are joined with a middle dot. If both keys are absent, optString returns
		// empty strings and only the dot is shown.
		tv_shop_name.setText(s+"·"+v);
	}

	@Override
	public void onErrorResult(EBusinessType businessType, String code, String msg, Object tag) {
		super.onErrorResult(businessType, code, msg, tag);
		// A failure of either business type shows the server message as a toast, and the views
		// keep whatever they held before.
		DialogUtils.showToast(this, msg);
	}
}
