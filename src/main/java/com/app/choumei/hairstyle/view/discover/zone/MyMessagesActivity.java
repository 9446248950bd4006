/*
 * Shows a messages screen with four swipeable tabs (comment, praise, collection, notice) and a
 * reply bar that has a seven-page emoji picker and a send button. onCreate builds the send URL,
 * then runs initView, initSimleView and addListener in that order; initSimleView attaches the
 * emoji grids to inputET, which initView looks up. The static inputTag flag is shared by the click
 * handler, the keyboard, touch and page listeners, the send task and hideSoftInput: true means
 * text mode with the emoji panel hidden, false means the panel is shown. The fragment adapter
 * clears each tab's unread count in LocalBusiness when it creates that tab's fragment.
 */
package com.app.choumei.hairstyle.view.discover.zone;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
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
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.HttpUtils_2;
import com.app.choumei.hairstyle.simley.SimleyAdapter;
import com.app.choumei.hairstyle.simley.SmileAddAction;
import com.app.choumei.hairstyle.simley.chat_PagerAdapter;
import com.app.choumei.hairstyle.util.Util;
import com.app.choumei.hairstyle.view.discover.zone.adapter.IconPagerAdapter;
import com.app.choumei.hairstyle.widget.KeyboardLayout;
import com.app.choumei.hairstyle.widget.KeyboardLayout.onKybdsChangeListener;
import com.app.choumei.hairstyle.widget.MonitoringEditText;
import com.app.choumei.hairstyle.widget.MyMessagesTabIndicator;
import com.app.choumei.hairstyle.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 我的消息页面
 */
public class MyMessagesActivity extends FragmentActivity implements
		OnClickListener {

	private MyFragmentAdapter adapter;
	private MyMessagesTabIndicator indicator;
	TopBarView topBarView;
	/**
	 * Its size sets the tab count through getCount, so four icons give four pages; tabsNameList
	 * must keep the same order so titles line up with icons.
	 */
	ArrayList<Integer> iconResIdList = new ArrayList<Integer>();
	ArrayList<String> tabsNameList = new ArrayList<String>();
	private ViewPager viewPager;

	/**
	 * One dot per emoji page; setBottom highlights the dot whose index equals the selected page.
	 */
	private ImageView[] imag = new ImageView[7];
	private List<View> mListViews;
	private ViewPager myViewPager;
	private chat_PagerAdapter myAdapter;

	private GridView gridView1;
	private GridView gridView2;
	private GridView gridView3;
	private GridView gridView4;
	private GridView gridView5;
	private GridView gridView6;
	private GridView gridView7;

	private TextView inputSend;
	public ImageView iv_simley;
	public MonitoringEditText inputET;
	public LinearLayout inputLayout;
	public RelativeLayout simle_lay;
	private KeyboardLayout layout_root;
	/**
	 * Static, so the mode survives across instances of this screen rather than resetting per
	 * activity.
	 */
	public static boolean inputTag = true;

	/**
	 * SendCommentTask reads this field directly; the URL also passed as params[0] is never used.
	 */
	private String commentSendUrl = "";

	/**
	 * Target and context of a reply; they start empty and are sent with whatever values they hold
	 * when send is tapped.
	 */
	public String toUserId = "";
	public String appId = "";
	public String childAppId = "";
	public String mType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_messages_activity_layout);
		commentSendUrl = UrlConst.getPortUrl() + "Mcmperson/messageadd";
		// initView must run first because initSimleView and addListener use inputET and
		// topBarView, which it assigns.
		initView();
		initSimleView();
		addListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		topBarView = (TopBarView) findViewById(R.id.topbar);
		topBarView.setTitle(getString(R.string.message_comment));
		viewPager = (ViewPager) findViewById(R.id.messages_viewpager); // 底下的左右滑动的容器
		iconResIdList.add(R.drawable.message_tab_comment_selector); // 生成icon
		iconResIdList.add(R.drawable.message_tab_praise_selector);
		iconResIdList.add(R.drawable.message_tab_collect_selector);
		iconResIdList.add(R.drawable.message_tab_notice_selector);
		tabsNameList.add(getString(R.string.message_comment)); // 生成title
		tabsNameList.add(getString(R.string.message_praise));
		tabsNameList.add(getString(R.string.zone_list_colletion));
		tabsNameList.add(getString(R.string.message_notice));
		adapter = new MyFragmentAdapter(getSupportFragmentManager(),
				iconResIdList); // 生成底下四个tab的适配器
		viewPager.setAdapter(adapter);

		indicator = (MyMessagesTabIndicator) findViewById(R.id.messages_indicator); // 底下四个tab的容器
		indicator.setTabTitle(tabsNameList, topBarView);
		indicator.setViewPager(viewPager, 0);
		indicator.setOnPageChangeListener(pageChangeListener);
		// With four pages, a limit of 3 keeps every page in range of any current page, so all four
		// fragments are built up front and getItem clears every tab's unread count when the screen
		// opens.
		viewPager.setOffscreenPageLimit(3);

		updateMsgNum();

		layout_root = (KeyboardLayout) findViewById(R.id.layout_root);
		simle_lay = (RelativeLayout) findViewById(R.id.simle_lay);

		iv_simley = (ImageView) findViewById(R.id.iv_simley);
		iv_simley.setOnClickListener(this);

		inputLayout = (LinearLayout) this.findViewById(R.id.layout1);
		inputSend = (TextView) this.findViewById(R.id.post_input_send);
		inputET = (MonitoringEditText) this.findViewById(R.id.post_comment_input);
		inputSend.setOnClickListener(this);
		// This call needs inputLayout, simle_lay, iv_simley and inputET, so it must stay after the
		// lookups above; it starts the screen with the whole input bar hidden.
		hideSoftInput();
		layout_root.setOnkbdStateListener(new onKybdsChangeListener() {
			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case -2: // 软键盘收起
					// Only in text mode is the panel reset; when the emoji panel is open (inputTag
					// false), the keyboard closing is expected and the panel stays visible.
					if (inputTag) {
						simle_lay.setVisibility(View.GONE);
						iv_simley.setBackgroundResource(R.drawable.simley_icon);
						inputSend.setVisibility(View.VISIBLE);
						inputTag = true;
					}
					break;
				case -3: // 软键盘弹起
					break;
				}
			}
		});
	}

	/**
	 * 初始化表情控件
	 */
	private void initSimleView() {

		imag[0] = (ImageView) findViewById(R.id.imag_1);
		imag[1] = (ImageView) findViewById(R.id.imag_2);
		imag[2] = (ImageView) findViewById(R.id.imag_3);
		imag[3] = (ImageView) findViewById(R.id.imag_4);
		imag[4] = (ImageView) findViewById(R.id.imag_5);
		imag[5] = (ImageView) findViewById(R.id.imag_6);
		imag[6] = (ImageView) findViewById(R.id.imag_7);
		// The same layout is inflated seven times so that each emoji page gets its own grid view.
		View v1 = addView(R.layout.layout1);
		View v2 = addView(R.layout.layout1);
		View v3 = addView(R.layout.layout1);
		View v4 = addView(R.layout.layout1);
		View v5 = addView(R.layout.layout1);
		View v6 = addView(R.layout.layout1);
		View v7 = addView(R.layout.layout1);
		myViewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
		mListViews = new ArrayList<View>();
		// The adapter wraps the list while it is still empty; the views are added further down and
		// notifyDataSetChanged then tells the pager about them.
		myAdapter = new chat_PagerAdapter(mListViews);

		myViewPager.setAdapter(myAdapter);

		gridView1 = (GridView) v1.findViewById(R.id.gridview1);
		// The second argument is the 1-based page number, 1 through 7, one per grid.
		SimleyAdapter mSchedule1 = new SimleyAdapter(
				getApplicationContext(), 1);
		gridView1.setAdapter(mSchedule1);

		gridView2 = (GridView) v2.findViewById(R.id.gridview1);
		SimleyAdapter mSchedule2 = new SimleyAdapter(
				getApplicationContext(), 2);
		gridView2.setAdapter(mSchedule2);

		gridView3 = (GridView) v3.findViewById(R.id.gridview1);
		SimleyAdapter mSchedule3 = new SimleyAdapter(
				getApplicationContext(), 3);
		gridView3.setAdapter(mSchedule3);

		gridView4 = (GridView) v4.findViewById(R.id.gridview1);
		SimleyAdapter mSchedule4 = new SimleyAdapter(
				getApplicationContext(), 4);
		gridView4.setAdapter(mSchedule4);

		gridView5 = (GridView) v5.findViewById(R.id.gridview1);
		SimleyAdapter mSchedule5 = new SimleyAdapter(
				getApplicationContext(), 5);
		gridView5.setAdapter(mSchedule5);

		gridView6 = (GridView) v6.findViewById(R.id.gridview1);
		SimleyAdapter mSchedule6 = new SimleyAdapter(
				getApplicationContext(), 6);
		gridView6.setAdapter(mSchedule6);

		gridView7 = (GridView) v7.findViewById(R.id.gridview1);
		SimleyAdapter mSchedule7 = new SimleyAdapter(
				getApplicationContext(), 7);
		gridView7.setAdapter(mSchedule7);

		mListViews.add(v1);
		mListViews.add(v2);
		mListViews.add(v3);
		mListViews.add(v4);
		mListViews.add(v5);
		mListViews.add(v6);
		mListViews.add(v7);

		myAdapter.notifyDataSetChanged();

		myViewPager.setCurrentItem(0);
		myViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// arg0 is the 0-based page index and matches the imag indices, so page 2 lights
				// imag[2].
				setBottom(imag, arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Each grid gets an offset stepping by 20, page k (1-based) receiving 20*(k-1): the third
		// grid gets 40 and the seventh 120.
		SmileAddAction iaddAction = new SmileAddAction();
		iaddAction.addAction(gridView1, inputET, 0);
		iaddAction.addAction(gridView2, inputET, 20);
		iaddAction.addAction(gridView3, inputET, 40);
		iaddAction.addAction(gridView4, inputET, 60);
		iaddAction.addAction(gridView5, inputET, 80);
		iaddAction.addAction(gridView6, inputET, 100);
		iaddAction.addAction(gridView7, inputET, 120);
		inputET.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				simle_lay.setVisibility(View.GONE);
				iv_simley.setBackgroundResource(R.drawable.simley_icon);
				inputSend.setVisibility(View.VISIBLE);
				inputTag = true;
				return false;
			}
		});
	}

	/**
	 * 加载布局并返回生成的View
	 */
	private View addView(int layout) {
		// Inflates with a null root, so the view is not attached to any parent here and the pager
		// adds it later.
		LayoutInflater musicInflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View musicView = musicInflater.inflate(layout, null);
		return musicView;
	}

	private void setBottom(ImageView[] imag, int selcect) {
		// Every dot is reset on each call; a selection outside 0..6 leaves all seven in the normal
		// state.
		for (int i = 0; i < imag.length; i++) {
			if (selcect == i) {
				imag[i].setImageDrawable(getResources().getDrawable(
						R.drawable.icon_simley_selection));
			} else {
				imag[i].setImageDrawable(getResources().getDrawable(
						R.drawable.icon_simley_normal));
			}
		}
	}

	private void updateMsgNum() {
		indicator.setMsgNum();
	}

	/**
	 * 添加监听事件
	 */
	private void addListener() {
		// The top bar's back button simply closes this screen.
		topBarView.setBackClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Builds the tab fragments; as a state adapter it may destroy and later recreate a fragment,
	 * calling getItem again.
	 */
	class MyFragmentAdapter extends FragmentStatePagerAdapter implements
			IconPagerAdapter {
		ArrayList<Integer> iconResIdList;

		public MyFragmentAdapter(FragmentManager fragmentManager,
				ArrayList<Integer> iconResIdList) {
			super(fragmentManager);
			this.iconResIdList = iconResIdList;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment mFragment = null;
			// Each branch subtracts that tab's unread count from the total before zeroing it,
			// keeping the total equal to the sum of the tabs: total 5 with counts [2,1,0,2] leaves
			// total 3 after tab 0. A repeat call subtracts 0. Any position of 3 or more falls to
			// the notice tab.
			if (position == 0) {
				mFragment = new MyMessagesCommentFragment(MyMessagesActivity.this);
				LocalBusiness.CurrentUserAllMsgNum -= LocalBusiness.CurrentUserMsgNumArray[0];
				LocalBusiness.CurrentUserMsgNumArray[0] = 0;
			} else if (position == 1) {
				mFragment = new MyMessagePraiseFragment();
				LocalBusiness.CurrentUserAllMsgNum -= LocalBusiness.CurrentUserMsgNumArray[1];
				LocalBusiness.CurrentUserMsgNumArray[1] = 0;
			} else if (position == 2) {
				mFragment = new MyMessageCollectFragment();
				LocalBusiness.CurrentUserAllMsgNum -= LocalBusiness.CurrentUserMsgNumArray[2];
				LocalBusiness.CurrentUserMsgNumArray[2] = 0;
			} else {
				mFragment = new MyMessageNoticeFragment();
				LocalBusiness.CurrentUserAllMsgNum -= LocalBusiness.CurrentUserMsgNumArray[3];
				LocalBusiness.CurrentUserMsgNumArray[3] = 0;
			}
			return mFragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on a data-set change,
			// recreating fragments and rerunning getItem.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			return iconResIdList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are empty here because the indicator takes its tab names from tabsNameList
			// via setTabTitle.
			return "";
		}

		@Override
		public int getIconResId(int index) {
			return iconResIdList.get(index);
		}
	}
	

	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int pos) {
		}

		@Override
		public void onPageScrolled(int pos, float pos1, int pos2) {
		}

		@Override
		public void onPageScrollStateChanged(int pos) {
			// Any scroll state change, whether dragging, settling or idle, closes the input bar
			// and keyboard.
			hideSoftInput();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_simley:
			// In text mode a tap hides the keyboard using the focused view's window token and
			// opens the emoji panel; otherwise it closes the panel and shows the keyboard for
			// inputET.
			if (inputTag) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				simle_lay.setVisibility(View.VISIBLE);
				iv_simley.setBackgroundResource(R.drawable.keyboard_icon);
				inputSend.setVisibility(View.VISIBLE);
				inputTag = false;
			} else {
				inputTag = true;
				simle_lay.setVisibility(View.GONE);
				iv_simley.setBackgroundResource(R.drawable.simley_icon);
				inputSend.setVisibility(View.VISIBLE);
				InputMethodManager inputManager = (InputMethodManager) inputET
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(inputET, 0);
			}
			break;
		case R.id.post_input_send:
			// Without a login the login dialog is shown with code 19 and the method returns,
			// leaving the typed text in place.
			if(!LocalBusiness.getInstance().isLogin(this)){
				
				Util.showLoginDialog(this.getApplicationContext(), 19);
				return;
			}
			String inputValue = inputET.getText().toString();
			if(!TextUtils.isEmpty(inputValue)){
				SendCommentTask commentTask = new  SendCommentTask();
				// Argument order must match the indexes read in doInBackground: 1 user, 2 target
				// user, 3 appid, 4 mtype, 5 childappid, 6 content.
				commentTask.execute(commentSendUrl,LocalBusiness.getInstance().getUserId(this),toUserId,appId,mType,childAppId,inputValue);
				// The box is cleared as soon as the task starts, before any reply arrives; a
				// failed send does not put the text back.
				inputET.setText("");
			}else{
				Toast.makeText(getApplicationContext(), "请输入评论内容", 1000).show();
			}
			break;

		}
	}
	
    /**
     * Posts a reply off the UI thread and, on success, returns the reply bar to text mode.
     */
    class SendCommentTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> listData = new ArrayList<NameValuePair>();
			listData.add(new BasicNameValuePair("user_id", params[1]));
			listData.add(new BasicNameValuePair("to_user_id", params[2]));
			listData.add(new BasicNameValuePair("appid", params[3]));
			listData.add(new BasicNameValuePair("mtype", params[4]));
			listData.add(new BasicNameValuePair("childappid", params[5]));
			listData.add(new BasicNameValuePair("content", params[6]));
			// Sends the six form fields as a UTF-8 POST and returns the raw response string to
			// onPostExecute.
			String result = HttpUtils_2
					.getServerMessagePost(
							MyMessagesActivity.this
									.getApplicationContext(),
							commentSendUrl, listData,
							"utf-8");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A null or empty response shows nothing; a JSON "result" of "1" counts as
				// success, any other value shows the failure toast, and parse errors are only
				// logged.
				if (!TextUtils.isEmpty(result)) {
					JSONObject js = new JSONObject(result);
					String falg = js.optString("result");
					if (falg.equals("1")) {
						Toast.makeText(getApplicationContext(), "回复成功!", 1000)
								.show();
						hideSoftInput();
						MyMessagesActivity.this.simle_lay
								.setVisibility(View.GONE);
						MyMessagesActivity.this.iv_simley
								.setBackgroundResource(R.drawable.simley_icon);
						MyMessagesActivity.inputTag = true;
					} else {
						DialogUtils.showToast(getApplicationContext(),
								R.string.msg_comment_fail);
					}
				}
			} catch (Exception e) {
				Log.e("MyMessagesCommentFragment", e.toString());
			}
		}
	}

	/**
	 * Resets to text mode, hides the whole input bar and emoji panel, then closes the keyboard
	 * using inputET's window token.
	 */
	private void hideSoftInput() {
		inputTag = true;
		inputLayout.setVisibility(View.GONE);
		simle_lay.setVisibility(View.GONE);
		iv_simley.setBackgroundResource(R.drawable.simley_icon);
		((InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				inputET.getWindowToken(), 0);
	}
}
