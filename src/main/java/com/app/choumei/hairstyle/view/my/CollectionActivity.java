/*
 * Shows the user's collection screen as two tabs, salons and items, over a two-page ViewPager. A
 * tab is chosen by tapping its label or by swiping, and then changeTab recolours the labels, logs
 * an event and slides an underline that is half the screen wide. The screen width is measured
 * before the views are set up, because the underline size and the animation offsets are both
 * computed from it. The adapter builds each page view only when the pager first asks for it, then
 * keeps it in the views array. lastPosition records which tab the underline currently sits under.
 */
package com.app.choumei.hairstyle.view.my;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.view.BaseActivity;

public class CollectionActivity extends BaseActivity {

	private static final int COLLECTION_SALON = 0;
	private static final int COLLECTION_ITEMS = 1;
	private LinearLayout layout_back;
	private TextView tv_title;

	/****************** salon base view ***********************/
	private TextView tv_no_consumption;
	private TextView tv_back_consumption;
	private ImageView iv_under_line;
	private LinearLayout ll_background;
	private ViewPager vp_choumei_ticket;
	private View[] views;// viewpager 对应的view
	
	public int lastPosition = 0;
	private int winWithd;// 屏幕宽度


	@Override
	protected View getTopView() {
		View view = this.getLayoutInflater().inflate(R.layout.view_title, null);
		initTop(view);
		return view;
	}

	@Override
	protected View getCenterView() {
		View view = this.getLayoutInflater().inflate(
				R.layout.activity_choumei_ticket, null);
		// The width must be known before init, because initUnderline reads winWithd to size the
		// underline.
		getWidAndHei();
		init(view);
		return view;
	}

	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		switch (arg0.getId()) {
		case R.id.tv_no_consumption:
			// Setting the pager to the page it already shows does not fire onPageSelected, so in
			// that case the tab state is refreshed directly. When the page does change, the
			// listener calls changeTab instead.
			if (vp_choumei_ticket.getCurrentItem() == COLLECTION_SALON) {
				changeTab(COLLECTION_SALON);
			}
			vp_choumei_ticket.setCurrentItem(COLLECTION_SALON);
			break;
		case R.id.tv_back_consumption:
			if (vp_choumei_ticket.getCurrentItem() == COLLECTION_ITEMS) {
				changeTab(COLLECTION_ITEMS);
			}
			vp_choumei_ticket.setCurrentItem(COLLECTION_ITEMS);
			break;
		case R.id.layout_back:
			PageManage.goBack();
			break;
		default:
			break;
		}
	}

	private void initTop(View view) {
		layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(R.string.my_collect);

	}

	private void init(View view) {
		// The array length fixes the pager's page count at two, one slot per tab constant.
		views = new View[2];
		tv_no_consumption = (TextView) view
				.findViewById(R.id.tv_no_consumption);
		ll_background = (LinearLayout) view.findViewById(R.id.ll_background);
		tv_no_consumption.setOnClickListener(this);
		tv_no_consumption.setText(R.string.main_tab_salon);

		tv_back_consumption = (TextView) view
				.findViewById(R.id.tv_back_consumption);
		tv_back_consumption.setOnClickListener(this);
		tv_back_consumption.setText(R.string.items);

		iv_under_line = (ImageView) view.findViewById(R.id.iv_under_line);

		vp_choumei_ticket = (ViewPager) view
				.findViewById(R.id.vp_choumei_ticket);
		vp_choumei_ticket.setAdapter(new CollectionPageAdapter());

		vp_choumei_ticket.setOnPageChangeListener(pageChange);
		initUnderline();
	}

	private void getWidAndHei() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		winWithd = outMetrics.widthPixels;// 获得屏幕宽度：
	}

	private void initUnderline() {
		// 初始化下划线宽度
		RelativeLayout.LayoutParams underLineParams = (RelativeLayout.LayoutParams) iv_under_line
				.getLayoutParams();
		// Each tab gets half the screen, so on a 1080 px wide screen the underline is 540 px wide.
		underLineParams.width = winWithd / 2;
		iv_under_line.setLayoutParams(underLineParams);

	}

	/**
	 * 改变Tab颜色
	 * @param currentPage
	 */
	private void changeTab(int currentPage) {
		switch (currentPage) {
		case COLLECTION_SALON:
			UmengCountUtils.onEvent(CollectionActivity.this, "U4-0-0_W_4-8-1");
			tv_no_consumption.setTextColor(getResources().getColor(R.color.title_bg));
			tv_back_consumption.setTextColor(getResources().getColor(R.color.text_color));
			break;

		case COLLECTION_ITEMS:
			UmengCountUtils.onEvent(CollectionActivity.this, "U4-0-0_W_4-8-2");
			tv_back_consumption.setTextColor(getResources().getColor(R.color.title_bg));
			tv_no_consumption.setTextColor(getResources().getColor(R.color.text_color));
			break;
		default:
			break;
		}
		// The animation must start from the old position before lastPosition is overwritten, or
		// the underline would jump instead of slide.
		underLineAnimation(lastPosition, currentPage);
		lastPosition = currentPage;
	}

	/**
	 * 下划线动画
	 * @param lastPosition
	 * @param position
	 */
	private void underLineAnimation(int lastPosition, int position) {
		// The horizontal offset is width × index / 2. On a 1080 px screen, moving from tab 0 to
		// tab 1 slides from 0 to 540. setFillAfter keeps the underline at the end offset, because
		// its layout position stays at the left edge.
		TranslateAnimation anim = new TranslateAnimation(winWithd
				* lastPosition / 2, winWithd * position / 2, 0, 0);
		anim.setDuration(200);
		anim.setFillAfter(true);
		iv_under_line.startAnimation(anim);
	}

	class CollectionPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Views are created once and cached, so a page removed by destroyItem is added again
			// later with its content and loaded data intact.
			if (views[position] == null) {
				createView(position);
			}
			((ViewPager) container).addView(views[position], 0);
			return views[position];
		}

		/**
		 * Removes the view from the pager only; the cached view in views is kept for reuse.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views[position]);

		}
		
		/**
		 * create view
		 * @param position
		 */
		private void createView(int position) {
			// Each page has its own view class, and both share this activity's request queue.
			switch (position) {
			case COLLECTION_SALON:
				views[position] = new SalonCollectionView(
						CollectionActivity.this,mRequestQueue).getView();
				break;
			case COLLECTION_ITEMS:
				views[position] = new ItemsCollectionView(
						CollectionActivity.this,mRequestQueue).getView();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * viewpage滑动监听
	 */
	private ViewPager.OnPageChangeListener pageChange = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Handles swipes and tab taps that change the page, so all tab recolouring and
			// underline movement goes through changeTab.
			changeTab(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int position) {
		}
	};

}
