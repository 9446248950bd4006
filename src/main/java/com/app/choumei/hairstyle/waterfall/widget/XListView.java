/*
 * Lays out and scrolls all rows from one offset, mScrollY, in content coordinates. layoutContent
 * measures the fixed rows, calls ensureRecords to place items lazily into the shortest column and
 * store their column, top and height in parallel arrays, clamps the scroll, then attaches visible
 * items and scraps the rest by view type for reuse. Touch handling turns a drag into header growth
 * at the top, footer stretch at the bottom, or plain scrolling; release starts a refresh, a load
 * or a fling that computeScroll advances frame by frame. The data observer, setAdapter and a width
 * change set mDataChanged, so the next layout discards every record and starts again from position
 * 0.
 */
package com.app.choumei.hairstyle.waterfall.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.app.choumei.hairstyle.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 瀑布流列表：adapter 的行按列排布（每行放进当前最短的一列），支持下拉刷新和上拉加载更多。
 *
 * Rows, top to bottom: the pull-to-refresh header (position 0, normally 0 px high), the views
 * given to addHeaderView (full width), the adapter's items in columns, and the "查看更多" footer
 * while pull-load is enabled. Item click positions count the refresh header and the added
 * headers, so adapter item n is position n + 1 + getHeaderViewsCount().
 * Columns come from the PinterestLikeAdapterView attributes (plaColumnNumber, default 2;
 * plaLandscapeColumnNumber; plaColumnPaddingLeft/Right). Only the items on screen are attached;
 * items scrolled away are reused as convertView.
 */
public class XListView extends PLA_AdapterView<ListAdapter> {

	/**
	 * States shared by the header and footer: normal, ready to act on release, and loading.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * Milliseconds for the header or footer to animate back.
	 */
	private static final int SCROLL_DURATION = 400;
	/** 上拉超过这个距离（dp）松手就加载更多 */
	private static final int PULL_LOAD_MORE_DELTA_DP = 50;
	/** 手指移动距离与头部/底部伸出距离的比例 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * Which value mResetScroller animates: the header's visible height or the footer's stretch.
	 */
	private static final int RESET_HEADER = 0;
	private static final int RESET_FOOTER = 1;

	private ListAdapter mAdapter;
	private boolean mDataChanged;
	/**
	 * Any adapter change marks every record stale; the next onLayout recycles all items and lays
	 * out from position 0.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	/**
	 * Portrait column count, raised to at least 1 when read from attributes.
	 */
	private int mColumnNumber = 2;
	/**
	 * Any non-positive value makes landscape use mColumnNumber as well.
	 */
	private int mLandscapeColumnNumber = -1;
	/**
	 * Inset inside each column; an item is the column width minus both paddings.
	 */
	private int mColumnPaddingLeft;
	private int mColumnPaddingRight;

	// 下拉刷新头部
	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	/**
	 * Full measured height of the refresh header; pulling beyond it makes release start a refresh.
	 */
	private int mHeaderContentHeight;
	/**
	 * How much of the header is pulled into view; the header is laid out with its bottom at this
	 * height, so 0 hides it.
	 */
	private int mHeaderVisibleHeight;
	private int mHeaderState = STATE_NORMAL;

	// 加载更多底部
	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	/**
	 * Empty space below the footer while it is pulled up, which lifts the footer above the bottom
	 * edge.
	 */
	private int mFooterBottomMargin;
	/**
	 * PULL_LOAD_MORE_DELTA_DP in pixels; at density 3 that is 150 px.
	 */
	private int mPullLoadMoreDelta;

	/** addHeaderView 加入的行 */
	private final ArrayList<FixedViewInfo> mHeaderViewInfos = new ArrayList<FixedViewInfo>();

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private IXListViewListener mListViewListener;

	// 各 item 的布局记录：所在列、相对 item 区顶部的位置、高度
	private int[] mItemColumn = new int[32];
	/**
	 * Parallel to mItemColumn and mItemHeight and indexed by adapter position; only the first
	 * mRecordCount entries are valid, and they cover positions from 0 with no gaps.
	 */
	private int[] mItemTop = new int[32];
	private int[] mItemHeight = new int[32];
	/**
	 * Number of positions laid out so far.
	 */
	private int mRecordCount;
	/**
	 * Bottom of each column relative to the top of the item area, one entry per column.
	 */
	private int[] mColumnBottom = new int[0];
	/**
	 * Content y where items start: top padding plus visible header height plus the fixed header
	 * rows.
	 */
	private int mItemsTop;
	/**
	 * Largest allowed mScrollY, recomputed on each layoutContent pass.
	 */
	private int mMaxScroll;

	/**
	 * Item views attached as children, keyed by adapter position.
	 */
	private final SparseArray<View> mActiveViews = new SparseArray<View>();
	/**
	 * Views obtained and measured by ensureRecords but not attached; layoutContent attaches the
	 * visible ones and scraps the others at its end.
	 */
	private final SparseArray<View> mMeasuredViews = new SparseArray<View>();
	/**
	 * Detached views per item view type, handed back to the adapter as convertView.
	 */
	private final SparseArray<ArrayList<View>> mScrapViews = new SparseArray<ArrayList<View>>();
	/**
	 * The type each obtained view was made for, so scrapView can file it under that type.
	 */
	private final HashMap<View, Integer> mViewTypes = new HashMap<View, Integer>();

	/**
	 * Content y at the top edge of the view.
	 */
	private int mScrollY;
	private Scroller mFlingScroller;
	private Scroller mResetScroller;
	private int mResetMode;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	private float mLastY;
	private float mDownY;
	private boolean mIsBeingDragged;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinterestLikeAdapterView);
			// Values below 1 are raised to 1, so getColumnWidth never divides by zero.
			mColumnNumber = Math.max(1, a.getInt(R.styleable.PinterestLikeAdapterView_plaColumnNumber, 2));
			mLandscapeColumnNumber = a.getInt(R.styleable.PinterestLikeAdapterView_plaLandscapeColumnNumber, -1);
			mColumnPaddingLeft = a.getDimensionPixelSize(R.styleable.PinterestLikeAdapterView_plaColumnPaddingLeft, 0);
			mColumnPaddingRight = a.getDimensionPixelSize(R.styleable.PinterestLikeAdapterView_plaColumnPaddingRight, 0);
			a.recycle();
		}
		mFlingScroller = new Scroller(context);
		mResetScroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		mMinimumVelocity = config.getScaledMinimumFlingVelocity();
		mMaximumVelocity = config.getScaledMaximumFlingVelocity();
		mPullLoadMoreDelta = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				PULL_LOAD_MORE_DELTA_DP, getResources().getDisplayMetrics());

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated against this view only for layout params, then added; header and footer are
		// children before any item.
		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		addView(mHeaderView);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		addView(mFooterView);
		// The footer stays hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(GONE);
	}

	// ------------------------------------------------------------------ 对外接口

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The observer moves from the old adapter to the new one, so the old adapter no longer
		// triggers layouts.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Old item views are scrapped and the scrap is then dropped, since the new adapter's view
		// types need not match the old ones.
		recycleAllItems();
		mScrapViews.clear();
		mViewTypes.clear();
		// Back to the top with any fling stopped.
		mScrollY = 0;
		mFlingScroller.forceFinished(true);
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	public void addHeaderView(View v, Object data, boolean isSelectable) {
		FixedViewInfo info = new FixedViewInfo();
		info.view = v;
		info.data = data;
		info.isSelectable = isSelectable;
		mHeaderViewInfos.add(info);
		// Added as a child and laid out full width above the items, each later header row below
		// the earlier ones.
		addView(v);
		requestLayout();
	}

	/** The rows added by addHeaderView that the list still shows. */
	public int getHeaderViewsCount() {
		return mHeaderViewInfos.size();
	}

	public boolean removeHeaderView(View v) {
		for (int i = 0; i < mHeaderViewInfos.size(); i++) {
			// Matches by identity; returns false when v was not added through addHeaderView.
			if (mHeaderViewInfos.get(i).view == v) {
				mHeaderViewInfos.remove(i);
				removeView(v);
				requestLayout();
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE rather than GONE, so the header keeps its measured height.
		mHeaderContent.setVisibility(enable ? VISIBLE : INVISIBLE);
	}

	/**
	 * 是否显示"查看更多"并允许上拉加载
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			// With the content GONE, layoutContent counts the footer as 0 px high.
			mFooterContent.setVisibility(GONE);
			mFooterContent.setOnClickListener(null);
			mFooterContent.setClickable(false);
		} else {
			// Enabling clears a pending load, so a tap or a pull can start a new one.
			mPullLoading = false;
			mFooterContent.setVisibility(VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
		requestLayout();
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void stopRefresh() {
		// Acts only during a refresh; with mPullRefreshing already false, the header then animates
		// back to 0.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/**
	 * 加载更多结束
	 */
	public void stopLoadMore() {
		// The footer returns to its normal hint; the list does not move.
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * 头部显示的上次刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	// ------------------------------------------------------------------ 头部和底部状态

	private void setHeaderState(int state) {
		// A repeated state is ignored, so the calls made on every move don't rewrite the arrow and
		// text each time.
		if (state == mHeaderState) {
			return;
		}
		switch (state) {
		case STATE_READY:
			mHeaderArrow.setVisibility(VISIBLE);
			mHeaderProgress.setVisibility(INVISIBLE);
			// The arrow turns over when a release would refresh.
			mHeaderArrow.setRotation(180);
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_LOADING:
			mHeaderArrow.setVisibility(INVISIBLE);
			mHeaderProgress.setVisibility(VISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			mHeaderArrow.setVisibility(VISIBLE);
			mHeaderProgress.setVisibility(INVISIBLE);
			mHeaderArrow.setRotation(0);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			break;
		}
		mHeaderState = state;
	}

	private void setFooterState(int state) {
		switch (state) {
		case STATE_READY:
			mFooterProgress.setVisibility(INVISIBLE);
			mFooterHint.setVisibility(VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_ready);
			break;
		case STATE_LOADING:
			mFooterHint.setVisibility(INVISIBLE);
			mFooterProgress.setVisibility(VISIBLE);
			break;
		default:
			mFooterProgress.setVisibility(INVISIBLE);
			mFooterHint.setVisibility(VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
			break;
		}
	}

	private void startLoadMore() {
		// Blocks a second load while one runs and any load while disabled; stopLoadMore or
		// setPullLoadEnable(true) clears the flag.
		if (mPullLoading || !mEnablePullLoad) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		// Measures the header here when no layout pass has done it yet.
		if (mHeaderContentHeight == 0) {
			measureFullWidth(mHeaderView);
			mHeaderContentHeight = mHeaderView.getMeasuredHeight();
		}
		// The delta arrives already divided by OFFSET_RADIO; the height never goes below 0.
		mHeaderVisibleHeight = Math.max(0, (int) (mHeaderVisibleHeight + delta));
		if (mEnablePullRefresh && !mPullRefreshing) {
			// For example with a 60 px header, 61 px pulled shows the ready hint and 60 px or less
			// the normal hint; during a refresh the loading state stays.
			setHeaderState(mHeaderVisibleHeight > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
		}
		// The header only grows at the top, so the scroll is pinned at 0.
		mScrollY = 0;
		layoutContent();
		invalidate();
	}

	private void resetHeaderHeight() {
		int height = mHeaderVisibleHeight;
		if (height == 0) {
			return;
		}
		// 刷新中且头部没有完全露出时保持不动
		if (mPullRefreshing && height <= mHeaderContentHeight) {
			return;
		}
		// While refreshing the header settles at its full height, otherwise it closes;
		// computeScroll applies the animation.
		int finalHeight = mPullRefreshing ? mHeaderContentHeight : 0;
		mResetMode = RESET_HEADER;
		// For example 150 px pulled while refreshing with a 60 px header animates from 150 to 60.
		mResetScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		mFooterBottomMargin = Math.max(0, (int) (mFooterBottomMargin + delta));
		if (mEnablePullLoad && !mPullLoading) {
			// With a 150 px threshold, 151 px of stretch shows the ready hint.
			setFooterState(mFooterBottomMargin > mPullLoadMoreDelta ? STATE_READY : STATE_NORMAL);
		}
		// 保持停在底部，让伸出的部分可见
		mScrollY = Integer.MAX_VALUE / 2;
		// layoutContent clamps this oversized value to mMaxScroll, which grows with the stretch,
		// so the view stays at the new bottom.
		layoutContent();
		invalidate();
	}

	private void resetFooterHeight() {
		// Nothing to animate when the footer is not stretched.
		if (mFooterBottomMargin > 0) {
			mResetMode = RESET_FOOTER;
			mResetScroller.startScroll(0, mFooterBottomMargin, 0, -mFooterBottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	// ------------------------------------------------------------------ 测量和布局

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Rows without params are full width and as tall as their content.
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes its own size from the parent; children are measured in layoutContent instead.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only a width change matters here, because column and item widths derive from it.
		if (w != oldw) {
			// 列宽变了，重新排
			mDataChanged = true;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Stale data drops all records and views; layoutContent then places items again from
		// position 0.
		if (mDataChanged) {
			mDataChanged = false;
			recycleAllItems();
		} else {
			// 已显示的 item 尺寸变了时，从它开始重新排
			int changedFrom = -1;
			for (int i = 0; i < mActiveViews.size(); i++) {
				int pos = mActiveViews.keyAt(i);
				View v = mActiveViews.valueAt(i);
				// Only attached items that asked for layout are remeasured, and the smallest
				// position whose height changed is kept.
				if (pos < mRecordCount && v.isLayoutRequested()) {
					measureItem(v);
					if (v.getMeasuredHeight() != mItemHeight[pos] && (changedFrom < 0 || pos < changedFrom)) {
						changedFrom = pos;
					}
				}
			}
			if (changedFrom >= 0) {
				// Records before that position stay; it and every later item are placed again by
				// layoutContent.
				truncateRecords(changedFrom);
			}
		}
		layoutContent();
	}

	private int getColumnCount() {
		if (mLandscapeColumnNumber > 0
				&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return mLandscapeColumnNumber;
		}
		return mColumnNumber;
	}

	private int getColumnWidth() {
		// Integer division; for example 720 px with 10 px padding on each side and 2 columns gives
		// 350 px, any remainder left unused at the right.
		return Math.max(0, (getWidth() - getPaddingLeft() - getPaddingRight()) / getColumnCount());
	}

	private int getItemWidth() {
		// With 5 px column paddings on each side, a 350 px column holds a 340 px item.
		return Math.max(0, getColumnWidth() - mColumnPaddingLeft - mColumnPaddingRight);
	}

	private void measureFullWidth(View v) {
		LayoutParams lp = v.getLayoutParams();
		int width = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
		// A fixed layout height is used exactly; otherwise the view takes its natural height.
		int heightSpec = lp != null && lp.height >= 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	private void measureItem(View v) {
		LayoutParams lp = v.getLayoutParams();
		int heightSpec = lp != null && lp.height >= 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		v.measure(MeasureSpec.makeMeasureSpec(getItemWidth(), MeasureSpec.EXACTLY), heightSpec);
	}

	private View obtainView(int position) {
		int type = mAdapter.getItemViewType(position);
		View convertView = null;
		// Negative view types are never reused, so no scrap is looked up for them.
		if (type >= 0) {
			ArrayList<View> scrap = mScrapViews.get(type);
			if (scrap != null && !scrap.isEmpty()) {
				// Takes the most recently scrapped view of the same type.
				convertView = scrap.remove(scrap.size() - 1);
			}
		}
		View v = mAdapter.getView(position, convertView, this);
		// When the adapter made a new view instead of using convertView, the old view's type entry
		// is dropped.
		if (v != convertView && convertView != null) {
			mViewTypes.remove(convertView);
		}
		mViewTypes.put(v, type);
		if (v.getLayoutParams() == null) {
			// Views without params get full-width, wrap-content params so the measure helpers can
			// read lp.height.
			v.setLayoutParams(generateDefaultLayoutParams());
		}
		return v;
	}

	private void scrapView(View v) {
		Integer type = mViewTypes.get(v);
		// Views of negative or unknown type are forgotten rather than kept for reuse.
		if (type == null || type < 0) {
			mViewTypes.remove(v);
			return;
		}
		ArrayList<View> scrap = mScrapViews.get(type);
		if (scrap == null) {
			scrap = new ArrayList<View>();
			mScrapViews.put(type, scrap);
		}
		scrap.add(v);
	}

	/** 移除所有 item，清空布局记录 */
	private void recycleAllItems() {
		for (int i = 0; i < mActiveViews.size(); i++) {
			View v = mActiveViews.valueAt(i);
			removeViewInLayout(v);
			scrapView(v);
		}
		mActiveViews.clear();
		for (int i = 0; i < mMeasuredViews.size(); i++) {
			scrapView(mMeasuredViews.valueAt(i));
		}
		mMeasuredViews.clear();
		mRecordCount = 0;
		// Column bottoms restart at 0 for the current column count.
		mColumnBottom = new int[getColumnCount()];
	}

	/** 丢掉 position 及之后的布局记录 */
	private void truncateRecords(int position) {
		// Never grows the count; for example 10 records truncated at 4 keep positions 0 to 3.
		mRecordCount = Math.min(mRecordCount, position);
		mColumnBottom = new int[getColumnCount()];
		for (int i = 0; i < mRecordCount; i++) {
			int col = mItemColumn[i];
			// Records made under an older column count may name a column that no longer exists;
			// those are skipped.
			if (col < mColumnBottom.length) {
				mColumnBottom[col] = Math.max(mColumnBottom[col], mItemTop[i] + mItemHeight[i]);
			}
		}
	}

	private int shortestColumn() {
		int col = 0;
		// Ties go to the lower index, so equal columns fill left to right.
		for (int i = 1; i < mColumnBottom.length; i++) {
			if (mColumnBottom[i] < mColumnBottom[col]) {
				col = i;
			}
		}
		return col;
	}

	private int tallestColumnBottom() {
		int max = 0;
		for (int bottom : mColumnBottom) {
			max = Math.max(max, bottom);
		}
		return max;
	}

	private void ensureCapacity(int size) {
		if (size > mItemTop.length) {
			// At least doubles, so for example 32 slots become 64 when position 32 is recorded.
			int n = Math.max(size, mItemTop.length * 2);
			int[] col = new int[n];
			int[] top = new int[n];
			int[] height = new int[n];
			// Only the valid prefix is copied.
			System.arraycopy(mItemColumn, 0, col, 0, mRecordCount);
			System.arraycopy(mItemTop, 0, top, 0, mRecordCount);
			System.arraycopy(mItemHeight, 0, height, 0, mRecordCount);
			mItemColumn = col;
			mItemTop = top;
			mItemHeight = height;
		}
	}

	/**
	 * 排好 item，直到每一列都排到 limitY（内容坐标）以下或排完。
	 * Items that end above viewTop are only measured and go back to the scrap at once.
	 */
	private void ensureRecords(int viewTop, int limitY) {
		if (mAdapter == null) {
			return;
		}
		// A change in column count, such as on rotation, invalidates every record.
		if (mColumnBottom.length != getColumnCount()) {
			recycleAllItems();
		}
		int count = mAdapter.getCount();
		while (mRecordCount < count) {
			int col = shortestColumn();
			// Stops once the shortest column reaches limitY; for example items starting at 100
			// with the shortest column at 820 reach 920, which is past a limit of 900.
			if (mItemsTop + mColumnBottom[col] >= limitY) {
				break;
			}
			int pos = mRecordCount;
			// An attached or already measured view for this position is reused before asking the
			// adapter.
			View v = mActiveViews.get(pos);
			if (v == null) {
				v = mMeasuredViews.get(pos);
			}
			if (v == null) {
				v = obtainView(pos);
				mMeasuredViews.put(pos, v);
			}
			measureItem(v);
			ensureCapacity(pos + 1);
			mItemColumn[pos] = col;
			// The item goes under the shortest column's bottom; a 250 px item in a column ending
			// at 400 gets top 400, and the column then ends at 650.
			mItemTop[pos] = mColumnBottom[col];
			mItemHeight[pos] = v.getMeasuredHeight();
			mColumnBottom[col] += mItemHeight[pos];
			mRecordCount++;
			// Items wholly above the viewport are only recorded and a freshly measured view goes
			// straight back to the scrap; attached views are left for layoutContent to detach.
			if (mItemsTop + mItemTop[pos] + mItemHeight[pos] <= viewTop && mMeasuredViews.get(pos) == v) {
				mMeasuredViews.remove(pos);
				scrapView(v);
			}
		}
	}

	/**
	 * 按当前滚动位置摆放头部、item 和底部；屏幕外的 item 回收
	 */
	private void layoutContent() {
		int width = getWidth();
		int height = getHeight();
		// Nothing is laid out before the view has a size.
		if (width == 0 || height == 0) {
			return;
		}
		int left = getPaddingLeft();

		// 测量：头部、addHeaderView 的行、底部
		measureFullWidth(mHeaderView);
		// Remeasured on each pass so a change in the header's own layout is picked up.
		mHeaderContentHeight = mHeaderView.getMeasuredHeight();
		int y = getPaddingTop() + mHeaderVisibleHeight;
		for (FixedViewInfo info : mHeaderViewInfos) {
			measureFullWidth(info.view);
			// GONE header rows take no space.
			y += info.view.getVisibility() == GONE ? 0 : info.view.getMeasuredHeight();
		}
		mItemsTop = y;
		measureFullWidth(mFooterView);

		// 排 item 并限制滚动范围
		if (mScrollY < 0) {
			// The scroll never goes above the top.
			mScrollY = 0;
		}
		// Records items down to one screen below the scroll position.
		ensureRecords(mScrollY, mScrollY + height);
		int itemsBottom = mItemsTop + tallestColumnBottom();
		int footerHeight = mFooterContent.getVisibility() == GONE ? 0 : mFooterView.getMeasuredHeight();
		// For example items ending at 2000, an 80 px footer, no stretch or padding and a 1200 px
		// view give a maximum scroll of 880.
		int contentHeight = itemsBottom + footerHeight + mFooterBottomMargin + getPaddingBottom();
		mMaxScroll = Math.max(0, contentHeight - height);
		if (mScrollY > mMaxScroll) {
			mScrollY = mMaxScroll;
			// 拉到更靠下时再补排一次
			ensureRecords(mScrollY, mScrollY + height);
		}

		// 摆放头部（底边对齐到已露出的高度）
		int top = getPaddingTop() + mHeaderVisibleHeight - mHeaderContentHeight - mScrollY;
		// With nothing pulled, the header sits entirely above the top edge.
		mHeaderView.layout(left, top, left + mHeaderView.getMeasuredWidth(), top + mHeaderContentHeight);
		y = getPaddingTop() + mHeaderVisibleHeight;
		for (FixedViewInfo info : mHeaderViewInfos) {
			if (info.view.getVisibility() == GONE) {
				continue;
			}
			int h = info.view.getMeasuredHeight();
			info.view.layout(left, y - mScrollY, left + info.view.getMeasuredWidth(), y - mScrollY + h);
			y += h;
		}

		// 摆放可见的 item
		int columnWidth = getColumnWidth();
		int itemWidth = getItemWidth();
		for (int pos = 0; pos < mRecordCount; pos++) {
			int itemTop = mItemsTop + mItemTop[pos];
			int itemBottom = itemTop + mItemHeight[pos];
			// Visible when any part overlaps the range from mScrollY to mScrollY plus the view
			// height.
			boolean visible = itemBottom > mScrollY && itemTop < mScrollY + height;
			View v = mActiveViews.get(pos);
			if (visible) {
				if (v == null) {
					v = mMeasuredViews.get(pos);
					if (v != null) {
						mMeasuredViews.remove(pos);
					} else {
						v = obtainView(pos);
						measureItem(v);
					}
					// addViewInLayout attaches without asking for another layout while inside this
					// one.
					addViewInLayout(v, -1, v.getLayoutParams(), true);
					mActiveViews.put(pos, v);
				}
				// For example column 1 of 350 px with 5 px column padding and 10 px left padding
				// starts at 365.
				int itemLeft = left + mItemColumn[pos] * columnWidth + mColumnPaddingLeft;
				v.layout(itemLeft, itemTop - mScrollY, itemLeft + itemWidth, itemBottom - mScrollY);
			} else if (v != null) {
				mActiveViews.remove(pos);
				removeViewInLayout(v);
				scrapView(v);
			}
		}
		// 记录之外（数据变少后）的 item
		for (int i = mActiveViews.size() - 1; i >= 0; i--) {
			if (mActiveViews.keyAt(i) >= mRecordCount) {
				View v = mActiveViews.valueAt(i);
				mActiveViews.removeAt(i);
				removeViewInLayout(v);
				scrapView(v);
			}
		}
		// Measured views that stayed off screen go to the scrap, so mMeasuredViews is empty
		// between passes.
		for (int i = 0; i < mMeasuredViews.size(); i++) {
			scrapView(mMeasuredViews.valueAt(i));
		}
		mMeasuredViews.clear();

		// 摆放底部
		top = itemsBottom - mScrollY;
		// The footer sits right under the tallest column, with mFooterBottomMargin left as space
		// beneath it.
		mFooterView.layout(left, top, left + mFooterView.getMeasuredWidth(), top + footerHeight);
	}

	private boolean isAllItemsLaidOut() {
		// True with no adapter, so flings are then bounded by mMaxScroll.
		return mAdapter == null || mRecordCount >= mAdapter.getCount();
	}

	private boolean isAtBottom() {
		// At the bottom only once every item has a record, since otherwise the content can still
		// grow.
		return isAllItemsLaidOut() && mScrollY >= mMaxScroll;
	}

	// ------------------------------------------------------------------ 滚动和触摸

	private void scrollContentBy(int dy) {
		// layoutContent clamps the result to the range from 0 to mMaxScroll.
		mScrollY += dy;
		layoutContent();
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Advances the header or footer reset chosen by mResetMode, relaying out on each frame.
		if (mResetScroller.computeScrollOffset()) {
			if (mResetMode == RESET_HEADER) {
				mHeaderVisibleHeight = mResetScroller.getCurrY();
			} else {
				mFooterBottomMargin = mResetScroller.getCurrY();
			}
			layoutContent();
			postInvalidate();
		}
		if (mFlingScroller.computeScrollOffset()) {
			int target = mFlingScroller.getCurrY();
			// A fling may run past the recorded items; layoutContent then records more and clamps.
			mScrollY = target;
			layoutContent();
			if (mScrollY != target) {
				// 到头或到底了
				mFlingScroller.forceFinished(true);
			}
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mDownY = ev.getY();
			// A touch that lands during a fling is taken at once as a drag and stops the fling, so
			// the gesture goes to this view rather than its children.
			mIsBeingDragged = !mFlingScroller.isFinished();
			mFlingScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Intercepts once the finger moves vertically beyond the touch slop; taps stay with
			// the children.
			if (!mIsBeingDragged && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mIsBeingDragged = true;
				mLastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		default:
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mDownY = ev.getY();
			mFlingScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE: {
			float y = ev.getY();
			if (!mIsBeingDragged && Math.abs(y - mDownY) > mTouchSlop) {
				mIsBeingDragged = true;
				mLastY = y;
				if (getParent() != null) {
					// Keeps a scrolling parent from taking the rest of the gesture.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (mIsBeingDragged) {
				float deltaY = y - mLastY;
				mLastY = y;
				// Checked in order: header pull at the top, footer stretch at the bottom,
				// otherwise scrolling; moving back while the header or footer is out shrinks it
				// first.
				if (mScrollY <= 0 && mEnablePullRefresh && (deltaY > 0 || mHeaderVisibleHeight > 0)) {
					// 在顶部下拉：露出刷新头部
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				} else if (mEnablePullLoad && !mPullLoading && isAtBottom()
						&& (deltaY < 0 || mFooterBottomMargin > 0)) {
					// 在底部上拉：伸出底部
					updateFooterHeight(-deltaY / OFFSET_RADIO);
				} else {
					// A finger moving up gives a negative delta and scrolls the content down.
					scrollContentBy((int) -deltaY);
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				releaseDrag();
			} else {
				// A touch that never passed the slop counts as a tap on the row under it.
				clickAt(ev.getX(), ev.getY());
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				releaseDrag();
			}
			endTouch();
			break;
		default:
			break;
		}
		// Consumes every event so the whole gesture stays with this view.
		return true;
	}

	private void releaseDrag() {
		if (mHeaderVisibleHeight > 0 && mScrollY <= 0) {
			// A refresh starts only when pulled past the full header height; the header then
			// settles at full height, otherwise it closes.
			if (mEnablePullRefresh && !mPullRefreshing && mHeaderVisibleHeight > mHeaderContentHeight) {
				mPullRefreshing = true;
				setHeaderState(STATE_LOADING);
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			}
			resetHeaderHeight();
		} else if (mFooterBottomMargin > 0) {
			if (mEnablePullLoad && mFooterBottomMargin > mPullLoadMoreDelta) {
				startLoadMore();
			}
			resetFooterHeight();
		} else {
			// Pixels per second, capped at the system maximum.
			mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			int velocity = (int) mVelocityTracker.getYVelocity();
			if (Math.abs(velocity) > mMinimumVelocity) {
				// While items remain unrecorded the fling range stays open, and layoutContent
				// clamps as content is recorded.
				int maxY = isAllItemsLaidOut() ? mMaxScroll : Integer.MAX_VALUE / 2;
				// The velocity is negated because the content moves opposite to the finger.
				mFlingScroller.fling(0, mScrollY, 0, -velocity, 0, 0, 0, maxY);
				invalidate();
			}
		}
	}

	private void endTouch() {
		mIsBeingDragged = false;
		if (mVelocityTracker != null) {
			// The tracker is released at the end of each gesture and obtained again on the next
			// event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/** 点击某一行：找到坐标下的头部行或 item，交给 OnItemClickListener */
	private void clickAt(float x, float y) {
		int headerCount = mHeaderViewInfos.size();
		// Selectable header rows are checked first; row i is reported as position 1 + i, since the
		// refresh header is position 0, with id -1.
		for (int i = 0; i < headerCount; i++) {
			FixedViewInfo info = mHeaderViewInfos.get(i);
			if (info.isSelectable && hit(info.view, x, y)) {
				performItemClick(info.view, 1 + i, -1);
				return;
			}
		}
		for (int i = 0; i < mActiveViews.size(); i++) {
			View v = mActiveViews.valueAt(i);
			if (hit(v, x, y)) {
				int pos = mActiveViews.keyAt(i);
				// For example with 2 header rows, adapter item 5 is reported as position 8.
				performItemClick(v, 1 + headerCount + pos, mAdapter.getItemId(pos));
				return;
			}
		}
	}

	private static boolean hit(View v, float x, float y) {
		// Only visible views are hit; the right and bottom edges are excluded.
		return v.getVisibility() == VISIBLE && x >= v.getLeft() && x < v.getRight()
				&& y >= v.getTop() && y < v.getBottom();
	}

	private static class FixedViewInfo {
		View view;
		Object data;
		boolean isSelectable;
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
