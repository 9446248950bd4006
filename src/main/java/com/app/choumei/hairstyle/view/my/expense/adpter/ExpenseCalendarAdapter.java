/*
 * Fills a list of past salon orders from a JSON array, one row per element, and wires each row's
 * buttons to analytics events, the share dialog and the evaluation pages. getView reads the row
 * object and hands each field to a small setter, which formats it and sets the matching view. The
 * whatPage value given to the constructor decides, for every row, whether the evaluation button
 * opens the form for writing a review or the page for viewing one. It also decides which event the
 * red packet button reports.
 */
package com.app.choumei.hairstyle.view.my.expense.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.util.MyUtils;
import com.app.choumei.hairstyle.util.UMenuWeiXinAndCircleShareUtils;
import com.app.choumei.hairstyle.util.UmengCountUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消费日历适配器
 * 
 */
public class ExpenseCalendarAdapter extends BaseAdapter {
	private JSONArray data;
	private Context context;
	/**
	 * Fixed for the adapter's lifetime; setEvaluateButton acts only on 0 and 1, while setRedPacket
	 * treats 1 as one case and every other value as the other.
	 */
	private int whatPage;
	/**
	 * Replaced with a new helper on each red packet click, so it holds only the most recent share
	 * dialog.
	 */
	private UMenuWeiXinAndCircleShareUtils share;

	/**
	 * ExpenseCalendarAdapter
	 * 
	 * @param context
	 * @param jsonArray
	 * @param whatPage
	 *            ：进入哪个页面
	 */
	public ExpenseCalendarAdapter(Context context, JSONArray jsonArray, int whatPage) {
		this.context = context;
		this.data = jsonArray;
		this.whatPage = whatPage;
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
		ViewHodler viewHodler = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_my_expense_calendar, null);
			viewHodler = new ViewHodler();
			viewHodler.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
			viewHodler.tv_consumption_itme = (TextView) convertView.findViewById(R.id.tv_consumption_itme);
			viewHodler.tv_choumei_pwd = (TextView) convertView.findViewById(R.id.tv_choumei_pwd);
			viewHodler.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
			viewHodler.tv_consumption_time = (TextView) convertView.findViewById(R.id.tv_consumption_time);
			viewHodler.btn_evaluate_deteails = (Button) convertView.findViewById(R.id.btn_evaluate_deteails);
			viewHodler.btn_red_packet = (Button) convertView.findViewById(R.id.btn_red_packet);
			viewHodler.standard = (TextView) convertView.findViewById(R.id.standard);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}
		// optJSONObject yields null for an element that is not an object, and the null check below
		// then skips binding, so that row's views are not rebound.
		JSONObject object = data.optJSONObject(position);
		if (object != null) {
			setShopName(viewHodler.tv_shop_name, object.optString("salonname"));// 设置店名
			String itemname = object.optString("itemname");
			setItemName(viewHodler.tv_consumption_itme, itemname);// 设置项目名称
			setStandard(viewHodler.standard,object.optJSONArray("pricecate"),object.optInt("hasrule"));
			setTotalMoney(viewHodler.tv_total, object.optDouble("price_dis"));
			setChoumeiPwd(viewHodler.tv_choumei_pwd, object.optString("ticketno"));// 设置臭美密码--票据号
			setConsumptionTime(viewHodler.tv_consumption_time, object.optString("use_time"));// 设置消费时间
			// use_time is read twice: once for the displayed time and once to pass, without the
			// label, to the evaluation page.
			String flowid = object.optString("order_ticket_id");
			String time = object.optString("use_time");
			// 设置评价按钮---还是-查看评价
			setEvaluateButton(viewHodler.btn_evaluate_deteails,itemname,flowid,time);
			setRedPacket(viewHodler.btn_red_packet, object.optInt("ispacket"),object.optString("packeturl"));
		}
		return convertView;
	}

	/**
	 * 设置项目可选规格
	 * @param standard
	 * @param optJSONArray
	 * @param hasrule 是否有规则 1有 ；0没有
	 */
	private void setStandard(TextView standard, JSONArray optJSONArray,int hasrule) {
		// Rows without rules, or with a null or empty price category array, show the fixed not
		// string instead of calling the formatter.
		if (hasrule == 0 || optJSONArray == null || optJSONArray.length() == 0) {
			standard.setText(context.getString(R.string.not));
			return;
		}
		standard.setText(MyUtils.getStandard(context, optJSONArray,true));
	}

	/**
	 * 设置红包按钮，点击进去需友盟统计
	 * 
	 * @param btn_red_packet
	 * @param isPacket
	 *            ：是否有红包 1=有 0=没有
	 * @param packeturl
	 *            ：分享图片地址
	 */
	private void setRedPacket(Button btn_red_packet, int isPacket, final String packeturl) {
		switch (isPacket) {
		case 0:
			btn_red_packet.setVisibility(View.GONE);// 不显示
			break;
		case 1:// 显示并给他设置点击事件
			btn_red_packet.setVisibility(View.VISIBLE);
			// A new listener replaces the previous one on every bind and captures this row's
			// packeturl, so a recycled button always shares the current row's image.
			btn_red_packet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only whatPage 1 reports the first event; 0 and any other value report the
					// second.
					if (whatPage == 1) {
						UmengCountUtils.onEvent(context, "U4-0-0_W_4-5-1-1");
					} else {
						UmengCountUtils.onEvent(context, "U4-0-0_W_4-5-2-1");
					}
					String shareText = context.getString(R.string.shre_content);
					String shareImgCallBackUrl = packeturl;
					String shareTitle =context.getString(R.string.shre_title);
					// Text and title come from string resources, while the row's packeturl is
					// passed as the image address.
					share = new UMenuWeiXinAndCircleShareUtils(context, shareText, "",
							shareImgCallBackUrl,shareTitle);
					share.showMyUMenuDialog();
				}
			});
			break;

		default:
			break;
		}

	}

	/**
	 * 设置评价按钮，点击进去需友盟统计；按 whatPage 区分：0为未评价界面，1为已评价界面
	 * 
	 * @param btn_evaluate_deteails
	 * @param itemname
	 * @param flowid
	 * @param time
	 */
	private void setEvaluateButton(Button btn_evaluate_deteails, final String itemname, final String flowid,final String time) {
		// Each case sets both the label and the listener, and the listeners capture this row's
		// final parameters, so a recycled button acts on the current row.
		switch (whatPage) {
		case 0:
			btn_evaluate_deteails.setText(context.getResources().getString(R.string.evaluate));// 设置为评价
			btn_evaluate_deteails.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UmengCountUtils.onEvent(context, "U4-0-0_W_4-5-2-2");
					Intent postNews = new Intent();
					// The write-review page receives the item name, ticket id and use time, while
					// the view-review page in case 1 receives only the ticket id.
					postNews.putExtra("itemname", itemname);
					postNews.putExtra("order_ticket_id", flowid);
					postNews.putExtra("use_time", time);
					PageManage.toPageKeepOldPageState(PageDataKey.evaluate,postNews);
				}
			});
			break;
		case 1:
			btn_evaluate_deteails.setText(context.getResources().getString(R.string.check_evaluate));// 设置为查看评价
			btn_evaluate_deteails.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UmengCountUtils.onEvent(context, "U4-0-0_W_4-5-1-2");
					Intent postNews = new Intent();
					postNews.putExtra("order_ticket_id", flowid);
					PageManage.toPageKeepOldPageState(PageDataKey.evaluateDetails,postNews);
				}
			});
			break;

		default:
			break;
		}
	}

	private void setConsumptionTime(TextView tv_consumption_time, String useTime) {
		// The label is joined directly to the raw use_time string; a missing key adds nothing
		// after the label, because optString returns an empty string.
		tv_consumption_time.setText(context.getResources().getString(R.string.consumption_time) + useTime);
	}

	private void setChoumeiPwd(TextView tv_choumei_pwd, String pwd) {
		// The ticket number is first reshaped by MyUtils.getChoumeiTicketPwdStyle and then
		// appended after the label.
		tv_choumei_pwd.setText(context.getResources().getString(R.string.choumei_pwd) + MyUtils.getChoumeiTicketPwdStyle(pwd));
	}

	private void setTotalMoney(TextView tv_total, double money) {
		tv_total.setText(MyUtils.getMoneyStyle(money));
	}

	private void setHairStyle(TextView tv_hair_style, int hairStyle) {
		// Codes 1 to 3 map to the short, middle and long labels; 0 and any value outside 0 to 3
		// fall back to the hair_other text.
		switch (hairStyle) {
		case 0:
			tv_hair_style.setText(context.getResources().getString(R.string.hair_other));
			break;
		case 1:
			tv_hair_style.setText(context.getResources().getString(R.string.hair_shot));
			break;
		case 2:
			tv_hair_style.setText(context.getResources().getString(R.string.hair_middle));
			break;
		case 3:
			tv_hair_style.setText(context.getResources().getString(R.string.hair_long));
			break;
		default:
			tv_hair_style.setText(context.getResources().getString(R.string.hair_other));
			break;
		}
	}

	private void setItemName(TextView tv_consumption_itme, String itemname) {
		tv_consumption_itme.setText(itemname);
	}

	private void setShopName(TextView tv_shop_name, String salonname) {
		tv_shop_name.setText(salonname);
	}

	static class ViewHodler {
		TextView tv_shop_name;
		TextView tv_consumption_itme;
		TextView standard;
		TextView tv_choumei_pwd;
		TextView tv_total;
		TextView tv_consumption_time;
		Button btn_evaluate_deteails;
		Button btn_red_packet;

	}
}
