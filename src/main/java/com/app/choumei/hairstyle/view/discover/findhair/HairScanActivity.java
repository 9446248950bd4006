/*
 * Shows a screen with three tabs in its title bar above a ViewPager that has three pages:
 * recommended, new and special. The int field type holds the selected index, and both paths write
 * it. A tab click sets it, restyles the buttons, then moves the pager. A swipe reaches
 * onPageSelected, which sets it and restyles. The adapter builds each page view only the first
 * time it is shown and keeps it in views for later reuse.
 */
package com.app.choumei.hairstyle.view.discover.findhair;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.dorlavo.anaf.manage.PageManage;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.view.BaseActivity;

public class HairScanActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	
	private LinearLayout layout_back;
	private Button btn_recommend;
	private Button btn_new;
	private Button btn_special;
	
	public ViewPager vp_findhair;
	/**
	 * Holds one slot per page, filled by createView on first display, and its length is the
	 * pager's page count.
	 */
	private View[]views;
	
	private static final int HAIR_RECOMMEND = 0;
	private static final int HAIR_NEW = 1;
	private static final int HAIR_SEPCIAL = 2;
	
	/**
	 * This index is used both to pick the tab style and as the pager position, so the constants 0
	 * to 2 must match the page order in createView.
	 */
	private int type = 0;//默认选中推荐

	@Override
	protected View getTopView() {
		View view = getLayoutInflater().inflate(R.layout.view_title_find_hair, null);
		initTitle(view);
		return view;
	}

	@Override
	protected View getCenterView() {
		View view = getLayoutInflater().inflate(R.layout.activity_findhair, null);
		init(view);
		return view;
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			PageManage.goBack();
			break;
		case R.id.btn_new:
			UmengCountUtils.onEvent(this, "U4-0-0_FX_3-2-2");
			if(type != HAIR_NEW){
				type = HAIR_NEW;
				changeTab();
				vp_findhair.setCurrentItem(type);
			}
			break;
		case R.id.btn_recommend:
			UmengCountUtils.onEvent(this, "U4-0-0_FX_3-2-1");
			if(type != HAIR_RECOMMEND){
				type = HAIR_RECOMMEND;
				changeTab();
				vp_findhair.setCurrentItem(type);
			}
			break;
		case R.id.btn_special:
			UmengCountUtils.onEvent(this, "U4-0-0_FX_3-2-3");
			if(type != HAIR_SEPCIAL){
				type = HAIR_SEPCIAL;
				changeTab();
				vp_findhair.setCurrentItem(type);
				
			}
			
			break;

		default:
			break;
		}
	}
	
	private void initTitle(View view){
		layout_back = (LinearLayout)view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		btn_new = (Button)view.findViewById(R.id.btn_new);
		btn_new.setOnClickListener(this);
		btn_recommend = (Button)view.findViewById(R.id.btn_recommend);
		btn_recommend.setOnClickListener(this);
		btn_special = (Button)view.findViewById(R.id.btn_special);
		btn_special.setOnClickListener(this);
		// Applies the starting highlight for the default index, so this needs all three buttons
		// found first.
		changeTab();
	}
	/**
	 * 更新按钮选中的状态值
	 */
	private void changeTab(){
		// The selected button gets the highlight text color and a scan background, and the other
		// two get white text and diagnose backgrounds; left, center and right drawables follow
		// each button's place in the row.
		switch (type) {
		case HAIR_RECOMMEND:
			btn_recommend.setTextColor(getResources().getColor(R.color.input_info_nickname_rule));
			btn_new.setTextColor(getResources().getColor(R.color.white));
			btn_special.setTextColor(getResources().getColor(R.color.white));
			btn_recommend.setBackgroundResource(R.drawable.hair_scan_top_tab_bg_left_selector);
			btn_new.setBackgroundResource(R.drawable.hair_diagnose_top_tab_bg_center_selector);
			btn_special.setBackgroundResource(R.drawable.hair_diagnose_top_tab_bg_right_selector);
			break;
		case HAIR_NEW:
			btn_recommend.setTextColor(getResources().getColor(R.color.white));
			btn_new.setTextColor(getResources().getColor(R.color.input_info_nickname_rule));
			btn_special.setTextColor(getResources().getColor(R.color.white));
			btn_recommend.setBackgroundResource(R.drawable.hair_diagnose_top_tab_bg_left_selector);
			btn_new.setBackgroundResource(R.drawable.hair_scan_top_tab_bg_center_selector);
			btn_special.setBackgroundResource(R.drawable.hair_diagnose_top_tab_bg_right_selector);
			break;
		case HAIR_SEPCIAL:
			btn_recommend.setTextColor(getResources().getColor(R.color.white));
			btn_new.setTextColor(getResources().getColor(R.color.white));
			btn_special.setTextColor(getResources().getColor(R.color.input_info_nickname_rule));
			btn_recommend.setBackgroundResource(R.drawable.hair_diagnose_top_tab_bg_left_selector);
			btn_new.setBackgroundResource(R.drawable.hair_diagnose_top_tab_bg_center_selector);
			btn_special.setBackgroundResource(R.drawable.hair_scan_top_tab_bg_right_selector);
			break;
		// An index outside 0 to 2 leaves the current styles unchanged.
		default:
			break;
		}
	}
	
	private void init(View view){
		vp_findhair = (ViewPager)view.findViewById(R.id.vp_findhair);
		// A fixed size of 3 sets getCount, so adding a page means growing this and adding a case
		// to createView.
		views = new View[3];
		vp_findhair.setAdapter(new HairScanListAdapter());
		vp_findhair.setOnPageChangeListener(this);
		// Starts on the recommended page to match the initial value of type.
		vp_findhair.setCurrentItem(HAIR_RECOMMEND);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// The position comes from a swipe or from setCurrentItem in onClick, so the tab highlight
		// follows the pager either way.
		type = position;
		changeTab();
	}
	class HairScanListAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return views.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so an identity check
			// matches them.
			return arg0 == arg1;
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			// 页面首次显示时才创建
			if(views[position] == null){
				// For example, the first time position 2 is shown, this builds the special view;
				// when it is shown again, the cached view is added as it is.
				createView(position);
			}
			((ViewPager)container).addView(views[position],0);
			return views[position];
		}
		
		/**
		 * Only detaches the page from the pager and keeps it in views, so the same view object is
		 * re-added next time.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(views[position]);
		}
		
		private void createView(int position){
			switch (position) {
			case 0:
				views[position] = new HairScanRecommendView(HairScanActivity.this).getView();
				break;
			case 1:
				views[position] = new HairScanNewView(HairScanActivity.this).getView();
				break;
			case 2:
				views[position] = new HairScanSpecialView(HairScanActivity.this).getView();
				break;
			default:
				break;
			}
		}
		
	}
}
