/*
 * Backs a ViewPager with a caller-owned list of page views. The list index is the page position.
 * instantiateItem adds that same View to the container and returns it as the page key, and
 * destroyItem removes it again, so isViewFromObject only compares identity.
 */
package com.app.choumei.hairstyle.simley;

import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 表情面板的翻页适配器：每页是调用方放进列表的一个View（一页表情格子）。
 * 列表是调用方的对象，调用方改动列表后要调用notifyDataSetChanged。
 */
public class chat_PagerAdapter extends PagerAdapter {
	/**
	 * Held by reference, not copied; getCount reads the list's current size on every call.
	 */
	private List<View> mListViews;

	public chat_PagerAdapter(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
