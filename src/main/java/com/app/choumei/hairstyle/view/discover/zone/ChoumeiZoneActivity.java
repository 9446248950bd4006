/*
 * Shows a paged list of community topics filtered by one of three topic types, with overlays for a
 * hot-tag grid, a type chooser and an overflow menu, plus an inline comment bar that switches
 * between the soft keyboard and a seven-page emoticon pager. Topic pages and tag lists are
 * requested through PortBusiness with this activity as the listener, and results come back through
 * onSucceed and onErrorResult, which dispatch by EBusinessType. The shared page and type fields
 * shape every topic request: refresh sets page to 1, load-more raises it, and failures lower it
 * again. Commenting runs in two steps: showInputLayout stores the target post and reply ids, then
 * sendComment posts them in a SendCommentTask whose result is inserted into the matching listed
 * topic.
 */
package com.app.choumei.hairstyle.view.discover.zone;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.android.volley.toolbox.ImageLoader;
import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.PostComment;
import com.app.choumei.hairstyle.bean.Tags;
import com.app.choumei.hairstyle.bean.Topic;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.impl.ParseUtils;
import com.app.choumei.hairstyle.impl.TagsParselImpl;
import com.app.choumei.hairstyle.impl.TopicParselImpl;
import com.app.choumei.hairstyle.inject.HttpUtils_2;
import com.app.choumei.hairstyle.inject.IBusinessHandle;
import com.app.choumei.hairstyle.inject.NetUtil;
import com.app.choumei.hairstyle.inject.NetUtils;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.simley.SimleyAdapter;
import com.app.choumei.hairstyle.simley.SmileAddAction;
import com.app.choumei.hairstyle.simley.chat_PagerAdapter;
import com.app.choumei.hairstyle.util.FileUtils;
import com.app.choumei.hairstyle.util.ShareMenuShowUtil;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.util.Util;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.discover.zone.adapter.HotTabListAdapter;
import com.app.choumei.hairstyle.view.discover.zone.adapter.TopicListAdapter;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.KeyboardLayout;
import com.app.choumei.hairstyle.widget.MonitoringEditText;
import com.dorlavo.refresh_list.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoumeiZoneActivity extends BaseActivity {
	/**
	 * Passed as the "recAction" extra when itemClick opens a topic's detail page; its value is
	 * this class's fully qualified name.
	 */
	private final String UpdateUserInfoAction = "com.app.choumei.hairstyle.view.discover.zone.ChoumeiZoneActivity";
	private KeyboardLayout layout_root;
	private ImageView iv_simley;
	/**
	 * layout1 and imm are static, so the most recently created instance overwrites them for all
	 * instances.
	 */
	public static LinearLayout layout1;
	private ImageView post_input_camera;
	private MonitoringEditText post_comment_input;
	private TextView post_input_send;

	private LinearLayout layout_choumeizone_hot_tab;
	private LinearLayout layout_choumeizone_send_topic;

	private RefreshListView list_zone_topic;
	private RelativeLayout layout_zone_hot_tab;
	private GridView grid_zone_hot_tab;
	private LinearLayout layout_zone_topic_type;
	private Button btn_zone_topic_all;
	private Button btn_zone_topic_notice;
	private Button btn_zone_topic_good;
	private Button btn_zone_topic_my_topic;

	private TopicListAdapter adapter;
	private HotTabListAdapter hotTabAdapter;
	private String commentUrl;
	/**
	 * Together with the three fields below, stored by showInputLayout; postId later selects the
	 * topic that receives a new comment, and the reply ids are sent with it.
	 */
	private int position;
	private String postId;
	private String toUserId;
	private String toPostCommId;
	public static InputMethodManager imm;
	/**
	 * True while the bar is in keyboard mode and false while the emoticon panel is shown. Because
	 * it is static, every instance shares the same mode.
	 */
	private static boolean inputTag = true;
	private RelativeLayout simle_lay;
	private GridView gridView1, gridView2, gridView3, gridView4, gridView5, gridView6, gridView7;// 各个表情的gridview
	/**
	 * Page indicators for the emoticon pager; index i is highlighted when pager page i is
	 * selected.
	 */
	private ImageView[] imag = new ImageView[7];// 7页表情图标
	/**
	 * Vertical position of the last ACTION_DOWN on the topic list, which topicTouch compares with
	 * later move events.
	 */
	private float y;
	private SendCommentTask task;

	private View view_choumei_zone_more;
	private LinearLayout layout_choumei_more;
	private LinearLayout layout_choumeizone_top;
	private LinearLayout layout_choumeizone_score;

	public ImageLoader mImageLoader;
	private ViewPager myViewPager;
	private chat_PagerAdapter myAdapter;
	private List<View> mListViews;
	private ShareMenuShowUtil menuShowUtil;
	/**
	 * Tag JSON read from the cache file in getCenterView. When it is non-empty, the hot-tag panel
	 * is built from it with no request. setTagData writes the file but does not update this field,
	 * so while the field stays empty, each opening of the panel requests the tags again.
	 */
	private String hotTabData;

	@Override
	protected View getTopView() {
		View view_title = getLayoutInflater().inflate(R.layout.view_title_choumei_zone, null);
		// Read by sendComment and by SendCommentTask as the target of the comment POST.
		commentUrl = UrlConst.getPortUrl() + "Mcmnewtopic/addcomment";
		initTitle(view_title);
		return view_title;
	}

	@Override
	protected View getCenterView() {
		View view_center = getLayoutInflater().inflate(R.layout.activity_choumei_zone, null);
		// init must run before initSimleView, because the emoticon grids are attached to
		// post_comment_input and the touch listener uses simle_lay, iv_simley and post_input_send,
		// all of which init looks up.
		init(view_center);
		initSimleView(view_center);
		mImageLoader = new ImageLoader(mRequestQueue, new ImageBmpCache());
		// Loads page 1 of the current type (0, all topics) with the loading indicator shown.
		request(true);
		String share_Title = "";
		String share_Desc = "";
		String share_Url = "";
		String share_ShareContent = "";
		// The share helper starts with empty texts; shareContent fills in the real content, URL
		// and image before showing the menu.
		menuShowUtil = new ShareMenuShowUtil(this, share_Title, share_Desc, share_Url, share_ShareContent, false, 1, "");
		hotTabData = FileUtils.readStr(UrlConst.HeadPortraitDir + "json/labels");
		return view_center;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the unread-message header each time the activity comes to the front;
		// pull-to-refresh does the same.
		requestMsg();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static field only if it still holds this instance's layout, so a newer
		// instance's reference is left in place.
		if (layout1 != null && layout1.getContext() == this) {
			layout1 = null;
		}
	}

	/**
	 * Current topic filter, sent as the "type" parameter. It holds one of the TOPIC_ constants,
	 * and changing it always resets page to 1.
	 */
	private int type = 0;

	private final static int TOPIC_ALL = 0;
	private final static int TOPIC_NOTICE = 1;
	private final static int TOPIC_GOOD = 2;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_title_more:
			UmengCountUtils.onEvent(this, "U4-0-0_FX_3-1-3");
			// Opening the overflow menu closes the other two overlays, so at most one of them
			// shows at a time.
			view_choumei_zone_more.setVisibility(View.VISIBLE);
			layout_zone_hot_tab.setVisibility(View.GONE);
			hideTopicTypeView();
			break;
		case R.id.iv_title_search:
			UmengCountUtils.onEvent(this, "U4-0-0_FX_3-1-2");
			PageManage.toPageKeepOldPageState(PageDataKey.topiceSearch);
			break;
		case R.id.layout_back:
			PageManage.goBack();
			break;
		case R.id.layout_choumei_more:
			view_choumei_zone_more.setVisibility(View.GONE);
			break;
		case R.id.layout_choumeizone_top:
			UmengCountUtils.onEvent(this, "U4-0-0_FX_3-1-3-1");
			hideKeyboard();
			view_choumei_zone_more.setVisibility(View.GONE);
			PageManage.toPageKeepOldPageState(PageDataKey.topList);
			break;
		case R.id.layout_choumeizone_score:
			UmengCountUtils.onEvent(this, "U4-0-0_FX_3-1-3-2");
			hideKeyboard();
			view_choumei_zone_more.setVisibility(View.GONE);
			PageManage.toPageKeepOldPageState(PageDataKey.scoreList);
			break;
		case R.id.tv_choumeizone_msg_num:
			PageManage.toPage(PageDataKey.myMessage);
			break;
		case R.id.layout_title:
			UmengCountUtils.onEvent(this, "U4-0-0_FX_3-1-1");
			showOrHideTopicTypeView();
			break;
		case R.id.layout_choumeizone_hot_tab:
			UmengCountUtils.onEvent(this, "U4-0-0_FX_3-1-8");
			if (layout_zone_hot_tab.getVisibility() == View.VISIBLE) {
				layout_zone_hot_tab.setVisibility(View.GONE);
			} else {
				hideTopicTypeView();
				view_choumei_zone_more.setVisibility(View.GONE);
				// A cached tag list is shown at once; otherwise requestLabels fetches it, and the
				// panel opens later when setTagData handles the response.
				if (!TextUtils.isEmpty(hotTabData)) {
					setHotTagData(hotTabData);
				} else {
					requestLabels();
				}
			}
			break;
		case R.id.layout_choumeizone_send_topic:
			UmengCountUtils.onEvent(this, "U4-0-0_FX_3-1-9");
			// Publishing needs a logged-in user; otherwise the login dialog opens with code 19 and
			// no page change happens.
			if (!LocalBusiness.getInstance().isLogin(this)) {
				Util.showLoginDialog(this, 19);
			} else {
				PageManage.toPageKeepOldPageState(PageDataKey.publishTopic);
			}

			break;
		case R.id.layout_zone_hot_tab:
			layout_zone_hot_tab.setVisibility(View.GONE);
			break;
		case R.id.layout_zone_topic_type:
			hideTopicTypeView();
			break;
		case R.id.btn_zone_topic_all:
			UmengCountUtils.onEvent(this, "U4-0-0_FX_3-1-1-1");
			// Picking a different type reloads page 1 with the loading indicator and retitles the
			// bar. Picking the active type only closes the chooser, so no request is made.
			if (type != TOPIC_ALL) {
				type = TOPIC_ALL;
				page = 1;
				request(true);
				hideTopicTypeView();
				tv_title.setText(R.string.all);
			} else {
				hideTopicTypeView();
			}
			break;
		case R.id.btn_zone_topic_notice:
			UmengCountUtils.onEvent(this, "U4-0-0_FX_3-1-1-2");
			if (type != TOPIC_NOTICE) {
				type = TOPIC_NOTICE;
				page = 1;
				request(true);
				hideTopicTypeView();
				tv_title.setText(R.string.notice);
			} else {
				hideTopicTypeView();
			}
			break;
		case R.id.btn_zone_topic_good:
			UmengCountUtils.onEvent(this, "U4-0-0_FX_3-1-1-3");
			if (type != TOPIC_GOOD) {
				type = TOPIC_GOOD;
				page = 1;
				request(true);
				hideTopicTypeView();
				tv_title.setText(R.string.good);
			} else {
				hideTopicTypeView();
			}
			break;
		case R.id.btn_zone_topic_my_topic:
			UmengCountUtils.onEvent(this, "U4-0-0_FX_3-1-1-4");
			// The chooser closes before the login check, so it is hidden whether or not the
			// my-topic page opens.
			hideTopicTypeView();
			if (!LocalBusiness.getInstance().isLogin(this)) {
				Util.showLoginDialog(this, 19);
			} else {
				PageManage.toPageKeepOldPageState(PageDataKey.myTopic);
			}
			break;
		case R.id.iv_simley:// 表情
			// Keyboard mode switches to the emoticon panel by hiding the soft input, and the
			// reverse path shows the keyboard again. The send button stays visible either way, and
			// inputTag records the new mode.
			if (inputTag) {
				imm.hideSoftInputFromWindow(post_comment_input.getWindowToken(), 0);
				simle_lay.setVisibility(View.VISIBLE);
				iv_simley.setBackgroundResource(R.drawable.keyboard_icon);
				post_input_send.setVisibility(View.VISIBLE);
				inputTag = false;
			} else {
				inputTag = true;
				simle_lay.setVisibility(View.GONE);
				iv_simley.setBackgroundResource(R.drawable.simley_icon);
				post_input_send.setVisibility(View.VISIBLE);
				InputMethodManager inputManager = (InputMethodManager) post_comment_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(post_comment_input, 0);
			}

			break;
		case R.id.post_input_send:// 发送评论
			sendComment();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the share helper so it can finish a share flow it started.
		menuShowUtil.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opening the type chooser hides the hot-tag panel and the overflow menu first, then flips the
	 * arrow and highlights the active type.
	 */
	private void showOrHideTopicTypeView() {
		if (layout_zone_topic_type.getVisibility() == View.VISIBLE) {
			hideTopicTypeView();
		} else {
			layout_zone_hot_tab.setVisibility(View.GONE);
			view_choumei_zone_more.setVisibility(View.GONE);
			layout_zone_topic_type.setVisibility(View.VISIBLE);
			iv_title_arrow.setBackgroundResource(R.drawable.all_up_arrow);
			setTopicTypeView();
		}
	}

	private void hideTopicTypeView() {
		layout_zone_topic_type.setVisibility(View.GONE);
		iv_title_arrow.setBackgroundResource(R.drawable.all_down_arrow);
	}

	/**
	 * Highlights the button that matches type and greys the others. The my-topic button is always
	 * grey because it opens another page instead of changing type.
	 */
	private void setTopicTypeView() {
		switch (type) {
		case TOPIC_ALL:
			btn_zone_topic_all.setTextColor(getResources().getColor(R.color.menu_text_selection));
			btn_zone_topic_notice.setTextColor(getResources().getColor(R.color.zone_list_button));
			btn_zone_topic_good.setTextColor(getResources().getColor(R.color.zone_list_button));
			btn_zone_topic_my_topic.setTextColor(getResources().getColor(R.color.zone_list_button));
			break;
		case TOPIC_NOTICE:
			btn_zone_topic_all.setTextColor(getResources().getColor(R.color.zone_list_button));
			btn_zone_topic_notice.setTextColor(getResources().getColor(R.color.menu_text_selection));
			btn_zone_topic_good.setTextColor(getResources().getColor(R.color.zone_list_button));
			btn_zone_topic_my_topic.setTextColor(getResources().getColor(R.color.zone_list_button));
			break;
		case TOPIC_GOOD:
			btn_zone_topic_all.setTextColor(getResources().getColor(R.color.zone_list_button));
			btn_zone_topic_notice.setTextColor(getResources().getColor(R.color.zone_list_button));
			btn_zone_topic_good.setTextColor(getResources().getColor(R.color.menu_text_selection));
			btn_zone_topic_my_topic.setTextColor(getResources().getColor(R.color.zone_list_button));
			break;
		}
	}

	private LinearLayout layout_back;
	private ImageView iv_title_arrow;
	private ImageView iv_title_more;
	private ImageView iv_title_search;
	private LinearLayout layout_title;
	private TextView tv_title;

	/**
	 * Looks up the title bar views and routes their clicks to onClick; tv_title and iv_title_arrow
	 * are only changed later by the type chooser.
	 */
	private void initTitle(View view_title) {
		layout_back = (LinearLayout) view_title.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		iv_title_more = (ImageView) view_title.findViewById(R.id.iv_title_more);
		iv_title_more.setOnClickListener(this);

		iv_title_search = (ImageView) view_title.findViewById(R.id.iv_title_search);
		iv_title_search.setOnClickListener(this);
		layout_title = (LinearLayout) view_title.findViewById(R.id.layout_title);
		layout_title.setOnClickListener(this);
		tv_title = (TextView) view_title.findViewById(R.id.tv_title);
		iv_title_arrow = (ImageView) view_title.findViewById(R.id.iv_title_arrow);

	}

	private void init(View view_center) {
		layout_root = (KeyboardLayout) view_center.findViewById(R.id.layout_root);
		iv_simley = (ImageView) view_center.findViewById(R.id.iv_simley);
		iv_simley.setOnClickListener(this);
		layout1 = (LinearLayout) view_center.findViewById(R.id.layout1);
		post_input_camera = (ImageView) view_center.findViewById(R.id.post_input_camera);
		post_comment_input = (MonitoringEditText) view_center.findViewById(R.id.post_comment_input);
		post_input_send = (TextView) view_center.findViewById(R.id.post_input_send);
		post_input_send.setOnClickListener(this);

		layout_choumeizone_hot_tab = (LinearLayout) view_center.findViewById(R.id.layout_choumeizone_hot_tab);
		layout_choumeizone_hot_tab.setOnClickListener(this);
		layout_choumeizone_send_topic = (LinearLayout) view_center.findViewById(R.id.layout_choumeizone_send_topic);
		layout_choumeizone_send_topic.setOnClickListener(this);

		list_zone_topic = (RefreshListView) view_center.findViewById(R.id.list_zone_topic);
		layout_zone_hot_tab = (RelativeLayout) view_center.findViewById(R.id.layout_zone_hot_tab);
		layout_zone_hot_tab.setOnClickListener(this);
		grid_zone_hot_tab = (GridView) view_center.findViewById(R.id.grid_zone_hot_tab);
		grid_zone_hot_tab.setOnItemClickListener(tabItemClick);
		layout_zone_topic_type = (LinearLayout) view_center.findViewById(R.id.layout_zone_topic_type);
		layout_zone_topic_type.setOnClickListener(this);
		btn_zone_topic_all = (Button) view_center.findViewById(R.id.btn_zone_topic_all);
		btn_zone_topic_all.setOnClickListener(this);
		btn_zone_topic_notice = (Button) view_center.findViewById(R.id.btn_zone_topic_notice);
		btn_zone_topic_notice.setOnClickListener(this);
		btn_zone_topic_good = (Button) view_center.findViewById(R.id.btn_zone_topic_good);
		btn_zone_topic_good.setOnClickListener(this);
		btn_zone_topic_my_topic = (Button) view_center.findViewById(R.id.btn_zone_topic_my_topic);
		btn_zone_topic_my_topic.setOnClickListener(this);
		simle_lay = (RelativeLayout) view_center.findViewById(R.id.simle_lay);

		// The list gets a page count of 20 and the refresh, load-more and touch listeners that
		// drive page changes and keyboard hiding.
		list_zone_topic.setPageCount(20);
		list_zone_topic.setonRefreshListener(refresh);
		list_zone_topic.setonLoadListener(load);
		list_zone_topic.setOnTouchListener(topicTouch);
		// State -2 shows the send button only when in keyboard mode; -3 and any other state change
		// nothing.
		layout_root.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case -3:
					break;
				case -2:
					if (inputTag) {
						post_input_send.setVisibility(View.VISIBLE);
					}
					break;
				}

			}
		});
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The overflow menu is added over the whole content with addContentView and starts hidden;
		// the title's more icon shows it, and a tap on its background closes it.
		view_choumei_zone_more = getLayoutInflater().inflate(R.layout.view_choumei_zone_more, null);
		layout_choumei_more = (LinearLayout) view_choumei_zone_more.findViewById(R.id.layout_choumei_more);
		layout_choumei_more.setOnClickListener(this);
		layout_choumeizone_top = (LinearLayout) view_choumei_zone_more.findViewById(R.id.layout_choumeizone_top);
		layout_choumeizone_top.setOnClickListener(this);
		layout_choumeizone_score = (LinearLayout) view_choumei_zone_more.findViewById(R.id.layout_choumeizone_score);
		layout_choumeizone_score.setOnClickListener(this);
		addContentView(view_choumei_zone_more, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		view_choumei_zone_more.setVisibility(View.GONE);
	}

	private void initSimleView(View view_center) {
		imag[0] = (ImageView) view_center.findViewById(R.id.imag_1);
		imag[1] = (ImageView) view_center.findViewById(R.id.imag_2);
		imag[2] = (ImageView) view_center.findViewById(R.id.imag_3);
		imag[3] = (ImageView) view_center.findViewById(R.id.imag_4);
		imag[4] = (ImageView) view_center.findViewById(R.id.imag_5);
		imag[5] = (ImageView) view_center.findViewById(R.id.imag_6);
		imag[6] = (ImageView) view_center.findViewById(R.id.imag_7);
		// All seven emoticon pages come from the same layout and differ only by the SimleyAdapter
		// number (1 to 7) given to their grid.
		View ad1 = addView(R.layout.layout1);
		View ad2 = addView(R.layout.layout1);
		View ad3 = addView(R.layout.layout1);
		View ad4 = addView(R.layout.layout1);
		View ad5 = addView(R.layout.layout1);
		View ad6 = addView(R.layout.layout1);
		View ad7 = addView(R.layout.layout1);

		myViewPager = (ViewPager) view_center.findViewById(R.id.viewpagerLayout);

		mListViews = new ArrayList<View>();
		// The adapter is created over an empty list that is filled further down, so
		// notifyDataSetChanged below is needed for the pager to see the seven pages.
		myAdapter = new chat_PagerAdapter(mListViews);
		myViewPager.setAdapter(myAdapter);

		gridView1 = (GridView) ad1.findViewById(R.id.gridview1);
		SimleyAdapter adapter1 = new SimleyAdapter(this, 1);
		gridView1.setAdapter(adapter1);

		gridView2 = (GridView) ad2.findViewById(R.id.gridview1);
		SimleyAdapter adapter2 = new SimleyAdapter(this, 2);
		gridView2.setAdapter(adapter2);

		gridView3 = (GridView) ad3.findViewById(R.id.gridview1);
		SimleyAdapter adapter3 = new SimleyAdapter(this, 3);
		gridView3.setAdapter(adapter3);

		gridView4 = (GridView) ad4.findViewById(R.id.gridview1);
		SimleyAdapter adapter4 = new SimleyAdapter(this, 4);
		gridView4.setAdapter(adapter4);

		gridView5 = (GridView) ad5.findViewById(R.id.gridview1);
		SimleyAdapter adapter5 = new SimleyAdapter(this, 5);
		gridView5.setAdapter(adapter5);

		gridView6 = (GridView) ad6.findViewById(R.id.gridview1);
		SimleyAdapter adapter6 = new SimleyAdapter(this, 6);
		gridView6.setAdapter(adapter6);

		gridView7 = (GridView) ad7.findViewById(R.id.gridview1);
		SimleyAdapter adapter7 = new SimleyAdapter(this, 7);
		gridView7.setAdapter(adapter7);

		mListViews.add(ad1);
		mListViews.add(ad2);
		mListViews.add(ad3);
		mListViews.add(ad4);
		mListViews.add(ad5);
		mListViews.add(ad6);
		mListViews.add(ad7);

		myAdapter.notifyDataSetChanged();
		myViewPager.setCurrentItem(0);
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				setBottom(imag, position);

			}
		});
		// Each grid is wired to the comment input with an offset 20 above the previous page's:
		// page 1 gets 0, page 3 gets 40 and page 7 gets 120.
		SmileAddAction iaddAction = new SmileAddAction();
		iaddAction.addAction(gridView1, post_comment_input, 0);
		iaddAction.addAction(gridView2, post_comment_input, 20);
		iaddAction.addAction(gridView3, post_comment_input, 40);
		iaddAction.addAction(gridView4, post_comment_input, 60);
		iaddAction.addAction(gridView5, post_comment_input, 80);
		iaddAction.addAction(gridView6, post_comment_input, 100);
		iaddAction.addAction(gridView7, post_comment_input, 120);

		// Touching the input returns the bar to keyboard mode; returning false lets the text field
		// still handle the touch for focus and cursor placement.
		post_comment_input.setOnTouchListener(new View.OnTouchListener() {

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
	 * Inflates a layout with no parent; the pager adapter later attaches these views.
	 */
	private View addView(int layoutId) {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(layoutId, null);
		return view;
	}

	/**
	 * 设置选中的tip的背景
	 * 
	 * @param selectItem
	 */
	private void setBottom(ImageView[] imag, int selectItem) {
		// Only the indicator at selectItem is highlighted; an index outside 0 to 6 leaves all
		// seven in the normal state.
		for (int i = 0; i < imag.length; i++) {
			if (selectItem == i) {
				imag[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_simley_selection));
			} else {
				imag[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_simley_normal));
			}
		}
	}

	private void requestMsg() {
		// Only success matters here: it rebuilds the message header, while errors and cancels are
		// ignored and the header stays as it was.
		LocalBusiness.getInstance().requestMsg(this, new IBusinessHandle() {

			@Override
			public void onSucceed(EBusinessType type, boolean cache, JSONObject response, Object session) {
				setMsgNumData();
			}

			@Override
			public void onErrorResult(EBusinessType type, String code, String msg, Object session) {

			}

			@Override
			public void onCancel(EBusinessType type, Object session) {

			}

			@Override
			public Context getContext() {
				return getApplicationContext();
			}
		});
	}

	private TextView tv_choumeizone_msg_num;
	private View view_choumei_zone_msg_num;

	/**
	 * The header is shown when the static CurrentUserAllMsgNum is positive and removed when it is
	 * not. The header-count checks treat fewer than two headers as this one being absent, so it is
	 * added at most once and removed only when present. For example, a count of 3 formats the text
	 * with 3 and adds the header; a later count of 0 removes it.
	 */
	private void setMsgNumData() {
		// 复用同一个头部视图, 以便之后能将其移除
		if (view_choumei_zone_msg_num == null) {
			view_choumei_zone_msg_num = getLayoutInflater().inflate(R.layout.view_choumei_zone_msg_num, null);
		}
		if (LocalBusiness.CurrentUserAllMsgNum > 0) {
			tv_choumeizone_msg_num = (TextView) view_choumei_zone_msg_num.findViewById(R.id.tv_choumeizone_msg_num);
			tv_choumeizone_msg_num.setOnClickListener(this);
			tv_choumeizone_msg_num.setText(getString(R.string.choumei_zone_msg_num, LocalBusiness.CurrentUserAllMsgNum));
			if (list_zone_topic.getHeaderViewsCount() < 2) {
				list_zone_topic.addHeaderView(view_choumei_zone_msg_num);
			}
		} else {
			if (list_zone_topic.getHeaderViewsCount() >= 2) {
				list_zone_topic.removeHeaderView(view_choumei_zone_msg_num);
			}
		}
	}

	/**
	 * One-based page number sent with each topic request. The load listener raises it before
	 * requesting, and failures lower it so the next load-more asks for the same page again.
	 */
	private int page = 1;

	/**
	 * 访问服务器获取数据
	 * 
	 * @param b
	 */
	private void request(boolean b) {
		RequestEntity requestEntity = new RequestEntity(EBusinessType.index, this);
		requestEntity.setUrlCut("Mcmnewtopic/");
		MyBean mybean = requestEntity.getRequestParam();
		mybean.put("user_id", LocalBusiness.getInstance().getUserId(this));
		mybean.put("page", page);
		mybean.put("type", type);
		mybean.put("_@method", "GET");
		mybean.put("_@isShowLoading", b);
		PortBusiness.getInstance().startBusiness(requestEntity, null);
	}

	private void requestLabels() {
		// Tag requests never show the loading indicator, and their responses arrive tagged
		// EBusinessType.tags.
		RequestEntity requestEntity = new RequestEntity(EBusinessType.tags, this);
		requestEntity.setUrlCut("Mcmnewtopic/");
		MyBean mybean = requestEntity.getRequestParam();
		mybean.put("_@method", "GET");
		mybean.put("_@isShowLoading", false);
		PortBusiness.getInstance().startBusiness(requestEntity, null);
	}

	/**
	 * A non-null response makes the list visible and parses it into topics. A parse exception or a
	 * null response rolls page back and ends both the refresh and load states with the corrected
	 * number. For example, a failed load of page 3 sets page to 2, so the next load-more requests
	 * page 3 again.
	 */
	private void setTopicData(JSONObject response) {
		if (response != null) {
			if (list_zone_topic.getVisibility() == GridView.GONE) {
				list_zone_topic.setVisibility(GridView.VISIBLE);
			}
			try {
				TopicParselImpl tImpl = new TopicParselImpl();
				List<Topic> lst = (List<Topic>) tImpl.getList(response.toString());
				if (lst != null) {
					// Page 1 replaces the adapter with a new one, dropping earlier items. Later
					// pages append to the existing adapter. A null list changes nothing,
					// including the list's refresh and load state.
					if (page == 1) {
						adapter = new TopicListAdapter(this);
						adapter.addItemTop(lst);
						list_zone_topic.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						list_zone_topic.onRefreshComplete(page);
					} else {
						list_zone_topic.onLoadComplete(page);
						adapter.addItemLast(lst);
						adapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				if (page > 1) {
					--page;
				}
				list_zone_topic.onRefreshComplete(page);
				list_zone_topic.onLoadComplete(page);
				if (TextUtils.equals(response.toString(), NetUtils.NET_FAILED)) {
					Toast.makeText(getApplicationContext(), R.string.msg_please_do_at_that_time, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), R.string.msg_please_do_at_that_time, Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			if (page > 1) {
				--page;
			}
			list_zone_topic.onRefreshComplete(page);
			list_zone_topic.onLoadComplete(page);
			Toast.makeText(ChoumeiZoneActivity.this, "加载出错了", Toast.LENGTH_SHORT).show();
		}
	}

	private void setTagData(JSONObject response) {
		// Only a result of 1 is cached and shown; the cache file written here is what
		// getCenterView reads on the next launch. Any other result shows the host error text for
		// the "msg" code.
		if (response.optInt("result") == 1) {
			FileUtils.writeStr(UrlConst.HeadPortraitDir + "json/labels", response.toString());
			setHotTagData(response.toString());
		} else {
			Toast.makeText(ChoumeiZoneActivity.this, NetUtils.dealHostErrorCode(response.optInt("msg")), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a new adapter from the parsed tags and opens the panel; the same path serves both the
	 * cached string and a fresh response.
	 */
	private void setHotTagData(String response) {
		TagsParselImpl tImpl = new TagsParselImpl();
		List<Tags> lsTags = (List<Tags>) tImpl.getList(response);
		hotTabAdapter = new HotTabListAdapter(this, lsTags);
		grid_zone_hot_tab.setAdapter(hotTabAdapter);
		layout_zone_hot_tab.setVisibility(View.VISIBLE);
	}

	/** 刷新加入会处理的事件 */
	private RefreshListView.OnRefreshListener refresh = new RefreshListView.OnRefreshListener() {
		// Pull-to-refresh reloads page 1 without the loading indicator and also refreshes the
		// unread-message header.
		@Override
		public void onRefresh() {
			page = 1;
			// 服务器获取数据
			request(false);
			requestMsg();
		}
	};
	/** 加载更多处理的事件 */
	private RefreshListView.OnLoadListener load = new RefreshListView.OnLoadListener() {
		@Override
		public void onLoad() {
			++page;
			request(false);
		}
	};

	@Override
	public void onSucceed(EBusinessType type, boolean cache, JSONObject response, Object session) {
		// The base class handles the response first; only topic and tag responses are handled
		// here.
		super.onSucceed(type, cache, response, session);
		switch (type) {
		case index:
			setTopicData(response);
			break;
		case tags:
			setTagData(response);
			break;

		default:
			break;
		}
	}

	@Override
	public void onErrorResult(EBusinessType type, String code, String msg, Object session) {
		// Only topic-list errors are handled; tag request errors get no extra handling here.
		super.onErrorResult(type, code, msg, session);
		switch (type) {
		case index:
			// Code 2 is "no data": past the last page nothing is retried, and on page 1 the type
			// has no topics, so earlier topics are dropped. Any other failure is retried.
			if (!TextUtils.equals(msg, "2")) {
				if (page > 1) {
					--page;
				}
			} else if (page == 1) {
				adapter = new TopicListAdapter(this);
				list_zone_topic.setAdapter(adapter);
			}
			// Both completion calls run after every topic error, so the list leaves whichever
			// state it was in. For example, code "5" on page 4 sets page to 3, while code "2" on
			// page 4 keeps page at 4.
			list_zone_topic.onRefreshComplete(page);
			list_zone_topic.onLoadComplete(page);
			break;

		default:
			break;
		}
	}

	/** 热门tab item点击 */
	private AdapterView.OnItemClickListener tabItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			layout_zone_hot_tab.setVisibility(View.GONE);
			Tags tab = (Tags) hotTabAdapter.getItem(position);
			toTabTopic(tab.getPost_tag_id(), tab.getName());
		}
	};

	/**
	 * The parameter named type is a tag id, unrelated to the type field. Both values go into the
	 * intent under "tab_type_id" and "tab_name", and the intent targets TagTopicActivity through
	 * the page manager.
	 */
	public void toTabTopic(String type, String name) {
		hideKeyboard();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("tab_type_id", type);
		bundle.putString("tab_name", name);
		intent.putExtras(bundle);
		intent.setClass(this, TagTopicActivity.class);
		PageManage.toPageKeepOldPageState(PageDataKey.tagTopic, intent);
	}

	/** 用于处理的list里的滑动事件 */
	private View.OnTouchListener topicTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				y = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// 滑动的距离
				if (Math.abs(y - event.getY()) > 10) {
					hideKeyboard();
				}
				break;
			}
			return false;
		}
	};

	/**
	 * Acts only when the comment bar is visible; it runs before navigating away and on list drags.
	 */
	private void hideKeyboard() {
		if (layout1 != null && layout1.getVisibility() == View.VISIBLE) {
			hideInputLayout();
		}
	}

	/**
	 * Hides the bar, clears its text and drops the soft keyboard. If the emoticon panel was
	 * showing, it also resets the panel and returns inputTag to keyboard mode. The null checks
	 * cover the static fields being cleared or not yet set.
	 */
	public void hideInputLayout() {
		if (layout1 != null) {
			if (post_comment_input != null && imm != null) {
				layout1.setVisibility(View.GONE);
				post_comment_input.setText("");
				imm.hideSoftInputFromWindow(post_comment_input.getWindowToken(), 0);
				if (!inputTag) {
					simle_lay.setVisibility(View.GONE);
					iv_simley.setBackgroundResource(R.drawable.simley_icon);
					inputTag = true;
				}
			}
		}
	}

	/**
	 * Maps name to the share content, shareUrl to the callback URL and imgUrl to the share image,
	 * then opens the share menu.
	 */
	public void shareContent(String name, String shareUrl, String imgUrl) {
		String share_ShareContent = name;
		String share_Url = shareUrl;
		String share_Desc = imgUrl;
		menuShowUtil.setCallBackUrl(share_Url);
		menuShowUtil.setShareContent(share_ShareContent);
		menuShowUtil.setShareImgUrl(share_Desc);
		menuShowUtil.showShareMenu();
	}

	/**
	 * Toggles the comment bar. A second call while it is visible hides it and clears its text, yet
	 * the hint and target fields below are still updated. A non-empty toUserName such as "abc"
	 * gives a hint of the post_info_comment string followed by "abc:".
	 */
	public void showInputLayout(int position, String postId, String toUserName, String toUserId, String toPostCommId) {
		if (layout1.getVisibility() == View.GONE) {
			layout1.setVisibility(View.VISIBLE);
			post_input_camera.setVisibility(View.GONE);
			post_comment_input.setFocusable(true);
			post_comment_input.setFocusableInTouchMode(true);
			post_comment_input.requestFocus();
			imm.showSoftInput(post_comment_input, InputMethodManager.SHOW_FORCED);
		} else {
			hideInputLayout();
		}
		if (!TextUtils.isEmpty(toUserName)) {
			String str = getString(R.string.post_info_comment) + toUserName + ":";
			post_comment_input.setHint(str);
		} else {
			post_comment_input.setHint("");
		}
		this.position = position;
		this.postId = postId;
		this.toUserId = toUserId;
		this.toPostCommId = toPostCommId;
	}

	/**
	 * Position is an adapter index; the detail page receives the topic's post id, that index and
	 * the recAction value.
	 */
	public void itemClick(int position) {
		hideKeyboard();
		Topic topic = (Topic) adapter.getItem(position);
		if (topic != null) {
			Intent intent = new Intent();
			intent.putExtra("postId", topic.getPost_id());
			intent.putExtra("currentPos", position);
			intent.putExtra("recAction", UpdateUserInfoAction);
			PageManage.toPageKeepOldPageState(PageDataKey.topicDetail, intent);
		}
	}

	/**
	 * Compares the string form of each listed topic's post id with id and returns the first match,
	 * or null when no listed topic matches.
	 */
	private Topic findTopic(String id) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Topic t = (Topic) adapter.getItem(i);
			if (t != null && TextUtils.equals(String.valueOf(t.getPost_id()), id)) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Spaces are stripped only for the emptiness check, while the original text is sent. For
	 * example, "   " is rejected with a toast, and " hi " is posted as " hi ". The network check
	 * runs before the task starts.
	 */
	private void sendComment() {

		if (!LocalBusiness.getInstance().isLogin(this)) {
			Util.showLoginDialog(this, 19);
		} else {
			String ct = post_comment_input.getText().toString();
			String content = ct.replace(" ", "");
			if (!TextUtils.isEmpty(content)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				task = new SendCommentTask();
				if (NetUtil.checkNetAvailable(this.getApplicationContext()))
					task.execute(commentUrl, postId, LocalBusiness.getInstance().getUserId(this), ct, toUserId, toPostCommId);
				else
					Toast.makeText(this.getApplicationContext(), R.string.msg_network_out, 1000).show();
			} else {
				Toast.makeText(this.getApplicationContext(), "评论内容不可以为空哦", 1000).show();
			}
		}
	}

	/**
	 * doInBackground posts the comment form on a background thread, and onPostExecute applies the
	 * server reply on the UI thread.
	 */
	class SendCommentTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			// The reply targets are cleared on every result, so the next send carries empty reply
			// ids unless showInputLayout sets new ones.
			toUserId = "";
			toPostCommId = "";
			// A null entity means the reply was not a comment: the text is then read as JSON to
			// show the host error for its "msg" code, and a generic failure toast appears if the
			// text is not JSON at all.
			PostComment pc = ParseUtils.getPCEntity(result);
			if (pc != null) {
				// The topic is looked up by the postId saved by the last showInputLayout call, so
				// the new comment goes onto that topic even if a page-1 reload replaced the
				// adapter in between. If it is no longer listed, the list is left as it is.
				Topic topic = findTopic(postId);
				if (topic != null) {
					if (topic.getComment() == null) {
						topic.setComment(new ArrayList<PostComment>());
					}
					topic.getComment().add(0, pc);
					topic.setCommentnum(topic.getCommentnum() + 1);// 讨论数加一
					adapter.notifyDataSetChanged();
				}
				hideKeyboard();
				simle_lay.setVisibility(View.GONE);
				post_comment_input.setText("");
				DialogUtils.showToast(ChoumeiZoneActivity.this, R.string.msg_comment_success);
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					Toast.makeText(ChoumeiZoneActivity.this.getApplicationContext(), NetUtils.dealHostErrorCode(obj.optInt("msg")), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtils.showToast(ChoumeiZoneActivity.this, R.string.msg_comment_fail);
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> list = new ArrayList<NameValuePair>();

			list.add(new BasicNameValuePair("post_id", params[1]));
			list.add(new BasicNameValuePair("user_id", params[2]));
			list.add(new BasicNameValuePair("content", params[3]));
			list.add(new BasicNameValuePair("to_user_id", params[4]));
			list.add(new BasicNameValuePair("to_post_comment_id", params[5]));

			return HttpUtils_2.getServerMessagePost(ChoumeiZoneActivity.this.getApplicationContext(), commentUrl, list, "utf-8");
		}

	}
}
