/*
 * Shows an item's detail page in a WebView and lets a logged-in user toggle whether the item is
 * collected. getCenterView binds the views in init, then initData reads the "item" object from
 * selfData, configures and loads the WebView, and sets the collection icon from is_collect.
 * Clicking the icon flips isCollect and sends a collect request. onSucceed then shows the toast
 * and icon for the new state, while onErrorResult flips isCollect back. isCollect is the state
 * shared by all these steps, and the icon only changes once the server answers.
 */
package com.app.choumei.hairstyle.view.salon;

import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.Util;
import com.app.choumei.hairstyle.view.BaseActivity;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class PhotoTextDetailActivity extends BaseActivity{
	private LinearLayout layout_back;
	private TextView tv_title;
	private ImageView iv_item_detail_collection;
	private Button btn_item_detail_buy;
	private WebView web_photo_text_detail;
	private JSONObject itemData;
	/**
	 * A value of 1 means collected; initData shows the uncollected icon for both 0 and 2.
	 */
	private int isCollect=0;
	@Override
	protected View getTopView() {
		View view=getLayoutInflater().inflate(R.layout.view_title, null);
		initTop(view);
		return view;
	}

	@Override
	protected View getCenterView() {
		View view=getLayoutInflater().inflate(R.layout.activity_photo_text_detail, null);
		init(view);
		// initData has to run after init, because it uses the WebView and icon fields that init
		// assigns.
		initData();
		return view;
	}	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			  PageManage.goBack();
			break;
		case R.id.iv_item_detail_collection:
			if(!LocalBusiness.getInstance().isLogin(this)){
				// When the user is not logged in, only the login dialog appears, with request code
				// 19; isCollect stays as it was and no request is sent.
				Util.showLoginDialog(this, 19);
				break;
			}
			// isCollect is flipped before the request so it holds the state being asked for.
			// onSucceed reads it to pick the toast and icon. Any value other than 1 becomes 1.
			if(isCollect!=1){
				isCollect=1;
			}else{
				isCollect=0;
			}
			requestCollect();
			break;
		}
	}
	private void  initTop(View view){
		layout_back=(LinearLayout)view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title=(TextView)view.findViewById(R.id.tv_title);
		tv_title.setText(R.string.photo_text_detail_title);
	}
	private void init(View view){
		iv_item_detail_collection=(ImageView)view.findViewById(R.id.iv_item_detail_collection);
		iv_item_detail_collection.setOnClickListener(this);
		btn_item_detail_buy=(Button)view.findViewById(R.id.btn_item_detail_buy);
		btn_item_detail_buy.setOnClickListener(this);
		web_photo_text_detail=(WebView)view.findViewById(R.id.web_photo_text_detail);

	}
	/**
	 * 通过反射替换WebView的缩放控制器并隐藏缩放按钮
	 */
	public void setZoomControlGone(View view) {
        Field field;
		try {
			// Any reflection failure is caught and printed, so the WebView keeps its own zoom
			// controller and the page still loads.
			field = WebView.class.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
	 
	        // The replacement controller is built for the same WebView with its controls already
	        // GONE, so the zoom buttons stay hidden whenever the WebView shows them.
	        ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
	        mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
	        try {
	 
	            field.set(view, mZoomButtonsController);
	 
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
	private void initData(){
		// The only place this dialog is closed is onPageFinished in the client below.
		DialogUtils.showLoading(this, getString(R.string.loading), true);
		itemData=selfData.getJSONObject("item");
		if(itemData!=null){
			String url=itemData.optString("detailurl");
			
			web_photo_text_detail.getSettings().setJavaScriptEnabled(true);
			// Cached content is used even when stale; the network is used only when nothing is
			// cached.
			web_photo_text_detail.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			web_photo_text_detail.getSettings().setBuiltInZoomControls(true);
			setZoomControlGone(web_photo_text_detail);
            //版本大于等于11
			try {
				// Build.VERSION.SDK is a string, so it is parsed here. setDisplayZoomControls
				// exists only from API 11, and any exception is ignored, which leaves the default
				// setting.
				int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
				if(sdkVersion >= 11) {
					web_photo_text_detail.getSettings().setDisplayZoomControls(false);
				}
			} catch (Exception e) {
			}
            //版本大于等于11 end
			web_photo_text_detail.loadUrl(url);
			// Returning true after view.loadUrl keeps every clicked link inside this WebView
			// rather than handing it to another app.
			web_photo_text_detail.setWebViewClient(new WebViewClient() {
				 
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					DialogUtils.closeLoading();
				}
				
			});
			// optInt gives 0 when is_collect is missing, so an absent flag shows the uncollected
			// icon.
			isCollect=itemData.optInt("is_collect");
			switch (isCollect) {
			case 0:
			case 2:
				iv_item_detail_collection.setBackgroundResource(R.drawable.xiangmuxiangqing_shoucang);
				break;
			case 1:
				iv_item_detail_collection.setBackgroundResource(R.drawable.xiangmuxiangqing_yishoucang);
				break;
			}
		}
		
		
	}	
	////////////////////////////////request///////////////////////////////////////////////////////////
	/**
	 * 收藏
	 */
	private void requestCollect(){
		 RequestEntity request = new RequestEntity(EBusinessType.collect, this);
		request.setUrlCut("Salonitem/");
		MyBean bean = request.getRequestParam();
	
		bean.put("user_id", LocalBusiness.getInstance().getUserId(this));
		
		bean.put("itemid", itemData.optString("itemid"));
		
		
		// onClick only ever leaves 0 or 1 here: 1 sends "add" and 0 sends "del".
		if(isCollect==1){
			bean.put("type", "add");
		}else if(isCollect==0){
			bean.put("type", "del");
		}
		// Because this activity was passed to RequestEntity, the outcome arrives in onSucceed or
		// onErrorResult under EBusinessType.collect.
		PortBusiness.getInstance().startBusiness(request, null);
	}
	
	@Override
	public void onSucceed(EBusinessType eBusinessType, boolean bIsCache, JSONObject obj, Object session) {
		super.onSucceed(eBusinessType, bIsCache, obj, session);
		switch (eBusinessType) {
		case collect:
			if(isCollect==1){
				DialogUtils.showToast(this, R.string.msg_collection_success);
				iv_item_detail_collection.setBackgroundResource(R.drawable.xiangmuxiangqing_yishoucang);
			}else{
				DialogUtils.showToast(this, R.string.msg_collection_cancel_success);
				iv_item_detail_collection.setBackgroundResource(R.drawable.xiangmuxiangqing_shoucang);
			}
			break;
		}
	}
	
	@Override
	public void onErrorResult(EBusinessType businessType, String errorCode, String errorInfo, Object session) {
		super.onErrorResult(businessType, errorCode, errorInfo, session);
		switch (businessType) {
		case collect:
			// The flip is undone: a failed "add" turns 1 back into 0, and a failed "del" turns 0
			// back into 1. The icon needs no reset, since it was never changed before the
			// response.
			isCollect = (isCollect==1) ? 0 : 1;
			DialogUtils.showToast(this, errorInfo);
			break;
		}
	}	
}
