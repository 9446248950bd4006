/*
 * Shows a paged list of topics fetched from a server URL chosen from the launching intent's
 * extras, with a reply bar and a seven-page emoji panel for commenting on one topic. getCenterView
 * sets urlHead and commentUrl first, then builds the views, loads page one and registers a
 * receiver; this order matters because initData and sendComment read those URLs. Refresh and
 * load-more share the page counter, and topicCallBack either replaces the adapter (page 1) or
 * appends to it, rolling the counter back when a load fails. showInputLayout records which list
 * item and which user a comment targets, and SendCommentTask uses that position to add the new
 * comment. A broadcast from the detail screen rewrites one item in place.
 */
package com.app.choumei.hairstyle.view.discover.zone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.PostComment;
import com.app.choumei.hairstyle.bean.PostInfo;
import com.app.choumei.hairstyle.bean.Topic;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.impl.ParseUtils;
import com.app.choumei.hairstyle.impl.TopicParselImpl;
import com.app.choumei.hairstyle.inject.HttpUtils_2;
import com.app.choumei.hairstyle.inject.NetUtil;
import com.app.choumei.hairstyle.inject.NetUtils;
import com.app.choumei.hairstyle.simley.SimleyAdapter;
import com.app.choumei.hairstyle.simley.SmileAddAction;
import com.app.choumei.hairstyle.simley.chat_PagerAdapter;
import com.app.choumei.hairstyle.util.ShareMenuShowUtil;
import com.app.choumei.hairstyle.util.Util;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.discover.zone.adapter.TagTopicListAdapter;
import com.app.choumei.hairstyle.widget.KeyboardLayout;
import com.app.choumei.hairstyle.widget.MonitoringEditText;
import com.app.choumei.hairstyle.widget.TopBarView;
import com.dorlavo.refresh_list.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TagTopicActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 前一个页面传来的值的KEY
	 * */
	public static final String TAB_TYPE_ID = "tab_type_id";
	public static final String TAB_NAME = "tab_name";

	private RefreshListView list_zone_topic;
	private TagTopicListAdapter adapter;
	public StringBuffer urlHead;
	private String commentUrl;
	/**
	 * One-based page of the last request. onRefresh resets it to 1, onLoad increments it before
	 * the request, and rollBackPage undoes that increment when a request fails.
	 */
	private int page = 1;
	/**
	 * Base query without a page parameter. It stays empty until initData finds a non-empty
	 * TAB_TYPE_ID.
	 */
	private String loadUrl = "";
	private TopBarView topView;
	private LinearLayout layout_loading;

	/**
	 * 列表按下时的纵坐标
	 * */
	private float y;

	// ---------------------------------底层的一对象的定义------------------------------------------
	private RelativeLayout simle_lay;
	private ImageView iv_simley;
	private ViewPager myViewPager;
	private GridView gridView1, gridView2, gridView3, gridView4, gridView5,
			gridView6, gridView7;// 存放表情
	private List<View> mListViews;
	private chat_PagerAdapter myAdapter;
	public static InputMethodManager imm;
	/**
	 * True while the reply bar is in keyboard mode, false while the emoji panel is open. It is
	 * static, so every instance of this activity shares it.
	 */
	private static boolean inputTag = true;
	/**
	 * One indicator per emoji page, filled in the same order as the seven pages in initSimleView,
	 * so page index i lights imag[i].
	 */
	private ImageView[] imag = new ImageView[7];

	// ----------------------------------end--------------------------------------------------------

	private LinearLayout layout1;
	private ImageView post_input_camera;
	private MonitoringEditText post_comment_input;
	private TextView post_input_send;
	/**
	 * 当前在第几条条目
	 * */
	private int position;
	private String postId;
	private ShareMenuShowUtil menuShowUtil;
	private String toUserId;
	private String toPostCommId;

	private SendCommentTask task;
	private UpdateUserInfoReciever mUpdateUserInfoReciever;
	/**
	 * itemClick passes this string as "recAction", and the receiver is registered for it, so the
	 * detail screen can broadcast changes back to this list.
	 */
	private final String UpdateUserInfoAction = "com.app.choumei.hairstyle.zone.TagTopicActivity";
	private KeyboardLayout layout_root;

	/**
	 * Copies a post's updated state from the detail screen onto the list item at "currentPos".
	 * Nothing changes unless the index is in range, the item is a Topic and every numeric field
	 * parses.
	 */
	class UpdateUserInfoReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent != null) {

				int currentPos = intent.getIntExtra("currentPos", -1);
				Object dataExtra = intent.getSerializableExtra("comtArray");
				Object[] data = dataExtra instanceof Object[] ? (Object[]) dataExtra
						: null;
				Object infoExtra = intent.getSerializableExtra("postInfo");
				PostInfo info = infoExtra instanceof PostInfo ? (PostInfo) infoExtra
						: null;
				List<PostComment> commentList = new ArrayList<PostComment>();
				if (data != null && data.length > 0) {
					// At most the first three comments are kept. For example, an array of five
					// yields elements 0 to 2, and any non-PostComment entries among them are
					// skipped.
					int len = data.length > 3 ? 3 : data.length;
					for (int i = 0; i < len; i++) {
						if (data[i] instanceof PostComment) {
							PostComment comment = (PostComment) data[i];
							commentList.add(comment);
						}
					}
				}
				if (currentPos != -1 && info != null && adapter != null
						&& currentPos >= 0 && currentPos < adapter.getCount()) {
					Object itemObj = adapter.getItem(currentPos);
					if (!(itemObj instanceof Topic)) {
						return;
					}
					Topic item = (Topic) itemObj;
					int praiseNum;
					int commentNum;
					int addTime;
					int collect;
					int praise;
					// All five numbers are parsed before any setter runs, so one bad value leaves
					// the item completely unchanged instead of half updated.
					try {
						praiseNum = Integer.parseInt(info.getPraiseNum());
						commentNum = Integer.parseInt(info.getCommentNum());
						addTime = Integer.parseInt(info.getAddTime());
						collect = Integer.parseInt(info.getCollect());
						praise = Integer.parseInt(info.getPraise());
					} catch (NumberFormatException e) {
						return;
					}
					item.setName(info.getTitle());
					item.setPraisenum(praiseNum);
					item.setCommentnum(commentNum);
					item.setAdd_time(addTime);
					item.setPost_tag_id(info.getPostTagId());
					item.setShareurl(info.getShareUrl());
					item.setUser(info.getUser());
					item.setIscollect(collect);
					item.setIspraise(praise);
					item.setPost_tag(info.getPostTag());
					item.setComment(commentList);
					adapter.setItem(currentPos, item);
					adapter.notifyDataSetChanged();
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in getCenterView. The pending send is cancelled so its
		// onPostExecute cannot touch this activity's views after destroy.
		unregisterReceiver(mUpdateUserInfoReciever);
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
			task = null;
		}
	}

	private void init(View centerView) {
		layout_root = (KeyboardLayout) centerView
				.findViewById(R.id.layout_root);
		simle_lay = (RelativeLayout) centerView.findViewById(R.id.simle_lay);
		iv_simley = (ImageView) centerView.findViewById(R.id.iv_simley);
		iv_simley.setOnClickListener(this);
		topView = (TopBarView) centerView.findViewById(R.id.topbar);
		topView.setBackClickListener(backClick);
		topView.setRightState(false);
		topView.setOnClickListener(topClick);
		list_zone_topic = (RefreshListView) centerView
				.findViewById(R.id.list_zone_topic);
		layout_loading = (LinearLayout) centerView
				.findViewById(R.id.layout_loading);
		layout1 = (LinearLayout) centerView.findViewById(R.id.layout1);
		post_input_camera = (ImageView) centerView
				.findViewById(R.id.post_input_camera);
		post_comment_input = (MonitoringEditText) centerView
				.findViewById(R.id.post_comment_input);
		post_input_send = (TextView) centerView
				.findViewById(R.id.post_input_send);
		post_input_send.setOnClickListener(this);
		// Page size 20 is handed to the list.
		list_zone_topic.setPageCount(20);
		list_zone_topic.setonRefreshListener(refresh);
		list_zone_topic.setonLoadListener(load);
		menuShowUtil = new ShareMenuShowUtil(this, "", "", "", "", false, 1, "");
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		layout_loading.setVisibility(View.VISIBLE);
		// The list stays hidden behind the loading view until the first non-empty response or
		// noConnect.
		list_zone_topic.setVisibility(View.GONE);
		list_zone_topic.setOnTouchListener(topicTouch);

		layout_root
				.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
					public void onKeyBoardStateChange(int state) {
						switch (state) {

						// When the layout reports state -2 and the bar is in keyboard mode, the
						// send button is made visible. Every other state does nothing.
						case -2:
							if (inputTag) {

								post_input_send.setVisibility(0);
							}
							break;
						case -3:
							break;
						}

					}
				});
	}

	/**
	 * Inflates seven copies of one grid layout, giving each a SimleyAdapter numbered 1 to 7, and
	 * pages them in myViewPager. It must run after init, because it uses post_comment_input,
	 * simle_lay and the other bar views.
	 */
	private void initSimleView(View centerView) {
		imag[0] = (ImageView) centerView.findViewById(R.id.imag_1);
		imag[1] = (ImageView) centerView.findViewById(R.id.imag_2);
		imag[2] = (ImageView) centerView.findViewById(R.id.imag_3);
		imag[3] = (ImageView) centerView.findViewById(R.id.imag_4);
		imag[4] = (ImageView) centerView.findViewById(R.id.imag_5);
		imag[5] = (ImageView) centerView.findViewById(R.id.imag_6);
		imag[6] = (ImageView) centerView.findViewById(R.id.imag_7);
		View view1 = addView(R.layout.layout1);
		View view2 = addView(R.layout.layout1);
		View view3 = addView(R.layout.layout1);
		View view4 = addView(R.layout.layout1);
		View view5 = addView(R.layout.layout1);
		View view6 = addView(R.layout.layout1);
		View view7 = addView(R.layout.layout1);

		myViewPager = (ViewPager) centerView.findViewById(R.id.viewpagerLayout);
		mListViews = new ArrayList<View>();
		myAdapter = new chat_PagerAdapter(mListViews);
		myViewPager.setAdapter(myAdapter);
		gridView1 = (GridView) view1.findViewById(R.id.gridview1);
		SimleyAdapter adapter1 = new SimleyAdapter(this, 1);
		gridView1.setAdapter(adapter1);
		gridView2 = (GridView) view2.findViewById(R.id.gridview1);
		SimleyAdapter adapter2 = new SimleyAdapter(this, 2);
		gridView2.setAdapter(adapter2);
		gridView3 = (GridView) view3.findViewById(R.id.gridview1);
		SimleyAdapter adapter3 = new SimleyAdapter(this, 3);
		gridView3.setAdapter(adapter3);
		gridView4 = (GridView) view4.findViewById(R.id.gridview1);
		SimleyAdapter adapter4 = new SimleyAdapter(this, 4);
		gridView4.setAdapter(adapter4);
		gridView5 = (GridView) view5.findViewById(R.id.gridview1);
		SimleyAdapter adapter5 = new SimleyAdapter(this, 5);
		gridView5.setAdapter(adapter5);
		gridView6 = (GridView) view6.findViewById(R.id.gridview1);
		SimleyAdapter adapter6 = new SimleyAdapter(this, 6);
		gridView6.setAdapter(adapter6);
		gridView7 = (GridView) view7.findViewById(R.id.gridview1);
		SimleyAdapter adapter7 = new SimleyAdapter(this, 7);
		gridView7.setAdapter(adapter7);
		mListViews.add(view1);
		mListViews.add(view2);
		mListViews.add(view3);
		mListViews.add(view4);
		mListViews.add(view5);
		mListViews.add(view6);
		mListViews.add(view7);
		myAdapter.notifyDataSetChanged();
		myViewPager.setCurrentItem(0);
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int arg0) {
				setBottom(imag, arg0);
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Each grid is tied to the input with an offset 20 above the previous page's: page 1 gets
		// 0, page 3 gets 40, page 7 gets 120.
		SmileAddAction iaddAction = new SmileAddAction();
		iaddAction.addAction(gridView1, post_comment_input, 0);
		iaddAction.addAction(gridView2, post_comment_input, 20);
		iaddAction.addAction(gridView3, post_comment_input, 40);
		iaddAction.addAction(gridView4, post_comment_input, 60);
		iaddAction.addAction(gridView5, post_comment_input, 80);
		iaddAction.addAction(gridView6, post_comment_input, 100);
		iaddAction.addAction(gridView7, post_comment_input, 120);
		// Touching the input returns to keyboard mode. Returning false lets the EditText still
		// handle the touch and take focus.
		post_comment_input.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				simle_lay.setVisibility(View.GONE);
				iv_simley.setBackgroundResource(R.drawable.simley_icon);
				post_input_send.setVisibility(0);
				inputTag = true;
				return false;
			}
		});
	}

	private View addView(int layout) {
		LayoutInflater mLi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLi.inflate(layout, null);
		return view;
	}

	/**
	 * Lights the indicator at index select and resets all others. For example, select 2 gives
	 * imag[2] the selection drawable and the other six the normal one.
	 */
	private void setBottom(ImageView[] imag, int select) {
		for (int i = 0; i < imag.length; i++) {
			if (select == i) {

				imag[i].setImageDrawable(getResources().getDrawable(
						R.drawable.icon_simley_selection));
			} else {
				imag[i].setImageDrawable(getResources()
						.getDrawable(R.drawable.icon_simley_normal));
			}
		}

	}

	/*
	 * 当返回键盘被按下的时候做软键盘或者发出回复的事
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下的如果是BACK
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A visibility of 0 is View.VISIBLE.
			post_input_send.setVisibility(0);
			// Back is consumed only to close the emoji panel. In keyboard mode it falls through to
			// the default handling.
			if (inputTag) {
				return super.onKeyDown(keyCode, event);
			} else {

				simle_lay.setVisibility(View.GONE);
				iv_simley.setBackgroundResource(R.drawable.simley_icon);
				inputTag = true;
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hides the reply bar once a drag on the list moves more than 10 pixels vertically from the
	 * press point. Returning false leaves scrolling to the list.
	 */
	View.OnTouchListener topicTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				y = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(y - event.getY()) > 10) {
					hideKeyboard();
				}
				break;
			default:
				break;
			}
			return false;
		}
	};
	private View.OnClickListener topClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			toListTop();
		}
	};

	private boolean isTop = false;

	/**
	 * Acts as a double tap on the top bar. The first tap arms isTop and schedules a reset 300 ms
	 * later, and a second tap before that reset jumps to row 0. A tap at 0 ms followed by one at
	 * 200 ms scrolls; one at 400 ms only re-arms.
	 */
	private void toListTop() {
		if (!isTop) {
			isTop = true;
			toListTopHandler.sendEmptyMessageDelayed(0, 300);
		} else {
			list_zone_topic.setSelection(0);
			isTop = false;
		}

	}

	Handler toListTopHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isTop = false;
		}
	};

	// ---------------------------------加载数据------------------------------------------
	private RefreshListView.OnRefreshListener refresh = new RefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			page = 1;
			// loadUrl already holds a "?" query, so the page is appended with "&".
			NetUtils.setDataLoad(TagTopicActivity.this, loadUrl + "&page="
					+ page, topicCallBack, topicLoadListener, true);

		}
	};
	private RefreshListView.OnLoadListener load = new RefreshListView.OnLoadListener() {
		@Override
		public void onLoad() {
			page++;
			NetUtils.setDataLoad(TagTopicActivity.this, loadUrl + "&page="
					+ page, topicCallBack, topicLoadListener, true);

		}
	};
	/**
	 * Stops at 1, so a failed first page leaves the counter at 1.
	 */
	private void rollBackPage() {
		if (page > 1) {
			page--;
		}
	}

	private View.OnClickListener backClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideKeyboard();
			finish();
		}
	};

	/**
	 * Builds loadUrl from the intent extras and fires the first request without a page parameter.
	 * For tab "-1" the URL is urlHead + "Mcmnewtopic/index?type=1&user_id=" + the user id. Nothing
	 * loads when TAB_TYPE_ID is missing or empty.
	 */
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			if (!TextUtils.isEmpty(bundle.getString(TAB_TYPE_ID))) {
				topView.setTitle(bundle.getString(TAB_NAME));
				String tabId = bundle.getString(TAB_TYPE_ID);
				if (TextUtils.equals(tabId, "-1")) {
					loadUrl = urlHead
							+ "Mcmnewtopic/index"
							+ "?type=1"
							+ "&user_id="
							+ LocalBusiness.getInstance().getUserId(this);
					NetUtils.setDataLoad(this, loadUrl, topicCallBack,
							topicLoadListener, true);
				} else if (TextUtils.equals(tabId, "-2")) {
					loadUrl = urlHead
							+ "Mcmnewtopic/index"
							+ "?type=2"
							+ "&user_id="
							+ LocalBusiness.getInstance()
									.getUserId(TagTopicActivity.this);
					NetUtils.setDataLoad(this, loadUrl, topicCallBack,
							topicLoadListener, true);
				} else {// 标签
					loadUrl = urlHead
							+ "Mcmnewtopic/tagindex"
							+ "?post_tag_id="
							+ tabId
							+ "&user_id="
							+ LocalBusiness.getInstance()
									.getUserId(TagTopicActivity.this);
					NetUtils.setDataLoad(this, loadUrl, topicCallBack,
							topicLoadListener, true);
				}
			}
		}
	}

	private NetUtils.DealJsonCallBack topicCallBack = new NetUtils.DealJsonCallBack() {
		@Override
		public void onCallBack(String jsonString) {
			if (!TextUtils.isEmpty(jsonString)) {
				// The first response of any kind except an empty string swaps the loading view for
				// the list.
				if (list_zone_topic.getVisibility() == View.GONE) {
					layout_loading.setVisibility(View.GONE);
					list_zone_topic.setVisibility(View.VISIBLE);
				}
				try {
					JSONObject obj = new JSONObject(jsonString);
					int result = obj.optInt("result");
					if (1 == result) {
						TopicParselImpl impl = new TopicParselImpl();
						List<Topic> list = (List<Topic>) impl.getList(obj.toString());
						if (null != list && list.size() > 0) {
							// Page 1 replaces the whole adapter, so a refresh drops earlier pages.
							// Later pages are appended to the existing adapter.
							if (page == 1) {
								adapter = new TagTopicListAdapter(
										TagTopicActivity.this);
								adapter.addItemTop(list);
								list_zone_topic.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								list_zone_topic.onRefreshComplete(page);
							} else {
								list_zone_topic.onLoadComplete(page);
								adapter.addItemLast(list);
								adapter.notifyDataSetChanged();
							}
						} else {
							// An empty list on page 1 installs an empty adapter so old rows
							// disappear. On later pages the counter is kept as it is.
							if (page == 1) {
								adapter = new TagTopicListAdapter(
										TagTopicActivity.this);
								list_zone_topic.setAdapter(adapter);
							}
							list_zone_topic.onRefreshComplete(page);
							list_zone_topic.onLoadComplete(page);
						}
					} else {
						// msg 2 is "no data": not retried past the last page, and
						// no topics are left on page 1.
						if (obj.optInt("msg") != 2) {
							rollBackPage();
						} else if (page == 1) {
							adapter = new TagTopicListAdapter(
									TagTopicActivity.this);
							list_zone_topic.setAdapter(adapter);
						}
						list_zone_topic.onRefreshComplete(page);
						list_zone_topic.onLoadComplete(page);
					}
				} catch (Exception e) {
					rollBackPage();
					list_zone_topic.onRefreshComplete(page);
					list_zone_topic.onLoadComplete(page);
					Toast.makeText(TagTopicActivity.this, "请稍候再试",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				rollBackPage();
				list_zone_topic.onRefreshComplete(page);
				list_zone_topic.onLoadComplete(page);
				Toast.makeText(TagTopicActivity.this, "加载出错了",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** 网络请求回调 */
	private NetUtils.DataLoadListener topicLoadListener = new NetUtils.DataLoadListener() {
		@Override
		public void noConnect() {
			// If the list was never shown, the loading view is hidden too, leaving both hidden.
			rollBackPage();
			list_zone_topic.onRefreshComplete(page);
			list_zone_topic.onLoadComplete(page);
			if (list_zone_topic.getVisibility() == View.GONE) {
				layout_loading.setVisibility(View.GONE);
				list_zone_topic.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so the share menu can handle its own requests.
		menuShowUtil.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens the detail screen for one topic, passing its row as "currentPos". The receiver later
	 * uses that row to write changes back.
	 */
	public void itemClick(int position) {
		hideKeyboard();
		Topic item = (Topic) adapter.getItem(position);
		if (null != item) {
			Intent intent = new Intent(this, PostInfoActivity.class);
			intent.putExtra("postId", item.getPost_id());
			intent.putExtra("currentPos", position);
			intent.putExtra("recAction", UpdateUserInfoAction);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_simley:
			// Toggles between keyboard and emoji panel. The icon shows the mode to switch to, and
			// the send button stays visible in both.
			if (inputTag) {
				imm.hideSoftInputFromWindow(
						post_comment_input.getWindowToken(), 0);
				simle_lay.setVisibility(View.VISIBLE);
				iv_simley
						.setBackgroundResource(R.drawable.keyboard_icon);
				post_input_send.setVisibility(0);
				inputTag = false;
			} else {
				inputTag = true;
				simle_lay.setVisibility(View.GONE);
				iv_simley.setBackgroundResource(R.drawable.simley_icon);
				post_input_send.setVisibility(0);
				InputMethodManager inputManager = (InputMethodManager) post_comment_input
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(post_comment_input, 0);
			}
			break;
		case R.id.post_input_send:
			sendComment();
			break;
		default:
			break;
		}
	}

	public void shareContent(String name, String shareUrl) {
		menuShowUtil.setCallBackUrl(shareUrl);
		menuShowUtil.setShareContent(name);
		menuShowUtil.showShareMenu();
	}

	/**
	 * Called with a topic row and an optional reply target. If the bar is hidden it opens and
	 * forces the keyboard; if it is already open, the call closes it and clears the text. The
	 * target is stored either way, and a name adds a "reply to name:" style hint.
	 */
	public void showInputLayout(int position, String postId, String toUserName,
			String toUserId, String toPostCommId) {
		if (layout1.getVisibility() == View.GONE) {
			layout1.setVisibility(View.VISIBLE);
			post_input_camera.setVisibility(View.GONE);
			post_comment_input.setFocusable(true);
			post_comment_input.setFocusableInTouchMode(true);
			post_comment_input.requestFocus();
			imm.showSoftInput(post_comment_input, InputMethodManager.SHOW_FORCED);
		} else {
			hideKeyboard();
		}
		if (!TextUtils.isEmpty(toUserName)) {
			String hint = getString(R.string.post_info_comment) + toUserName
					+ ":";
			post_comment_input.setHint(hint);
		} else {
			post_comment_input.setHint("");
		}
		this.position = position;
		this.postId = postId;
		this.toUserId = toUserId;
		this.toPostCommId = toPostCommId;
	}

	public boolean isDoComment() {
		return layout1 != null && layout1.getVisibility() == View.VISIBLE;
	}

	/**
	 * Resets the whole reply bar (hidden, empty text, emoji panel closed, keyboard mode) as well
	 * as the soft keyboard.
	 */
	public void hideKeyboard() {
		if (null != layout1 && null != post_comment_input) {
			layout1.setVisibility(View.GONE);
			post_comment_input.setText("");
			simle_lay.setVisibility(View.GONE);
			iv_simley.setBackgroundResource(R.drawable.simley_icon);
			inputTag = true;
		}
		imm.hideSoftInputFromWindow(post_comment_input.getWindowToken(), 0); // 隐藏键盘
	}

	private void sendComment() {
		// Without a user id a login dialog opens (code 19) and nothing is sent.
		String user_id = LocalBusiness.getInstance().getUserId(this);
		if (TextUtils.isEmpty(user_id)) {
			Util.showLoginDialog(this, 19);
		} else {
			String content = post_comment_input.getText().toString();
			// Spaces are stripped only for the emptiness check: "  " counts as empty, while "a b"
			// is sent unchanged.
			String validContent = content.replace(" ", "");
			if (!TextUtils.isEmpty(validContent)) {
				if (NetUtil.checkNetAvailable(this)) {
					post_comment_input.setText("");
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					task = new SendCommentTask();
					// Argument order must match the params indexes read in doInBackground: 1 post,
					// 2 user, 3 text, 4 reply user, 5 reply comment.
					task.execute(commentUrl, postId,
							LocalBusiness.getInstance().getUserId(this),
							content, toUserId, toPostCommId);
				} else {
					Toast.makeText(this, R.string.msg_network_out, 1000).show();
				}
			} else {
				Toast.makeText(this, "评论内容不可以为空哦", 1000).show();
			}
		}
	}

	@Override
	protected View getTopView() {
		return null;
	}

	@Override
	protected View getCenterView() {
		View centerView = getLayoutInflater().inflate(
				R.layout.activity_tag_topic, null);
		// 获得彼端端口号
		urlHead = new StringBuffer(UrlConst.getPortUrl());
		// commentUrl is derived from urlHead here, before any view code can call sendComment.
		commentUrl = urlHead + "Mcmnewtopic/addcomment";
		init(centerView);
		initSimleView(centerView);
		initData();
		mUpdateUserInfoReciever = new UpdateUserInfoReciever();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(UpdateUserInfoAction);
		registerReceiver(mUpdateUserInfoReciever, mFilter);
		return centerView;
	}

	/**
	 * Posts a comment form in UTF-8 on a background thread and applies the reply to the list on
	 * the UI thread.
	 */
	class SendCommentTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("post_id", params[1]));
			list.add(new BasicNameValuePair("user_id", params[2]));
			list.add(new BasicNameValuePair("content", params[3]));
			list.add(new BasicNameValuePair("to_user_id", params[4]));
			list.add(new BasicNameValuePair("to_post_comment_id", params[5]));
			String result = HttpUtils_2
					.getServerMessagePost(TagTopicActivity.this, commentUrl,
							list, "utf-8");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The reply target is cleared first so the next comment is not sent as a reply,
			// whether this one succeeded or not.
			toUserId = "";
			toPostCommId = "";
			PostComment comment = ParseUtils.getPCEntity(result);
			if (null != comment) {
				Topic topic = (Topic) adapter.getItem(position);
				if (null == topic.getComment()) {
					topic.setComment(new ArrayList<PostComment>());
				}
				// The new comment goes to the head of the stored row's comment list, and the count
				// rises by one. For example, 4 becomes 5.
				topic.getComment().add(0, comment);
				topic.setCommentnum(topic.getCommentnum() + 1);
				adapter.notifyDataSetChanged();
				hideKeyboard();
				simle_lay.setVisibility(View.GONE);
				iv_simley.setBackgroundResource(R.drawable.simley_icon);
				DialogUtils.showToast(TagTopicActivity.this,
						R.string.msg_comment_success);
			} else {
				try {
					// When the reply is JSON, its "msg" code is turned into a message. When it is
					// not JSON at all, a generic failure toast is shown.
					JSONObject obj = new JSONObject(result);
					Toast.makeText(TagTopicActivity.this,
							NetUtils.dealHostErrorCode(obj.optInt("msg")), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtils.showToast(TagTopicActivity.this,
							R.string.msg_comment_fail);
				}

			}
		}
	}
}
