/*
 * Shows a JSON array of item types as a single-choice list, each row labelled by its "typename".
 * setSelectPos records the chosen row and calls notifyDataSetChanged, so getView redraws every row
 * with the pressed colour and check icon on the chosen one and the normal background on the rest.
 */
package com.app.choumei.hairstyle.view.salon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.choumei.hairstyle.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalonHomeTypeListAdapter extends BaseAdapter {

	private Context context;
	private JSONArray data;
	/**
	 * Starts at 0, so the first row appears selected until setSelectPos is called.
	 */
	private int selectPos = 0;

	public SalonHomeTypeListAdapter(Context context, JSONArray data) {
		this.context = context;
		this.data = data;
	}

	/**
	 * A position outside the list leaves every row unselected, since no row index matches it.
	 */
	public void setSelectPos(int position) {
		selectPos = position;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		return data.optJSONObject(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_choose, null);
			holder.layout_choose = (RelativeLayout) convertView.findViewById(R.id.layout_choose);
			holder.tv_choose_item = (TextView) convertView.findViewById(R.id.tv_choose_item);
			holder.iv_choose_selection = (ImageView) convertView.findViewById(R.id.iv_choose_selection);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// A non-object entry leaves the row as inflated or recycled, with neither selection nor
		// text updated.
		JSONObject item = data.optJSONObject(position);
		if (null != item) {
			// Both branches set the background and icon visibility, because a recycled row may
			// still show the previous selection state.
			if (selectPos == position) {
				holder.layout_choose.setBackgroundColor(context.getResources().getColor(R.color.choumei_zone_topic_type_press));
				holder.iv_choose_selection.setVisibility(View.VISIBLE);
			} else {
				holder.layout_choose.setBackgroundResource(R.drawable.btn_choose_bg);
				holder.iv_choose_selection.setVisibility(View.GONE);
			}
			holder.tv_choose_item.setText(item.optString("typename"));
		}

		return convertView;
	}

	class Holder {
		RelativeLayout layout_choose;
		TextView tv_choose_item;
		ImageView iv_choose_selection;

	}

}
