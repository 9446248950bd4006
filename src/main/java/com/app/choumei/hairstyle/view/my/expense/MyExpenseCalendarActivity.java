/*
 * A screen with two tabs: a title bar with a back button, two tab labels above a ViewPager, an
 * underline that slides between the two halves of the screen, and white cover images that swap
 * sides with the selected tab. getTopView reads the screen width, and initUnderline later sizes
 * the images from it, so the top view has to be built before the center view. Tab clicks and page
 * swipes both go through changeTab, which uses the shared lastPosition to animate from the old tab
 * and to ignore a repeat selection. The adapter builds each tab's page once, when it is first
 * needed, and keeps it in views.
 */
package com.app.choumei.hairstyle.view.my.expense;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.util.UMenuWeiXinAndCircleShareUtils;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.view.BaseActivity;

public class MyExpenseCalendarActivity extends BaseActivity{
	/**
	 * Page indices that match the ViewPager positions; changeTab switches on them, and 0 is the
	 * left tab.
	 */
	public static final int NO_EVALUATE = 0;
	public static final int HAS_EVALUATE = 1;
	private ViewPager vp_evaluate;
	private TextView tv_no_evaluate;
	private TextView tv_has_evaluate;
	private ImageView iv_under_line;
	private ImageView iv_white_left;
	private ImageView iv_white_right;
	private View[] views;
	private UMenuWeiXinAndCircleShareUtils share;
	/**
	 * Index of the tab shown last; it starts at 0, so the left tab counts as selected and the
	 * underline starts on the left half.
	 */
	int lastPosition = 0;
	
	private TextView tv_title;
	private LinearLayout layout_back;	
	
	@Override
	protected View getTopView() {
		// Fills winWithd, which initUnderline divides by 2; while it is still 0, all three images
		// would get width 0.
		getWidAndHei();
		
		View topView = getLayoutInflater().inflate(R.layout.view_title, null);
		initTile(topView);
		return topView;
	}

	private void initTile(View topView)
	{
		layout_back = (LinearLayout)topView.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView)topView.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.my_expense_calendar_title));
	}
	
	private void setListener() {
		vp_evaluate.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Ignores a page that is already the current tab; for example, onClick calls
				// changeTab before setCurrentItem, so the selection event that follows is skipped
				// instead of animating and counting twice.
				if (position != lastPosition) {
					changeTab(position);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
	}

	private int winWithd;
	private int winHeight;

	private void getWidAndHei() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		winWithd = dm.widthPixels;
		winHeight = dm.heightPixels;
	}

	@Override
	protected View getCenterView() {
		View centerView = getLayoutInflater().inflate(R.layout.activity_my_expense, null);
		init(centerView);
		setListener();
		return centerView;
	}

	private void init(View centerView) {
		// One slot per tab, left null until the adapter fills it on the first instantiateItem for
		// that position.
		views = new View[2];
		tv_no_evaluate = (TextView) centerView.findViewById(R.id.tv_no_evaluate);
		tv_no_evaluate.setOnClickListener(this);
		tv_has_evaluate = (TextView) centerView.findViewById(R.id.tv_has_evaluate);
		tv_has_evaluate.setOnClickListener(this);
		iv_under_line = (ImageView) centerView.findViewById(R.id.iv_under_line);
		iv_white_right = (ImageView) centerView.findViewById(R.id.iv_white_right);
		iv_white_left = (ImageView) centerView.findViewById(R.id.iv_white_left);
		initUnderline();
		vp_evaluate = (ViewPager) centerView.findViewById(R.id.vp_evaluate);
		vp_evaluate.setAdapter(new MyOrderAdapter());

	}

	private void initUnderline() {
		android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_under_line
				.getLayoutParams();
		// Each image spans half the screen; on a 1080 px screen it is 540 px, so the underline for
		// tab p sits at p*540.
		params.width = winWithd / 2;
		iv_under_line.setLayoutParams(params);

		android.widget.RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) iv_white_right
				.getLayoutParams();
		params2.width = winWithd / 2;
		iv_white_right.setLayoutParams(params2);

		android.widget.RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) iv_white_left
				.getLayoutParams();
		params3.width = winWithd / 2;
		iv_white_left.setLayoutParams(params3);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_no_evaluate:
			// Updating the tab first sets lastPosition to the target, so the onPageSelected that
			// setCurrentItem may fire does nothing.
			changeTab(0);
			vp_evaluate.setCurrentItem(0);
			break;
		case R.id.tv_has_evaluate:
			changeTab(1);
			vp_evaluate.setCurrentItem(1);
			break;
		case R.id.layout_back:
			PageManage.goBack();
			break;
		default:
			break;
		}
	}

	private void changeTab(int currentPage) {
		switch (currentPage) {
		case NO_EVALUATE:
			UmengCountUtils.onEvent(this,"U4-0-0_W_4-5-2");
			tv_no_evaluate.setTextColor(getResources().getColor(R.color.title_bg));
			tv_has_evaluate.setTextColor(getResources().getColor(R.color.text_color));
			// The white images show on the half opposite the selected tab; here the left tab is
			// selected, so the right image is shown.
			iv_white_right.setVisibility(View.VISIBLE);
			iv_white_left.setVisibility(View.GONE);
			break;
		case HAS_EVALUATE:
			UmengCountUtils.onEvent(this,"U4-0-0_W_4-5-1");
			tv_no_evaluate.setTextColor(getResources().getColor(R.color.text_color));
			tv_has_evaluate.setTextColor(getResources().getColor(R.color.title_bg));
			iv_white_right.setVisibility(View.GONE);
			iv_white_left.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// The animation needs the old lastPosition, so it must run before the assignment below;
		// swapping the two lines would animate from the new tab to itself.
		underLineAnimation(lastPosition, currentPage);
		lastPosition = currentPage;
	}

	// Slides the underline from the previous tab's half of the screen to the new one
	private void underLineAnimation(int lastPosition, int position) {
		// Offsets are whole multiples of half the width; going from tab 0 to tab 1 on a 1080 px
		// screen moves X from 0 to 540.
		TranslateAnimation translateAnimation = new TranslateAnimation(lastPosition * winWithd / 2, position
				* winWithd / 2, 0, 0);
		translateAnimation.setDuration(200);
		// Keeps the underline at its end offset; without it, the underline would snap back to its
		// layout place on the left half.
		translateAnimation.setFillAfter(true);
		iv_under_line.startAnimation(translateAnimation);

	}

	class MyOrderAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Always 2, because init sizes views to two slots.
			return views.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the page from the pager; it stays cached in views and instantiateItem
			// adds it back.
			View view = views[position];
			((ViewPager) container).removeView(view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Builds a tab's content only on first use, so later calls reuse the same view.
			if (views[position] == null) {
				setData(position);
			}
			View view = views[position];
			((ViewPager) container).addView(view);
			return view;
		}

		private void setData(int position) {
			switch (position) {
			case 0:
				// Each page is given both tab labels.
				views[position] = 	new NoEvaluate(MyExpenseCalendarActivity.this,tv_no_evaluate,tv_has_evaluate).getView();
				break;
			case 1:
				views[position] = new HasEvaluate(MyExpenseCalendarActivity.this,tv_no_evaluate,tv_has_evaluate).getView();
				break;
			}
		};

	}
	
}
