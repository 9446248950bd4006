/*
 * Abstract base page that builds each screen from one fixed layout with a top slot and a center
 * slot, filled by the views subclasses return from getTopView and getCenterView. onCreate runs
 * controlTitle, sets the layout, then calls initView through doBusiness, so the subclass view
 * factories run inside onCreate. It also supplies empty business-callback handlers and one Volley
 * request queue shared across pages through a static field.
 */
package com.app.choumei.hairstyle.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.view.BasePage;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.inject.IBusinessHandle;

import org.json.JSONObject;

public abstract class BaseActivity extends BasePage implements IBusinessHandle{

	protected LinearLayout top_lay;
	protected LinearLayout center_lay;
	
	/**
	 * 拥有的公用控件
	 */
	public ImageView title_left_btn;
	public ImageView title_right_btn;
	public TextView title_content;

	public View centerView;
	/**
	 * 基本设置view
	 */
	public View topView;
	
	public static RequestQueue mRequestQueue;
	
	@Override
	public void onClick(View v) {
		super.onClick(v);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 控制头部显示
		controlTitle();
		
		// Android requires window features to be requested before content is set, so controlTitle
		// must run ahead of this line.
		setContentView(R.layout.main);
		
		// 业务调用的位置
		doBusiness();
		
		 // Static field created once on the application context and shared by all pages.
		 if (mRequestQueue == null) {
			 // The queue is created after doBusiness, so on the first page ever created it is
			 // still null while getTopView and getCenterView run.
			 mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		 }
	}
	
	/**
	 * 控制标题栏，默认去掉标题栏
	 */
	protected void controlTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
	}
	
	public void initView() {
		
		
		top_lay = (LinearLayout) this.findViewById(R.id.top_lay);
		center_lay = (LinearLayout) this.findViewById(R.id.center_lay);

		// Both factories are called on every initView call. removeAllViews clears the container
		// before addView, so a repeated call replaces the children instead of stacking them.
		topView = getTopView();
		centerView = getCenterView();

		if (topView != null) {
			top_lay.setVisibility(View.VISIBLE);
			top_lay.removeAllViews();
			top_lay.addView(topView, new ViewPager.LayoutParams());
		} else {
			top_lay.removeAllViews();
			// With a null top view the bar is GONE and takes no space.
			top_lay.setVisibility(View.GONE);
		}

		// With a null center view, center_lay keeps whatever children it already had.
		if (centerView != null) {
			center_lay.removeAllViews();
			center_lay.addView(centerView, new ViewPager.LayoutParams());
		} 
	}

	/**
	 * 顶部view的业务设置，子类按需实现
	 */
	public void setTopBusiness() {}
	
	/**
	 * 获取顶部的view，返回null时隐藏顶部
	 * 
	 * @return
	 */
	protected abstract View getTopView();

	/**
	 * 设置中间的view
	 * 
	 * @return
	 */
	protected abstract View getCenterView();

	private void setTopView() {
		if (topView == null) {
			topView = inflater.inflate(R.layout.view_title, null);
		}
		setTopBusiness();
	}

	public void setCenterView(int rId) {
		// initView later overwrites centerView with getCenterView's result, so this inflated view
		// only appears if getCenterView returns it.
		View centerView2 = inflater.inflate(rId, null);
		centerView = centerView2;
	}
	
	/**
	 * 业务实现
	 */
	private void doBusiness() {
		initView();
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * The handlers are empty so that subclasses override only the callbacks they need.
	 */
	@Override
	public void onSucceed(EBusinessType businessType, boolean isCache,
			JSONObject response, Object session) {
		
	}

	@Override
	public void onCancel(EBusinessType businessType, Object session) {
		
	}

	@Override
	public void onErrorResult(EBusinessType businessType, String errorCode,
			String errorInfo, Object session) {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
