/*
 * Stand-in for the Android-PullToRefresh library's PullToRefreshScrollView (com.handmark.pulltorefresh):
 * a vertical layout holding a ScrollView (the refreshable view) into which the children given in XML go.
 * It draws no pull header and so never starts a refresh; onRefreshComplete has nothing to close.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends LinearLayout {

	private ScrollView mRefreshableView;

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		ScrollView scrollView = new ScrollView(context, attrs);
		scrollView.setId(View.NO_ID);
		super.addView(scrollView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mRefreshableView = scrollView;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView == null) {
			super.addView(child, index, params);
		} else {
			mRefreshableView.addView(child, index, params);
		}
	}

	public final ScrollView getRefreshableView() {
		return mRefreshableView;
	}

	public final void onRefreshComplete() {
	}
}
