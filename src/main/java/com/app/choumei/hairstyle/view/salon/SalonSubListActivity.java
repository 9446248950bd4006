/*
 * Shows a list of entries tied to the salon id passed in by the calling page. getCenterView builds
 * the list view, reads the "salonId" extra, then sends a subList request carrying the user id, the
 * salon id and, when a longitude is known, the location. The reply arrives in onSucceed, which
 * hands it to setData to fill the list. Tapping a row opens the salon home page for that row's
 * "salonid", keeping this page's state.
 */
package com.app.choumei.hairstyle.view.salon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.home.adapter.RecommendItemListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalonSubListActivity extends BaseActivity {
	private LinearLayout layout_back;
	private TextView tv_title;
	private ListView list_salon_price;
	private RecommendItemListAdapter adapter;
	private String salonId;
	@Override
	protected View getTopView() {
		View view = getLayoutInflater().inflate(R.layout.view_title, null);
		initTop(view);
		return view;
	}

	@Override
	protected View getCenterView() {
		View view = getLayoutInflater().inflate(R.layout.activity_salon_price_list, null);
		init(view);
		// The order matters: initData must set salonId before request sends it, and init must find
		// list_salon_price before setData writes an adapter into it.
		initData();
		request();
		return view;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			PageManage.goBack();
			break;
		default:
			break;
		}
	}
	/**
	 * <p>Title: initTop</p> 
	 * <p>Description: 初始化头部标题信息</p>
	 * @param view
	 */
	private void initTop(View view) {
		layout_back = (LinearLayout)view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView)view.findViewById(R.id.tv_title);
		tv_title.setText(R.string.salon_sub);
	}

	private void init(View view) {
		list_salon_price = (ListView)view.findViewById(R.id.list_salon_price);
		list_salon_price.setOnItemClickListener(salonItemClick);
	}

	private AdapterView.OnItemClickListener salonItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Rows only exist once setData has set an adapter, so adapter is non-null here;
			// optString gives an empty string when a row has no "salonid".
			JSONObject salon = (JSONObject)adapter.getItem(position);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("salonId", salon.optString("salonid"));
			intent.putExtras(bundle);
			PageManage.toPageKeepOldPageState(PageDataKey.salonHome, intent);
		}
	};
	private void initData() {
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			// When the intent has no extras, salonId stays null.
			salonId = bundle.getString("salonId");
		}
	}
	private void request() {
		RequestEntity entity = new RequestEntity(EBusinessType.subList,this);
		entity.setUrlCut("Salon/");
		MyBean param = entity.getRequestParam();
		param.put("user_id", LocalBusiness.getInstance().getUserId(this));
		param.put("salonid", salonId);
		// A longitude of 0 counts as no known location, so both coordinates are left out; latitude
		// is not checked on its own.
		if(LocalBusiness.getInstance().longitude!=0){
			param.put("addrlong", LocalBusiness.getInstance().longitude);
			param.put("addrlati",  LocalBusiness.getInstance().latitude);
		}
		// The reply is matched in onSucceed by its subList type.
		PortBusiness.getInstance().startBusiness(entity, null);
	}
	private void setData(JSONObject json) {
		if(json!=null){
			JSONArray array = json.optJSONArray("data");
			// A missing or empty "data" array leaves the current adapter, or none, in place, so
			// the list is not cleared.
			if(array!=null&&array.length()>0){
				// Each successful reply builds a fresh adapter whether or not isCache is set, so a
				// cached reply followed by a fresh one shows the fresh rows.
				adapter = new RecommendItemListAdapter(this, array, mRequestQueue);
				list_salon_price.setAdapter(adapter);
			}
		}
	}
	@Override
	public void onSucceed(EBusinessType type, boolean isCache, JSONObject dataJson,
			Object objectSession) {
		super.onSucceed(type, isCache, dataJson, objectSession);
		switch (type) {
		case subList:
			setData(dataJson);
			break;

		default:
			break;
		}
	}
	@Override
	public void onErrorResult(EBusinessType type, String errorCode,
			String errorInfo, Object objectSession) {
		super.onErrorResult(type, errorCode, errorInfo, objectSession);
		// No type is handled here, so errors only reach the base class handling.
		switch (type) {

		default:
			break;
		}
	}
	
}
