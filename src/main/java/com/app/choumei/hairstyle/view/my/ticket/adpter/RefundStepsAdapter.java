/*
 * Builds a vertical refund timeline from a JSONArray of step objects, one row per step, each with
 * a top connector, a marker, a bottom connector and three text lines. Rows are recycled through a
 * holder kept in the view tag. The row position decides the drawing. The first row hides its top
 * connector and gets its own marker drawable. The last row hides its bottom connector, so adjacent
 * rows join into one track with open ends.
 */
package com.app.choumei.hairstyle.view.my.ticket.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.choumei.hairstyle.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Function:退款状态Adapter
 */
public class RefundStepsAdapter extends BaseAdapter{
	
	private Context context;
	private JSONArray data;
	
	public RefundStepsAdapter(Context context, JSONArray data) {
		super();
		this.context = context;
		this.data = data;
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
		ViewHodler hodler = null;
		
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.item_refund_process, null);
			
			hodler = new ViewHodler();
			hodler.iv_top_line = (ImageView) convertView.findViewById(R.id.iv_top_line);
			hodler.iv_circular = (ImageView) convertView.findViewById(R.id.iv_circular);
			hodler.iv_bottom = (ImageView) convertView.findViewById(R.id.iv_bottom);
			hodler.tv_refund_state = (TextView) convertView.findViewById(R.id.tv_refund_state);
			hodler.tv_text1 = (TextView) convertView.findViewById(R.id.tv_text1);
			hodler.tv_text2 = (TextView) convertView.findViewById(R.id.tv_text2);
			
			convertView.setTag(hodler);
		}else {
			hodler = (ViewHodler) convertView.getTag();
		}
		
		// Each element must be a JSONObject; missing keys become "" through optString.
		JSONObject item = data.optJSONObject(position);
		
		// Every helper sets both the shown and hidden state, which a recycled row needs to drop
		// the previous position's look.
		setTopLineVisibility(hodler.iv_top_line,position);
		setCircularVisibility(hodler.iv_circular,position);
		setBottomLineVisiblity(hodler.iv_bottom,position);
		setTitle(hodler.tv_refund_state,item.optString("title"));
		setDesc(hodler.tv_text1,item.optString("desc"));
		setTips(hodler.tv_text2,item.optString("tips"));
		
		return convertView;
	}

	/**
	 * Tips absent from the item arrive as "" and hide this line, so steps without tips collapse to
	 * two lines.
	 */
	private void setTips(TextView tv_text2, String tips) {
		if (!TextUtils.isEmpty(tips)) {
			tv_text2.setText(tips);
			tv_text2.setVisibility(View.VISIBLE);
		}else {
			tv_text2.setVisibility(View.GONE);
		}
	}

	/**
	 * Set unconditionally, so an empty desc leaves the line visible but blank.
	 */
	private void setDesc(TextView tv_text1, String desc) {
		tv_text1.setText(desc);
	}

	private void setTitle(TextView tv_refund_state, String title) {
		tv_refund_state.setText(title);
	}

	/**
	 * With 3 steps, position 2 equals getCount()-1 and loses its bottom line; with 1 step,
	 * position 0 hides both connectors.
	 */
	private void setBottomLineVisiblity(ImageView iv_bottom,int position) {
		if (position == getCount()-1) {
			iv_bottom.setVisibility(View.GONE);
		}else {
			iv_bottom.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only the first element gets this marker; all later rows share the other drawable.
	 */
	private void setCircularVisibility(ImageView iv_circular,int position) {
		if (position==0) {
			iv_circular.setBackgroundResource(R.drawable.choumeiquan_now);
		}else {
			iv_circular.setBackgroundResource(R.drawable.choumeiquan_befor);
		}
	}

	/**
	 * Position 0 has no row above it to connect to, so its top line is hidden.
	 */
	private void setTopLineVisibility(ImageView iv_top_line, int position) {
		if (position==0) {
			iv_top_line.setVisibility(View.GONE);
		}else {
			iv_top_line.setVisibility(View.VISIBLE);
		}
	}
	
	static class ViewHodler{
		ImageView iv_top_line,iv_circular,iv_bottom;
		TextView tv_refund_state,tv_text1,tv_text2;
	}

}
