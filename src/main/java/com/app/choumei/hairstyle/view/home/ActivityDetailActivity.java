/*
 * Shows an activity detail screen in one of two modes chosen by the integer "type" in the page
 * data: type 1 is a paged list of items fetched from the server, and any other value is a web page
 * loaded into an embedded WebView. In list mode, requestData sends either the banner or the
 * special request depending on isBanner. The shared page counter is advanced by pull-to-load and
 * reset by pull-to-refresh. Responses arrive in onSucceed, which stores them in activityData and
 * calls setData to fill the header image and the adapter. Tapping a list item opens the salon page
 * for that item's salonid.
 */
package com.app.choumei.hairstyle.view.home;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import cn.com.dorlavo.anaf.inject.FRequestEntity;
import cn.com.dorlavo.anaf.manage.DataManage;
import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.util.ShareMenuShowUtil;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.home.adapter.RecommendItemListAdapter;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;
import com.dorlavo.refresh_list.RefreshListView;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动专区详情页
 */
public class ActivityDetailActivity extends BaseActivity {

	private MyImageView iv_activity_detail_ad;

	private LinearLayout layout_back;

	private TextView tv_title;

	private ImageView iv_title_right;
	private RefreshListView list_activity;
	private RecommendItemListAdapter itemAdapter;

	/**
	 * Holds the last successful banner or special response; setData reads it, and later-page
	 * requests pass it along as list request parameters.
	 */
	private JSONObject activityData;
	/**
	 * Is 1-based; refresh sets it to 1, load adds one, and a failed request steps it back.
	 */
	private int page = 1;

	private WebView web_activity;
	/**
	 * 是否是banner活动，true请求banner接口，false请求专题接口
	 */
	private boolean isBanner = true;

	/**
	 * Comes from the page data; it is the WebView's address in web mode and the link shared from
	 * the title bar.
	 */
	private String activityUrl = "";

	//	菜单时分享
	private ShareMenuShowUtil menuShowUtil;

	@Override
	protected View getTopView() {
		View view = getLayoutInflater().inflate(R.layout.view_title_activity, null);
		initTop(view);
		return view;
	}

	@Override
	protected View getCenterView() {
		View view = getLayoutInflater().inflate(R.layout.activity_activity_detail, null);
		init(view);
		initData();
		menuShowUtil = new ShareMenuShowUtil(ActivityDetailActivity.this,
				"", "", "", "",false,1,"");
		return view;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch(view.getId()){
		case R.id.layout_back:
			PageManage.goBack();
			break;
		case R.id.iv_title_right:
			// The title bar text doubles as the share title, and the share image is the "logo"
			// entry of the page data.
			shareContent(tv_title.getText().toString(), activityUrl, selfData.getString("logo"));
			break;
		}
	}

	private void initTop(View view){
		layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		iv_title_right = (ImageView) view.findViewById(R.id.iv_title_right);
		iv_title_right.setOnClickListener(this);
		tv_title.setSingleLine(true);
	}

	private void init(View view){
		list_activity = (RefreshListView) view.findViewById(R.id.list_activity);
		list_activity.setOnItemClickListener(activityItemClick);
		web_activity = (WebView) view.findViewById(R.id.web_activity);
		setListHead();
		list_activity.setPageCount(20);
		list_activity.setonRefreshListener(refresh);
		list_activity.setonLoadListener(load);
	}

	private void initData(){
		// Must run after init and initTop, because it reads and changes the list, WebView and
		// title bar views those methods look up.
		isBanner = selfData.getBoolean("isBanner");
		activityUrl = selfData.getString("activityUrl");

		int type = selfData.getInt("type");
		// Only the value 1 gives list mode, where the share button is hidden; every other value,
		// including a missing one if getInt returns 0, falls through to web mode.
		if(type == 1){
			list_activity.setVisibility(View.VISIBLE);
			web_activity.setVisibility(View.GONE);
			iv_title_right.setVisibility(View.GONE);
			//列表形式
			requestData(true);
		} else {
			//网页url
			list_activity.setVisibility(View.GONE);
			web_activity.setVisibility(View.VISIBLE);

			// This loading dialog stays up until onPageFinished in the client below closes it.
			DialogUtils.showLoading(this, getString(R.string.loading), true);
			web_activity.getSettings().setJavaScriptEnabled(true);
			web_activity.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			web_activity.getSettings().setBuiltInZoomControls(true);
			setZoomControlGone(web_activity);
			try {
				// Build.VERSION.SDK is a string, so it is parsed; any parse failure is swallowed
				// and only this zoom-control call is skipped.
				if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
					web_activity.getSettings().setDisplayZoomControls(false);
				}
			} catch (Exception e) {

			}
			web_activity.loadUrl(activityUrl);
			web_activity.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					DialogUtils.closeLoading();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true after loading the URL here keeps every link the page follows
					// inside this WebView.
					view.loadUrl(url);
					return true;
				}

			});
		}
		tv_title.setText(selfData.getString("name"));
	}

	/**
	 * Looks up WebView's declared field "mZoomButtonsController" by reflection and replaces it
	 * with a controller whose zoom controls are hidden. If the field is absent or access is
	 * refused, the exception is printed and the view is left unchanged.
	 */
	public void setZoomControlGone(View view) {
		Field mZoomButtonsControllerField;
		try {
			mZoomButtonsControllerField = WebView.class.getDeclaredField("mZoomButtonsController");
			mZoomButtonsControllerField.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				mZoomButtonsControllerField.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	private  void shareContent(String title,String url,String imgUrl){
		menuShowUtil.setCallBackUrl(url);
		// The share text is the title with the URL appended directly after it, with no separator.
		menuShowUtil.setShareContent(title+url);
		menuShowUtil.setShareTitle(title);
		menuShowUtil.setShareImgUrl(imgUrl);
		menuShowUtil.showShareMenu();
	}

	private RefreshListView.OnRefreshListener refresh = new RefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Resetting to 1 also makes the next request send null list parameters, so the list
			// starts over.
			page = 1;
			requestData(false);
		}
	};

	/**
	 * 加载更多listener
	 */
	private RefreshListView.OnLoadListener load = new RefreshListView.OnLoadListener() {
		@Override
		public void onLoad() {
			page += 1;
			requestData(false);
		}
	};

	private void requestData(boolean isShowLoading){
		// Both branches build the same request and differ only in business type and in the id key,
		// "eventbannerid" or "eventspecialid".
		if(isBanner){
			requestBannner(isShowLoading);
		} else {
			requestSpecial(isShowLoading);
		}
	}

	private void requestBannner(boolean isShowLoading){
		RequestEntity request = new RequestEntity(EBusinessType.banner,
				ActivityDetailActivity.this,
				page==1?null:new FRequestEntity.ListRequestParams(activityData,"data"));

		request.setUrlCut("Event/");

		MyBean requestParam = request.getRequestParam();
		requestParam.put("eventbannerid", selfData.getString("id"));
		requestParam.put("page", page);
		// A latitude of exactly 0 is treated as "no location", so both coordinates are then left
		// out together.
		if(LocalBusiness.getInstance().latitude != 0){
			requestParam.put("addrlati", LocalBusiness.getInstance().latitude);
			requestParam.put("addrlong", LocalBusiness.getInstance().longitude);
		}
		//是否显示加载提示框，如果为true则为网络加载，false为底部滑动加载不显示提示框
		requestParam.put("_@isShowLoading", isShowLoading);

		PortBusiness.getInstance().startBusiness(
				request,
				null);
	}

	private void requestSpecial(boolean isShowLoading){
		RequestEntity request = new RequestEntity(EBusinessType.special,
				ActivityDetailActivity.this,
				page==1?null:new FRequestEntity.ListRequestParams(activityData,"data"));
		request.setUrlCut("Event/");

		MyBean requestParam = request.getRequestParam();
		requestParam.put("eventspecialid", selfData.getString("id"));
		requestParam.put("page", page);
		if(LocalBusiness.getInstance().latitude != 0){
			requestParam.put("addrlati", LocalBusiness.getInstance().latitude);
			requestParam.put("addrlong", LocalBusiness.getInstance().longitude);
		}
		//是否显示加载提示框，如果为true则为网络加载，false为底部滑动加载不显示提示框
		requestParam.put("_@isShowLoading", isShowLoading);

		PortBusiness.getInstance().startBusiness(
				request,
				null);
	}

	private void setListHead(){
		View head = getLayoutInflater().inflate(R.layout.view_activity_detail_head, null);
		iv_activity_detail_ad = (MyImageView) head.findViewById(R.id.iv_activity_detail_ad);
		list_activity.addHeaderView(head);
	}

	private void setData(){
		if(activityData != null){
			JSONObject data;
			if(isBanner){
				// The header section is read from "eventbanner" or "eventspecial", matching which
				// request isBanner selected.
				data = activityData.optJSONObject("eventbanner");
			} else {
				data = activityData.optJSONObject("eventspecial");
			}
			if(data != null){
				final String url = data.optString("img");
				ImageBmpCache mBmpCache = new ImageBmpCache();
				// The header image is loaded through ImageBmpCache with a placeholder drawable,
				// and its format is taken from the image URL.
				mBmpCache.getBmpFromCache( iv_activity_detail_ad, url,720, 225, 0, 0, UrlConst.SALON_PATH,getResources().getDrawable(R.drawable.shouye_banner_zhanweitu), false,AndroidUtils.getImgFormatByUrl(url), false, true );
			}
			JSONArray array = activityData.optJSONArray("data");
			// An empty or missing "data" array marks the end of loading for this page and keeps
			// the existing adapter, only refreshing its views.
			if(array == null || array.length() <= 0){
				//加载完成
				list_activity.onLoadComplete(page);
				if(itemAdapter != null){
					itemAdapter.notifyDataSetChanged();
				}
			} else {
				list_activity.onRefreshComplete(page);
				// A non-empty page replaces the adapter with one built from just this response's
				// array, so the list shows whatever that array holds.
				itemAdapter = new RecommendItemListAdapter(ActivityDetailActivity.this, array, mRequestQueue);
				list_activity.setAdapter(itemAdapter);
			}
		}
	}

	@Override
	public void onSucceed(EBusinessType eBusinessType, boolean isCache, JSONObject responseObject, Object session) {
		super.onSucceed(eBusinessType, isCache, responseObject, session);
		switch(eBusinessType){
		case banner:
		case special:
			// Banner and special replies share this path; any other business type is ignored here.
			activityData = responseObject;
			setData();
			break;
		}
	}

	@Override
	public void onErrorResult(EBusinessType eBusinessType, String code, String message, Object session) {
		super.onErrorResult(eBusinessType, code, message, session);
		switch(eBusinessType){
		case banner:
		case special:
			DialogUtils.showToast(ActivityDetailActivity.this, message);
			// Stepping back after a failed load means the next load asks for the same page again;
			// for example, a failure on page 3 leaves page at 2 so loading retries 3. Page 1 is
			// never lowered.
			if(page > 1){
				page -= 1;
			}
			// Both completion calls are made so the list leaves whichever refresh or load state it
			// was in.
			list_activity.onRefreshComplete(page);
			list_activity.onLoadComplete(page);
			break;
		}
	}

	private AdapterView.OnItemClickListener activityItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The first two positions are skipped and the rest are shifted by two to find the
			// adapter item; for example, position 2 maps to adapter item 0.
			if (position > 1) {
				JSONObject item = (JSONObject) itemAdapter.getItem(position - 2);
				Intent intent = new Intent();
				//店铺加载
				intent.putExtra("salonId", item.optString("salonid"));
				PageManage.toPageKeepOldPageState(PageDataKey.salonHome, intent);
			}
		}
	};

}
