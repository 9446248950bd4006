/*
 * Shows the details of one consumption order. The order id comes from the launching intent, the
 * title and body views are built, and the record is requested from the server through the port
 * business layer right away. The reply arrives later in onSucceed, which fills the text views and
 * hides the balance row when that amount is zero. It also turns the numeric payment type into a
 * string and binds the item array to a list whose height is fixed to fit every row. Failures are
 * shown as a toast.
 */
package com.app.choumei.hairstyle.view.my.expense;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.MyUtils;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.my.expense.adpter.ConsumptionDetailsAdapter;

import org.json.JSONObject;

public class ConsumptionDetailsActivity extends BaseActivity {

	private LinearLayout layout_back;
	private TextView tv_title;

	/**
	 * Read from the "orderid" intent extra. It stays null when there is no intent or no such
	 * extra, and is then sent as null.
	 */
	private String orderid; // 订单号

	private TextView tv_shop_name; // 消费哪个店

	private ListView lv_consumption_details; // 前面的消费明细
	private ConsumptionDetailsAdapter adapter; // 消费明细的适配器

	private TextView tv_consumption_total_number; // 几个项目

	private TextView tv_total; // 总费用

	private RelativeLayout layout_choumei_balance; // 绐美余额

	private TextView tv_choumei_pay; // 绐美支付

	private TextView tv_other_payment; // 其他支付的具体方式

	private TextView tv_other_pay; // 其他支付的金额

	private TextView tv_consumption_patterns;// 消费方式

	private TextView tv_order_number; // 消费订单号

	private TextView tv_consumption_time; // 消费时间

	@Override
	protected View getTopView() {
		View view = this.getLayoutInflater().inflate(R.layout.view_title, null);
		initTile(view);
		return view;
	}

	/**
	 * 初始化标题
	 * 
	 * @param view
	 */
	private void initTile(View view) {
		layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.my_expense_calendar_title));
	}

	@Override
	protected View getCenterView() {
		View v = this.getLayoutInflater().inflate(R.layout.activity_consumption_detali, null);
		Intent intent = getIntent();
		if (intent != null) {
			orderid = intent.getStringExtra("orderid");
		}
		// The views must be looked up before the request starts, because setData writes to them
		// without checking whether they were found.
		init(v);
		requestItemCostCord(true);
		return v;
	}

	/**
	 * 请求网络数据
	 * 
	 * @param isShowLoading
	 *            是否显示加载提示
	 */
	private void requestItemCostCord(boolean isShowLoading) {
		// The itemcostcord type is what onSucceed switches on to route this reply to setData.
		RequestEntity requestEntity = new RequestEntity(EBusinessType.itemcostcord, this);
		requestEntity.setUrlCut("Myorder/");
		MyBean myBean = requestEntity.getRequestParam();
		myBean.put("user_id", LocalBusiness.getInstance().getUserId(this));
		myBean.put("orderid", orderid);
		// The loading flag travels in the same parameter bean as the user id and order id.
		myBean.put("_@isShowLoading", isShowLoading);
		PortBusiness.getInstance().startBusiness(requestEntity, null);
	}

	/**
	 * 初始化
	 * 
	 * @param v
	 */
	private void init(View v) {
		tv_shop_name = (TextView) v.findViewById(R.id.tv_shop_name);
		lv_consumption_details = (ListView) v.findViewById(R.id.lv_consumption_details);
		tv_consumption_total_number = (TextView) v
				.findViewById(R.id.tv_consumption_total_number);

		tv_total = (TextView) v.findViewById(R.id.tv_total);

		layout_choumei_balance = (RelativeLayout) v
				.findViewById(R.id.layout_choumei_balance);

		tv_choumei_pay = (TextView) v.findViewById(R.id.tv_choumei_pay);

		tv_other_payment = (TextView) v.findViewById(R.id.tv_other_payment);

		tv_other_pay = (TextView) v.findViewById(R.id.tv_other_pay);

		tv_consumption_patterns = (TextView) v.findViewById(R.id.tv_consumption_patterns);

		tv_order_number = (TextView) v.findViewById(R.id.tv_order_number);

		tv_consumption_time = (TextView) v.findViewById(R.id.tv_consumption_time);

	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; only the back layout gets extra handling here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			PageManage.goBack();
			break;

		default:
			break;
		}
	}

	@Override
	public void onSucceed(EBusinessType type, boolean isCache, JSONObject response,
			Object session) {
		super.onSucceed(type, isCache, response, session);
		switch (type) {
		case itemcostcord: // 请求消费记录数据

			setFeedbackItemData(response);

			break;

		default:
			break;
		}
	}

	private void setFeedbackItemData(JSONObject response) {
		// 填充消费详情
		setData(response);
	}

	/**
	 * 填充消费详情的数据
	 * 
	 * @param response
	 */
	private void setData(JSONObject response) {

		// A missing response or missing "data" object returns quietly and leaves the views with
		// their layout defaults.
		if (null == response) {
			return;
		}

		JSONObject data = response.optJSONObject("data");
		if (null == data) {
			return;
		}

		tv_shop_name.setText(data.optString("salonname"));

		// optInt yields 0 when "num" is absent, so the count label still gets a number.
		tv_consumption_total_number.setText(
				"共" + data.optInt("num") + "项目");

		tv_total.setText(MyUtils.getMoneyStyle(data.optDouble("priceall")));

		// optDouble returns NaN for a missing key, and NaN == 0 is false, so a missing amount
		// leaves the row visible. A value of 0 hides the row, while 12.5 shows it as "-" plus the
		// formatted amount.
		double chouemeiMoney = data.optDouble("costmoney");
		if (chouemeiMoney == 0) {
			layout_choumei_balance.setVisibility(View.GONE);
		} else {
			layout_choumei_balance.setVisibility(View.VISIBLE);
			tv_choumei_pay.setText("-"+MyUtils.getMoneyStyle(chouemeiMoney));
		}

		// 其他费用
		double extramoney =  data.optDouble("extramoney");

		// 支付方式 2支付宝 3微信 4银联
		int ftype = data.optInt("ftype");

		// Payment types other than 2, 3 or 4 give null, which leaves the label empty.
		tv_other_payment.setText(getFtype(ftype));

		tv_other_pay.setText("-"+MyUtils.getMoneyStyle(extramoney));

		tv_consumption_patterns.setText(data.optString("salonname"));

		tv_order_number.setText(data.optString("ordersn"));

		tv_consumption_time.setText(data.optString("use_time"));

		// The first reply builds the adapter from "items" and fixes the list height. Later replies
		// only call notifyDataSetChanged and do not recompute the height.
		if (null == adapter) {
			adapter = new ConsumptionDetailsAdapter(ConsumptionDetailsActivity.this,
					data.optJSONArray("items"));
			lv_consumption_details.setAdapter(adapter);
			setListViewHeight(lv_consumption_details);
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 设置View高度自适应
	 * 
	 * @param listView
	 */
	public void setListViewHeight(ListView listView) {
		// The height can only be computed once an adapter is attached, so setData calls this after
		// setAdapter.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		// Each row is inflated fresh and measured with unspecified specs, so each reports its
		// natural height.
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, hence count minus one. For example, 3 rows of 60px with
		// a 2px divider give 180 + 4 = 184px, so the list lays out every row at full height.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * 获取支付方式名称
	 * 
	 * @param ftype
	 */
	private CharSequence getFtype(int ftype) {
		// Codes 2, 3 and 4 map to the Alipay, WeChat and UnionPay string resources; any other code
		// falls through to null.
		CharSequence content = null;

		switch (ftype) {
		case 2:
			content = getString(R.string.alipay);
			break;
		case 3:
			content = getString(R.string.weixin);
			break;
		case 4:
			content = getString(R.string.unionpay);
			break;

		default:
			break;
		}

		return content;
	}

	@Override
	public void onErrorResult(EBusinessType businessType, String errorCode,
			String errorInfo, Object session) {
		super.onErrorResult(businessType, errorCode, errorInfo, session);
		// The server's error text is shown directly to the user after the base class has handled
		// the error.
		DialogUtils.showToast(this, errorInfo);
	}

}
