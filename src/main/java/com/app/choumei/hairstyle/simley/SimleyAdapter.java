/*
 * Feeds a grid with one page of smiley cells: the page number given at construction picks a block
 * of 20 entries from SmileyParser.mSmileyTexts, and each cell's text is that entry turned into a
 * styled span by SmileyParser.
 */
package com.app.choumei.hairstyle.simley;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.choumei.hairstyle.R;

public class SimleyAdapter extends BaseAdapter {
	private Context context;
	LayoutInflater mInflater;
	private int num;

	public SimleyAdapter(Context context, int num) {
		this.context = context;
		this.num = num;
	}

	/**
	 * 得到总共的记录数
	 */
	@Override
	public int getCount() {
		// Each page shows 20 smileys plus a 21st fixed cell at position 20.
		return 21;
	}

	/**
	 * 根据索引得到记录实体
	 */
	@Override
	public Object getItem(int i) {
		return null;
	}

	/**
	 * 得到当前记录在列表中的索引值
	 */
	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * 得到各记录对应的视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are reused through the holder kept in the tag, so the text is set again on every
		// call.
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.expression_cell, null);

			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CharSequence text = null;
		// Page num starts at index (num - 1) * 20; for example num 3 with position 5 reads entry
		// 45. A num outside 1 to 7 leaves text null.
		if (num == 1) {
			text = SmileyParser.getInstance().addSmileySpans(
					SmileyParser.mSmileyTexts[position]);
		} else if (num == 2) {
			text = SmileyParser.getInstance().addSmileySpans(
					SmileyParser.mSmileyTexts[position + 20]);
		} else if (num == 3) {
			text = SmileyParser.getInstance().addSmileySpans(
					SmileyParser.mSmileyTexts[position + 40]);
		} else if (num == 4) {
			text = SmileyParser.getInstance().addSmileySpans(
					SmileyParser.mSmileyTexts[position + 60]);
		} else if (num == 5) {
			text = SmileyParser.getInstance().addSmileySpans(
					SmileyParser.mSmileyTexts[position + 80]);
		} else if (num == 6) {
			text = SmileyParser.getInstance().addSmileySpans(
					SmileyParser.mSmileyTexts[position + 100]);
		} else if (num == 7) {
			text = SmileyParser.getInstance().addSmileySpans(
					SmileyParser.mSmileyTexts[position + 120]);
		}
		// The last cell always shows entry 140, replacing whatever the page lookup produced.
		if (position == 20) {
			text = SmileyParser.getInstance().addSmileySpans(
					SmileyParser.mSmileyTexts[140]);
		}
		viewHolder.tvTitle.setText(text);

		return convertView;
	}

	static final class ViewHolder {
		TextView tvTitle;
	}
}
