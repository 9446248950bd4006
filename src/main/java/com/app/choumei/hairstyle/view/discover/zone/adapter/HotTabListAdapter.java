/*
 * Supplies a grid with one text cell per hot tag, reusing recycled cells through a holder.
 */
package com.app.choumei.hairstyle.view.discover.zone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.bean.Tags;

import java.util.List;

/**
 * 热门标签表格：每格显示一个标签名。
 */
public class HotTabListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, so the grid reads this same list object.
	 */
	private List<Tags> data;

	public HotTabListAdapter(Context context, List<Tags> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, and getItem returns null for it.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_tab, null);
			holder.tv_item_hot_tab = (TextView) convertView.findViewById(R.id.tv_item_hot_tab);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Tags tag = data.get(position);
		// A null entry gets empty text, so a recycled cell never keeps an earlier tag's name.
		holder.tv_item_hot_tab.setText(tag == null ? "" : tag.getName());
		return convertView;
	}

	class Holder {
		TextView tv_item_hot_tab;
	}

}
