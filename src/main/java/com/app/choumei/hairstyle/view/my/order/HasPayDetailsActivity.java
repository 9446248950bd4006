/*
 * Shows the details of a paid order. getCenterView creates the image loader and binds the views
 * with init, reads the order id from the launching intent with getData, then sends the orderdetail
 * request with a loading indicator; init runs before the request so the views are bound, and
 * getData runs before it so orderid is in the params. When onSucceed receives an orderdetail
 * response, setBackData reads its "data" object and fills each view through small setters, sizes
 * the ticket list to fit every row, and writes the hair spec line. Errors are shown as a toast
 * with the server message.
 */
package com.app.choumei.hairstyle.view.my.order;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.MyUtils;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.my.order.adpter.OrderChoumeiTicketAdapter;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @describe 已支付订单的详情页面
 */

public class HasPayDetailsActivity extends BaseActivity {
	private LinearLayout layout_back;
	private TextView tv_title;

	private TextView tv_no_pay_details_shop; // 商户名
	private TextView tv_no_pay_details_item; // 商品名
	private MyImageView iv_no_pay_details_shop; // 商户图片
	private TextView tv_discount_price; // 折扣价
	private TextView tv_price; // 价格

	private TextView tv_no_pay_details_number; // 购买人数
	private TextView tv_buy_phone_number; // 订单绑定手机
	private TextView tv_order_number; // 订单编号
	private TextView tv_order_time_title;// 支付时间标题
	private TextView tv_order_time; // 下单时间
	private TextView tv_hair_size; // 发型
	private TextView tv_order_count; // 订单数量
	private TextView tv_item_total; // 项目总价
	private ListView lv_order_details_choumei_ticket; // 项目选择的券换购券的数据

	private ImageLoader mImageLoader;

	/**
	 * Stays null when the launching intent carries no "orderid" extra, and is sent as-is in the
	 * request.
	 */
	private String orderid; // 订单id

	@Override
	protected View getTopView() {
		View view = getLayoutInflater().inflate(R.layout.view_title, null);
		initTile(view);
		return view;
	}

	private void initTile(View view) {
		layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.order_details));
	}

	@Override
	protected View getCenterView() {
		// Uses the base class request queue; it must exist before setShopImage runs, which is why
		// it is created first here.
		mImageLoader = new ImageLoader(mRequestQueue, new ImageBmpCache());

		View view = getLayoutInflater().inflate(R.layout.activity_has_pay_details, null);
		init(view);
		getData();

		// Passing true sets the "_@isShowLoading" param so the request shows a loading indicator.
		requestOrderDetail(true);
		return view;
	}

	private void getData() {
		Intent intent = getIntent();
		if (intent != null) {
			orderid = intent.getStringExtra("orderid");
		}
	}

	private void init(View view) {
		tv_no_pay_details_shop = (TextView) view.findViewById(R.id.tv_no_pay_details_shop);
		tv_no_pay_details_item = (TextView) view.findViewById(R.id.tv_no_pay_details_item);
		iv_no_pay_details_shop = (MyImageView) view.findViewById(R.id.iv_no_pay_details_shop);
		tv_discount_price = (TextView) view.findViewById(R.id.tv_discount_price);
		tv_price = (TextView) view.findViewById(R.id.tv_price);

		tv_no_pay_details_number = (TextView) view.findViewById(R.id.tv_no_pay_details_number);
		tv_order_number = (TextView) view.findViewById(R.id.tv_order_number);
		tv_buy_phone_number = (TextView) view.findViewById(R.id.tv_buy_phone_number);
		tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
		tv_hair_size = (TextView) view.findViewById(R.id.tv_hair_size);
		tv_order_count = (TextView) view.findViewById(R.id.tv_order_count);
		tv_item_total = (TextView) view.findViewById(R.id.tv_item_total);

		// 时间标题改为支付时间
		tv_order_time_title = (TextView) view.findViewById(R.id.tv_order_time1);
		tv_order_time_title.setText(R.string.pay_time);

		lv_order_details_choumei_ticket = (ListView) view.findViewById(R.id.lv_order_details_choumei_ticket);
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first so shared clicks still work; only the back layout is handled
		// here, by popping the page.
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
	 * @describe请求订单详情
	 * 
	 * */

	private void requestOrderDetail(boolean isProgress) {
		RequestEntity entity = new RequestEntity(EBusinessType.orderdetail, this);
		entity.setUrlCut("Person/");
		MyBean mb = entity.getRequestParam();
		mb.put("user_id", LocalBusiness.getInstance().getUserId(getContext()));
		// The type is always 1 for this page; orderid comes from getData, which getCenterView runs
		// before this call.
		mb.put("type", 1);
		mb.put("orderid", orderid); // 订单id
		mb.put("_@isShowLoading", isProgress);
		PortBusiness.getInstance().startBusiness(entity, null);
	}

	@Override
	public void onSucceed(EBusinessType businessType, boolean isCache, JSONObject response, Object session) {
		// Only orderdetail responses are handled here; other business types fall through to the
		// base handling alone.
		super.onSucceed(businessType, isCache, response, session);
		switch (businessType) {
		case orderdetail:
			setBackData(response);
			break;

		default:
			break;
		}
	}

	private void setBackData(JSONObject response) {
		// A null response or a missing "data" object leaves every view as it was. With org.json
		// opt getters, a missing text field becomes an empty string and a missing int becomes 0.
		if (response != null) {
			JSONObject jo = response.optJSONObject("data");
			if (jo != null) {
				// 设置商户名
				setShopName(jo.optString("salonname"));

				// 商品名
				setItemName(jo.optString("itemname"));

				// 设置商户图片
				setShopImage(jo.optString("logo"));

				// 设置折扣价
				setDiscountPrice(jo.optDouble("price_dis"));

				// 设置价格
				setPrice(jo.optDouble("price"));

				// 设置购买人数
				setSaleNumber(jo.optInt("salenum"));

				// 设置订单编号
				setOrderNumber(jo.optString("ordersn"));

				// 设置绑定买手机
				setBuyPhoneNum(jo.optString("mobilephone"));
				// 设置订单时间
				setOrderTime(jo.optString("add_time"));

				// 订单数量
				setOrderCount(jo.optInt("num"));

				// 设置小计
				setTotal(jo.optDouble("priceall"));

				// 获取ticket集合
				JSONArray ticket_ja = jo.optJSONArray("ticket");
				setListViewData(ticket_ja);

				// 发型
				JSONArray pricecate_ja = jo.optJSONArray("pricecate");
				// hasrule is read as an int, so a missing flag gives 0 and the line shows the
				// "not" text.
				setStandard(jo.optInt("hasrule"), pricecate_ja);
			}
		}

	}

	private void setStandard(int hasrule, JSONArray priceCate) {
		// 有规格且发型集合不为null时才显示
		if ((hasrule != 0) && (priceCate != null) && (priceCate.length() != 0)) {
			String str = MyUtils.getStandard(this, priceCate, false);
			tv_hair_size.setText(str);
		} else {
			tv_hair_size.setText(getString(R.string.not));
		}
	}

	/**
	 * @describe 设置订单项目所用卡券的信息
	 * @param 传入一个JSONArray
	 * 
	 * */
	private void setListViewData(JSONArray ticket_ja) {
		// With no ticket array the list gets no adapter, so it keeps whatever height the layout
		// gave it.
		if (ticket_ja != null) {
			OrderChoumeiTicketAdapter adapter = new OrderChoumeiTicketAdapter(this, ticket_ja);
			lv_order_details_choumei_ticket.setAdapter(adapter);
			setListViewHeight(lv_order_details_choumei_ticket);
		}
	}

	/**
	 * 方法功能说明：设置listview的高度
	 */
	public void setListViewHeight(ListView listView) { // 重新给ListView设置整体高度

		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// 固定列表高度
		int totalHeight = 0;
		// Each row is built fresh and measured with measure(0, 0), which is UNSPECIFIED in both
		// directions, so every row reports its natural height.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers only sit between rows. For example, 3 rows of 100px with a 2px divider give 300
		// + 2 * 2 = 304px; Math.max keeps an empty list at 0 instead of subtracting one divider.
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		// Setting the params again makes the list lay out at the new height, so it can show every
		// row without scrolling on its own.
		listView.setLayoutParams(params);
	}

	private void setTotal(double total) {
		tv_item_total.setText(MyUtils.getMoneyStyle(total));
	}

	private void setOrderCount(int orderCount) {
		// Appending "" turns the count into text; setText with a bare int would look it up as a
		// string resource id.
		tv_order_count.setText(orderCount + "");
	}

	private void setHairSize(int hairSize) {
		// Maps 0 to other, 1 to short, 2 to middle and 3 to long; any other value leaves the
		// current text unchanged.
		switch (hairSize) {
		case 0:
			tv_hair_size.setText(getString(R.string.hair_other));
			break;
		case 1:
			tv_hair_size.setText(getString(R.string.hair_shot));
			break;
		case 2:
			tv_hair_size.setText(getString(R.string.hair_middle));
			break;
		case 3:
			tv_hair_size.setText(getString(R.string.hair_long));
			break;
		default:
			break;

		}
	}

	private void setOrderTime(String time) {
		tv_order_time.setText(time);
	}

	private void setBuyPhoneNum(String phoneNumber) {
		tv_buy_phone_number.setText(phoneNumber);
	}

	private void setOrderNumber(String orderNumber) {
		tv_order_number.setText(orderNumber);
	}

	private void setSaleNumber(int number) {
		// For example, 12 is shown as "12人购买".
		tv_no_pay_details_number.setText(number + "人购买");
	}

	private void setPrice(double price) {
		tv_price.setText(MyUtils.getMoneyStyle(price));
		// 横线样式
		tv_price.getPaint().setFlags(tv_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}

	private void setDiscountPrice(double disPrice) {
		tv_discount_price.setText(MyUtils.getMoneyStyle(disPrice));
	}

	private void setShopImage(String imageUrl) {
		// The same placeholder drawable is shown while loading and when loading fails.
		ImageListener imageListener = ImageLoader.getImageListener(iv_no_pay_details_shop, R.drawable.zhanweitu, R.drawable.zhanweitu);
		// 150 and 150 are the maximum width and height for the decoded bitmap.
		mImageLoader.get(imageUrl, imageListener, 150, 150);
	}

	private void setItemName(String itemName) {
		tv_no_pay_details_item.setText(itemName);
	}

	private void setShopName(String shopName) {
		tv_no_pay_details_shop.setText(shopName);
	}

	@Override
	public void onErrorResult(EBusinessType businessType, String resultCode, String message, Object session) {
		super.onErrorResult(businessType, resultCode, message, session);
		// The base error handling runs first, then the server message is shown as a toast; the
		// views keep whatever they held before.
		DialogUtils.showToast(this, message);
	}

}
