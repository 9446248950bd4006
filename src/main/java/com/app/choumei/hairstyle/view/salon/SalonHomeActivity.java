/*
 * Shows one salon's home page. The page has a header with logo, name, discount, stars and
 * collect/save buttons, a drop-down type filter, and a paged list of the salon's items.
 * getCenterView builds the views, reads salonId and starts the salonIndex and allItemtype
 * requests. Results come back through onSucceed, which fills the header and list via setData and
 * the type list via setType. The fields page, typeid, salonData and isCollect are shared between
 * the request builders and the result handlers, so a request's parameters decide how its answer is
 * rendered.
 */
package com.app.choumei.hairstyle.view.salon;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.inject.FRequestEntity;
import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.android.volley.toolbox.ImageLoader;
import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.util.ShareMenuShowUtil;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.util.Util;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.salon.adapter.SalonHomeItemListAdapter;
import com.app.choumei.hairstyle.view.salon.adapter.SalonHomeTypeListAdapter;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.RoundedImageView;
import com.dorlavo.refresh_list.RefreshListView;
import com.dorlavo.refresh_list.RefreshListView.OnLoadListener;
import com.dorlavo.refresh_list.RefreshListView.OnRefreshListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalonHomeActivity extends BaseActivity {
	private RelativeLayout layout_salon_type;
	//门店首页头
	private RoundedImageView iv_salon_profile;
	private TextView tv_salon_discount;
	private LinearLayout layout_salon_detail,layout_salon_collection,layout_salon_save,layout_salon_home_star;
	private ImageView iv_salon_collection;
	private LinearLayout layout_back;
	private TextView tv_title;
	private Button btn_title_right;
	/**
	 * Page number sent with salonIndex. Refresh and type selection reset it to 1, load-more adds
	 * one, and a failed load-more takes it back.
	 */
	private int page = 1;
	private RefreshListView list_salon_item;
	private SalonHomeItemListAdapter adapter;
	private ListView list_salon_type;
	private SalonHomeTypeListAdapter typeAdapter;
	/**
	 * Latest salonIndex response. On later pages it is also handed to the request so the list
	 * parameters can work on its "item" array.
	 */
	private JSONObject salonData;
	/**
	 * Empty means no type filter: request then omits "typeid" and setData may read the collect
	 * state.
	 */
	private String typeid = "";
	/**
	 * Collect state as returned by the server. setData treats 0 and 2 as not collected and 1 as
	 * collected, and onClick flips it before requestCollection reads it.
	 */
	private int isCollect = 0;
	
	/**
	 * Filled in initHead and passed to setStar to show the salon's "stars" value.
	 */
	private View[] starViews = new View[5];
	//选择门店类型
	private RelativeLayout layout_salon_all_type;
	private ImageView iv_salon_all_type_arrow;
	private TextView tv_salon_type;
	
	private View secondHead;
	private String salonId = "";
	
	private ImageBmpCache mBmpCache;
	private ImageLoader mImageLoader;
	
	private ShareMenuShowUtil menuShowUtil;
	private String saveUrl = "";
	
	@Override
	protected View getTopView() {
		View view = getLayoutInflater().inflate(R.layout.view_title,null);
		initTop(view);
		return view;
	}

	@Override
	protected View getCenterView() {
		View view = getLayoutInflater().inflate(R.layout.activity_salon_home, null);
		view.setBackgroundColor(getResources().getColor(R.color.view_bg));
		init(view);
		initData();
		// Must follow initData, because the request sends salonId.
		request(true);
		requestType();
		menuShowUtil = new ShareMenuShowUtil(this,"","","","",false,1,"");
		mBmpCache = new ImageBmpCache();
		mImageLoader = new ImageLoader(mRequestQueue, mBmpCache);
		return view;
	}
	
	/**
	 * Without extras salonId stays "". With extras that lack the key, Bundle.getString returns
	 * null instead.
	 */
	private void initData(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			salonId = bundle.getString("salonId");
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			PageManage.goBack();
			break;
		case R.id.layout_salon_type:
			hideTypeView();
			break;
		case R.id.layout_salon_detail:
			UmengCountUtils.onEvent(this, "U4-0-0_DP_2-6-1");
			toDetail();
			break;
		case R.id.layout_salon_save:
			Intent intent = new Intent();
			intent.putExtra("saveUrl", saveUrl);
			PageManage.toPageKeepOldPageState(PageDataKey.save, intent);
			break;
		case R.id.layout_salon_collection:
			// A guest is sent to the login dialog and nothing is changed or requested.
			if(!LocalBusiness.getInstance().isLogin(this)){
				Util.showLoginDialog(this, 19);
				return ;
			}
			// The new state is written before the request, so requestCollection sends "add" when
			// moving to 1 and "del" when moving to 0. A state of 2 counts as not collected, so it
			// moves to 1.
			if(isCollect != 1){
				UmengCountUtils.onEvent(this, "U4-0-0_DP_2-6-2");
				isCollect = 1;
			}else{
				UmengCountUtils.onEvent(this, "U4-0-0_DP_2-6-3");
				isCollect = 0;
			}
			requestCollection();
			break;
		case R.id.layout_salon_all_type:
			showOrHideTypeView();
			break;
		case R.id.btn_title_right:
			//分享
			UmengCountUtils.onEvent(this, "U4-0-0_DP_2-6-4");
			// The salon logo is offered as the share image only when the last response held a
			// "salon" object; otherwise an empty image URL is passed.
			if(salonData == null || salonData.optJSONObject("salon") == null){
				shareContent(tv_title.getText().toString(), UrlConst.getSalonShare()+salonId,"");
			}else{
				shareContent(tv_title.getText().toString(), UrlConst.getSalonShare()+salonId,salonData.optJSONObject("salon").optString("logo"));
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the share menu can handle results from the screens it opened.
		menuShowUtil.onActivityResult(requestCode, resultCode, data);
	}
	
	private void toDetail(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("salonId", salonId);
		intent.putExtras(bundle);
		PageManage.toPageKeepOldPageState(PageDataKey.salonDetail, intent);
	}
	
	private void initTop(View v){
		layout_back = (LinearLayout) v.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) v.findViewById(R.id.tv_title);
		btn_title_right = (Button) v.findViewById(R.id.btn_title_right);
		btn_title_right.setOnClickListener(this);
		btn_title_right.setText(R.string.zone_list_share);
		btn_title_right.setVisibility(View.VISIBLE);
	}
	
	private void init(View v){
		list_salon_item = (RefreshListView) v.findViewById(R.id.list_salon_item);
		list_salon_item.setOnItemClickListener(itemClick);
		layout_salon_type = (RelativeLayout) v.findViewById(R.id.layout_salon_type);
		layout_salon_type.setOnClickListener(this);
		list_salon_type = (ListView) v.findViewById(R.id.list_salon_type);
		list_salon_type.setOnItemClickListener(typeItemClick);
		initHead();
		// Page size the refresh list works with when deciding whether more pages exist.
		list_salon_item.setPageCount(20);
		list_salon_item.setonRefreshListener(refreshList);
		list_salon_item.setonLoadListener(loadList);
	}
	
	private void initHead(){
		View firstHead = getLayoutInflater().inflate(R.layout.view_salon_home_head, null);
		iv_salon_profile = (RoundedImageView) firstHead.findViewById(R.id.iv_salon_profile);
		tv_salon_discount = (TextView) firstHead.findViewById(R.id.tv_salon_discount);
		layout_salon_detail = (LinearLayout) firstHead.findViewById(R.id.layout_salon_detail);
		layout_salon_detail.setOnClickListener(this);
		layout_salon_collection = (LinearLayout) firstHead.findViewById(R.id.layout_salon_collection);
		layout_salon_collection.setOnClickListener(this);
		iv_salon_collection = (ImageView) firstHead.findViewById(R.id.iv_salon_collection);
		layout_salon_save = (LinearLayout) firstHead.findViewById(R.id.layout_salon_save);
		layout_salon_save.setOnClickListener(this);
		layout_salon_home_star = (LinearLayout) firstHead.findViewById(R.id.layout_salon_home_star);
		starViews[0] = (ImageView) layout_salon_home_star.findViewById(R.id.iv_salon_home_star1);
		starViews[1] = (ImageView) layout_salon_home_star.findViewById(R.id.iv_salon_home_star2);
		starViews[2] = (ImageView) layout_salon_home_star.findViewById(R.id.iv_salon_home_star3);
		starViews[3] = (ImageView) layout_salon_home_star.findViewById(R.id.iv_salon_home_star4);
		starViews[4] = (ImageView) layout_salon_home_star.findViewById(R.id.iv_salon_home_star5);
		// First header; the type header is added after it so the two keep a fixed order.
		list_salon_item.addHeaderView(firstHead);
		//分类
		secondHead = getLayoutInflater().inflate(R.layout.view_salon_home_type, null);
		layout_salon_all_type = (RelativeLayout) secondHead.findViewById(R.id.layout_salon_all_type);
		layout_salon_all_type.setOnClickListener(this);
		tv_salon_type = (TextView) secondHead.findViewById(R.id.tv_salon_type);
		iv_salon_all_type_arrow = (ImageView) secondHead.findViewById(R.id.iv_salon_all_type_arrow);
		
		list_salon_item.addHeaderView(secondHead);
	}
	
	private void request(boolean isShowLoading){
		// The first page sends no list parameters and is later rendered with a fresh adapter.
		// Later pages pass salonData and its "item" key, and setData then only notifies the
		// existing adapter.
		RequestEntity entity = new RequestEntity(EBusinessType.salonIndex, this,page == 1?null:new FRequestEntity.ListRequestParams(salonData, "item"));
		entity.setUrlCut("Salon/");
		MyBean param = entity.getRequestParam();
		param.put("user_id", LocalBusiness.getInstance().getUserId(this));
		param.put("salonid", salonId);
		param.put("page", page);
		if(!TextUtils.isEmpty(typeid)){
			param.put("typeid", typeid);
		}
		// Show-loading flag for the request: true for the first load and a type change, false for
		// pull-to-refresh and load-more.
		param.put("_@isShowLoading", isShowLoading);
		PortBusiness.getInstance().startBusiness(entity, null);
	}
	
	private void requestType(){
		RequestEntity entity = new RequestEntity(EBusinessType.allItemtype, this);
		entity.setUrlCut("Salon/");
		MyBean param = entity.getRequestParam();
		param.put("_@isShowLoading", false);
		PortBusiness.getInstance().startBusiness(entity, null);
	}
	
	private void requestCollection(){
		RequestEntity entity = new RequestEntity(EBusinessType.collect_sl, this);
		entity.setUrlCut("Person/");
		MyBean param = entity.getRequestParam();
		param.put("user_id", LocalBusiness.getInstance().getUserId(this));
		param.put("salonid", salonId);
		// Only 1 and 0 map to a type; any other value sends no "type" parameter.
		if(isCollect == 1){
			param.put("type", "add");
		}else if(isCollect == 0){
			param.put("type", "del");
		}
		PortBusiness.getInstance().startBusiness(entity, null);
	}
	
	private OnRefreshListener refreshList = new OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			// Resetting to 1 makes the request omit list parameters and makes setData rebuild the
			// adapter.
			page = 1;
			request(false);
		}
	};
	
	private OnLoadListener loadList = new OnLoadListener() {
		
		@Override
		public void onLoad() {
			page ++;
			request(false);
		}
	};
	
	private OnItemClickListener itemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions 0 to 2 are rows in front of the items, with the type header at 2 (the
			// index showOrHideTypeView also relies on). So position 3 is adapter index 0, and a
			// tap on position 5 opens adapter item 2.
			if(position > 2){
				JSONObject item = (JSONObject) adapter.getItem(position-3);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("itemid", item.optString("itemid"));
				intent.putExtras(bundle);
				PageManage.toPageKeepOldPageState(PageDataKey.itemDetail, intent);
			}
		}
	};
	
	private OnItemClickListener typeItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Marks the row, closes the drop-down and reloads from page 1 with the chosen filter,
			// showing the loader.
			typeAdapter.setSelectPos(position);
			hideTypeView();
			JSONObject data = (JSONObject) typeAdapter.getItem(position);
			typeid = data.optString("typeid");
			tv_salon_type.setText(data.optString("typename"));
			page = 1;
			request(true);
		}
	};
	
	private void setData(){
		if(salonData != null){
			JSONObject salon = salonData.optJSONObject("salon");
			if(salon != null){
				String profileUrl = salon.optString("logo");
				// Loads the logo into the round profile view through the bitmap cache, using the
				// salon image path.
				mBmpCache.getBmpFromCache(iv_salon_profile,profileUrl,200,200,0,0,UrlConst.SALON_PATH,null,true,AndroidUtils.getImgFormatByUrl(profileUrl),false,true);
				tv_title.setText(salon.optString("salonname"));
				//设置优惠
				if(salon.optDouble("discount") > 0){
					tv_salon_discount.setText(salon.optString("discount_desc"));
					tv_salon_discount.setVisibility(View.VISIBLE);
				}else{
					tv_salon_discount.setVisibility(View.GONE);
				}
				String star = salon.optString("stars");
				LocalBusiness.getInstance().setStar(star,starViews);
				saveUrl = salon.optString("safe_url");
			}
			// Only the unfiltered first page updates the collect state. Loading more pages or
			// switching types cannot overwrite a collect change made on this screen.
			if(page == 1 && TextUtils.isEmpty(typeid)){
				isCollect = salonData.optInt("is_collect");
				switch (isCollect) {
				case 0:
				case 2:
					iv_salon_collection.setBackgroundResource(R.drawable.btn_salon_collection);
					break;
				case 1:
					iv_salon_collection.setBackgroundResource(R.drawable.dianpu_yishoucang);
					break;
				default:
					break;
				}
			}
			
			JSONArray items = salonData.optJSONArray("item");
			// The first page replaces the adapter and ends the refresh indicator. Later pages keep
			// the adapter and end the load-more indicator.
			if(page == 1){
				adapter = new SalonHomeItemListAdapter(this, items,mRequestQueue);
				list_salon_item.setAdapter(adapter);
				list_salon_item.onRefreshComplete(page);
				// The type header is shown only when the first page has items, so an empty result
				// hides the filter row too.
				if(items != null && items.length() > 0){
					secondHead.setVisibility(View.VISIBLE);
				}else{
					secondHead.setVisibility(View.GONE);
				}
			}else{
				adapter.notifyDataSetChanged();
				list_salon_item.onLoadComplete(page);
			}
		}
	}
	
	private void showOrHideTypeView(){
		if(layout_salon_type.getVisibility() == View.GONE){
			layout_salon_type.setVisibility(View.VISIBLE);
			iv_salon_all_type_arrow.setBackgroundResource(R.drawable.btn_salon_all_type_up);
			//设置list位置
			int[] location = new int[]{-1,-1};
			// getChildAt counts from the first visible row, so subtracting getFirstVisiblePosition
			// finds the type header at list position 2. For example, if position 1 is first
			// visible, child 1 is used.
			View view = list_salon_item.getChildAt(2-list_salon_item.getFirstVisiblePosition());
			view.getLocationInWindow(location);
			// Moves the drop-down up by 29 dp from the header's window top. At density 2 and a
			// header top of 400 px, y becomes 400 - 58 = 342.
			int y = (int) (location[1] - 29 * Util.getDensity(this));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// The top margin places the drop-down list at that height inside its overlay layout.
			params.setMargins(0, y, 0, 0);
			list_salon_type.setLayoutParams(params);
		}else{
			hideTypeView();
		}
	}
	
	/**
	 * Also reached by tapping the overlay itself, which closes the drop-down without changing the
	 * filter.
	 */
	private void hideTypeView(){
		layout_salon_type.setVisibility(View.GONE);
		iv_salon_all_type_arrow.setBackgroundResource(R.drawable.btn_salon_all_type_down);
	}
	
	private void setType(JSONObject data){
		if(data != null){
			JSONArray array = data.optJSONArray("data");
			// An empty or missing "data" array leaves the type adapter unset and the label
			// unchanged.
			if(array != null && array.length() > 0){
				typeAdapter = new SalonHomeTypeListAdapter(this, array);
				list_salon_type.setAdapter(typeAdapter);
				// The first type is preselected and its name shown, matching the initial request
				// that sent no typeid.
				typeAdapter.setSelectPos(0);
				JSONObject object = array.optJSONObject(0);
				tv_salon_type.setText(object.optString("typename"));
			}
		}
	}
	/**
	 * The salon name is extended with the fixed share text only when it is non-empty. The title,
	 * image and callback URL are set every time before the menu opens.
	 */
	private void shareContent(String content,String url,String img) {
		menuShowUtil.setCallBackUrl(url);
		if(!TextUtils.isEmpty(content)){
			menuShowUtil.setShareContent(content+getString(R.string.salo_share_content));
		}
		menuShowUtil.setShareTitle(getString(R.string.salo_share_title));
		menuShowUtil.setShareImgUrl(img);
		menuShowUtil.showShareMenu();
	}
	@Override
	public void onSucceed(EBusinessType type, boolean isCache, JSONObject data,
			Object business) {
		super.onSucceed(type, isCache, data, business);
		switch (type) {
		case salonIndex:
			salonData = data;
			setData();
			break;

		case collect_sl:
			// The message and icon follow the state set in onClick, since the request sent add or
			// del from that same value.
			if(isCollect == 1){
				DialogUtils.showToast(this, R.string.msg_collection_success);
				iv_salon_collection.setBackgroundResource(R.drawable.dianpu_yishoucang);
			}else{
				DialogUtils.showToast(this, R.string.msg_collection_cancel_success);
				iv_salon_collection.setBackgroundResource(R.drawable.btn_salon_collection);
			}
			break;
		case allItemtype:
			setType(data);
			break;
		default:
			break;
		}
	}
	@Override
	public void onErrorResult(EBusinessType type, String errorCode,
			String errorInfo, Object business) {
		super.onErrorResult(type, errorCode, errorInfo, business);
		switch (type) {
		case salonIndex:
			// Both indicators are ended because the failed call may have come from a refresh or a
			// load-more.
			list_salon_item.onRefreshComplete(page);
			list_salon_item.onLoadComplete(page);
			// A failed load-more gives its page back, so the next load-more asks for it again.
			if(page > 1){
				page --;
			}
			break;
		case collect_sl:
			// The state flipped in onClick is restored, since the server did not change it.
			isCollect = isCollect == 1 ? 0 : 1;
			DialogUtils.showToast(this, errorInfo);
			break;
		default:
			break;
		}
	}
}
