/*
 * Shows the page at UrlConst.SoftDealURL in a WebView, with the title text taken from a string
 * resource. A loading layout covers the screen until the web client reports that a page has
 * finished, and then the two swap. Both the title's back row and the hardware back key leave the
 * screen through PageManage.goBack.
 */
package com.app.choumei.hairstyle.view.my.more;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.view.BaseActivity;

public class SoftDealActivity extends BaseActivity {
	
	private LinearLayout layout_soft_deal_back;
	
	private WebView wv_choumei_soft_deal;
	
	private RelativeLayout layout_loding;
	
	@Override
	protected View getTopView() {
		View titleView = getLayoutInflater().inflate(R.layout.view_choumei_soft_deal_title,
				null);
		initTitle(titleView);
		return titleView;
	}
	
	private void initTitle(View titleView){
		layout_soft_deal_back = (LinearLayout)titleView.findViewById(R.id.layout_soft_deal_back);
		layout_soft_deal_back.setOnClickListener(this);
		TextView tv_title = (TextView)titleView.findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.vip_soft_deal));
	}
	
	@Override
	protected View getCenterView() {
		View centerView = getLayoutInflater().inflate(R.layout.activity_soft_deal,
				null);
		init(centerView);
		return centerView;
	}
	
	private void init(View centerView){
		wv_choumei_soft_deal = (WebView)centerView.findViewById(R.id.wv_choumei_soft_deal);
		layout_loding = (RelativeLayout)centerView.findViewById(R.id.layout_loding);
		// The web view stays hidden and the loading layout shown until onPageFinished reverses
		// them.
		wv_choumei_soft_deal.setVisibility(View.GONE);
		layout_loding.setVisibility(View.VISIBLE);
		wv_choumei_soft_deal.loadUrl(UrlConst.SoftDealURL);
        // onPageFinished runs for every page that finishes, including links followed inside the
        // view; each time it leaves the web view showing and the loading layout hidden.
        wv_choumei_soft_deal.setWebViewClient(new WebViewClient() {
			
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Any page still loading is stopped before leaving. Returning true consumes the key,
			// so the default back handling does not also run.
			wv_choumei_soft_deal.stopLoading();	
			PageManage.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
