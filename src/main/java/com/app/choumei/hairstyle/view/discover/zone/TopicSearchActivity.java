/*
 * Runs a topic search screen: a keyword from the search box goes out as a paged searchindex
 * request, and the results fill a pull-to-refresh list. The first page gets a fresh adapter and
 * later pages are appended to it. Public methods open a post, open a tag screen, share, or open a
 * comment bar for a given row. That bar has a seven-page emoji pager and posts the comment through
 * a background task, which puts the returned comment at the top of the row it was opened for. The
 * fields postId, toUserId, toPostCommId and position are set by showInputLayout and read when the
 * comment is sent and when its result arrives, so showInputLayout must run before sendComment. A
 * broadcast receiver registered while building the view, and removed in onDestroy, refreshes a row
 * from data sent back by the post detail screen.
 */
package com.app.choumei.hairstyle.view.discover.zone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.PostComment;
import com.app.choumei.hairstyle.bean.PostInfo;
import com.app.choumei.hairstyle.bean.Topic;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.impl.ParseUtils;
import com.app.choumei.hairstyle.impl.TopicParselImpl;
import com.app.choumei.hairstyle.inject.HttpUtils_2;
import com.app.choumei.hairstyle.inject.NetUtil;
import com.app.choumei.hairstyle.inject.NetUtils;
import com.app.choumei.hairstyle.inject.NetUtils.DataLoadListener;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.simley.SimleyAdapter;
import com.app.choumei.hairstyle.simley.SmileAddAction;
import com.app.choumei.hairstyle.simley.chat_PagerAdapter;
import com.app.choumei.hairstyle.util.ShareMenuShowUtil;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.util.Util;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.discover.zone.adapter.SearchTopicListAdapter;
import com.app.choumei.hairstyle.widget.KeyboardLayout;
import com.app.choumei.hairstyle.widget.MonitoringEditText;
import com.dorlavo.refresh_list.RefreshListView;
import com.dorlavo.refresh_list.RefreshListView.OnLoadListener;
import com.dorlavo.refresh_list.RefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicSearchActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Shared input method manager, assigned in init and used by hideKeyboard; being static, it
	 * holds the value set by the most recently initialized instance.
	 */
	public static InputMethodManager imm;
	private GridView gridView1;
	private GridView gridView2;
	private GridView gridView3;
	private GridView gridView4;
	private GridView gridView5;
	private GridView gridView6;
	private GridView gridView7;
	private ImageView iv_search_clear, post_input_camera;
	private EditText et_search_topic;
	private KeyboardLayout layout_search;
	private Button btn_right;
	private LinearLayout layout_loading, layout1;
	private RefreshListView list_zone_topic;
	private SearchTopicListAdapter adapter;
	private ShareMenuShowUtil menuShowUtil;
	private MonitoringEditText post_comment_input;
	private ViewPager myViewPager;
	private List<View> mListViews;
	private chat_PagerAdapter myAdapter;
	/**
	 * Row index of the topic the comment bar was opened for; set by showInputLayout and read in
	 * SendCommentTask.onPostExecute to find which Topic gets the new comment.
	 */
	private int position;
	private String searchKeyword, postId, toUserId, toPostCommId, commentUrl;
	/**
	 * Broadcast action the receiver is registered for; itemClick passes the same string as
	 * recAction to the detail screen.
	 */
	private final String UpdateUserInfoAction = "com.app.choumei.hairstyle.zone.TopicSearchActivity";
	private TextView post_input_send;
	public StringBuffer urlHead;
	/**
	 * Most recent comment task, kept so onDestroy can cancel it if it is still running.
	 */
	private SendCommentTask task;
	/**
	 * Touch-down Y position that topicTouch uses to measure drag distance.
	 */
	private float y;
	private UpdateUserInfoReciever mUpdateUserInfoReciever;
	/**
	 * Page number sent with each search request. It is 1 on a new search or a pull-down refresh
	 * and is incremented by load-more; onSucceed compares it with 1 to decide between replacing
	 * and appending list contents.
	 */
	private int page = 1;
	private String loadUrl = "";

	/**
	 * True while the search box holds text; decides whether btn_right searches or cancels.
	 */
	private boolean canSearching = false;

	private RelativeLayout simle_lay;
	private ImageView iv_simley;
	/**
	 * Seven page indicator dots, one per emoji page; setBottom highlights the one for the selected
	 * page.
	 */
	private ImageView[] imag = new ImageView[7];

	/**
	 * True when the comment bar is in keyboard mode with the emoji panel hidden, false while the
	 * emoji panel is shown; onClick, onKeyDown, hideKeyboard and the input's touch listener switch
	 * it.
	 */
	private boolean inputTag = true;

	/**
	 * Builds the emoji panel from seven inflated copies of the same grid layout, each with its own
	 * SimleyAdapter page number from 1 to 7, placed in a ViewPager. It relies on
	 * post_comment_input, simle_lay, iv_simley and post_input_send having already been found by
	 * init, so getCenterView calls init first.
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
		// 将表情布局页放到一个arraylist里
		mListViews = new ArrayList<View>();
		// The adapter wraps the same list that is filled further down, so the notifyDataSetChanged
		// after the adds is what makes the pages appear.
		myAdapter = new chat_PagerAdapter(mListViews);
		myViewPager.setAdapter(myAdapter);
		// 获取gridview对象
		gridView1 = (GridView) view1.findViewById(R.id.gridview1);
		// 建立adapter
		SimleyAdapter adapter1 = new SimleyAdapter(this, 1);
		// 适配
		gridView1.setAdapter(adapter1);

		// 获取gridview对象
		gridView2 = (GridView) view2.findViewById(R.id.gridview1);
		// 建立adapter
		SimleyAdapter adapter2 = new SimleyAdapter(this, 2);
		// 适配
		gridView2.setAdapter(adapter2);

		// 获取gridview对象
		gridView3 = (GridView) view3.findViewById(R.id.gridview1);
		// 建立adapter
		SimleyAdapter adapter3 = new SimleyAdapter(this, 3);
		// 适配
		gridView3.setAdapter(adapter3);

		// 获取gridview对象
		gridView4 = (GridView) view4.findViewById(R.id.gridview1);
		// 建立adapter
		SimleyAdapter adapter4 = new SimleyAdapter(this, 4);
		// 适配
		gridView4.setAdapter(adapter4);

		// 获取gridview对象
		gridView5 = (GridView) view5.findViewById(R.id.gridview1);
		// 建立adapter
		SimleyAdapter adapter5 = new SimleyAdapter(this, 5);
		// 适配
		gridView5.setAdapter(adapter5);

		// 获取gridview对象
		gridView6 = (GridView) view6.findViewById(R.id.gridview1);
		// 建立adapter
		SimleyAdapter adapter6 = new SimleyAdapter(this, 6);
		// 适配
		gridView6.setAdapter(adapter6);

		// 获取gridview对象
		gridView7 = (GridView) view7.findViewById(R.id.gridview1);
		// 建立adapter
		SimleyAdapter adapter7 = new SimleyAdapter(this, 7);
		// 适配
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
		myViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int index) {
				// Moves the highlighted dot to the page just selected; for example, swiping to the
				// third page lights imag[2].
				setBottom(imag, index);
			}

		});
		// 表情点击插入输入框，每页20个
		SmileAddAction iaddAction = new SmileAddAction();
		// Each grid gets its own starting offset into the full emoji set: gridView7 starts at 120,
		// so its first cell maps to item 120.
		iaddAction.addAction(gridView1, post_comment_input, 0);
		iaddAction.addAction(gridView2, post_comment_input, 20);
		iaddAction.addAction(gridView3, post_comment_input, 40);
		iaddAction.addAction(gridView4, post_comment_input, 60);
		iaddAction.addAction(gridView5, post_comment_input, 80);
		iaddAction.addAction(gridView6, post_comment_input, 100);
		iaddAction.addAction(gridView7, post_comment_input, 120);

		// Touching the input switches back to keyboard mode by hiding the emoji panel; returning
		// false still lets the EditText handle the touch and take focus.
		post_comment_input.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				simle_lay.setVisibility(View.GONE);
				iv_simley.setBackgroundResource(R.drawable.simley_icon);

				post_input_send.setVisibility(View.VISIBLE);
				inputTag = true;
				return false;
			}
		});
	}

	/**
	 * Inflates a layout with no parent, so each call gives a separate view tree for one pager
	 * page.
	 */
	private View addView(int layout) {
		LayoutInflater man = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view1 = man.inflate(layout, null);
		return view1;
	}

	/**
	 * Gives index select the selected dot and every other index the normal dot; an index outside 0
	 * to 6 leaves all dots normal.
	 */
	private void setBottom(ImageView[] imag, int select) {
		for (int i = 0; i < imag.length; i++) {
			if (select == i) {
				imag[i].setImageDrawable(getResources().getDrawable(
						R.drawable.icon_simley_selection));
			} else {
				imag[i].setImageDrawable(getResources().getDrawable(
						R.drawable.icon_simley_normal));
			}
		}
	}

	/**
	 * 监听Touch事件
	 */
	private OnTouchListener topicTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Records the down position, then hides the keyboard and comment bar once a drag moves
			// more than 10 pixels vertically; for example, down at 200 and move to 211 gives 11.
			// Returning false leaves scrolling to the list.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				y = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(y - event.getY()) > 10) {
					hideKeyboard();
				}
				break;
			}
			return false;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mUpdateUserInfoReciever);
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
			task = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean f = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			post_input_send.setVisibility(View.VISIBLE);
			if (!inputTag) {
				simle_lay.setVisibility(View.GONE);
				iv_simley.setBackgroundResource(R.drawable.simley_icon);
				inputTag = true;
			} else {
				f = super.onKeyDown(keyCode, event);
			}
		} else
			f = super.onKeyDown(keyCode, event);
		return f;
	}

	/**
	 * Finds the search and comment-bar views and wires the click, text, refresh and load-more
	 * listeners. It also tells the list to expect 20 items per page and builds the comment URL
	 * from the port base URL plus the addcomment path.
	 */
	private void init(View centerView) {
		layout_search = (KeyboardLayout) centerView
				.findViewById(R.id.layout_search);
		btn_right = (Button) centerView.findViewById(R.id.btn_right);
		btn_right.setOnClickListener(this);
		iv_search_clear = (ImageView) centerView
				.findViewById(R.id.iv_search_clear);
		iv_search_clear.setOnClickListener(this);
		et_search_topic = (EditText) centerView
				.findViewById(R.id.et_search_topic);
		et_search_topic.addTextChangedListener(inputChange);

		layout_loading = (LinearLayout) centerView
				.findViewById(R.id.layout_loading);
		list_zone_topic = (RefreshListView) centerView
				.findViewById(R.id.list_zone_topic);

		layout1 = (LinearLayout) centerView.findViewById(R.id.layout1);
		post_input_camera = (ImageView) centerView
				.findViewById(R.id.post_input_camera);
		post_comment_input = (MonitoringEditText) centerView
				.findViewById(R.id.post_comment_input);
		iv_simley = (ImageView) centerView.findViewById(R.id.iv_simley);
		iv_simley.setOnClickListener(this);
		post_input_send = (TextView) centerView
				.findViewById(R.id.post_input_send);
		post_input_send.setOnClickListener(this);
		simle_lay = (RelativeLayout) centerView.findViewById(R.id.simle_lay);

		list_zone_topic.setPageCount(20);
		list_zone_topic.setonRefreshListener(refresh);
		list_zone_topic.setonLoadListener(load);
		menuShowUtil = new ShareMenuShowUtil(this, "", "", "", "", false,
				1, "");

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		urlHead = new StringBuffer(UrlConst.getPortUrl());
		// The StringBuffer is concatenated through its string form, so commentUrl is a plain
		// String fixed at this point.
		commentUrl = urlHead + "Mcmnewtopic/addcomment";

		list_zone_topic.setOnTouchListener(topicTouch);
		// On keyboard state -2 while in keyboard mode, the smiley icon is restored and the send
		// button shown; state -3 and any other state change nothing.
		layout_search
				.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
					public void onKeyBoardStateChange(int state) {
						switch (state) {
						case -3:
							break;
						case -2:
							if (inputTag ) {
								post_input_send.setVisibility(View.VISIBLE);
								iv_simley
										.setBackgroundResource(R.drawable.simley_icon);
							}
							break;
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles the comment bar between two modes. Emoji mode hides the soft keyboard and shows
		// the panel; keyboard mode hides the panel and asks the keyboard to show for the comment
		// input.
		case R.id.iv_simley:
			if (inputTag) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				simle_lay.setVisibility(View.VISIBLE);
				iv_simley.setBackgroundResource(R.drawable.keyboard_icon);
				post_input_send.setVisibility(View.VISIBLE);
				inputTag = false;
			} else {
				inputTag = true;
				simle_lay.setVisibility(View.GONE);
				iv_simley.setBackgroundResource(R.drawable.simley_icon);
				post_input_send.setVisibility(View.VISIBLE);
				InputMethodManager inputManager = (InputMethodManager) post_comment_input
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(post_comment_input, 0);
			}
			break;
		case R.id.post_input_send:
			sendComment();
			break;
		case R.id.btn_right:
			changeRightBtn();
			break;
		// Clearing the box triggers inputChange, which turns the button back to cancel and hides
		// this clear icon.
		case R.id.iv_search_clear:
			et_search_topic.setText("");
			layout_loading.setVisibility(View.GONE);
			list_zone_topic.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Reports whether the comment bar is showing.
	 */
	public boolean isDoComment() {
		return layout1 != null && layout1.getVisibility() == View.VISIBLE;
	}

	/**
	 * Closes the comment bar and emoji panel, discards any typed comment and returns to keyboard
	 * mode, then hides the soft keyboard from whichever view holds focus.
	 */
	public void hideKeyboard() {
		if (layout1 != null && post_comment_input != null) {
			layout1.setVisibility(View.GONE);
			simle_lay.setVisibility(View.GONE);
			iv_simley.setBackgroundResource(R.drawable.simley_icon);
			post_comment_input.setText("");
			inputTag = true;
		}
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * When the box has text, btn_right runs the search; when it is empty, it acts as cancel and
	 * closes this screen.
	 */
	private void changeRightBtn() {
		if (canSearching) {
			UmengCountUtils.onEvent(this, "U4-0-0_FX_3-1-2-1");
			// 下载数据
			downSearchData();
		} else {
			UmengCountUtils.onEvent(this, "U4-0-0_FX_3-1-2-2");
			// 取消，退出当前界面
			hideKeyboard();
			finish();
		}
	}

	private TextWatcher inputChange = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every edit, so the button label, canSearching and the clear icon always
			// follow whether the box is empty.
			if (TextUtils.isEmpty(s)) {
				btn_right.setText(R.string.cancel);
				canSearching = false;
				iv_search_clear.setVisibility(View.GONE);
			} else {
				btn_right.setText(R.string.search_topic);
				canSearching = true;
				iv_search_clear.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * 下啦刷新
	 */
	private OnRefreshListener refresh = new OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A pull-down restarts at page 1 without the loading indicator, so onSucceed builds a
			// new adapter.
			page = 1;
			request(false);
		}
	};
	/**
	 * 加载更多
	 */
	private OnLoadListener load = new OnLoadListener() {
		@Override
		public void onLoad() {
			// Advances the page before requesting, for example from 2 to 3, so onSucceed appends
			// the results.
			page++;
			request(false);
		}
	};

	/**
	 * 下载话题列表数据
	 */
	private void downSearchData() {
		// Removes every space, not just those at the ends, so " a b " searches "ab". Input made
		// only of spaces gives an empty keyword and a toast, with no request.
		searchKeyword = et_search_topic.getText().toString();
		searchKeyword = searchKeyword.replaceAll(" ", "");
		if (TextUtils.isEmpty(searchKeyword)) {
			Toast.makeText(this, R.string.msg_search_key_error,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// A new search swaps the list for the loading view and resets to page 1; onSucceed or
		// onErrorResult swaps them back.
		layout_loading.setVisibility(View.VISIBLE);
		list_zone_topic.setVisibility(View.GONE);
		page = 1;
		request(true);
		hideKeyboard();
	}

	/**
	 * 网络请求数据
	 * 
	 */
	private void request(boolean isShowLoading) {
		// Sends a GET searchindex request with the current keyword, page and user id.
		// isShowLoading goes along as a request flag, true only for a new search.
		RequestEntity request = new RequestEntity(EBusinessType.searchindex,this);
		request.setUrlCut("Mcmnewtopic/");
		MyBean params = request.getRequestParam();
		params.put("keyword", searchKeyword);
		params.put("page", page);
		params.put("user_id", LocalBusiness.getInstance().getUserId(this));
		params.put("_@method", "GET");
		params.put("_@isShowLoading", isShowLoading);

		PortBusiness.getInstance().startBusiness(request, null);

	}

	/**
	 * Requires login, strips all spaces from the text, and refuses empty content or a missing
	 * network with a toast. Otherwise it clears the input, starts SendCommentTask with the post
	 * and reply targets stored by showInputLayout, and closes the comment bar.
	 */
	private void sendComment() {
		if (!LocalBusiness.getInstance().isLogin(this)) {
			Util.showLoginDialog(this, 19);
			return;
		}
		String content = post_comment_input.getText().toString().trim();
		content = content.replaceAll(" ", "");
		if (!TextUtils.isEmpty(content)) {
			if (NetUtil.checkNetAvailable(this)) {
				post_comment_input.setText("");
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// Argument order matters: doInBackground reads the post id at index 1 through the
				// reply comment id at index 5.
				task = new SendCommentTask();
				task.execute(commentUrl, postId, LocalBusiness.getInstance()
						.getUserId(this), content, toUserId, toPostCommId);
				hideKeyboard();
			} else {
				Toast.makeText(this, R.string.msg_network_out,
						1000).show();
			}
		} else {
			Toast.makeText(this, "评论内容不可以为空哦", 1000).show();
		}
	}

	/**
	 * Loads the share URL and text into the menu created in init, then shows it.
	 */
	public void shareContent(String name, String shareUrl) {
		menuShowUtil.setCallBackUrl(shareUrl);
		menuShowUtil.setShareContent(name);
		menuShowUtil.showShareMenu();
	}

	/**
	 * Opens the comment bar and keyboard for a row, or closes the bar if it is already open.
	 * Either way it stores the row index, post id and reply targets that sendComment and the task
	 * use. A non-empty toUserName makes the hint a reply prompt naming that user; otherwise the
	 * hint is cleared.
	 */
	public void showInputLayout(int position, String postId, String toUserName,
			String toUserId, String toPostCommId) {
		if (layout1.getVisibility() == View.GONE) {
			layout1.setVisibility(View.VISIBLE);
			post_input_camera.setVisibility(View.GONE);

			post_comment_input.setFocusable(true);
			post_comment_input.setFocusableInTouchMode(true);
			post_comment_input.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) post_comment_input
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(post_comment_input, 0);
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

	/**
	 * 评论
	 * 
	 */
	class SendCommentTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			// Reply targets are cleared first, so a later comment is not sent as a reply unless
			// showInputLayout sets them again.
			toUserId = "";
			toPostCommId = "";

			// A parsed comment goes to the top of the row's comment list, creating the list if
			// absent, and the count rises by one, for example from 4 to 5. If parsing gives
			// nothing, the result is read as JSON and its msg code turned into a message; text
			// that is not JSON gives the generic failure toast.
			PostComment comment = ParseUtils.getPCEntity(result);
			if (comment != null) {
				Topic topic = (Topic) adapter.getItem(position);
				if (topic.getComment() == null) {
					topic.setComment(new ArrayList<PostComment>());
				}
				topic.getComment().add(0, comment);
				topic.setCommentnum(topic.getCommentnum() + 1);
				adapter.notifyDataSetChanged();
				DialogUtils.showToast(TopicSearchActivity.this,
						R.string.msg_comment_success);
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					Toast.makeText(
							TopicSearchActivity.this,
							NetUtils.dealHostErrorCode(obj.optInt("msg")),
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtils.showToast(TopicSearchActivity.this,
							R.string.msg_comment_fail);
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> listParams = new ArrayList<NameValuePair>();
			listParams.add(new BasicNameValuePair("post_id", params[1]));
			listParams.add(new BasicNameValuePair("user_id", params[2]));
			listParams.add(new BasicNameValuePair("content", params[3]));
			listParams.add(new BasicNameValuePair("to_user_id", params[4]));
			listParams.add(new BasicNameValuePair("to_post_comment_id",
					params[5]));
			String result = HttpUtils_2.getServerMessagePost(
					TopicSearchActivity.this, commentUrl, listParams, "utf-8");
			return result;
		}
	}

	/**
	 * Receives the action registered in getCenterView and refreshes the row at currentPos from the
	 * PostInfo extra, converting its string counts, time and flags with Integer.parseInt. Only the
	 * first 3 comments of comtArray are kept, so 5 sent gives 3, and a missing or empty array
	 * gives an empty list. A currentPos that is -1 or absent changes nothing.
	 */
	class UpdateUserInfoReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent != null) {
				int currentPos = intent.getIntExtra("currentPos", -1);
				Object[] data = (Object[]) intent
						.getSerializableExtra("comtArray");
				PostInfo info = (PostInfo) intent
						.getSerializableExtra("postInfo");
				List<PostComment> commentList = new ArrayList<PostComment>();
				if (data != null && data.length > 0) {
					int len = data.length > 3 ? 3 : data.length;
					for (int i = 0; i < len; i++) {
						PostComment comment = (PostComment) data[i];
						commentList.add(comment);
					}
				}
				if (currentPos != -1) {
					Topic item = (Topic) adapter.getItem(currentPos);
					item.setName(info.getTitle());
					item.setPraisenum(Integer.parseInt(info.getPraiseNum()));
					item.setCommentnum(Integer.parseInt(info.getCommentNum()));
					item.setAdd_time(Integer.parseInt(info.getAddTime()));
					item.setPost_tag_id(info.getPostTagId());
					item.setShareurl(info.getShareUrl());
					item.setUser(info.getUser());
					item.setIscollect(Integer.parseInt(info.getCollect()));
					item.setIspraise(Integer.parseInt(info.getPraise()));
					item.setPost_tag(info.getPostTag());
					item.setComment(commentList);
					adapter.setItem(currentPos, item);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Hides the comment bar, then opens TagTopicActivity with the tag id and name as extras.
	 */
	public void toTabTopic(String type, String name) {
		// 到话题标签详情
		hideKeyboard();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("tab_type_id", type);
		bundle.putString("tab_name", name);
		intent.putExtras(bundle);
		intent.setClass(this, TagTopicActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens the post's detail screen, passing the row index and this screen's broadcast action, so
	 * a broadcast on that action can refresh the same row through UpdateUserInfoReciever.
	 */
	public void itemClick(int position) {
		hideKeyboard();
		Topic item = (Topic) adapter.getItem(position);
		if (item != null) {
			Intent intent = new Intent(this, PostInfoActivity.class);
			intent.putExtra("postId", item.getPost_id());
			intent.putExtra("currentPos", position);
			intent.putExtra("recAction",
					"com.app.choumei.hairstyle.zone.TopicSearchActivity");
			startActivity(intent);
		}
	}

	@Override
	protected View getTopView() {
		return null;
	}

	@Override
	protected View getCenterView() {
		View centerView = getLayoutInflater().inflate(
				R.layout.activity_topic_search, null);
		init(centerView);
		initSimleView(centerView);

		mUpdateUserInfoReciever = new UpdateUserInfoReciever();
		IntentFilter mFilter = new IntentFilter(UpdateUserInfoAction);
		// 注册广播
		registerReceiver(mUpdateUserInfoReciever, mFilter);

		return centerView;
	}

	@Override
	public void onSucceed(EBusinessType businessType,boolean isCache,JSONObject response,
			Object session) {
		super.onSucceed(businessType,isCache, response, session);
		if (response != null) {
			if (list_zone_topic.getVisibility() == View.GONE) {
				layout_loading.setVisibility(View.GONE);
				list_zone_topic.setVisibility(View.VISIBLE);
			}
			try {
				if (1 == response.optInt("result")) {
					// 解析话题列表
					TopicParselImpl impl = new TopicParselImpl();
					List<Topic> list = (List<Topic>) impl.getList(response.toString());
					if (null != list && list.size() > 0) {
						if (page == 1) {
							adapter = new SearchTopicListAdapter(
									TopicSearchActivity.this);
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
						list_zone_topic.onRefreshComplete(page);
						list_zone_topic.onLoadComplete(page);
					}
				} else {
					list_zone_topic.onRefreshComplete(page);
					list_zone_topic.onLoadComplete(page);
				}
			} catch (Exception e) {
				list_zone_topic.onRefreshComplete(page);
				list_zone_topic.onLoadComplete(page);
				Toast.makeText(this, "请稍候再试", Toast.LENGTH_SHORT).show();
			}
		} else {
			list_zone_topic.onRefreshComplete(page);
			list_zone_topic.onLoadComplete(page);
			Toast.makeText(this, "加载出错了", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * On no connection, ends refresh and load-more and, if the list was hidden by a new search,
	 * hides the loading view while the list stays hidden.
	 */
	private DataLoadListener topicLoadListener = new DataLoadListener() {
		@Override
		public void noConnect() {
			list_zone_topic.onRefreshComplete(page);
			list_zone_topic.onLoadComplete(page);
			if (list_zone_topic.getVisibility() == View.GONE) {
				layout_loading.setVisibility(View.GONE);
				list_zone_topic.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onErrorResult(EBusinessType businessType,String errorCode,String errorInfo,Object session) {
		super.onErrorResult(businessType,errorCode, errorInfo, session);
		switch (businessType) {
		case searchindex:
			layout_loading.setVisibility(View.GONE);
			list_zone_topic.setVisibility(View.VISIBLE);
			list_zone_topic.onRefreshComplete(page);
			list_zone_topic.onLoadComplete(page);
			et_search_topic.setText("");
			DialogUtils.showToast(TopicSearchActivity.this, "没有要搜索的数据~");
			break;
		default:
			DialogUtils.showToast(TopicSearchActivity.this, errorInfo);
			et_search_topic.setText("");
			break;
		}
	}

}
