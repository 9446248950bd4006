package com.app.choumei.hairstyle.view.my.expense;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.control.FK;
import cn.com.dorlavo.anaf.inject.FRequestEntity;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.IBusinessHandle;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.view.my.expense.adpter.ExpenseCalendarAdapter;
import com.dorlavo.refresh_list.RefreshListView;
import com.dorlavo.refresh_list.RefreshListView.OnLoadListener;
import com.dorlavo.refresh_list.RefreshListView.OnRefreshListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The root view is inflated without a parent.
 */
@SuppressLint("InflateParams")
public class HasEvaluate implements IBusinessHandle{
	private Context context;
	private TextView noEvaluate;
	private TextView hasEvaluate;
	private View rootView;
	private ExpenseCalendarAdapter adpter;
	private RefreshListView list_zone_topic;
	private JSONObject noEvaluateData;
	private int page = 1;
	private RelativeLayout layout_ticket_empty;
	/** 2: the evaluated records; NoEvaluate asks for 1, the others. */
	private final int iscomment;
	public HasEvaluate(Context context,TextView unEvaluate,TextView hasEvaluate) {
		this(context, unEvaluate, hasEvaluate, 2);
	}

	protected HasEvaluate(Context context,TextView unEvaluate,TextView hasEvaluate, int iscomment) {
		this.iscomment = iscomment;
		this.context = context;
		this.noEvaluate = unEvaluate;
		this.hasEvaluate = hasEvaluate;
		rootView = LayoutInflater.from(context).inflate(R.layout.view_zone_all, null);
		init();
		setListener();
		// Only this first load shows the loading indicator; refresh and load pass false.
		requestCostRecord(true);
	}

	/**
	 * 初始时调用方法
	 */
	private void init() {
		list_zone_topic = (RefreshListView) rootView.findViewById(R.id.list_zone_topic);
		list_zone_topic.setPageCount(20);
		layout_ticket_empty = (RelativeLayout) rootView.findViewById(R.id.layout_ticket_empty);
		ImageView iv_not_ticket=(ImageView) rootView.findViewById(R.id.iv_not_ticket);
		iv_not_ticket.setBackgroundResource(R.drawable.xiaofeijilu_wujilu);
		TextView tv_not_ticket=(TextView) rootView.findViewById(R.id.tv_not_ticket);
		tv_not_ticket.setText(context.getString(R.string.expense_empty));
	}
	
	public View getView() {
		return rootView;
	}
	
	@Override
	public Context getContext() {
		return context;
	}
	
	private OnItemClickListener salonItemClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
		}
	};
	
	private OnRefreshListener refresh=new OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Back to page 1, so the next success builds a new adapter instead of appending.
			page = 1;
			requestCostRecord(false);
		}
	};
	
	private OnLoadListener load=new OnLoadListener() {
		@Override
		public void onLoad() {
			page++;
			requestCostRecord(false);
		}
	};
	
	/**
	 * 设置监听
	 */
	private void setListener() {
		list_zone_topic.setOnItemClickListener(salonItemClick);
		list_zone_topic.setonRefreshListener(refresh);
		list_zone_topic.setonLoadListener(load);
	}
	
	private void requestCostRecord(boolean isShowLoading) {
		// Page 1 sends no list params; later pages pass the last response and its "data" key, so
		// setData only notifies the adapter for those pages.
		RequestEntity requestEntity = new RequestEntity(EBusinessType.costrecord, this, page == 1? null : new FRequestEntity.ListRequestParams(noEvaluateData, "data"));
		requestEntity.setUrlCut("Fundflow/");
		MyBean bean = requestEntity.getRequestParam();
		bean.put("user_id", LocalBusiness.getInstance().getUserId(context));
		bean.put("page", page);
		bean.put("iscomment",iscomment);
		// With this cache type, onSucceed ignores isCache, so cached and network results both go
		// through setData.
		bean.put("_@cacheType", FK.request.control.CacheType.ShowCacheAndNet);
		bean.put("_@isShowLoading", isShowLoading);
		PortBusiness.getInstance().startBusiness(requestEntity, null);
	}

	@Override
	public void onSucceed(EBusinessType businessType, boolean isCache,
			JSONObject response, Object session) {
		switch (businessType) {
			case costrecord:
				setFeedbackCostRecord(response);
				setData();
				break;
			default:
				break;
		}
	}

	private void setFeedbackCostRecord(JSONObject response) {
		// Kept after the call, because the next page request reuses it.
		noEvaluateData = response;
	}

	private void setData() {
		if (null != noEvaluateData) {
			JSONArray data = noEvaluateData.optJSONArray("data");
			// A missing or empty array leaves the list as it is and ends the refresh or the load,
			// and the counts below are still updated.
			if (data != null && data.length() > 0) {
				if (page == 1) {
					adpter = new ExpenseCalendarAdapter(context, data, iscomment == 2 ? 1 : 0);
					list_zone_topic.setAdapter(adpter);
					list_zone_topic.onRefreshComplete(page);
				} else {
					adpter.notifyDataSetChanged();
					list_zone_topic.onLoadComplete(page);
				}
			} else {
				list_zone_topic.onRefreshComplete(page);
				list_zone_topic.onLoadComplete(page);
			}
			setEvaluateCount(noEvaluateData.optInt("notcount"),noEvaluateData.optInt("count"));
		}
	}

	private void setEvaluateCount(int notcount, int count) {
		noEvaluate.setText( new StringBuilder(String.valueOf(context.getResources().getString(R.string.no_evalute))).append("(").append(notcount).append(")").toString());
		hasEvaluate.setText(new StringBuilder(String.valueOf(context.getResources().getString(R.string.has_evalute))).append("(").append(count).append(")").toString());
		// The empty view follows the "count" field (for NoEvaluate "notcount"), not the size of the
		// returned array.
		if ((iscomment == 2 ? count : notcount) == 0) {
			list_zone_topic.setVisibility(View.GONE);
			layout_ticket_empty.setVisibility(View.VISIBLE);
		} else {
			list_zone_topic.setVisibility(View.VISIBLE);
			layout_ticket_empty.setVisibility(View.GONE);
		}
	}

	@Override
	public void onErrorResult(EBusinessType businessType, String errorCode,
			String errorInfo, Object session) {
		if ("没有更多数据".equals(errorInfo)) {
			// This error text means the last load got nothing, so undo the page++ from onLoad and
			// the next load asks for the same page again.
			page--;
		} else {
			if (page > 1) {
				page--;
			}
			DialogUtils.showToast(context, errorInfo);
		}
		// The error may come from a refresh or a load, so both spinners are stopped.
		list_zone_topic.onRefreshComplete(page);
		list_zone_topic.onLoadComplete(page);
	}

	@Override
	public void onCancel(EBusinessType businessType, Object session) {
		
	}
}
