package com.app.choumei.hairstyle.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.view.discover.zone.adapter.IconPagerAdapter;

import java.util.ArrayList;

/**
 * 我的消息页底部的四个标签（评论、赞、收藏、通知）。
 * Each tab shows the pager adapter's icon (IconPagerAdapter.getIconResId, selected while its page
 * is shown) and a badge with that kind's unread count from LocalBusiness.CurrentUserMsgNumArray.
 * Tapping a tab shows its page; selecting a page sets the top bar title to the tab's title.
 */
public class MyMessagesTabIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private ArrayList<String> mTitles;
	private TopBarView mTopBarView;

	public MyMessagesTabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * 各标签对应的标题，选中时显示在 topBarView 上
	 */
	public void setTabTitle(ArrayList<String> titles, TopBarView topBarView) {
		mTitles = titles;
		mTopBarView = topBarView;
	}

	public void setViewPager(ViewPager viewPager, int initialPosition) {
		mViewPager = viewPager;
		viewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
		setCurrentItem(initialPosition);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private void notifyDataSetChanged() {
		removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View tab = inflater.inflate(R.layout.message_tab_indicator_layout, this, false);
			ImageView icon = (ImageView) tab.findViewById(R.id.message_icon_iv);
			if (adapter instanceof IconPagerAdapter) {
				icon.setImageResource(((IconPagerAdapter) adapter).getIconResId(i));
			}
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		setMsgNum();
	}

	private void setCurrentItem(int item) {
		if (mViewPager.getCurrentItem() != item) {
			mViewPager.setCurrentItem(item);
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == item);
		}
		if (mTopBarView != null && mTitles != null && item >= 0 && item < mTitles.size()) {
			mTopBarView.setTitle(mTitles.get(item));
		}
	}

	/**
	 * 按 LocalBusiness.CurrentUserMsgNumArray 更新各标签的未读数
	 */
	public void setMsgNum() {
		int[] nums = LocalBusiness.CurrentUserMsgNumArray;
		for (int i = 0; i < getChildCount(); i++) {
			TextView numTv = (TextView) getChildAt(i).findViewById(R.id.message_icon_number_tv);
			int num = i < nums.length ? nums[i] : 0;
			if (num > 0) {
				numTv.setText(num > 99 ? "99+" : String.valueOf(num));
				numTv.setVisibility(VISIBLE);
			} else {
				numTv.setVisibility(GONE);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
