/*
 * Shows a list of the user's hair-salon orders from a JSONArray, one row per order, with salon
 * name, item name, total price, quantity and salon logo. getView reuses row views through a holder
 * kept in the view tag. Each row's behaviour depends on whatPage. When whatPage is 0, the pay
 * button opens the order confirmation page with that order's id and serial number. When whatPage
 * is 1, the button is hidden. Logos load asynchronously through one shared Volley ImageLoader.
 * Each image view is tagged with its URL so that late responses are only drawn on the row that
 * asked for them.
 */
package com.app.choumei.hairstyle.view.my.order.adpter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.util.MyUtils;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class MyOrderAdapter extends BaseAdapter {

	private Context context;
	private JSONArray data;
	/**
	 * Fixed for the adapter's lifetime: 0 wires the pay button, 1 hides it, and any other value
	 * leaves the button as inflated.
	 */
	private int whatPage;

	//图片缓存
	private ImageLoader mImageLoader;
	public MyOrderAdapter(Context context,int whatPage,JSONArray data,RequestQueue mRequestQueue){
		this.context = context;
		this.whatPage  = whatPage;
		this.data = data;
		// Built once per adapter with ImageBmpCache as its bitmap cache, so all rows share the
		// same cache and request queue.
		mImageLoader = new ImageLoader(mRequestQueue, new ImageBmpCache());

	}
	@Override
	public int getCount() {

		return data.length();
	}

	@Override
	public Object getItem(int position) {

		return data.opt(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler;
		// Only a newly inflated row looks up its child views; a recycled row takes its holder back
		// from the view tag.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_my_order, null);
			hodler = new ViewHodler();
			hodler.tv_my_order_shop = (TextView) convertView.findViewById(R.id.tv_my_order_shop);
			hodler.btn_my_order = (Button) convertView.findViewById(R.id.btn_my_order);
			hodler.tv_my_order_item = (TextView) convertView.findViewById(R.id.tv_my_order_item);
			hodler.tv_my_order_total = (TextView) convertView.findViewById(R.id.tv_my_order_total);
			hodler.tv_my_order_number = (TextView) convertView.findViewById(R.id.tv_my_order_number);
			hodler.iv_my_order_shop = (MyImageView) convertView.findViewById(R.id.iv_my_order_shop);
			convertView.setTag(hodler);
		}else {
			hodler = (ViewHodler) convertView.getTag();
		}
		JSONObject item = data.optJSONObject(position);
		switch (whatPage) {
		case 0:
			//待支付
			final String orderid = item.optString("orderid");
			final String ordersn = item.optString("ordersn");
			hodler.btn_my_order.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UmengCountUtils.onEvent(context, "U4-0-0_W_4-3-1-1-1");
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("orderid", orderid);
					bundle.putString("ordersn", ordersn);
					intent.putExtras(bundle);
					// Opens the commonOrderOk page while keeping this list page's state, passing
					// orderid and ordersn in the intent's bundle.
					PageManage.toPageKeepOldPageState(PageDataKey.commonOrderOk, intent);
				}
			});
			break;
		case 1:
			//历史
			hodler.btn_my_order.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		hodler.tv_my_order_shop.setText(item.optString("salonname"));
		hodler.tv_my_order_item.setText(item.optString("itemname"));
		hodler.tv_my_order_total.setText(MyUtils.getMoneyStyle(item.optDouble("priceall")));
		hodler.tv_my_order_number.setText(item.optString("num"));
		String logo = item.optString("logo");
		// Tags the view with the URL it now expects, so the listener below can tell whether the
		// view has since been recycled for another row.
		hodler.iv_my_order_shop.setTag(logo);
		final MyImageView logoView = hodler.iv_my_order_shop;
		final String logoUrl = logo;
		// Shows the placeholder first, so a recycled row does not keep the previous order's logo
		// while the new one loads.
		logoView.setImageResource(R.drawable.zhanweitu);
		ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// Skips the image if the tag no longer matches, which means the view now belongs
				// to a different row. A response with a null bitmap leaves the placeholder in
				// place.
				if (logoUrl.equals(logoView.getTag()) && response.getBitmap() != null) {
					logoView.setImageBitmap(response.getBitmap());
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (logoUrl.equals(logoView.getTag())) {
					logoView.setImageResource(R.drawable.zhanweitu);
				}
			}
		};
		// Requests no image for an empty logo or the literal text "null", so the row keeps the
		// placeholder.
		if(logo!=null&&!"".equals(logo)&&!"null".equals(logo)){
			mImageLoader.get((String) hodler.iv_my_order_shop.getTag(), listener, 150, 150);
		}
		return convertView;
	}
	static class ViewHodler{

		TextView tv_my_order_shop;//门店名称
		TextView tv_my_order_item;//门店子项
		TextView tv_my_order_total;//总价
		TextView tv_my_order_number;//数量
		Button btn_my_order;//立即支付按钮
		MyImageView iv_my_order_shop;//门店logo

	}


}
