/*
 * Supplies a grid with one cell per region object of a JSON array. Each cell shows the region's
 * tname, and the cell at selectPos is drawn in swapped colours. setSelectPos moves the highlight
 * and redraws; the array itself is fixed at construction.
 */
package com.app.choumei.hairstyle.view.home.adapter;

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
 * 首页城区选择表格：每格显示城区名（tname），selectPos 所在的格子高亮。
 */
public class RegionGridAdapter extends BaseAdapter {

	private Context context;
	private JSONArray data;
	/**
	 * The first region starts out selected, as in the other choice adapters.
	 */
	private int selectPos = 0;

	public RegionGridAdapter(Context context, JSONArray data) {
		this.context = context;
		this.data = data;
	}

	/**
	 * Redraws every cell so the previous highlight is cleared.
	 */
	public void setSelectPos(int position) {
		selectPos = position;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null array gives an empty grid, and getItem likewise returns null.
		return data == null ? 0 : data.length();
	}

	@Override
	public Object getItem(int position) {
		// optJSONObject returns null for an index whose value is not a JSON object.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_region, null);
			holder.tv_item_home_region = (TextView) convertView.findViewById(R.id.tv_item_home_region);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		JSONObject item = data.optJSONObject(position);
		if (null != item) {
			holder.tv_item_home_region.setText(item.optString("tname"));
			// Both branches set the state, because recycled cells keep what they were last given.
			if (selectPos == position) {
				holder.tv_item_home_region.setTextColor(context.getResources().getColor(R.color.white));
				holder.tv_item_home_region.setBackgroundColor(context.getResources().getColor(R.color.title_bg));
			} else {
				holder.tv_item_home_region.setTextColor(context.getResources().getColor(R.color.title_bg));
				holder.tv_item_home_region.setBackgroundColor(context.getResources().getColor(R.color.white));
			}
		}
		return convertView;
	}

	class Holder {
		TextView tv_item_home_region;
	}

}
