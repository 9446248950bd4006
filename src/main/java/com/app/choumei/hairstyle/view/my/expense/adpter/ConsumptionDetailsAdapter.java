/*
 * Binds a JSON array of purchased items to list rows, one row per element, showing each item's
 * name, formatted total price and count. getView reuses recycled row views through the holder
 * stored in the tag, so the TextView lookups run only when a row is first inflated.
 */
package com.app.choumei.hairstyle.view.my.expense.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.util.MyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumptionDetailsAdapter extends BaseAdapter {
	private JSONArray data;
	private Context context;

	public ConsumptionDetailsAdapter(Context context, JSONArray jsonArray) {
		this.context = context;
		this.data = jsonArray;
	}

	@Override
	public int getCount() {
		// A null array counts as an empty list, so the list shows no rows instead of failing.
		return data==null?0:data.length();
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
		ViewHodler viewHodler = null;
		if (convertView == null) {
			viewHodler = new ViewHodler();
			convertView = View.inflate(context, R.layout.item_consumption_detail,null);
			viewHodler.tv_item_title = (TextView) convertView.findViewById(R.id.tv_item_title);
			viewHodler.tv_item_money = (TextView) convertView.findViewById(R.id.tv_item_money);
			viewHodler.tv_hair_style = (TextView) convertView.findViewById(R.id.tv_hair_style);
			viewHodler.tv_item_count = (TextView) convertView.findViewById(R.id.tv_item_count);
			viewHodler.tv_hair_style1 = (TextView) convertView.findViewById(R.id.tv_hair_style1);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}
		// Both hair-style labels are hidden on every bind, so a recycled row always shows them
		// hidden whatever state it had before.
		viewHodler.tv_hair_style.setVisibility(View.GONE);
		viewHodler.tv_hair_style1.setVisibility(View.GONE);
		JSONObject opt = (JSONObject) data.opt(position);
		if (opt != null) {
			viewHodler.tv_item_title.setText(opt.optString("itemname"));
			viewHodler.tv_item_money.setText(MyUtils.getMoneyStyle(opt.optDouble("priceall")));
			// A missing num gives optInt's default of 0, so the label reads X0; a num of 3 reads
			// X3.
			viewHodler.tv_item_count.setText("X"+opt.optInt("num"));
		}
		return convertView;
	}

	static class ViewHodler {
		TextView tv_item_title;
		TextView tv_item_money;
		TextView tv_hair_style;
		TextView tv_item_count;
		TextView tv_hair_style1;
	}
}
