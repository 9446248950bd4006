/*
 * Adapts a JSONArray of place objects to a list whose rows each show one string field, read under
 * the key given at construction, so one adapter serves levels whose objects store their names
 * under different keys. getView reuses a row's Holder kept as the view tag and reads the object at
 * the row position afresh on each call.
 */
package com.app.choumei.hairstyle.view.my.account.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.choumei.hairstyle.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 省、市、区列表：每行显示对象中 nameKey 对应的名称（省 "p"、市 "n"、区 "s"）。
 */
public class CityListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * May be null; getCount then reports 0 rows and getItem returns null.
	 */
	private JSONArray data;
	private String nameKey;

	public CityListAdapter(Context context, JSONArray data, String nameKey) {
		this.context = context;
		this.data = data;
		this.nameKey = nameKey;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_city, null);
			holder.tv_item_city = (TextView) convertView.findViewById(R.id.tv_item_city);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// optJSONObject yields null for an entry that is not an object, and the row then shows an
		// empty string; a missing key also gives an empty string from optString.
		JSONObject item = data.optJSONObject(position);
		holder.tv_item_city.setText(item == null ? "" : item.optString(nameKey));
		return convertView;
	}

	class Holder {
		TextView tv_item_city;
	}

}
