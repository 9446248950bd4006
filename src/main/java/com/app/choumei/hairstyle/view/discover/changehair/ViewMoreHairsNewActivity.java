/*
 * Hosts two swipeable pages, the hair-pack catalogue and the downloaded packs, under a pair of tab
 * buttons. The int type is both the selected tab and the pager index, so HAIR_MUSEUM and
 * HAIR_DOWNLOADED must equal their page positions. A tab click sets type, restyles the buttons and
 * moves the pager; a swipe reaches the same state through onPageSelected. PageListAdapter creates
 * pages lazily and keeps them in views. onDestroy releases the receivers only of pages that were
 * actually built.
 */
package com.app.choumei.hairstyle.view.discover.changehair;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.widget.TopBarView;

/**
 * 更多发型：两个页签，发型馆（服务器上的发型包，可下载）和已下载（本地解压的发型包）。
 * 两个页面共用 BaseActivity 的静态请求队列 mRequestQueue，并在 onDestroy 时注销各自的广播接收者。
 */
public class ViewMoreHairsNewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	public static final int HAIR_MUSEUM = 0;
	public static final int HAIR_DOWNLOADED = 1;

	private TopBarView topBar;
	private Button btn_undownload, btn_download;
	private ViewPager pager;
	private View[] views;
	private MoreHairsMuseumView museumView;
	private MoreHairsDlView dlView;
	/**
	 * Starts on the catalogue page, matching the pager's default first item.
	 */
	private int type = HAIR_MUSEUM;

	@Override
	protected View getTopView() {
		return null;
	}

	@Override
	protected View getCenterView() {
		View view = getLayoutInflater().inflate(R.layout.view_more_hairs_activity_layout, null);
		topBar = (TopBarView) view.findViewById(R.id.topbar);
		topBar.setTitle("更多发型");
		topBar.setRightState(false);
		topBar.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_undownload = (Button) view.findViewById(R.id.btn_undownload);
		btn_undownload.setOnClickListener(this);
		btn_download = (Button) view.findViewById(R.id.btn_download);
		btn_download.setOnClickListener(this);
		pager = (ViewPager) view.findViewById(R.id.pager);
		// The pages are built by the pager once the activity is laid out, so they find this
		// page's request queue in mRequestQueue, which BaseActivity sets after getCenterView.
		views = new View[2];
		pager.setAdapter(new PageListAdapter());
		pager.setOnPageChangeListener(this);
		// Styles the buttons for the initial type before any page change arrives.
		changeTab();
		return view;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_undownload:
			// Skips work when the tab is already selected. setCurrentItem then fires
			// onPageSelected, which sets the same type again.
			if (type != HAIR_MUSEUM) {
				type = HAIR_MUSEUM;
				changeTab();
				pager.setCurrentItem(type);
			}
			break;
		case R.id.btn_download:
			if (type != HAIR_DOWNLOADED) {
				type = HAIR_DOWNLOADED;
				changeTab();
				pager.setCurrentItem(type);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each case styles both buttons, because the previously selected one must be reset. Selecting
	 * HAIR_DOWNLOADED gives the right button white text on its pressed background and returns the
	 * left one to title_bg text on its normal background.
	 */
	private void changeTab() {
		switch (type) {
		case HAIR_MUSEUM:
			btn_undownload.setTextColor(getResources().getColor(R.color.white));
			btn_download.setTextColor(getResources().getColor(R.color.title_bg));
			btn_undownload.setBackgroundResource(R.drawable.btn_hair_setting_left_press);
			btn_download.setBackgroundResource(R.drawable.btn_hair_setting_right_normal);
			break;
		case HAIR_DOWNLOADED:
			btn_undownload.setTextColor(getResources().getColor(R.color.title_bg));
			btn_download.setTextColor(getResources().getColor(R.color.white));
			btn_undownload.setBackgroundResource(R.drawable.btn_hair_setting_left_normal);
			btn_download.setBackgroundResource(R.drawable.btn_hair_setting_right_press);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A page that was never shown has no view object, hence the null checks.
		if (museumView != null) {
			museumView.unregisterReceiver();
		}
		if (dlView != null) {
			dlView.unregisterReceiver();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps type in step when the user swipes instead of tapping a tab.
		type = position;
		changeTab();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	class PageListAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Always two, the length of views.
			return views.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Pages are built once and kept, so each registers its receiver only once.
			if (views[position] == null) {
				createView(position);
			}
			((ViewPager) container).addView(views[position], 0);
			return views[position];
		}

		/**
		 * Only detaches the view. It stays in views, so instantiateItem reattaches the same page
		 * later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views[position]);
		}

		/**
		 * Builds the page object for an index and stores it in the field that onDestroy reads. Any
		 * other index leaves views untouched.
		 */
		private void createView(int index) {
			switch (index) {
			case HAIR_MUSEUM:
				museumView = new MoreHairsMuseumView(ViewMoreHairsNewActivity.this);
				views[index] = museumView.getView();
				break;
			case HAIR_DOWNLOADED:
				dlView = new MoreHairsDlView(ViewMoreHairsNewActivity.this);
				views[index] = dlView.getView();
				break;
			}
		}
	}

}
