/*
 * Shows a paged list of comments for either a single item or a whole salon, loaded through the
 * commentlist business call. Building the title view reads the ids from selfData and sends the
 * first request with the loading indicator shown. Pull-to-refresh resets page to 1 and load-more
 * increments it, and both re-request without the indicator. onSucceed stores the response in
 * noPayData, and setData then either builds the adapter (page 1) or notifies it (later pages) and
 * shows the total count in the title. On error both list states are closed, and a failed load-more
 * moves page back.
 */
package com.app.choumei.hairstyle.view.salon;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.inject.FRequestEntity;
import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.salon.adapter.AllEvaluationAdapter;
import com.dorlavo.refresh_list.RefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllEvaluation extends BaseActivity{
	private LinearLayout layout_back;
	private RefreshListView list_zone_topic;
	private com.app.choumei.hairstyle.view.salon.adapter.AllEvaluationAdapter adpter;
	private String salonid;
	private String itemid;
	/**
	 * 1 means a fresh list, and any higher value is a load-more page; it is changed by the
	 * listeners before each request and read again when the response arrives.
	 */
	private int page=1;
	private TextView tv_title;
	/**
	 * Latest response object; on pages after the first it is handed back to the next request
	 * together with its "data" array key.
	 */
	private JSONObject noPayData;
	@Override
	protected View getTopView() {
		View view = getLayoutInflater().inflate(R.layout.view_title, null);
		initTile(view);
		initData();
		requsetCommentList(true);
		return view;
	}
	private void initData() {
		salonid=selfData.getString("salonid");
		itemid=selfData.getString("itemid");
	}
	private void initTile(View view) {
		layout_back=(LinearLayout)view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title=(TextView)view.findViewById(R.id.tv_title);
	}

	@Override
	protected View getCenterView() {
		View view = getLayoutInflater().inflate(R.layout.view_zone_all, null);
		init(view);
		return view;
	}

	private void init(View view) {
		list_zone_topic=(RefreshListView)view.findViewById(R.id.list_zone_topic);
		list_zone_topic.setPageCount(20);
		setListener();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.layout_back:
			PageManage.goBack();
			break;
		}
	}
	private RefreshListView.OnRefreshListener refresh=new RefreshListView.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			page=1;
			requsetCommentList(false);
		}
	};
	private RefreshListView.OnLoadListener load=new RefreshListView.OnLoadListener() {
		
		@Override
		public void onLoad() {
			page++;
			requsetCommentList(false);
		}
	};
	protected void setListener() {
		list_zone_topic.setonRefreshListener(refresh);
		list_zone_topic.setonLoadListener(load);
	}
	
	/**
	 * 获取评论列表
	 */
	private void requsetCommentList(boolean isShowLoading) {
		// Page 1 passes no list params; later pages pass the previous response and the "data" key.
		RequestEntity request = new RequestEntity(EBusinessType.commentlist,this,
				page==1?null:new FRequestEntity.ListRequestParams(noPayData, "data"));
			request.setUrlCut("Salon/");
			MyBean mParam = request.getRequestParam();
			// itemid wins, so salonid is sent only when itemid is null or empty.
			if (!TextUtils.isEmpty(itemid)) {
				mParam.put("itemid", itemid);
			}else{
				mParam.put("salonid", salonid);
			}
			mParam.put("page", page);
			// True only for the first request from getTopView; refresh and load-more pass false so
			// only the list widget shows progress.
			mParam.put("_@isShowLoading", isShowLoading);
			PortBusiness mPortBusiness = PortBusiness.getInstance();
			mPortBusiness.startBusiness(request, null);	
	}
	@Override
	public void onSucceed(EBusinessType businessType, boolean isCache, JSONObject data, Object session) {
		super.onSucceed(businessType, isCache, data, session);
		switch (businessType) {
		case commentlist:
			setFeedbackCommentList(data);
			setData();
			break;
		default:
			break;
		}
	}
	private void setFeedbackCommentList(JSONObject data) {
		noPayData=data;
	}
	private void setData() {
		if(noPayData!=null){
			JSONArray list = noPayData.optJSONArray("data");
			// An empty or missing array still makes the matching completion call below, so the
			// widget always leaves its refreshing or loading state.
			if(list!=null&&list.length()>0){
				if (page==1) {
					adpter=new AllEvaluationAdapter(this,list,mRequestQueue);
					list_zone_topic.setAdapter(adpter);
					list_zone_topic.onRefreshComplete(page);
				}else{
					adpter.notifyDataSetChanged();
					list_zone_topic.onLoadComplete(page);
				}	
			}else if (page==1) {
				list_zone_topic.onRefreshComplete(page);
			}else{
				list_zone_topic.onLoadComplete(page);
			}
			// A response with count 12 makes the title "<all_evaluation_title>(12)"; optInt gives
			// 0 when count is absent.
			tv_title.setText(getResources().getString(R.string.all_evaluation_title)+"("+noPayData.optInt("count")+")");
		}		
	}

	@Override
	public void onErrorResult(EBusinessType businessType, String errorCode, String errorInfo, Object session) {
		// Both states are closed because which action triggered the failed request is not
		// recorded.
		list_zone_topic.onRefreshComplete(page);
		list_zone_topic.onLoadComplete(page);
		// If load-more raised page to 3 and failed, page returns to 2, so the next load-more asks
		// for 3 again.
		if (businessType == EBusinessType.commentlist && page > 1) {
			page--;
		}
	}

}
