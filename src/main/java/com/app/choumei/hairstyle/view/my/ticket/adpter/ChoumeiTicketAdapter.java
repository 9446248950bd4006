/*
 * Renders each JSONObject in a JSONArray as one ticket row, inflating item_choumei_ticket only
 * when no recycled view is supplied and caching its four child views in a holder stored as the
 * view's tag. The constructor's whatPage picks the styling. Page 0 hides the status label. Page 1
 * shows the label and picks the image, label text and colors from the item's "status" field. Shop
 * name and time are then written on every call.
 */
package com.app.choumei.hairstyle.view.my.ticket.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.choumei.hairstyle.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Function:丑美券adapter
 */
public class ChoumeiTicketAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * Only 0 and 1 are handled in getView; any other value changes no styling.
	 */
	private int whatPage;
	/**
	 * Held by reference, so getCount reflects the array's current length on each call.
	 */
	private JSONArray data;
	
	private final String REFUNDING = "退款中";   //退款中
	private final String HAS_REFUNDING = "已退款";  //已退款
	/**
	 * Compared against the item's "status" field on page 1 only.
	 */
	private final int NO_BACK = 6;   //申请退款
	private final int HAS_BACK = 7;  //已经退款
	
	
	public ChoumeiTicketAdapter(Context context,int whatPage,JSONArray data) {
		super();
		this.context = context;
		this.whatPage = whatPage;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		// opt returns null rather than throwing for an index outside the array.
		return data.opt(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and not the item itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler = null;
		
		// A recycled convertView already carries its holder as tag, so findViewById runs once per
		// inflated row.
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.item_choumei_ticket, null);
			hodler = new ViewHodler();
			hodler.iv_choumei_ticket_item = (ImageView) convertView.findViewById(R.id.iv_choumei_ticket_item);
			hodler.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
			hodler.tv_shopping_time = (TextView) convertView.findViewById(R.id.tv_shopping_time);
			hodler.tv_consumption_status = (TextView) convertView.findViewById(R.id.tv_consumption_status);
			
			convertView.setTag(hodler);
		}else {
			hodler = (ViewHodler) convertView.getTag();
		}
		
		// Each element must be a JSONObject; the next lines read from item directly.
		JSONObject item = data.optJSONObject(position);
		// optInt yields 0 when "status" is absent, which matches neither NO_BACK nor HAS_BACK.
		int status = item.optInt("status");
		
		switch (whatPage) {
		case 0:
			hodler.iv_choumei_ticket_item.setBackgroundResource( R.drawable.choumeiquan_tuikuanzhong);
			hodler.tv_consumption_status.setVisibility(View.GONE);
			hodler.tv_shop_name.setTextColor(context.getResources().getColor( R.color.zone_hot_tab_item));
			
			break;
		case 1:
			// Statuses other than NO_BACK and HAS_BACK set nothing below, so the row keeps
			// whatever image, label and colors it already had.
			hodler.tv_consumption_status.setVisibility(View.VISIBLE);
			
			if (status == NO_BACK) {    //退款中
				hodler.iv_choumei_ticket_item.setBackgroundResource( R.drawable.choumeiquan_tuikuanzhong);
				hodler.tv_consumption_status.setText(REFUNDING);
				hodler.tv_consumption_status.setTextColor(context.getResources().getColor(R.color.title_bg));
				hodler.tv_shop_name.setTextColor(context.getResources().getColor( R.color.zone_hot_tab_item));
			}else if (status == HAS_BACK) {  //已经退款
				hodler.iv_choumei_ticket_item.setBackgroundResource( R.drawable.choumeiquan_yituikuan);
				hodler.tv_consumption_status.setText(HAS_REFUNDING);
				hodler.tv_consumption_status.setTextColor(context.getResources().getColor(R.color.login_input_hint));
				hodler.tv_shop_name.setTextColor(context.getResources().getColor( R.color.gray));
			}
			
			break;
		}
		
		// For salonname "A" and itemname "B" this shows "A·B"; a missing key gives "" from
		// optString, e.g. "·B".
		hodler.tv_shop_name.setText(new StringBuilder(item.optString("salonname")).append("·").append(item.optString("itemname")));
		hodler.tv_shopping_time.setText(item.optString("add_time"));
		
		return convertView;
	}
	
	static class ViewHodler{
		ImageView iv_choumei_ticket_item;
		TextView tv_shop_name;
		TextView tv_shopping_time;
		TextView tv_consumption_status;
	}

}
