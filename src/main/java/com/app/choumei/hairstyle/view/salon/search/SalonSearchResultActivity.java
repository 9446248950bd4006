/*
 * Shows salon search results for a keyword passed in the page's data, with a paged pull-to-refresh
 * list and two drop-down filters, region and sort. getCenterView binds the views, reads the
 * keyword, then sends three requests: the salon list, the region options and the sort options.
 * onSucceed routes each response by business type to setData, setRegion or setDistance. The shared
 * page counter drives requests and responses alike: refreshes and filter picks reset it to 1,
 * loading more increments it, and a failed later page steps it back.
 */
package com.app.choumei.hairstyle.view.salon.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.inject.FRequestEntity;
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
import com.app.choumei.hairstyle.view.salon.adapter.DistanceListAdapter;
import com.app.choumei.hairstyle.view.salon.adapter.RegionListAdapter;
import com.dorlavo.refresh_list.RefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalonSearchResultActivity extends BaseActivity {
	private LinearLayout layout_back;
	private TextView tv_title;

	private ImageView iv_salon_current_line_top;
	private LinearLayout layout_salon_region;
	private ImageView iv_salon_region;
	private TextView tv_salon_region;
	private ImageView iv_salon_region_arrow;
	private LinearLayout layout_salon_distance;
	private ImageView iv_salon_distance;
	private TextView tv_salon_distance;
	private ImageView iv_salon_distance_arrow;
	private RefreshListView list_salon;
	private ListView list_salon_region;
	private ListView list_salon_distance;
	private LinearLayout layout_salon_choose_data;
	private ImageView iv_salon_current_refresh;
	private ProgressBar pb_salon_current_refresh;
	private TextView tv_salon_current;
	private RelativeLayout layout_no_search;

	private RecommendItemListAdapter adapter;
	private RegionListAdapter regionAdapter;
	private DistanceListAdapter distanceAdapter;

	/**
	 * One-based page of the salon list. request uses it to choose between a fresh list and a
	 * follow-on page, and setData and onErrorResult use it to choose between replacing the list
	 * and appending to it.
	 */
	private int page = 1;
	/**
	 * Latest getLists response root. When a page after the first is requested it is handed to
	 * ListRequestParams with the "salons" key, and setData then only notifies the existing adapter
	 * instead of rebuilding it.
	 */
	private JSONObject salonData;
	private JSONArray regionData;
	/**
	 * Positions in the region and sort adapters. Position 0 sends no tid or sortid parameter, so
	 * it acts as the unfiltered choice.
	 */
	private int regionSelection = 0;
	private int distanceSelection = 0;

	/**
	 * Filled by initData before any request is sent, and sent as "keywords" in all three requests.
	 */
	private String searchKey = "";

	private RefreshListView.OnRefreshListener refresh = new RefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A pull-down always restarts from the first page and shows no loading overlay.
			page = 1;
			request(false);
		}
	};
	private RefreshListView.OnLoadListener load = new RefreshListView.OnLoadListener() {
		@Override
		public void onLoad() {
			// If this page fails, onErrorResult decrements the counter again, so the next load
			// asks for the same page.
			page++;
			request(false);
		}
	};
	private AdapterView.OnItemClickListener salonItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is treated as a row ahead of the adapter's items, so the adapter index is
			// position - 1. For example, tapping position 3 opens adapter item 2.
			if(position>=1){
				JSONObject salon = (JSONObject) adapter.getItem(position - 1);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("salonId", salon.optString("salonid"));
				intent.putExtras(bundle);
				// Opens the salon home page with the salon's id and keeps this page's state for
				// going back.
				PageManage.toPageKeepOldPageState(PageDataKey.salonHome, intent);
			}
			
		}
	};

	private AdapterView.OnItemClickListener regionItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The selection is stored before request runs, because request reads regionSelection
			// to add the tid. The list restarts at page 1 with loading shown, since the filter
			// changes the whole result set.
			regionSelection = position;
			regionAdapter.setSelectPos(regionSelection);
			showOrHideRegion(false);
			JSONObject data = (JSONObject) regionAdapter.getItem(regionSelection);
			tv_salon_region.setText(data.optString("tname"));
			page = 1;
			request(true);
		}
	};
	private AdapterView.OnItemClickListener distanceItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Works the same way as the region pick. The label comes from "sortname", and request
			// later sends this item's "sortid".
			distanceSelection = position;
			distanceAdapter.setSelectPos(distanceSelection);
			showOrHideRegion(false);
			JSONObject data = (JSONObject) distanceAdapter.getItem(distanceSelection);
			tv_salon_distance.setText(data.optString("sortname"));
			page = 1;
			request(true);
		}
	};

	@Override
	protected View getTopView() {
		View view = getLayoutInflater().inflate(R.layout.view_title, null);
		initTop(view);
		return view;
	}

	@Override
	protected View getCenterView() {
		View view = getLayoutInflater().inflate(R.layout.activity_salon, null);
		init(view);
		initData();
		request(true);
		requestRegion();
		requestDistance();
		return view;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			PageManage.goBack();
			break;
		// Both filter headers toggle the same shared panel by its visibility. Tapping the sort
		// header while the region list is open therefore closes the panel instead of switching
		// lists.
		case R.id.layout_salon_region:
			if (layout_salon_choose_data.getVisibility() == View.VISIBLE) {
				showOrHideRegion(false);
			} else {
				showOrHideRegion(true);
			}

			break;
		case R.id.layout_salon_distance:
			if (layout_salon_choose_data.getVisibility() == View.VISIBLE) {
				showOrHideDistance(false);
			} else {
				showOrHideDistance(true);
			}
			break;
		// Tapping the panel's own background closes it.
		case R.id.layout_salon_choose_data:
			showOrHideRegion(false);
			break;
		}
	}

	private void initTop(View view) {
		layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(R.string.salon_search_result);
	}

	private void init(View view) {
		iv_salon_current_line_top = (ImageView) view.findViewById(R.id.iv_salon_current_line_top);
		layout_salon_region = (LinearLayout) view.findViewById(R.id.layout_salon_region);
		layout_salon_region.setOnClickListener(this);
		iv_salon_region = (ImageView) view.findViewById(R.id.iv_salon_region);
		tv_salon_region = (TextView) view.findViewById(R.id.tv_salon_region);
		iv_salon_region_arrow = (ImageView) view.findViewById(R.id.iv_salon_region_arrow);
		layout_salon_distance = (LinearLayout) view.findViewById(R.id.layout_salon_distance);
		layout_salon_distance.setOnClickListener(this);
		iv_salon_distance = (ImageView) view.findViewById(R.id.iv_salon_distance);
		tv_salon_distance = (TextView) view.findViewById(R.id.tv_salon_distance);
		iv_salon_distance_arrow = (ImageView) view.findViewById(R.id.iv_salon_distance_arrow);
		iv_salon_current_refresh = (ImageView) view.findViewById(R.id.iv_salon_current_refresh);
		pb_salon_current_refresh = (ProgressBar) view.findViewById(R.id.pb_salon_current_refresh);
		tv_salon_current = (TextView) view.findViewById(R.id.tv_salon_current);
		list_salon = (RefreshListView) view.findViewById(R.id.list_salon);
		list_salon.setOnItemClickListener(salonItemClick);
		layout_salon_choose_data = (LinearLayout) view.findViewById(R.id.layout_salon_choose_data);
		layout_salon_choose_data.setOnClickListener(this);
		list_salon_region = (ListView) view.findViewById(R.id.list_salon_region);
		list_salon_region.setOnItemClickListener(regionItemClick);
		list_salon_distance = (ListView) view.findViewById(R.id.list_salon_distance);
		list_salon_distance.setOnItemClickListener(distanceItemClick);

		// Page size handed to the refreshing list. The server request itself carries only the page
		// number.
		list_salon.setPageCount(20);
		list_salon.setonRefreshListener(refresh);
		list_salon.setonLoadListener(load);
		iv_salon_current_refresh.setVisibility(View.GONE);
		pb_salon_current_refresh.setVisibility(View.GONE);
		layout_no_search = (RelativeLayout) view.findViewById(R.id.layout_no_search);
	}

	private void initData() {
		searchKey = selfData.getString("searchKey");
		tv_salon_current.setText(getString(R.string.salon_search_curr) + searchKey);
	}

	/**
	 * Showing reveals the panel with only the region list and highlights the region header. Hiding
	 * closes the panel and resets both headers, so it also serves as the close path for the sort
	 * filter.
	 */
	private void showOrHideRegion(boolean isShow) {
		if (isShow) {
			layout_salon_choose_data.setVisibility(View.VISIBLE);
			list_salon_region.setVisibility(View.VISIBLE);
			list_salon_distance.setVisibility(View.GONE);
			iv_salon_region.setBackgroundResource(R.drawable.btn_diyushaixuan_pressed);
			tv_salon_region.setTextColor(getResources().getColor(R.color.title_bg));
			iv_salon_region_arrow.setBackgroundResource(R.drawable.btn_jiantou_pressed);
		} else {
			layout_salon_choose_data.setVisibility(View.GONE);
			iv_salon_region.setBackgroundResource(R.drawable.btn_salon_region);
			tv_salon_region.setTextColor(getResources().getColor(R.color.zone_list_button));
			iv_salon_region_arrow.setBackgroundResource(R.drawable.btn_jiantou_normal);
			iv_salon_distance.setBackgroundResource(R.drawable.btn_salon_distance);
			tv_salon_distance.setTextColor(getResources().getColor(R.color.zone_list_button));
			iv_salon_distance_arrow.setBackgroundResource(R.drawable.btn_jiantou_normal);
		}
	}

	private void showOrHideDistance(boolean isShow) {
		if (isShow) {
			layout_salon_choose_data.setVisibility(View.VISIBLE);
			list_salon_region.setVisibility(View.GONE);
			list_salon_distance.setVisibility(View.VISIBLE);
			iv_salon_distance.setBackgroundResource(R.drawable.btn_paixun_pressed);
			tv_salon_distance.setTextColor(getResources().getColor(R.color.title_bg));
			iv_salon_distance_arrow.setBackgroundResource(R.drawable.btn_jiantou_pressed);
		} else {
			// Closing is shared with the region filter, which resets both headers.
			showOrHideRegion(false);
		}
	}

	/**
	 * Fetches region options. The reply comes back through onSucceed as getArea and goes to
	 * setRegion.
	 */
	private void requestRegion() {
		RequestEntity rent = new RequestEntity(EBusinessType.getArea, this);
		rent.setUrlCut("Salon/");

		MyBean bean = rent.getRequestParam();
		bean.put("user_id", LocalBusiness.getInstance().getUserId(this));
		bean.put("keywords", searchKey);

		PortBusiness.getInstance().startBusiness(rent, null);
	}

	/**
	 * Fetches sort options. The reply comes back through onSucceed as getSorttype and goes to
	 * setDistance.
	 */
	private void requestDistance() {
		RequestEntity rent = new RequestEntity(EBusinessType.getSorttype, this);
		rent.setUrlCut("Salon/");

		MyBean bean = rent.getRequestParam();
		bean.put("user_id", LocalBusiness.getInstance().getUserId(this));
		bean.put("keywords", searchKey);

		PortBusiness.getInstance().startBusiness(rent, null);
	}

	private void request(boolean isShowLoading) {
		FRequestEntity.ListRequestParams obj = null;
		// For page 1 no list parameters are attached. For later pages the previous response is
		// passed along with the "salons" key.
		if (page != 1) {
			obj = new FRequestEntity.ListRequestParams(salonData, "salons");
		}
		RequestEntity rent = new RequestEntity(EBusinessType.getLists, this, obj);
		rent.setUrlCut("Salon/");

		MyBean bean = rent.getRequestParam();
		bean.put("page", page);
		bean.put("user_id", LocalBusiness.getInstance().getUserId(this));
		// regionAdapter can only have a non-zero selection after an item click, which in turn
		// needs setRegion to have built the adapter. The same holds for the sort adapter.
		if (regionSelection != 0) {
			bean.put("tid", ((JSONObject) regionAdapter.getItem(regionSelection)).optString("tid"));
		}
		if (distanceSelection != 0) {
			bean.put("sortid", ((JSONObject) distanceAdapter.getItem(distanceSelection)).optString("sortid"));
		}
		// A longitude of exactly 0 leaves both coordinates out of the request.
		if (LocalBusiness.getInstance().longitude != 0d) {
			bean.put("addrlong", LocalBusiness.getInstance().longitude);
			bean.put("addrlati", LocalBusiness.getInstance().latitude);
		}
		bean.put("keywords", searchKey);
		bean.put("_@isShowLoading", isShowLoading);
		PortBusiness.getInstance().startBusiness(rent, null);
	}

	/**
	 * Does nothing when no response has been stored. Otherwise it swaps the no-result view for the
	 * list before filling it.
	 */
	private void setData() {
		if (salonData != null) {
			list_salon.setVisibility(View.VISIBLE);
			layout_no_search.setVisibility(View.GONE);
			iv_salon_current_line_top.setVisibility(View.GONE);
			JSONArray array = salonData.optJSONArray("salons");
			// Page 1 builds a new adapter from the "salons" array and ends the refresh state.
			// Later pages only notify the existing adapter and end the load state.
			if (page == 1) {
				adapter = new RecommendItemListAdapter(this, array, mRequestQueue);
				list_salon.setAdapter(adapter);
				list_salon.onRefreshComplete(page);
			} else {
				adapter.notifyDataSetChanged();
				list_salon.onLoadComplete(page);
			}
		}
	}

	/**
	 * An adapter is built only when "data" is a non-empty array. A missing or empty array leaves
	 * the previous adapter, if any, in place.
	 */
	private void setRegion(JSONObject rootObject) {
		if (rootObject != null) {
			regionData = rootObject.optJSONArray("data");
			if (regionData != null && regionData.length() > 0) {
				regionAdapter = new RegionListAdapter(this, regionData);
				list_salon_region.setAdapter(regionAdapter);
			}
		}
	}

	private void setDistance(JSONObject rootObject) {
		if (rootObject != null) {
			// The sort options are read from the "sort" array, under the same non-empty rule as
			// the regions.
			JSONArray array = rootObject.optJSONArray("sort");
			if (array != null && array.length() > 0) {
				distanceAdapter = new DistanceListAdapter(this, array);
				list_salon_distance.setAdapter(distanceAdapter);
			}
		}
	}

	@Override
	public void onSucceed(EBusinessType business, boolean isCache, JSONObject rootObject, Object object) {
		// The parent handler runs first, then each business type is sent to its own setter.
		super.onSucceed(business, isCache, rootObject, object);
		switch (business) {
		case getLists:
			// Stored before setData, which reads salonData and hands it to the next page's
			// request.
			salonData = rootObject;
			setData();
			break;
		case getArea:
			setRegion(rootObject);
			break;
		case getSorttype:
			setDistance(rootObject);
			break;
		}
	}

	@Override
	public void onErrorResult(EBusinessType business, String errorCode, String message, Object object) {
		super.onErrorResult(business, errorCode, message, object);
		switch (business) {
		case getLists:
			// When the first page fails, the no-result layout replaces the list. When a later page
			// fails, both list states are ended and page is stepped back. For example, a failed
			// load of page 3 leaves page at 2, so the next load asks for page 3 again.
			if (page == 1) {
				layout_no_search.setVisibility(View.VISIBLE);
				list_salon.setVisibility(View.GONE);
			} else {
				list_salon.onRefreshComplete(page);
				list_salon.onLoadComplete(page);
				page--;
			}
			break;
		}
	}
}
