/*
 * Shows the details of an unconsumed order. When the center view is built, it reads the order id
 * and order number passed in the launching intent and requests the order's details. On success it
 * fills the shop, item, price, buyer and order fields from the response's "data" object, and any
 * request error is shown as a toast. The button sends both ids on to the order confirmation page,
 * and the back area leaves this page.
 */
package com.app.choumei.hairstyle.view.my.order;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.android.volley.toolbox.ImageLoader;
import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.MyUtils;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 未消费详情界面
 * 
 */
public class NoPayDetailsAvtivity extends BaseActivity {
	/** 顶部返回ll */
	private LinearLayout	layout_back;
	/** 标题title */
	private TextView		tv_title;
	/** 商家名tv */
	private TextView		tv_has_pay_details_shop;
	/** 项目名tv */
	private TextView		tv_has_pay_details_item;
	/** 商家图片im */
	private MyImageView		iv_has_pay_details_shop;
	/** 优惠价格tv */
	private TextView		tv_discount_price;
	/** 优惠前价格 */
	private TextView		tv_price;
	/** 购买人数 */
	private TextView		tv_has_pay_details_number;
	/** 我的现约 btn */
	private Button			btn_my_order;
	/**
	 * Created in getCenterView before the detail request is sent, so it already exists when
	 * setShopImage uses it for the response.
	 */
	private ImageLoader		mImageLoader;
	/** 显示订单号，从订单列表传过来 */
	private String			ordersn;
	/** 订单id，从订单列表传过来 */
	private String			orderid;
	/** 获取的总金额 输入的订单号 时间*/
	private TextView		tv_order_number, tv_buy_phone_number, tv_order_time, tv_hair_size, tv_order_count, tv_item_total;

	@Override
	protected View getTopView() {
		View view = this.getLayoutInflater().inflate(R.layout.view_title, null);
		initTile(view);
		return view;

	}

	@Override
	protected View getCenterView() {
		// Uses the request queue inherited from BaseActivity, so image loads share it with the
		// detail request.
		mImageLoader = new ImageLoader(mRequestQueue, new ImageBmpCache());
		View view = this.getLayoutInflater().inflate(R.layout.activity_no_pay_details, null);
		init(view);
		// Must run before requestOrderDetail, because the request sends the orderid field that
		// getData fills in.
		getData();
		requestOrderDetail(true);

		return view;
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then only the back area and the order button are
		// acted on here.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.layout_back:
				PageManage.goBack();
				break;
			case R.id.btn_my_order:
				UmengCountUtils.onEvent(this, "U4-0-0_W_4-3-1-1-1");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The ids go out under the same keys they arrived with, so the next page can read
				// them the same way getData does.
				bundle.putString("orderid", orderid);
				bundle.putString("ordersn", ordersn);
				intent.putExtras(bundle);
				PageManage.toPageKeepOldPageState(PageDataKey.commonOrderOk, intent);
				break;
		}
	}

	/**
	 * 初始化顶部标题布局
	 * @param view
	 */
	private void initTile(View view) {
		layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.order_details));

	}

	/**
	 * 初始化中间界面
	 * @param view
	 */
	private void init(View view) {
		tv_has_pay_details_shop = (TextView) view.findViewById(R.id.tv_has_pay_details_shop);
		tv_has_pay_details_item = (TextView) view.findViewById(R.id.tv_has_pay_details_item);
		iv_has_pay_details_shop = (MyImageView) view.findViewById(R.id.iv_has_pay_details_shop);
		tv_discount_price = (TextView) view.findViewById(R.id.tv_discount_price);
		tv_price = (TextView) view.findViewById(R.id.tv_price);
		tv_has_pay_details_number = (TextView) view.findViewById(R.id.tv_has_pay_details_number);
		btn_my_order = (Button) view.findViewById(R.id.btn_my_order);
		btn_my_order.setOnClickListener(this);

		tv_order_number = (TextView) view.findViewById(R.id.tv_order_number);
		tv_buy_phone_number = (TextView) view.findViewById(R.id.tv_buy_phone_number);
		tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
		tv_hair_size = (TextView) view.findViewById(R.id.tv_hair_size);
		tv_order_count = (TextView) view.findViewById(R.id.tv_order_count);
		tv_item_total = (TextView) view.findViewById(R.id.tv_item_total);

	}

	/** 获取界面跳转过来携带的数据 */
	private void getData() {
		Intent intent = getIntent();
		// With no intent, both ids stay null and the request below sends a null orderid.
		if (intent != null) {
			orderid = intent.getStringExtra("orderid");
			ordersn = intent.getStringExtra("ordersn");
		}
	}

	/**
	 * 请求订单详情
	 * @param isShowLoading
	 */
	private void requestOrderDetail(boolean isShowLoading) {

		RequestEntity entity = new RequestEntity(EBusinessType.orderdetail, this);
		entity.setUrlCut("Person/");

		MyBean param = entity.getRequestParam();
		// The detail request names the current user, type 0 and the order id taken from the
		// intent.
		param.put("user_id", LocalBusiness.getInstance().getUserId(getContext()));
		param.put("type", 0);
		param.put("orderid", orderid);

		// This value travels in the same parameter bean as the request fields, under its own key.
		param.put("_@isShowLoading", isShowLoading);

		// The outcome comes back through onSucceed or onErrorResult with business type
		// orderdetail.
		PortBusiness.getInstance().startBusiness(entity, null);

	}

	/** 设置接口返回数据 */
	private void setBackData(JSONObject backData) {
		// A null body or a missing "data" object leaves every field as laid out.
		if (backData != null) {

			JSONObject data = backData.optJSONObject("data");
			if (data != null) {

				// These org.json opt getters give defaults instead of throwing on missing keys:
				// optString gives "", optInt gives 0 and optDouble gives NaN. A missing "num"
				// therefore shows as "0".
				setShopName(data.optString("salonname"));
				setItemName(data.optString("itemname"));
				setShopImage(data.optString("logo"));
				setDiscountPrice(data.optDouble("price_dis"));
				setPrice(data.optString("price"));
				setSaleNumber(data.optInt("salenum"));
				setOrderNumber(data.optString("ordersn"));
				setBuyPhoneNum(data.optString("mobilephone"));
				setOrderTime(data.optString("add_time"));
				setOrderCount(data.optInt("num"));
				setTotal(data.optDouble("priceall"));
				setStandard(data.optInt("hasrule"), data.optJSONArray("pricecate"));
			}
		}
	}

	/**
	 * 规格标准
	 * @param hasrule
	 * @param pricecate
	 */
	private void setStandard(int hasrule, JSONArray pricecate) {
		// With hasrule 0, or no price categories, the size field shows the "not" string. For
		// example, hasrule 1 with an empty array still shows it, and only hasrule non-zero with at
		// least one entry builds the text from MyUtils.getStandard.
		if (hasrule == 0 || pricecate == null || pricecate.length() == 0) {
			tv_hair_size.setText(getString(R.string.not));
		} else {
			String standard = MyUtils.getStandard(this, pricecate,false);
			tv_hair_size.setText(standard);
		}
	}

	/**
	 * 总金额
	 * @param price
	 */
	private void setTotal(double price) {
		// Formatted through MyUtils.getMoneyStyle, the same as the discount price.
		tv_item_total.setText(MyUtils.getMoneyStyle(price));
	}

	/**
	 * 设置数量
	 * @param count
	 */
	private void setOrderCount(int count) {
		// The int is turned into text by string concatenation, so 3 shows as "3".
		tv_order_count.setText(count + "");
	}

	/**
	 * 设置发长
	 * @param hairSize
	 */
	private void setHairSize(int hairSize) {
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

	/**
	 * 设置下单时间
	 * @param time
	 */
	private void setOrderTime(String time) {
		tv_order_time.setText(time);
	}

	/**
	 * 设置 购买人手机号
	 * @param phone
	 */
	private void setBuyPhoneNum(String phone) {
		tv_buy_phone_number.setText(phone);
	}

	/**
	 * 设置订单号
	 * @param number
	 */
	private void setOrderNumber(String number) {
		tv_order_number.setText(number);
	}

	/**
	 * 设置购买人数
	 * @param num
	 */
	private void setSaleNumber(int num) {
		// Appends the suffix 人购买 to the count, so 12 shows as "12人购买".
		tv_has_pay_details_number.setText(num + "人购买");
	}

	/**
	 * 设置商家价格
	 * @param price
	 */
	private void setPrice(String price) {
		// Unlike the two money fields, this price is shown exactly as the string the server sent,
		// with no formatting.
		tv_price.setText(price);
		// Strike-through is added to the paint's existing flags, which are kept.
		tv_price.getPaint().setFlags(tv_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}

	/**
	 * 设置优惠价格
	 * @param price
	 */
	private void setDiscountPrice(double price) {

		tv_discount_price.setText(MyUtils.getMoneyStyle(price));
		

	}

	/**
	 * 设置商家图片
	 * @param value
	 */
	private void setShopImage(String value) {
		// The placeholder drawable is used both while loading and if the load fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv_has_pay_details_shop, R.drawable.zhanweitu, R.drawable.zhanweitu);
		// Volley scales the decoded image to at most 150 by 150 pixels before it is shown.
		mImageLoader.get(value, listener, 150, 150);
	}

	/**
	 * 设置项目名
	 * @param value
	 */
	private void setItemName(String value) {
		tv_has_pay_details_item.setText(value);

	}

	/**
	 * 设置商家名
	 * @param value
	 */
	private void setShopName(String value) {
		tv_has_pay_details_shop.setText(value);

	}

	@Override
	public void onSucceed(EBusinessType businessType, boolean isCache, JSONObject backData, Object session) {
		super.onSucceed(businessType, isCache, backData, session);
		// Only the orderdetail type is handled. A cached response is applied just like a fresh
		// one, since isCache is not checked.
		switch (businessType) {
			case orderdetail:
				setBackData(backData);
				break;

			default:
				break;
		}

	}

	@Override
	public void onErrorResult(EBusinessType businessType, String httpCode, String errorInfo, Object session) {
		super.onErrorResult(businessType, httpCode, errorInfo, session);
		// Every failed business type shows the server's error text, whatever the request was.
		DialogUtils.showToast(this, errorInfo);
	}

}
