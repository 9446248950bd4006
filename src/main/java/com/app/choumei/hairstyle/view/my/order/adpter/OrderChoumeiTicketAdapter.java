/*
 * Lists the tickets of one order from a JSONArray. Each row shows a 1-based numbered label, the
 * ticket number formatted by MyUtils, and a status text chosen from the item's numeric status. Row
 * views are recycled through a holder stored in the view tag.
 */
package com.app.choumei.hairstyle.view.my.order.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.util.MyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单臭美券列表
 */
public class OrderChoumeiTicketAdapter extends BaseAdapter {

	private Context context;
	private JSONArray data;

	public OrderChoumeiTicketAdapter(Context context,JSONArray data){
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
		Viewhodler hodler;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_order_choumei_ticket, null);
			hodler = new Viewhodler();
			hodler.tv_pwd_num = (TextView) convertView.findViewById(R.id.tv_pwd_num);
			hodler.tv_pwd = (TextView) convertView.findViewById(R.id.tv_pwd);
			hodler.tv_consumption_status = (TextView) convertView.findViewById(R.id.tv_consumption_status);
			convertView.setTag(hodler);
		}else {
			hodler = (Viewhodler) convertView.getTag();
		}
		JSONObject item = data.optJSONObject(position);
		// The label is the pw_show string followed by position plus one and a colon, so the first
		// ticket gets "1:".
		hodler.tv_pwd_num.setText(new StringBuilder(context.getString(R.string.pw_show)).append(position+1).append(":").toString());
		hodler.tv_pwd.setText(MyUtils.getChoumeiTicketPwdStyle(item.optString("ticketno")));
		// optInt gives 0 when status is missing or not a number, and 0 maps to no text in
		// setConsumptionStatus.
		int status = item.optInt("status");
		// Cleared before mapping, so a recycled row with an unmapped status does not keep the
		// previous row's text.
		hodler.tv_consumption_status.setText("");
		setConsumptionStatus(hodler.tv_consumption_status, status);
		return convertView;
	}
	/**
	 * Maps status 2, 4, 6 and 7 to their texts, and only status 2 also sets a colour. Any other
	 * code leaves the colour as it is and the text the caller cleared.
	 */
	private void setConsumptionStatus(TextView tv_consumption_status,
			int status) {
		switch (status) {
		case 2:
			//未支付
			tv_consumption_status.setText(context.getString(R.string.choumei_ticket_no_pay));
			tv_consumption_status.setTextColor(context.getResources().getColor(R.color.title_bg));
			break;
		case 4:
			//已支付
			tv_consumption_status.setText(context.getString(R.string.choumei_ticket_has_pay));
			break;
		case 6:
			//退款中
			tv_consumption_status.setText(context.getString(R.string.choumei_ticket_backing));
			break;
		case 7:
			//已退款
			tv_consumption_status.setText(context.getString(R.string.choumei_ticket_has_back));
			break;
		default:
			break;
		}
	}

	/**
	 * Kept in the row's tag so recycled rows skip the findViewById lookups.
	 */
	static class Viewhodler{
		TextView tv_pwd_num;//密码编号
		TextView tv_pwd;//密码
		TextView tv_consumption_status;//消费状态
	}
}
