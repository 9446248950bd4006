/*
 * A pull-to-refresh scroll view that lays posters out in two columns, fetches poster pages over
 * HTTP, and swaps images scrolled out of view for a loading drawable. Touches on the inner scroll
 * view post message 1 to the handler. That message starts one polling thread, which calls
 * checkVisibility each second until exit is set. setUrlAndLocalPath must run before any load,
 * because the request methods and their callbacks read loadUrl, refreshUrl and loadingRl. Each
 * poster response stores the first poster's add_time in newestPosterId, and later requests send it
 * back as since_time.
 */
package com.app.choumei.hairstyle.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaterfallScrollView extends PullToRefreshScrollView implements
		View.OnTouchListener {

	public static final String UpdateScrollViewAction = "com.app.choumei.hairstyle.UpdateScrollViewAction";
	public static final int UpdateCollectNum = 100;
	public static final int RefreshUserData = 101;
	/**
	 * Static, so every instance shares it and the most recently constructed view sets it.
	 */
	public static Drawable loadingDrawable;
	public static final int PAGE_SIZE = 15;
	public LinearLayout firstColumn;
	public LinearLayout secondColumn;
	public int firstColumnHeight;
	public int secondColumnHeight;
	/**
	 * Guards onLayout so the columns and heights are captured on the first changed layout only.
	 */
	private boolean loadOnce;
	private ImageBmpCache mImageBmpCache;
	private LayoutInflater mInflater;
	/**
	 * Height of the visible window used by checkVisibility. It is captured once, so later resizes
	 * do not update it.
	 */
	private int scrollViewHeight;
	/**
	 * Holds an add_time string, not an id. It is empty until a response supplies one.
	 */
	public String newestPosterId = "";
	private String loadUrl = "";
	private String refreshUrl = "";
	private String cachePath = "";
	public int flag = 0;
	private int columnWidth;
	/**
	 * Overwritten by each response's totalpage, falling back to 2 when that key is absent.
	 */
	public int totalPage = 2;
	/**
	 * doGetPosters decrements this field on network failure. The parameter of loadMoreImages
	 * shadows it and is what the URL uses.
	 */
	public int curPage = 1;
	public int refreshTotalPage = 0;
	/**
	 * doUpRefresh decrements this on network failure.
	 */
	public int curRefreshPage = 0;
	public List<MyImageView> imageViewList = new ArrayList<MyImageView>();
	public boolean exit = false;
	private Thread checkThread;
	/**
	 * Message 1 starts the polling thread, 2 clears and recycles one image view, and 3 sets a
	 * bitmap on a view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 开启线程
				// One polling thread at a time: touches while it runs start no other.
				if (checkThread != null && checkThread.isAlive()) {
					break;
				}
				try {
					checkThread = new Thread() {
						public void run() {
							// Polls once a second until exit is set, so stopping can take up to a
							// second.
							while (!exit) {
								checkVisibility();
								try {
									sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					};
					checkThread.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				MyImageView im = (MyImageView) msg.obj;
				if (im != null) {
					im.setMyBitmap(null);
					im.recycleBitmap();
				}
				break;
			case 3:
				// obj must be a list with the view at index 0 and the bitmap at 1. Any other shape
				// throws ClassCastException on the handler's thread.
				List<Object> lloo = (ArrayList<Object>) msg.obj;
				MyImageView imv = (MyImageView) lloo.get(0);
				Bitmap bitmap = (Bitmap) lloo.get(1);
				imv.setMyBitmap(bitmap);
				break;
			default:
				break;
			}
		}
	};

	public WaterfallScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		// The listener sits on the inner refreshable view, so scrolling inside it is what triggers
		// polling.
		getRefreshableView().setOnTouchListener(this);
		loadingDrawable = getResources().getDrawable(R.drawable.hairscan_loading);
		mImageBmpCache = new ImageBmpCache();
	}
	/**
	 * Lets checkVisibility skip the whole scan when the scroll position has not moved since the
	 * last poll, so a still view costs one getScrollY per second.
	 */
	private int lastScrollY = 0;
	public boolean firstStart = true;

	/**
	 * Runs on the polling thread and only posts view changes to the handler.
	 */
	public void checkVisibility() {

		// A view without a border tag makes the Integer unboxing throw NullPointerException, which
		// ends this pass. lastScrollY is already updated by then, so the pass is not repeated
		// until the scroll position changes.
		try {
			int checkY = getRefreshableView().getScrollY();
			if (checkY != lastScrollY) {
				lastScrollY = checkY;
				int i = 0;
				for (i = 0; i < imageViewList.size(); i++) {
					final MyImageView im = imageViewList.get(i);
					if (im != null) {
						int border_top = (Integer) im
								.getTag(R.string.border_top);
						int border_bottom = (Integer) im
								.getTag(R.string.border_bottom);
						String posterUrl = (String) im
								.getTag(R.string.poster_url);
						// 大于可见范围 或者 小于可见范围的 进行回收图片的bitmap
						if (border_bottom < checkY
								|| border_top > (checkY + scrollViewHeight)) {
							// Views change on the UI thread only, so the swap is posted there.
							handler.post(new Runnable() {
								@Override
								public void run() {
									im.setImageBitmap(null);
									im.setImageDrawable(loadingDrawable);
								}
							});
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * cachePath is stored but not read by any code here. loadingRl is hidden by every response
	 * path of the load methods, so it must be set first.
	 */
	public void setUrlAndLocalPath(String loadUrl, String refreshUrl,
			String cachePath, int flag, RelativeLayout loadingRl) {
		this.loadUrl = loadUrl;
		this.cachePath = cachePath;
		this.refreshUrl = refreshUrl;
		this.flag = flag;
		this.loadingRl = loadingRl;
	}
	public RelativeLayout loadingRl;
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed && !loadOnce) {
			scrollViewHeight = getHeight();
			firstColumn = (LinearLayout) findViewById(R.id.first_column);
			secondColumn = (LinearLayout) findViewById(R.id.second_column);
			// Example: for a 360px first column, if dipTopx returns 20 for 10dp, columnWidth is
			// 340.
			columnWidth = firstColumn.getWidth()
					- AndroidUtils.dipTopx(10, getContext());
			loadOnce = true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Builds refreshUrl + "/?page=N&since_time=...&user_id=...". On result 1, "group" lists key
	 * names, and each key maps to an array of posters. Only the first poster of the first group
	 * sets newestPosterId. A missing group array throws, which is caught and reported as a network
	 * problem. onRefreshComplete runs on every path.
	 */
	public void doUpRefresh(final int refreshPage) {
		AsyncHttpClient mClient = new AsyncHttpClient();
		StringBuilder builder = new StringBuilder(refreshUrl);

		builder.append("/?page=").append(refreshPage)
				.append("&since_time=").append(newestPosterId).append("&user_id=")
				.append(LocalBusiness.getInstance().getUserId(getContext()));
		mClient.get(builder.toString(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject o = new JSONObject(content);
					if (o.optInt("result") == 1) {
						refreshTotalPage = o.optInt("totalpage", 0);
						JSONArray groups = o.optJSONArray("group");
						JSONArray postersarray;
						for (int g = 0; g < groups.length(); g++) {
							String group = groups.optString(g);
							postersarray = o.optJSONArray(group);
							for (int i = 0; i < postersarray.length(); i++) {
								JSONObject poster = postersarray
										.optJSONObject(i);
								if (g == 0 && i == 0) {
									newestPosterId = poster.optString("add_time", "");
								}
							}
						}
					}else{
						Toast.makeText(getContext(), "已是最新", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getContext(), "网络好像出了点问题~",
							Toast.LENGTH_SHORT).show();
				}
				onRefreshComplete();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(getContext(), "网络好像出了点问题~",
						Toast.LENGTH_LONG).show();
				// Undoes the page advance so the same refresh page can be asked for again.
				curRefreshPage--;
				onRefreshComplete();
			}
		});
	}

	/**
	 * Appends "page=" directly, so loadUrl must already end where query parameters begin.
	 * Collection requests omit since_time.
	 */
	public void loadMoreImages(int curPage, boolean isCollect) {
		StringBuilder builder = new StringBuilder(loadUrl);
		if (isCollect) {
			builder.append("page=").append(curPage).append("&user_id=")
					.append(LocalBusiness.getInstance().getUserId(getContext()));
			doGetCollections(builder.toString());
		} else {
			builder.append("page=").append(curPage).append("&user_id=")
				.append(LocalBusiness.getInstance().getUserId(getContext()))
					.append("&since_time=").append(newestPosterId);
			doGetPosters(builder.toString());
		}
	}

	/**
	 * Any result other than 1 is shown as the last page. On network failure the curPage field is
	 * decremented; doGetCollections does not do this.
	 */
	private void doGetPosters(String url) {
		AsyncHttpClient mClient = new AsyncHttpClient();
		mClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				loadingRl.setVisibility(View.GONE);
				try {
					JSONObject o = new JSONObject(content);
					if (o.optInt("result") == 1) {
						totalPage = o.optInt("totalpage", 2);
						JSONArray groups = o.optJSONArray("group");
						JSONArray postersarray;
						for (int g = 0; g < groups.length(); g++) {
							String group = groups.optString(g);
							postersarray = o.optJSONArray(group);
							for (int i = 0; i < postersarray.length(); i++) {
								JSONObject poster = postersarray
										.optJSONObject(i);
								if (g == 0 && i == 0) {
									newestPosterId = poster.optString("add_time", "");
								}
							}
						}
						onRefreshComplete();
					} else {
						loadingRl.setVisibility(View.GONE);
						onRefreshComplete();
						Toast.makeText(getContext(), "已是最后一页",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					onRefreshComplete();
					Toast.makeText(getContext(), "网络好像出了点问题~",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				loadingRl.setVisibility(View.GONE);
				onRefreshComplete();
				curPage--;
				Toast.makeText(getContext(), "网络好像出了点问题~",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Reads posters from a flat "data" array instead of named groups. A result other than 1 is
	 * shown as having no collections.
	 */
	private void doGetCollections(String url) {
		AsyncHttpClient mClient = new AsyncHttpClient();
		mClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject o = new JSONObject(content);
					if (o.optInt("result") == 1) {
						totalPage = o.optInt("totalpage", 2);
						JSONArray postersarray = o.optJSONArray("data");
						JSONObject poster;
						for (int i = 0; i < postersarray.length(); i++) {
							poster = postersarray.optJSONObject(i);
						}
						loadingRl.setVisibility(View.GONE);
						onRefreshComplete();
					} else {
						loadingRl.setVisibility(View.GONE);
						onRefreshComplete();
						Toast.makeText(getContext(), "亲，你还木有收藏~",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadingRl.setVisibility(View.GONE);
					onRefreshComplete();
					Toast.makeText(getContext(), "网络好像出了点问题~",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				loadingRl.setVisibility(View.GONE);
				onRefreshComplete();
				Toast.makeText(getContext(), "网络好像出了点问题~",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * ACTION_DOWN and ACTION_MOVE each post message 1 after 5ms. While the thread is alive, case 1
	 * ignores these repeats. Returning false leaves the touch to the scroll view.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		Message message = handler.obtainMessage();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			message.obj = this;
			message.what = 1;
			handler.sendMessageDelayed(message, 5);
			break;
		case MotionEvent.ACTION_MOVE:
			message.obj = this;
			message.what = 1;
			handler.sendMessageDelayed(message, 5);
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * The polling thread sees exit within about a second. Bitmaps of every listed view are
	 * recycled at once, not on the handler.
	 */
	public void stopCheckVisibleThread() {
		exit = true;
		int i = 0;
		for (i = 0; i < imageViewList.size(); i++) {
			MyImageView im = imageViewList.get(i);
			im.recycleBitmap();
		}
	}

	/**
	 * Posts the same delayed message 1 that a touch sends.
	 */
	public void reStartCheckVisibleThread() {
		Message message = new Message();
		message.obj = this;
		message.what = 1;
		handler.sendMessageDelayed(message, 5);
	}
}
