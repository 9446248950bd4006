/*
 * A vertical LinearLayout that puts a zero-height header row above its ListView and a footer row
 * inside the list, and turns a downward drag at the list top into a header that grows with the
 * finger. onInterceptTouchEvent decides when a drag becomes a pull. onTouchEvent then resizes the
 * header and, on release, either calls startRefresh or collapses the header through
 * onRefreshComplete. Footer taps and scroll callbacks go through startLoadMore, which checks the
 * isRefreshing and isLoadingMore flags; only the two complete methods clear those flags. Until
 * setupList runs from onFinishInflate, the header has no layout params, so setHeadHeight does
 * nothing.
 */
package com.app.choumei.hairstyle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表容器。
 * It wraps a ListView (mListView): the ListView written inside it in the layout, or a new one when
 * the layout has none. Pulling the list down from its top shows "下拉刷新" / "松开刷新" and, once
 * released far enough, calls onRefresh until onRefreshComplete. When the list is scrolled to its
 * last row (or the "查看更多" row is tapped) it calls onLoadMore until onLoadMoreComplete.
 * setRefresh(false) turns pulling off; setMore(false) hides the "查看更多" row.
 */
public class PullDownListView extends LinearLayout implements AbsListView.OnScrollListener {

	/** 下拉距离和头部高度的比例 */
	private static final float PULL_RATIO = 2f;
	/** 触发刷新的头部高度（dp） */
	private static final int REFRESH_HEIGHT_DP = 60;

	public ListView mListView;

	private OnRefreshListioner mRefreshListioner;

	private LinearLayout headView;
	private TextView headText;
	private ProgressBar headProgress;

	private LinearLayout footView;
	private TextView footText;
	private ProgressBar footProgress;

	private boolean refreshEnable = true;
	private boolean moreEnable = true;
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;

	/**
	 * Header height in pixels at which a release starts a refresh, 60 dp converted. A quarter of
	 * it is the text and footer padding: at density 2 that is 120 px and 30 px.
	 */
	private int refreshHeight;
	private int touchSlop;
	/**
	 * Y where the gesture began. It is reset to the point where the pull was recognised, so the
	 * header height counts from there and does not jump by the touch slop.
	 */
	private float downY;
	/**
	 * True from the move that passes the touch slop at the list top until the finger lifts or the
	 * gesture is cancelled. While it is true, this view gets the events instead of the list.
	 */
	private boolean pulling;

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Builds the header and footer rows but does not attach them; setupList does that once the
	 * children from XML exist.
	 */
	private void init(Context context) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				REFRESH_HEIGHT_DP, getResources().getDisplayMetrics());
		int padding = refreshHeight / 4;

		headView = new LinearLayout(context);
		headView.setOrientation(HORIZONTAL);
		headView.setGravity(Gravity.CENTER);
		headProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headProgress.setVisibility(GONE);
		headView.addView(headProgress);
		headText = new TextView(context);
		headText.setPadding(padding, 0, 0, 0);
		headText.setText("下拉刷新");
		headView.addView(headText);

		footView = new LinearLayout(context);
		footView.setOrientation(HORIZONTAL);
		footView.setGravity(Gravity.CENTER);
		footView.setPadding(0, padding, 0, padding);
		footProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footProgress.setVisibility(GONE);
		footView.addView(footProgress);
		footText = new TextView(context);
		footText.setPadding(padding, 0, 0, 0);
		footText.setText("查看更多");
		footView.addView(footText);
		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setupList();
	}

	/**
	 * Uses the first ListView child, or creates one when the layout has none.
	 */
	private void setupList() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				mListView = (ListView) getChildAt(i);
				break;
			}
		}
		if (mListView == null) {
			mListView = new ListView(getContext());
			mListView.setCacheColorHint(0);
			addView(mListView);
		}
		// 列表占满头部以下的空间
		mListView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		// Height 0 keeps the header hidden until a pull or a refresh sets it through
		// setHeadHeight.
		addView(headView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// The footer is added as not selectable and counts as a list footer, which dataRowCount
		// subtracts.
		mListView.addFooterView(footView, null, false);
		mListView.setOnScrollListener(this);
		// If no adapter is set yet, dataRowCount gives 0 and the footer stays hidden.
		updateFooter();
	}

	public void setRefreshListioner(OnRefreshListioner listioner) {
		mRefreshListioner = listioner;
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setRefresh(boolean enable) {
		refreshEnable = enable;
		// A header already open for a running refresh is left alone until onRefreshComplete closes
		// it.
		if (!enable && !isRefreshing) {
			setHeadHeight(0);
		}
	}

	/**
	 * 是否还有更多数据（显示"查看更多"）
	 */
	public void setMore(boolean more) {
		moreEnable = more;
		updateFooter();
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void onRefreshComplete() {
		isRefreshing = false;
		headProgress.setVisibility(GONE);
		headText.setText("下拉刷新");
		setHeadHeight(0);
	}

	/**
	 * 加载更多结束
	 */
	public void onLoadMoreComplete() {
		isLoadingMore = false;
		updateFooter();
	}

	private void startLoadMore() {
		// Allows one load at a time, none during a refresh, and none without a listener.
		// isLoadingMore stays set until onLoadMoreComplete.
		if (!moreEnable || isLoadingMore || isRefreshing || mRefreshListioner == null) {
			return;
		}
		isLoadingMore = true;
		updateFooter();
		mRefreshListioner.onLoadMore();
	}

	private void startRefresh() {
		isRefreshing = true;
		headProgress.setVisibility(VISIBLE);
		headText.setText("正在刷新...");
		setHeadHeight(refreshHeight);
		if (mRefreshListioner != null) {
			mRefreshListioner.onRefresh();
		} else {
			// With no listener nothing would ever end the refresh, so the header is closed at
			// once.
			onRefreshComplete();
		}
	}

	private void updateFooter() {
		// 没有数据行或没有更多时不显示
		boolean show = moreEnable && dataRowCount() > 0;
		String text = isLoadingMore ? "正在加载..." : "查看更多";
		// The text is set only when it differs, because updateFooter runs on every scroll
		// callback.
		if (!text.contentEquals(footText.getText())) {
			footText.setText(text);
		}
		footText.setVisibility(show ? VISIBLE : GONE);
		footProgress.setVisibility(show && isLoadingMore ? VISIBLE : GONE);
		// Padding drops to 0 when hidden, so the empty footer takes no height.
		int padding = show ? refreshHeight / 4 : 0;
		if (footView.getPaddingTop() != padding) {
			footView.setPadding(0, padding, 0, padding);
		}
		footView.setClickable(show);
	}

	private int dataRowCount() {
		if (mListView == null || mListView.getAdapter() == null) {
			return 0;
		}
		// The list's adapter count includes the header and footer views. For example, a count of
		// 11 with 0 headers and 1 footer gives 10 data rows.
		return mListView.getAdapter().getCount() - mListView.getHeaderViewsCount()
				- mListView.getFooterViewsCount();
	}

	private void setHeadHeight(int height) {
		LayoutParams lp = (LayoutParams) headView.getLayoutParams();
		if (lp != null && lp.height != height) {
			lp.height = height;
			headView.setLayoutParams(lp);
		}
	}

	/**
	 * An empty list counts as at the top. Otherwise position 0 must be first and its row must not
	 * be scrolled above the list's top padding.
	 */
	private boolean isListAtTop() {
		if (mListView.getChildCount() == 0) {
			return true;
		}
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// No interception while pulling is disabled or a refresh runs, so a new pull cannot start
		// during a refresh.
		if (!refreshEnable || isRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move beyond the slop while the list is at the top becomes a pull;
			// other moves stay with the list.
			if (!pulling && ev.getY() - downY > touchSlop && isListAtTop()) {
				pulling = true;
				downY = ev.getY();
			}
			break;
		default:
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The header follows half the finger distance. With refreshHeight 120, a 300 px drag
			// gives 150 px and shows 松开刷新.
			int height = (int) Math.max(0, (ev.getY() - downY) / PULL_RATIO);
			setHeadHeight(height);
			headText.setText(height >= refreshHeight ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			LayoutParams lp = (LayoutParams) headView.getLayoutParams();
			// A cancel never refreshes; only a lift with the header at least refreshHeight tall
			// does. Otherwise onRefreshComplete just resets the text and collapses the header.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && lp.height >= refreshHeight) {
				startRefresh();
			} else {
				onRefreshComplete();
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// True when the last row or the footer is visible; startLoadMore applies the remaining
		// checks.
		if (scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() >= view.getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 数据变化后列表重新布局时也会调到这里，借此更新"查看更多"
		updateFooter();
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface OnRefreshListioner {
		void onRefresh();

		void onLoadMore();
	}
}
