/*
 * A horizontal strip of text tabs, built from a ViewPager adapter's page titles and kept in step
 * with the pager both ways. setViewPager rebuilds the tabs and registers this as the pager's page
 * listener. A tab click moves the pager, and the pager's onPageSelected calls setCurrentItem.
 * setCurrentItem recolours the tabs, scrolls the chosen one toward the centre and redraws.
 * dispatchDraw paints a line under the tab at mSelectedIndex after the children are drawn.
 */
package com.app.choumei.hairstyle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.choumei.hairstyle.R;

/**
 * 排行榜顶部可横向滚动的标签条：标题取自 adapter.getPageTitle，选中的标签变色并带下划线，
 * 点击标签切换页面，翻页时选中的标签滚到可见处。
 */
public class RankingTabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private LinearLayout mTabLayout;
	private ViewPager mViewPager;
	/**
	 * Index of the underlined tab. If it is past the last tab, getChildAt returns null and no line
	 * is drawn.
	 */
	private int mSelectedIndex;

	private int mSelectedColor;
	private int mNormalColor;
	private int mTabPadding;
	private int mLineHeight;
	private Paint mLinePaint = new Paint();

	public RankingTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		mSelectedColor = getResources().getColor(R.color.widget_tab_selected);
		mNormalColor = getResources().getColor(R.color.widget_tab_normal);
		mTabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
				getResources().getDisplayMetrics());
		mLineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
		mLinePaint.setColor(mSelectedColor);
	}

	public void setViewPager(ViewPager viewPager, int initialPosition) {
		mViewPager = viewPager;
		// setOnPageChangeListener replaces any page listener already set on the pager.
		viewPager.setOnPageChangeListener(this);
		mTabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		// A pager without an adapter gives no tabs, but the pager is still moved to
		// initialPosition below.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			// Each tab keeps its own index for its click handler.
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		setCurrentItem(initialPosition);
	}

	private void setCurrentItem(int item) {
		mSelectedIndex = item;
		// The pager is moved only when it differs, so a call coming from onPageSelected does not
		// set the same page again.
		if (mViewPager.getCurrentItem() != item) {
			mViewPager.setCurrentItem(item);
		}
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			tab.setSelected(i == item);
			tab.setTextColor(i == item ? mSelectedColor : mNormalColor);
		}
		final View selected = mTabLayout.getChildAt(item);
		if (selected != null) {
			// Posted so the scroll uses positions from layout. For example, a 400 px wide view and
			// a tab at left 500 with width 100 scrolls to 500 - 150 = 350, centring that tab.
			post(new Runnable() {
				@Override
				public void run() {
					// 让选中的标签居中显示
					smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
				}
			});
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View selected = mTabLayout.getChildAt(mSelectedIndex);
		if (selected != null) {
			// The tab row's left offset is added to the tab's left. Drawing after super places the
			// line over the tabs in the bottom mLineHeight pixels.
			int left = mTabLayout.getLeft() + selected.getLeft();
			canvas.drawRect(left, getHeight() - mLineHeight, left + selected.getWidth(), getHeight(), mLinePaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
