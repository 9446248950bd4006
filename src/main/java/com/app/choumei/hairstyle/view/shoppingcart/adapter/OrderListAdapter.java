/*
 * Turns a JSONArray of purchased items into rows showing each item's goods name and its ticket
 * code, the code passed through a MyUtils formatting helper before display. Row views are reused
 * through a Holder kept as the view tag, and each call reads the object at its position afresh.
 */
package com.app.choumei.hairstyle.view.shoppingcart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.util.MyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下单成功后的臭美券列表：每行显示项目名和臭美券密码（8位时前4位与后4位以空格隔开）。
 */
public class OrderListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * May be null; the adapter then shows no rows and getItem returns null.
	 */
	private JSONArray data;

	public OrderListAdapter(Context context, JSONArray data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.length();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (null == convertView) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_success, null);
			holder.tv_order_success_pro_name = (TextView) convertView.findViewById(R.id.tv_order_success_pro_name);
			holder.tv_order_success_ticket = (TextView) convertView.findViewById(R.id.tv_order_success_ticket);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// optJSONObject yields null for an entry that is not an object; both texts are then left
		// as they were.
		JSONObject item = data.optJSONObject(position);
		if (null != item) {
			// Missing keys give empty strings from optString.
			holder.tv_order_success_pro_name.setText(item.optString("goodname"));
			holder.tv_order_success_ticket.setText(MyUtils.getChoumeiTicketPwdStyle(item.optString("ticketno")));
		}
		return convertView;
	}

	class Holder {
		TextView tv_order_success_pro_name;
		TextView tv_order_success_ticket;
	}

}
