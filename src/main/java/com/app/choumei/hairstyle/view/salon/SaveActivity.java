/*
 * Shows a web page whose address comes in the "saveUrl" extra, keeping a loading layout in front
 * until the page finishes. Both the title's back button and the hardware back key leave the page
 * through PageManage.goBack.
 */
package com.app.choumei.hairstyle.view.salon;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.view.BaseActivity;

public class SaveActivity extends BaseActivity {

	private LinearLayout layout_soft_deal_back;
	
	private WebView wv_choumei_soft_deal;
	private RelativeLayout layout_loding;
	private String saveUrl;
	@Override
	protected View getTopView() {
		View view = getLayoutInflater().inflate(R.layout.view_choumei_soft_deal_title, null); 
		initTitle(view);
		return view;
	}
	/**
	 * @Title: initTitle 
	 * @Description: 初始化标题信息
	 * @param view    
	 * @return void
	 */
	private void initTitle(View view) {
		layout_soft_deal_back = (LinearLayout)view.findViewById(R.id.layout_soft_deal_back);
		layout_soft_deal_back.setOnClickListener(this);
		TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.vip_soft_deal));
	}
	@Override
	protected View getCenterView() {
		View view = getLayoutInflater().inflate(R.layout.activity_soft_deal, null);
		Intent intent = this.getIntent();
		if(intent!=null){
				// saveUrl stays null when the intent lacks the extra.
				saveUrl = intent.getStringExtra("saveUrl");
		}
		init(view);
		return view;
	}

	/**
	 * @Title: init 
	 * @Description: 初始化网页视图并加载saveUrl
	 * @param view    
	 * @return void
	 */
	private void init(View view) {
		wv_choumei_soft_deal = (WebView)view.findViewById(R.id.wv_choumei_soft_deal);
		layout_loding = (RelativeLayout)view.findViewById(R.id.layout_loding);
		// The WebView stays hidden behind the loading layout until onPageFinished swaps their
		// visibility.
		wv_choumei_soft_deal.setVisibility(View.GONE);
		layout_loding.setVisibility(View.VISIBLE);
		wv_choumei_soft_deal.loadUrl(saveUrl);
		wv_choumei_soft_deal.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				wv_choumei_soft_deal.setVisibility(View.VISIBLE);
				layout_loding.setVisibility(View.GONE);
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_soft_deal_back:
			PageManage.goBack();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 监听KeyDown事件，回退事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the whole page instead of stepping back through web history; stopLoading
		// halts any load still running, and returning true consumes the key so the base class does
		// not also handle it.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			wv_choumei_soft_deal.stopLoading();
			PageManage.goBack();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		} 
	}
}
