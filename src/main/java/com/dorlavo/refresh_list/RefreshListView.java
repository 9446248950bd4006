/*
 * A ListView with its own pull-down header and a footer that can be tapped or reached by
 * scrolling, driven by a small state machine. onTouchEvent tracks a drag that starts at the first
 * position and moves the header by changing its top padding. It steps state through DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, and a release in RELEASE_TO_REFRESH calls
 * refresh. updateMore sets the footer's visibility; both complete methods and setAdapter run it.
 * load sets isLoading, which stays set until onLoadComplete. The scroll callbacks record whether
 * the end is visible and load when scrolling stops there.
 */
package com.dorlavo.refresh_list;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with a pull-down header that asks for a refresh and a "more" footer that asks for the
 * next page. The list has this one header of its own (getHeaderViewsCount() counts it).
 * <p>
 * The owner answers onRefresh()/onLoad() by loading, then calls onRefreshComplete(page) or
 * onLoadComplete(page) with the number of pages now shown. The footer stays on while the rows
 * shown fill all those pages (rows >= page * pageCount), so a short page ends the list.
 * <p>
 * XML attributes: auto_load_more (default true: scrolling to the end loads the next page; the
 * footer can always be tapped), use_more_view (default true: false never offers more pages).
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	/**
	 * Header states; only changeHeadState writes state.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	/** Finger distance per pixel the header moves. */
	private static final int RATIO = 3;

	private LinearLayout headView;
	private ProgressBar headProgress;
	private TextView headTips;
	private TextView headLastUpdated;
	/**
	 * Measured height of the header content; a top padding of minus this hides the header.
	 */
	private int headHeight;

	private LinearLayout footView;
	private LinearLayout footContent;
	private ProgressBar footProgress;
	private TextView footTips;

	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;

	private int pageCount = 20;
	private int state = DONE;
	/**
	 * Whether startY holds a gesture start taken at the first position during this touch.
	 */
	private boolean isRecord;
	private int startY;
	private boolean isLoading;
	/**
	 * Set only by updateMore; load does nothing while it is false.
	 */
	private boolean hasMore;
	/** Pages shown as last completed; a new adapter is measured against it. */
	private int shownPages = 1;
	private boolean atEnd;

	private boolean autoLoadMore = true;
	private boolean useMoreView = true;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// Attributes are matched by plain name in any namespace; unmatched ones keep the
			// defaults.
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				String name = attrs.getAttributeName(i);
				if ("auto_load_more".equals(name)) {
					autoLoadMore = attrs.getAttributeBooleanValue(i, true);
				} else if ("use_more_view".equals(name)) {
					useMoreView = attrs.getAttributeBooleanValue(i, true);
				}
			}
		}
		int pad = dp(10);

		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.HORIZONTAL);
		headView.setGravity(Gravity.CENTER);
		headView.setPadding(0, 0, 0, 0);
		LinearLayout headContent = new LinearLayout(context);
		headContent.setOrientation(LinearLayout.HORIZONTAL);
		headContent.setGravity(Gravity.CENTER);
		headContent.setPadding(pad, pad, pad, pad);
		headProgress = new ProgressBar(context);
		headProgress.setLayoutParams(new LinearLayout.LayoutParams(dp(24), dp(24)));
		headProgress.setVisibility(View.GONE);
		LinearLayout headTexts = new LinearLayout(context);
		headTexts.setOrientation(LinearLayout.VERTICAL);
		headTexts.setGravity(Gravity.CENTER);
		headTexts.setPadding(pad, 0, 0, 0);
		headTips = new TextView(context);
		headTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		headTips.setText("\u4e0b\u62c9\u5237\u65b0");// 下拉刷新
		headLastUpdated = new TextView(context);
		headLastUpdated.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		headLastUpdated.setVisibility(View.GONE);
		headTexts.addView(headTips);
		headTexts.addView(headLastUpdated);
		headContent.addView(headProgress);
		headContent.addView(headTexts);
		headView.addView(headContent);
		headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measured unconstrained so the height is known before any layout; 50 dp is used if
		// measuring gives nothing.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		if (headHeight <= 0) {
			headHeight = dp(50);
		}
		// A negative top padding equal to the height hides the header above the list.
		headView.setPadding(0, -headHeight, 0, 0);
		addHeaderView(headView, null, false);

		footView = new LinearLayout(context);
		footView.setOrientation(LinearLayout.VERTICAL);
		footView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		footContent = new LinearLayout(context);
		footContent.setOrientation(LinearLayout.HORIZONTAL);
		footContent.setGravity(Gravity.CENTER);
		footContent.setPadding(pad, pad, pad, pad);
		footProgress = new ProgressBar(context);
		footProgress.setLayoutParams(new LinearLayout.LayoutParams(dp(20), dp(20)));
		footProgress.setVisibility(View.GONE);
		footTips = new TextView(context);
		footTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		footTips.setPadding(pad, 0, 0, 0);
		footTips.setText("\u67e5\u770b\u66f4\u591a");// 查看更多
		footContent.addView(footProgress);
		footContent.addView(footTips);
		footContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		// Only the content is hidden; footView stays attached and empty, so getFooterViewsCount
		// does not change.
		footContent.setVisibility(View.GONE);
		footView.addView(footContent);
		addFooterView(footView, null, false);

		// Registered through super, so the list is its own scroll listener; a later
		// setOnScrollListener call would replace it.
		super.setOnScrollListener(this);
	}

	private int dp(int dp) {
		// Rounds to the nearest pixel: 10 dp at density 1.55 gives 15.5 + 0.5 = 16.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setonLoadListener(OnLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	/**
	 * Rows of one page.
	 */
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	/**
	 * The refresh asked for is over; page is the number of pages now shown.
	 */
	public void onRefreshComplete(int page) {
		// Shows the time stamp only after a refresh that really ran.
		if (state == REFRESHING) {
			headLastUpdated.setText("\u6700\u8fd1\u66f4\u65b0: "// 最近更新:
					+ new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
			headLastUpdated.setVisibility(View.VISIBLE);
		}
		changeHeadState(DONE);
		updateMore(page);
	}

	/**
	 * The page asked for is over (loaded or not); page is the number of pages now shown.
	 */
	public void onLoadComplete(int page) {
		isLoading = false;
		updateMore(page);
	}

	/** An adapter set after onRefreshComplete (as the home page does) still offers more pages. */
	@Override
	public void setAdapter(android.widget.ListAdapter adapter) {
		super.setAdapter(adapter);
		if (footContent != null) {
			updateMore(shownPages);
		}
	}

	private void updateMore(int page) {
		shownPages = page;
		// Counts data rows only. With pageCount 20 and page 2, 40 rows keep the footer, while 35
		// rows hide it because the last page was short.
		int rows = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		hasMore = useMoreView && loadListener != null && rows > 0 && rows >= page * pageCount;
		// Resets progress and text, so a finished load leaves the footer reading 查看更多.
		footProgress.setVisibility(View.GONE);
		footTips.setText("\u67e5\u770b\u66f4\u591a");// 查看更多
		footContent.setVisibility(hasMore ? View.VISIBLE : View.GONE);
	}

	private void load() {
		// No load while one is running, during a refresh, or when there are no more pages.
		if (!hasMore || isLoading || state == REFRESHING || loadListener == null) {
			return;
		}
		isLoading = true;
		footProgress.setVisibility(View.VISIBLE);
		footTips.setText("\u6b63\u5728\u52a0\u8f7d...");// 正在加载...
		loadListener.onLoad();
	}

	private void refresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void changeHeadState(int newState) {
		state = newState;
		switch (newState) {
		case PULL_TO_REFRESH:
			headProgress.setVisibility(View.GONE);
			headTips.setText("\u4e0b\u62c9\u5237\u65b0");// 下拉刷新
			break;
		case RELEASE_TO_REFRESH:
			headProgress.setVisibility(View.GONE);
			headTips.setText("\u677e\u5f00\u7acb\u5373\u5237\u65b0");// 松开立即刷新
			break;
		case REFRESHING:
			// Padding 0 shows the whole header while refreshing.
			headView.setPadding(0, 0, 0, 0);
			headProgress.setVisibility(View.VISIBLE);
			headTips.setText("\u6b63\u5728\u5237\u65b0...");// 正在刷新...
			break;
		default:
			// Hides the header again by restoring the negative padding.
			headView.setPadding(0, -headHeight, 0, 0);
			headProgress.setVisibility(View.GONE);
			headTips.setText("\u4e0b\u62c9\u5237\u65b0");// 下拉刷新
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Pull handling needs a refresh listener; without one, every event goes straight to
		// ListView.
		if (refreshListener != null) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The start is recorded only when position 0 is first visible. A drag that scrolls
				// back to the top records its start on the first move there.
				if (getFirstVisiblePosition() == 0) {
					isRecord = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isRecord && getFirstVisiblePosition() == 0) {
					isRecord = true;
					startY = y;
				}
				// No pulling during a refresh or a page load.
				if (isRecord && state != REFRESHING && !isLoading) {
					// Offset in header pixels: a 180 px drag gives 60, which reaches
					// RELEASE_TO_REFRESH when headHeight is 60 or less.
					int offset = (y - startY) / RATIO;
					if (state == DONE) {
						if (offset > 0) {
							changeHeadState(PULL_TO_REFRESH);
						}
					} else if (state == PULL_TO_REFRESH) {
						// Keeps the list at its first position while the header is being pulled.
						setSelection(0);
						if (offset >= headHeight) {
							changeHeadState(RELEASE_TO_REFRESH);
						} else if (offset <= 0) {
							changeHeadState(DONE);
						}
					} else if (state == RELEASE_TO_REFRESH) {
						setSelection(0);
						if (offset <= 0) {
							changeHeadState(DONE);
						} else if (offset < headHeight) {
							changeHeadState(PULL_TO_REFRESH);
						}
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						// A padding of offset - headHeight hides the header at offset 0, shows it
						// fully at headHeight and stretches it beyond that. Returning true keeps
						// ListView from scrolling on the same move.
						headView.setPadding(0, offset - headHeight, 0, 0);
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A release in PULL_TO_REFRESH collapses the header; REFRESHING stays until
				// onRefreshComplete.
				if (state == PULL_TO_REFRESH) {
					changeHeadState(DONE);
				} else if (state == RELEASE_TO_REFRESH) {
					changeHeadState(REFRESHING);
					refresh();
				}
				isRecord = false;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// True when the last item, counting the header and footer, is on screen.
		atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when scrolling stops at the end with auto loading on; load applies the
		// remaining checks.
		if (scrollState == SCROLL_STATE_IDLE && autoLoadMore && atEnd) {
			load();
		}
	}
}
