/*
 * Shows one discover post in detail: a header with the author, a list of text-and-image blocks,
 * and a footer of comments that grows as comment pages arrive or new comments are sent.
 * getCenterView inflates the layout, wires the views and builds the smiley pager. loadData then
 * starts both the post request, parsed in onSucceed, and the first comment page, delivered to
 * commentHandler. Collect, praise and comment sending run as AsyncTasks whose onPostExecute
 * updates shared fields (collect, praise, praiseNum, commentNum, comtList) and the matching views,
 * while inputTag and clickEnable hold the keyboard/smiley mode and a lock shared by the collect
 * and praise buttons. On destroy, the loaded post and its comments are broadcast back to the
 * caller's action when one was given.
 */
package com.app.choumei.hairstyle.view.discover.zone;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.ImageEntity;
import com.app.choumei.hairstyle.bean.ImageInfoEntity;
import com.app.choumei.hairstyle.bean.PostComment;
import com.app.choumei.hairstyle.bean.PostInfo;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.impl.ParseUtils;
import com.app.choumei.hairstyle.impl.PostCommentParseImpl;
import com.app.choumei.hairstyle.impl.PostInfoParseImpl;
import com.app.choumei.hairstyle.inject.BaseAsynckTask;
import com.app.choumei.hairstyle.inject.HttpUtils_2;
import com.app.choumei.hairstyle.inject.NetUtil;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.simley.SimleyAdapter;
import com.app.choumei.hairstyle.simley.SmileAddAction;
import com.app.choumei.hairstyle.simley.SmileyParser;
import com.app.choumei.hairstyle.simley.chat_PagerAdapter;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.util.ShareMenuShowUtil;
import com.app.choumei.hairstyle.util.Util;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.discover.zone.adapter.PostInfoImgAdapter;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.KeyboardLayout;
import com.app.choumei.hairstyle.widget.MonitoringEditText;
import com.app.choumei.hairstyle.widget.MyImageView;
import com.app.choumei.hairstyle.widget.MyListView;
import com.app.choumei.hairstyle.widget.PullDownListView;
import com.app.choumei.hairstyle.widget.PullDownListView.OnRefreshListioner;
import com.app.choumei.hairstyle.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现 的随便看看item详情
 */
public class PostInfoActivity extends BaseActivity implements
		OnRefreshListioner, OnClickListener {
	/**
	 * Set to this activity in getCenterView before init runs; inflation in init and initLVHeadView
	 * and the comment tasks all rely on it being non-null.
	 */
	private Context ctx;

	// 自定义控件
	private TopBarView topView;
	PullDownListView mPdlv;// 自定义下拉刷新listView（评论LIST）
	ListView mListView;// 帖子内容listView

	// 布局
	LinearLayout footContainer;// 条目布局容器(新增加条目)

	// 自定义/提供适配器
	private PostInfoAdapter adapter;

	// 地址
	private String commentUrl = "";
	/**
	 * The endpoint URLs are empty until init appends their paths to UrlConst.getPortUrl(), so
	 * nothing may build a request from them before init has run.
	 */
	private String commentSendUrl = "";
	private String collectUrl = "";
	private String praiseUrl = "";

	// 获取ID和条目ITEM传过来的数据
	private String postId = "";
	/**
	 * Reply target taken from a comment's tag when its reply button is pressed; both values go out
	 * with the next comment and are reset to empty after every send, success or not, so a later
	 * comment goes to the post itself.
	 */
	private String toUserId = "";
	private String toPostCommentId = "";
	View footView;// 条目布局
	TextView tvUserName;// 用户名
	TextView tvUserGrade;// 用户等级
	TextView tvPostAddTime;// 发布时间
	TextView tvPostFromTag;// 说说来源tag
	MyImageView userHead;// 用户头像

	// 解析传回来的json数据
	PostInfoParseImpl impl = new PostInfoParseImpl();
	PostCommentParseImpl commentImpl = new PostCommentParseImpl();

	private List<PostComment> comtList = new ArrayList<PostComment>();
	/**
	 * Parsed from the "other" value of the last comment page; onLoadMore fetches another page only
	 * while it is above 0, and a missing or non-numeric value gives 0.
	 */
	private int leftPage = 0;
	/**
	 * collect and praise hold "1" or "0" from the post; the collect and praise clicks choose the
	 * request type from them, and the tasks flip them after a server result of "1".
	 */
	private String collect;
	private String praise;
	private String commentNum;// 留言数量
	private String praiseNum;// 赞数量

	// 评论输入
	public InputMethodManager imm;// 输入法 管理器
	private MonitoringEditText inputET;// 输入框
	private ImageView iv_simley;
	TextView inputSend;// 发送条目

	// 图片异步加载
	ImageBmpCache mImageBmpCache = new ImageBmpCache();
	String headFileDir;// 头像地址
	/**
	 * One lock shared by the collect and praise buttons; it is set true again in each task's
	 * onPostExecute.
	 */
	private boolean clickEnable = true;// 是否可点击(控制点击事件)

	// 表情
	private SmileyParser parser;

	/**
	 * Share values are filled from the loaded post; shareImg stays empty unless the first image
	 * group has at least one image, and the share click then leaves the helper's image unset.
	 */
	private String shareUrl = "";
	private String shareImg = "";
	private String title = "";
	private String postTag = "";
	private String postTagId = "";
	/**
	 * Position of the post in the calling list, read from the intent and sent back unchanged in
	 * the onDestroy broadcast.
	 */
	private int currentPos = 0;

	private PostInfo postInfo;

	/**
	 * Broadcast action from the "recAction" extra; when it is null or empty, onDestroy sends
	 * nothing.
	 */
	private String updateAction;

	/**
	 * Action broadcast by CollectTask after a successful collect change, so other screens
	 * listening for it can reload their lists.
	 */
	public static final String UPDATE_DATA = "com.app.choumei.hairstyle.MyTopicCOllectFragment.updatedata";

	/**
	 * Created in initShareView with empty values; the share URL, image and title are set on it
	 * only when the share button is pressed.
	 */
	private ShareMenuShowUtil menuShowUtil;// 分享辅助工具类

	// 表情pop和滑动界面
	private RelativeLayout simle_lay;
	private chat_PagerAdapter myAdapter; // 适配器
	private ViewPager myViewPager; // 表情滑动界面
	private GridView gridView1;
	private GridView gridView2;
	private GridView gridView3;
	private GridView gridView4;
	private GridView gridView5;
	private GridView gridView6;
	private GridView gridView7;
	private List<View> mListViews; // 表情的Views集合
	/**
	 * These two fields belong to each instance, so the keyboard/smiley state and the panel view are
	 * not shared between instances of this activity.
	 */
	private boolean inputTag = true;// 表情键盘布局的显示与隐藏，true表示为键盘，false为表情布局
	/**
	 * One indicator per smiley page; index i matches pager page i, and setBottom walks all seven.
	 */
	private ImageView[] imag = new ImageView[7]; // 表情页指示图标
	private KeyboardLayout layout_root;

	@Override
	protected View getTopView() {
		// Returns null because the top bar is part of the inflated center layout and is found in
		// initShareView.
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the share helper so a share flow started from showShareMenu can
		// complete; menuShowUtil exists once getCenterView has run.
		menuShowUtil.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected View getCenterView() {
		View centerView = getLayoutInflater().inflate(
				R.layout.post_info_activity, null);
		// ctx, imm and parser are set first because init inflates with ctx, footer rows and
		// adapter rows use parser, and the input methods use imm. initSimleView must follow init
		// since it needs inputET, and loadData runs last once every view exists.
		ctx = this;
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		parser = SmileyParser.getInstance();
		init(centerView);
		// 加载表情视图
		initSimleView(centerView);
		// 加载数据
		loadData();
		return centerView;
	}

	private void init(View centerView) {

		String urlHead = UrlConst.getPortUrl();
		// Each URL is the port prefix followed by a fixed path under Mcmnewtopic/.
		commentUrl = new StringBuilder(String.valueOf(urlHead)).append("Mcmnewtopic/commentlist")
				.toString();
		commentSendUrl = new StringBuilder(String.valueOf(urlHead))
				.append("Mcmnewtopic/addcomment").toString();
		collectUrl = new StringBuilder(String.valueOf(urlHead))
				.append("Mcmnewtopic/collecttopic").toString();
		praiseUrl = new StringBuilder(String.valueOf(urlHead))
				.append("Mcmnewtopic/topicpraise").toString();
		headFileDir = new StringBuilder(String.valueOf(UrlConst.HeadPortraitDir)).append(
				getString(R.string.file_user_head)).toString();

		initShareView(centerView);

		mPdlv = (PullDownListView) centerView.findViewById(R.id.comment_list);
		mListView = (ListView) centerView.findViewById(R.id.centerlist);

		// The header is added here, before onSucceed sets the adapter, since on older platform
		// versions ListView accepts header views only before setAdapter.
		initLVHeadView();

		tvPostFromTag = (TextView) centerView.findViewById(R.id.post_tag_tv);
		inputSend = (TextView) centerView.findViewById(R.id.post_input_send);
		inputET = (MonitoringEditText) centerView
				.findViewById(R.id.post_comment_input);
		// footView holds the comment container and is attached as the list footer only when the
		// post loads in onSucceed; comment rows may be added to footContainer before that.
		footView = LayoutInflater.from(ctx).inflate(
				R.layout.post_info_comment_view, null);
		footContainer = (LinearLayout) footView.findViewById(R.id.foot_layout);
		centerView.findViewById(R.id.fromLayout).setOnClickListener(this);
		mPdlv.setRefreshListioner(this);
		mPdlv.setRefresh(false);

		inputSend.setOnClickListener(this);
		// Keeps the keyboard hidden on open and resizes the window when it appears, so the input
		// bar stays visible above it.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mListView.setOnTouchListener(topicTouch);
		layout_root = (KeyboardLayout) centerView
				.findViewById(R.id.layout_root);
		simle_lay = (RelativeLayout) centerView.findViewById(R.id.simle_lay);
		iv_simley = (ImageView) centerView.findViewById(R.id.iv_simley);
		iv_simley.setOnClickListener(this);

		// 键盘布局监听
		layout_root
				.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
					@Override
					public void onKeyBoardStateChange(int state) {
						// 主要是针对键盘弹起状态的切换
						switch (state) {
						// For state -2 the smiley panel is closed only when inputTag is already
						// true; in smiley mode the panel stays open.
						case -2:
							if (inputTag) {
								simle_lay.setVisibility(View.GONE);
								iv_simley
										.setBackgroundResource(R.drawable.simley_icon);
								inputSend.setVisibility(View.VISIBLE);
								inputTag = true;
							}
							break;
						case -3:
							// 软件盘弹起
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * 加载 表情布局视图
	 */
	private void initSimleView(View centerView) {
		imag[0] = (ImageView) centerView.findViewById(R.id.imag_1);
		imag[1] = (ImageView) centerView.findViewById(R.id.imag_2);
		imag[2] = (ImageView) centerView.findViewById(R.id.imag_3);
		imag[3] = (ImageView) centerView.findViewById(R.id.imag_4);
		imag[4] = (ImageView) centerView.findViewById(R.id.imag_5);
		imag[5] = (ImageView) centerView.findViewById(R.id.imag_6);
		imag[6] = (ImageView) centerView.findViewById(R.id.imag_7);

		// Seven pages are inflated from the same layout; each gets its own SimleyAdapter numbered
		// 1 to 7 below.
		View view1 = addView(R.layout.layout1);
		View view2 = addView(R.layout.layout1);
		View view3 = addView(R.layout.layout1);
		View view4 = addView(R.layout.layout1);
		View view5 = addView(R.layout.layout1);
		View view6 = addView(R.layout.layout1);
		View view7 = addView(R.layout.layout1);

		myViewPager = (ViewPager) centerView.findViewById(R.id.viewpagerLayout);

		// The pager adapter is created on an empty list and the pages are added later, so the
		// notifyDataSetChanged call after the adds is what makes all seven pages visible.
		mListViews = new ArrayList<View>(); // 将七个布局存入集合中，以便后面滑动切换使用
		myAdapter = new chat_PagerAdapter(mListViews); // 实例化适配器

		myViewPager.setAdapter(myAdapter); // 使之与适配器进行适配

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

		mListViews.add(view1); // 添加view
		mListViews.add(view2);
		mListViews.add(view3);
		mListViews.add(view4);
		mListViews.add(view5);
		mListViews.add(view6);
		mListViews.add(view7);

		myAdapter.notifyDataSetChanged(); // 数据改变

		myViewPager.setCurrentItem(0); // 设置当前view

		// 设置监听器， 用于选中后图标的变化
		myViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) { // 改变底部选中图标
				// The selected page index, 0 to 6, picks the highlighted indicator.
				setBottom(imag, arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		SmileAddAction iaddAction = new SmileAddAction();

		// Each page's grid is tied to the input box with an offset that rises by 20 per page: 0
		// for the first page up to 120 for the seventh.
		iaddAction.addAction(gridView1, inputET, 0);
		iaddAction.addAction(gridView2, inputET, 20);
		iaddAction.addAction(gridView3, inputET, 40);
		iaddAction.addAction(gridView4, inputET, 60);
		iaddAction.addAction(gridView5, inputET, 80);
		iaddAction.addAction(gridView6, inputET, 100);
		iaddAction.addAction(gridView7, inputET, 120);

		inputET.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 如果点击了输入框，表情栏隐藏，输入框上方的发送按钮显示，表情图片改为初始状态
				simle_lay.setVisibility(View.GONE);
				iv_simley.setBackgroundResource(R.drawable.simley_icon);
				inputSend.setVisibility(View.VISIBLE);
				inputTag = true;
				// Returning false lets the edit text still handle the touch, placing the cursor
				// and bringing up the keyboard.
				return false;
			}
		});
	}

	private View addView(int layout) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the page view has no layout params until the pager adds
		// it.
		View view = inflater.inflate(layout, null);
		return view;
	}

	/**
	 * 更新底部表情页指示图标
	 */
	private void setBottom(ImageView[] imag, int select) {
		// Exactly one indicator shows the selected drawable: select 2 highlights imag[2] and
		// resets the other six; an index outside 0 to 6 leaves all seven normal.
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
	 * 返回键：表情栏显示时先收起表情栏
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open smiley panel and consumes the event; only when the panel is
		// already closed (inputTag true) does the default handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The send button is made visible on every back press, even when the event falls
			// through.
			inputSend.setVisibility(View.VISIBLE);
			if (!inputTag) {
				simle_lay.setVisibility(View.GONE);
				iv_simley.setBackgroundResource(R.drawable.simley_icon);
				inputTag = true;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 监听ListView的滑动事件，滑动时隐藏键盘
	 */
	private float y;// 按下时的Y坐标
	/**
	 * A vertical move of more than 10 pixels from the down point hides the keyboard: down at y=200
	 * then a move to y=212 hides it, a move to 205 does not. Returning false lets the list scroll
	 * normally.
	 */
	private OnTouchListener topicTouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				y = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(y - event.getY()) > 10) {
					hideInputLayout();
				}
				break;
			}
			return false;
		}
	};

	/**
	 * The header views stay empty until setPostData fills them when the post arrives; the avatar
	 * click goes to onClick, which opens the author's page.
	 */
	private void initLVHeadView() {
		View headView = LayoutInflater.from(ctx).inflate(
				R.layout.post_info_head_view, null);
		tvPostAddTime = (TextView) headView.findViewById(R.id.post_addtime);
		tvUserName = (TextView) headView.findViewById(R.id.post_info_username);
		tvUserGrade = (TextView) headView.findViewById(R.id.post_user_grade);
		userHead = (MyImageView) headView.findViewById(R.id.post_info_head);

		userHead.setOnClickListener(this);
		mListView.addHeaderView(headView);
	}

	// 初始化分享视图
	private void initShareView(View centerView) {
		// The helper starts with empty share values; the share click fills them in from the loaded
		// post.
		menuShowUtil = new ShareMenuShowUtil(this, "", "", "", "", false, 1, "");

		topView = (TopBarView) centerView.findViewById(R.id.topbar);
		topView.setBackClickListener(this);
	}

	private void request() {
		// The detail request carries post_id, the current user id and a "_@method" value of GET;
		// its answer is parsed in onSucceed and a failure goes to onErrorResult.
		RequestEntity request = new RequestEntity(EBusinessType.detail, this);

		request.setUrlCut("Mcmnewtopic/");

		MyBean params = request.getRequestParam();
		params.put("post_id", postId);
		params.put("user_id", LocalBusiness.getInstance().getUserId(this));
		params.put("_@method", "GET");

		PortBusiness.getInstance().startBusiness(request, null);

	}

	/**
	 * 数据加载
	 */
	private void loadData() {
		Intent intent = this.getIntent();
		// postId comes from the "postId" extra and is used in every later URL and form.
		postId = intent.getStringExtra("postId");

		currentPos = intent.getIntExtra("currentPos", 0);

		if (intent.getStringExtra("recAction") != null) {
			updateAction = intent.getStringExtra("recAction");
		}
		// The post request and the first comment request run side by side, so comment rows can
		// reach the footer before the post is shown. A failed network check skips only the comment
		// request, since request() has already been started.
		request();
		if (NetUtil.checkNetAvailable(this)) {
			StringBuffer csb = new StringBuffer(commentUrl);
			csb.append("?post_id=").append(postId);
			// page is still 0 here, so the first comment request asks for page 0 and onLoadMore
			// continues from page 1.
			csb.append("&page=").append(page);
			commentTask = new BaseAsynckTask<PostComment>(commentImpl, ctx,
					commentHandler, "");
			commentTask.execute(csb.toString());
		} else
			Toast.makeText(this, R.string.msg_network_out, 1000).show();
	}

	/**
	 * 显示输入框
	 */
	public void showInputLayout() {
		// Focus and the forced keyboard come first; the state reset after them returns to keyboard
		// mode, so the smiley button shows its smiley icon again.
		inputET.setFocusable(true);
		inputET.setFocusableInTouchMode(true);
		inputET.requestFocus();
		imm.showSoftInput(inputET, InputMethodManager.SHOW_FORCED);
		// 显示输入法时隐藏表情栏，显示发送按钮，表情图标复原
		inputTag = true;
		simle_lay.setVisibility(View.GONE);
		iv_simley.setBackgroundResource(R.drawable.simley_icon);
		inputSend.setVisibility(View.VISIBLE);

	}

	/**
	 * 隐藏输入框
	 */
	private void hideInputLayout() {
		// Only closes the keyboard; the smiley panel is left as it is.
		imm.hideSoftInputFromWindow(inputET.getWindowToken(), 0);
	}

	private void loadHeadImg(String path, MyImageView view) {
		// An empty path shows the default profile picture directly; otherwise the cache loads a
		// 100 by 100 image with that picture as its placeholder.
		if (!TextUtils.isEmpty(path)) {
			/*
			 * 利用异步加载工具类
			 */
			mImageBmpCache.getBmpFromCache(view, path, 100, 100, 0, 0,
					headFileDir, getResources().getDrawable(
							R.drawable.zone_list_profile), true,
					AndroidUtils.getImgFormatByUrl(path), false, true);
		} else
			view.setImageDrawable(getResources().getDrawable(
					R.drawable.zone_list_profile));
	}

	private void setPostData(PostInfo postInfo) {
		collect = postInfo.getCollect();
		praise = postInfo.getPraise();
		commentNum = postInfo.getCommentNum();
		praiseNum = postInfo.getPraiseNum();
		shareUrl = postInfo.getShareUrl();
		title = postInfo.getTitle();
		postTagId = postInfo.getPostTagId();
		postTag = postInfo.getPostTag();
		String uName = postInfo.getUser().getNickName();
		// Nicknames longer than eight characters are cut and marked: "abcdefghijk" becomes
		// "abcdefgh...".
		if (uName.length() > 8)
			uName = new StringBuilder(String.valueOf(uName.substring(0, 8))).append("...")
					.toString();

		tvUserName.setText(uName);
		tvUserGrade.setText(postInfo.getUser().getUserLevel());
		tvPostAddTime.setText(AndroidUtils.calTimeInDay(postInfo.getAddTime()));
		// The source tag line is set only when the post has a tag; otherwise the view keeps its
		// layout text.
		if (!TextUtils.isEmpty(postInfo.getPostTag()))
			tvPostFromTag.setText(new StringBuilder(String.valueOf(
					getString(R.string.poster_from))).append(postTag).toString());

	}

	/**
	 * Any state other than "1" counts as not collected; the value is also written into postInfo so
	 * the onDestroy broadcast carries it.
	 */
	private void setCollectImg(ImageView iv, String state) {
		if (state.equals("1")) {
			postInfo.setCollect("1");
			iv.setBackgroundResource(R.drawable.post_info_collect_press);
		} else {
			postInfo.setCollect("0");
			iv.setBackgroundResource(R.drawable.post_info_collect_default);
		}
	}

	/**
	 * Any state other than "1" counts as not praised; like the collect state, it is written into
	 * postInfo for the onDestroy broadcast.
	 */
	private void setPraiseImg(ImageView iv, String state) {
		if (state.equals("1")) {
			postInfo.setPraise("1");
			iv.setBackgroundResource(R.drawable.post_info_zan_press);
		} else {
			postInfo.setPraise("0");
			iv.setBackgroundResource(R.drawable.post_info_zan_default);
		}
	}

	/**
	 * 初始化 评论FOOTVIEW
	 * 
	 * @param index
	 *            0最新评论（插入顶部），1 历史评论
	 */
	private void initFootView(PostComment comment, int floor, int index) {

		// Each comment gets a freshly inflated row that is never reused, so the footer holds one
		// view per loaded or sent comment.
		View childView = LayoutInflater.from(ctx).inflate(
				R.layout.scan_info_more_item, null);
		MyImageView headIv = (MyImageView) childView
				.findViewById(R.id.more_item_head);
		TextView nameTv = (TextView) childView.findViewById(R.id.more_username);
		TextView contentTv2 = (TextView) childView
				.findViewById(R.id.more_content);
		TextView timeTv = (TextView) childView.findViewById(R.id.more_time);
		ImageView commnetBtn = (ImageView) childView
				.findViewById(R.id.comment_btn);

		CharSequence con = parser.addSmileySpans(comment.getContent());

		contentTv2.setText(con);
		timeTv.setText(AndroidUtils.calTime(comment.getAddTime()));

		// The tag packs the comment author's id, the comment id and the author's nickname joined
		// by "&", for example "42&7&Amy".
		String tag = new StringBuilder(String.valueOf(comment.getUser()
				.getUserId())).append("&")
				.append(comment.getPostCommentId()).append("&")
				.append(comment.getUser().getNickName()).toString();
		commnetBtn.setTag(tag);
		commnetBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inputET.requestFocus();
				String tag = (String) v.getTag();
				// The reply target is set only when the tag splits into more than two parts;
				// "42&7&Amy" gives toUserId "42", toPostCommentId "7" and a hint naming Amy.
				if (tag.split("&").length > 2) {
					toUserId = tag.split("&")[0];
					toPostCommentId = tag.split("&")[1];
					inputET.setHint("回复" + tag.split("&")[2]);
					showInputLayout();
				}
			}
		});
		// 针对评论回复人的特殊处理
		createReplayTv(comment, nameTv);

		Drawable defaultImg = getResources().getDrawable(
				R.drawable.comment_list_profile);

		// Load failures, including out-of-memory, fall back to the default picture instead of
		// ending the row setup.
		try {
			String headUrl = comment.getUser().getUserHead();
			if (!TextUtils.isEmpty(headUrl)) {

				/*
				 * 利用异步加载工具类
				 */
				mImageBmpCache.getBmpFromCache(headIv, headUrl, 60, 60, 0, 0,
						headFileDir, defaultImg, true,
						AndroidUtils.getImgFormatByUrl(headUrl), false, true);
			} else
				headIv.setImageDrawable(defaultImg);
		} catch (Exception e) {
			headIv.setImageDrawable(defaultImg);
			e.printStackTrace();
		} catch (OutOfMemoryError ex) {
			headIv.setImageDrawable(defaultImg);
			ex.printStackTrace();
		}

		// index 0 puts a just-sent comment at the top of the footer; any other index appends a
		// comment from a loaded page below the existing rows.
		if (index == 0)
			footContainer.addView(childView, index);
		else
			footContainer.addView(childView);

	}

	/**
	 * 评论回复针对人特殊处理
	 */
	private void createReplayTv(PostComment comment, TextView tv) {
		// Two layouts: with no reply target only the author's nickname is shown and clickable;
		// with one, author, reply word and target are joined and each name opens its own user
		// page. When the comment has no author, the name view is left untouched.
		if (comment.getTouser() == null && comment.getUser() != null) {
			String content = comment.getUser().getNickName();
			int length = content.length();
			SpannableString contentSpann = new SpannableString(content);
			// 用户名整段用前景色
			contentSpann.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.zone_list_username)), 0, length,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			contentSpann.setSpan(new CommentClickableSpan(comment.getUser()
					.getUserId()), 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			CharSequence con = parser.addSmileySpans(contentSpann);
			tv.setText(con);
			// LinkMovementMethod is needed for the ClickableSpan to receive taps.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		} else if (comment.getTouser() != null && comment.getUser() != null) {

			String content = new StringBuilder(String.valueOf(comment.getUser().getNickName()))
					.append(getString(R.string.post_info_comment))
					.append(comment.getTouser().getNickName()).toString();
			// The offsets assume the reply word from post_info_comment is two characters long.
			// With author "Amy" and target "Bob" the text has length 8: the author link covers 0
			// to 3, the reply colour 3 to 5 and the target link 5 to 8.
			int replyHintLen = comment.getUser().getNickName().length();
			int length = content.length();
			SpannableString contentSpann = new SpannableString(content);
			// 整段用前景色，回复提示用单独颜色
			contentSpann.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.zone_list_username)), 0, length,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			contentSpann.setSpan(new ForegroundColorSpan(getResources()
					.getColor(R.color.zone_detail_reply)), replyHintLen,
					replyHintLen + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			contentSpann.setSpan(new CommentClickableSpan(comment.getUser()
					.getUserId()), 0, replyHintLen,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			contentSpann.setSpan(new CommentClickableSpan(comment.getTouser()
					.getUserId()), replyHintLen + 2, length,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			CharSequence con = parser.addSmileySpans(contentSpann);

			tv.setText(con);
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		}

	}

	/**
	 * 刷新数据
	 */
	@Override
	public void onRefresh() {
		// Pull-to-refresh only ends the refresh indicator; no data is reloaded.
		mPdlv.onRefreshComplete();

	}

	/**
	 * index 从0 开始
	 */
	private int page = 0;

	/**
	 * 加载更多评论
	 */
	@Override
	public void onLoadMore() {
		// leftPage comes from the "other" value of the last comment page. page advances only when
		// the request starts, so the first load-more asks for page 1, after page 0 was fetched in loadData.
		if (leftPage > 0) {
			mPdlv.setMore(true);
			StringBuffer csb = new StringBuffer(commentUrl);
			csb.append("?post_id=").append(postId);
			csb.append("&page=").append(page + 1);
			// When the network check fails, page is not advanced, so the next load-more asks for
			// the same page again.
			if (NetUtil.checkNetAvailable(this)) {
				page++;
				commentTask = new BaseAsynckTask<PostComment>(commentImpl, ctx,
						commentHandler, "");
				commentTask.execute(csb.toString());
			} else
				Toast.makeText(this, R.string.msg_network_out, 1000).show();
		} else {
			mPdlv.setMore(false);
			mPdlv.onLoadMoreComplete();
		}
		// Load-more is marked complete right after the request starts; the new rows appear later
		// through commentHandler.
		mPdlv.onLoadMoreComplete();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 选定表情
		case R.id.iv_simley:
			// 如果已经是键盘状态，点击表情就隐藏键盘显示表情键盘。表情键盘布局与键盘布局冲突，所以要分开处理
			if (inputTag) {
				// In keyboard mode a tap hides the keyboard, opens the smiley panel and switches
				// the icon to the keyboard icon; in smiley mode the tap calls showInputLayout,
				// which closes the panel and brings the keyboard back.
				hideInputLayout();
				simle_lay.setVisibility(View.VISIBLE);
				iv_simley.setBackgroundResource(R.drawable.keyboard_icon);
				inputSend.setVisibility(View.VISIBLE);
				inputTag = false;
			} else {
				showInputLayout();
			}
			break;
		case R.id.post_input_send:
			// Sending needs a stored user id; without one the login dialog opens and nothing is
			// sent.
			if (TextUtils.isEmpty(LocalBusiness.getInstance().getUserId(this))) {
				Util.showLoginDialog(ctx, 19);
				return;
			}
			String content = inputET.getText().toString().trim();

			// The 5000 limit counts the trimmed text, inner spaces included.
			int length = content.length();
			// 长度不能超过多少
			if (length > 5000) {
				Toast.makeText(this, getString(R.string.post_max_error), 500)
						.show();
				return;
			}

			// Spaces are removed only for the emptiness check; the text that is sent still
			// contains them. A message made only of spaces fails the check and shows a toast.
			String validContent = content.replace(" ", "");
			if (!TextUtils.isEmpty(validContent)) {
				if (NetUtil.checkNetAvailable(this)) {
					// The box and its hint are cleared when the request starts, before any result
					// is known.
					inputET.setText("");
					inputET.setHint("");
					SendCommentTask task = new SendCommentTask();
					task.execute(commentSendUrl, postId, LocalBusiness
							.getInstance().getUserId(this), content, toUserId,
							toPostCommentId);
				} else
					Toast.makeText(this, R.string.msg_network_out, 1000).show();

			} else
				Toast.makeText(ctx, "评论内容不可以为空哦", 1000).show();
			break;

		case R.id.fromLayout:// 说说来源标签点击
			hideInputLayout();
			// Opens the tag topic list with the post's tag id and name, which stay empty until the
			// post has loaded.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("tab_type_id", postTagId);
			bundle.putString("tab_name", postTag);
			intent.putExtras(bundle);
			intent.setClass(ctx, TagTopicActivity.class);
			startActivity(intent);
			break;
		case R.id.post_info_head:
			// The avatar click does nothing until the post and its author are loaded.
			if (postInfo != null && postInfo.getUser() != null) {
				this.toUserPage(postInfo.getUser().getUserId());
			}
			break;
		case R.id.top_back_btn:
			hideInputLayout();
			// A comment page task that is still pending or running is cancelled before the
			// activity finishes.
			cancelTask();
			finish();
			break;
		default:
			break;
		}
	}

	BaseAsynckTask<PostComment> commentTask;
	/**
	 * Receives comment pages from commentTask. For what 16 it stores the remaining-page count,
	 * keeps every comment in comtList in load order and appends one footer row per comment; other
	 * codes reach only the default handling.
	 */
	private Handler commentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 16:
				String otherData = msg.getData().getString("other");
				leftPage = getLeftPage(otherData);
				List<PostComment> pageList = (List<PostComment>) msg.obj;
				comtList.addAll(pageList);

				for (int i = 0; i < pageList.size(); i++) {
					PostComment comment = pageList.get(i);
					initFootView(comment, i, 1);
				}
				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Opens the user page for its id on tap; updateDrawState drops the underline and does not set
	 * a colour, so the ForegroundColorSpan on the same range decides it.
	 */
	class CommentClickableSpan extends ClickableSpan {
		String userid;

		public CommentClickableSpan(String userid) {
			this.userid = userid;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			toUserPage(userid);
		}
	}

	private void cancelTask() {
		if (null != commentTask) {
			// Only a task that is still pending or running is cancelled and dropped; a finished
			// task stays referenced.
			if (commentTask.getStatus() != AsyncTask.Status.FINISHED) {
				commentTask.cancel(true);
				commentTask = null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// 广播回传数据
		if (!TextUtils.isEmpty(updateAction) && postInfo != null) {
			Intent intent = new Intent(updateAction);
			intent.putExtra("currentPos", currentPos);
			intent.putExtra("comtArray", comtList.toArray());
			intent.putExtra("postInfo", postInfo);
			sendBroadcast(intent);
		}
		super.onDestroy();
	}

	private int getLeftPage(String str) {
		int leftPage = 0;

		try {
			// Any failure, including a null string, yields 0, which onLoadMore treats as no pages
			// left; "3" gives 3.
			leftPage = Integer.parseInt(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return leftPage;
	}

	private void toUserPage(String userid) {
		// Leaving for a user page resets to keyboard mode and closes the smiley panel, so the
		// screen comes back without it.
		inputTag = true;
		simle_lay.setVisibility(View.GONE);
		iv_simley.setBackgroundResource(R.drawable.simley_icon);
		Intent toUserPageIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("toUserId", userid);
		toUserPageIntent.putExtras(bundle);
		toUserPageIntent.setClass(PostInfoActivity.this, OtherUserActivity.class);
		startActivity(toUserPageIntent);
	}

	@Override
	public void onSucceed(EBusinessType businessType, boolean isCache,
			JSONObject response, Object session) {

		super.onSucceed(businessType, isCache, response, session);
		// Only the first parsed post is used; an empty list leaves the screen unchanged, with no
		// header data and no footer.
		List<PostInfo> list = (List<PostInfo>) impl.getList(response.toString());
		if (list.size() > 0) {
			postInfo = list.get(0);
			setPostData(postInfo);
			loadHeadImg(postInfo.getUser().getUserHead(), userHead);
			List<ImageInfoEntity> imageList = postInfo.getImgInfo();
			// The content list gets an adapter only when the post has image groups, one row per
			// group; the share image is the first image of the first group.
			if (imageList != null && imageList.size() > 0) {
				ImageInfoEntity iie = imageList.get(0);
				List<ImageEntity> tempList = iie.getList();
				if (tempList != null && tempList.size() > 0) {
					shareImg = tempList.get(0).getImg();
				}
				adapter = new PostInfoAdapter(imageList, ctx);
				mListView.setAdapter(adapter);
			}

			// The footer holding the comment rows is attached once the post is in, even when no
			// adapter was set.
			mListView.addFooterView(footView);
		}

	}

	@Override
	public void onErrorResult(EBusinessType businessType, String errorCode,
			String errorInfo, Object session) {

		super.onErrorResult(businessType, errorCode, errorInfo, session);
		// An errorInfo of "2" gets its own toast; any other error reaches only the base handling.
		if (errorInfo.equals("2")) {
			Toast.makeText(ctx, "帖子已经被删除!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * One row per image group: smiley-parsed text plus a nested image list, with the
	 * share/collect/praise/comment bar only on the last row. Taps on that bar come to this
	 * adapter's onClick.
	 */
	public class PostInfoAdapter extends BaseAdapter implements OnClickListener {

		private List<ImageInfoEntity> list;
		private Context ctx;

		public PostInfoAdapter(List<ImageInfoEntity> list, Context ctx) {
			this.list = list;
			this.ctx = ctx;
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PostInfoHolder holder;
			if (convertView == null) {
				holder = new PostInfoHolder();
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.post_info_item, null);
				holder.content = (TextView) convertView
						.findViewById(R.id.post_info_item_content);
				holder.list = (MyListView) convertView
						.findViewById(R.id.post_info_item_list);
				holder.infoLayout = (LinearLayout) convertView
						.findViewById(R.id.post_info_share_layout);
				holder.shareBtn = (LinearLayout) convertView
						.findViewById(R.id.post_info_share_btn);
				holder.collectBtn = (LinearLayout) convertView
						.findViewById(R.id.post_info_collect_btn);
				holder.iv_zone_item_collection = (ImageView) convertView
						.findViewById(R.id.iv_zone_item_collection);
				holder.zanBtn = (LinearLayout) convertView
						.findViewById(R.id.post_info_zan_btn);
				holder.iv_zone_item_like = (ImageView) convertView
						.findViewById(R.id.iv_zone_item_like);
				holder.tv_zone_item_like = (TextView) convertView
						.findViewById(R.id.tv_zone_item_like);
				holder.commentBtn = (LinearLayout) convertView
						.findViewById(R.id.post_info_comment_btn);
				holder.tv_zone_item_comment = (TextView) convertView
						.findViewById(R.id.tv_zone_item_comment);
				convertView.setTag(holder);
			} else {
				holder = (PostInfoHolder) convertView.getTag();
				// A recycled row may have been the last one before, so its bar is hidden first and
				// shown again only when this position is the last.
				holder.infoLayout.setVisibility(View.GONE);
			}
			ImageInfoEntity entity = list.get(position);
			// With three groups only position 2 shows the bar and gets its counts and listeners.
			if (position == list.size() - 1) {
				holder.infoLayout.setVisibility(View.VISIBLE);
				initInfoLayout(holder);
			}
			CharSequence con = parser.addSmileySpans(entity.getContent());

			holder.content.setText(con);
			// A group without an image list hides the nested list, so a recycled row does not keep
			// another group's images.
			if (entity.getList() != null) {
				List<ImageEntity> imageList = entity.getList();
				PostInfoImgAdapter imgAdapter = new PostInfoImgAdapter(
						imageList, ctx);
				holder.list.setVisibility(View.VISIBLE);
				holder.list.setAdapter(imgAdapter);
			} else
				holder.list.setVisibility(View.GONE);

			return convertView;
		}

		private void initInfoLayout(PostInfoHolder holder) {

			// The icons change only when a state is known; the two counts are shown as stored.
			if (!TextUtils.isEmpty(collect))
				setCollectImg(holder.iv_zone_item_collection, collect);
			if (!TextUtils.isEmpty(praise))
				setPraiseImg(holder.iv_zone_item_like, praise);

			holder.tv_zone_item_like.setText(praiseNum);
			holder.tv_zone_item_comment.setText(commentNum);
			holder.collectBtn.setOnClickListener(this);
			holder.zanBtn.setOnClickListener(this);
			holder.shareBtn.setOnClickListener(this);
			holder.commentBtn.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.post_info_share_btn:
				hideInputLayout();
				// Share values are read at tap time, so they reflect the loaded post.
				menuShowUtil.setCallBackUrl(shareUrl);

				if (!TextUtils.isEmpty(shareImg))
					menuShowUtil.setShareImgUrl(shareImg);

				menuShowUtil.setShareContent(title);
				menuShowUtil.showShareMenu();
				break;

			case R.id.post_info_collect_btn:
				hideInputLayout();
				// While a collect or praise request runs, both buttons only show a toast.
				if (!clickEnable) {
					Toast.makeText(ctx, "不要再点了！", 1000).show();
					return;
				}
				if (!LocalBusiness.getInstance().isLogin(
						getApplicationContext())) {
					Util.showLoginDialog(ctx, 19);
					return;
				}
				StringBuffer scStr = new StringBuffer(collectUrl);
				scStr.append("?user_id=").append(
						LocalBusiness.getInstance().getUserId(
								getApplicationContext()));
				scStr.append("&post_id=").append(postId);
				scStr.append("&type=").append(collect);
				// A current state of "1" asks for type 0, anything else for type 1, the opposite
				// of the current state.
				if (collect.equals("1"))
					scStr.append("&type=").append("0");
				else
					scStr.append("&type=").append("1");

				if (NetUtil.checkNetAvailable(PostInfoActivity.this)) {
					// The lock is taken only when the request actually starts; with no network
					// both buttons stay usable.
					clickEnable = false;
					CollectTask cTask = new CollectTask(v);
					cTask.execute(scStr.toString());
				} else {
					Toast.makeText(PostInfoActivity.this,
							R.string.msg_network_out, 1000).show();
				}

				break;
			case R.id.post_info_zan_btn:
				hideInputLayout();
				if (!clickEnable) {
					Toast.makeText(ctx, "不要再点了！", 1000).show();
					return;
				}

				if (!LocalBusiness.getInstance().isLogin(
						getApplicationContext())) {
					Util.showLoginDialog(ctx, 19);
					return;
				}

				StringBuffer zanStr = new StringBuffer(praiseUrl);
				zanStr.append("?user_id=").append(
						LocalBusiness.getInstance().getUserId(
								getApplicationContext()));
				zanStr.append("&post_id=").append(postId);

				// Same rule as collect: a praised state of "1" asks for type 0, anything else for
				// type 1.
				if (praise.equals("1"))
					zanStr.append("&type=").append("0");
				else
					zanStr.append("&type=").append("1");

				if (NetUtil.checkNetAvailable(PostInfoActivity.this)) {
					clickEnable = false;
					PraiseTask pTask = new PraiseTask(v);
					pTask.execute(zanStr.toString());
				} else {
					Toast.makeText(PostInfoActivity.this,
							R.string.msg_network_out, 1000).show();
				}
				break;
			case R.id.post_info_comment_btn:
				// The comment button clears the hint; a reply target chosen earlier in toUserId
				// and toPostCommentId is kept.
				inputET.setHint("");
				showInputLayout();
				break;
			}

		}

		/**
		 * Caches a row's views in the convertView tag so recycled rows skip the lookups.
		 */
		class PostInfoHolder {
			TextView content;
			MyListView list;
			LinearLayout infoLayout;
			LinearLayout shareBtn;
			LinearLayout collectBtn;
			LinearLayout zanBtn;
			LinearLayout commentBtn;

			ImageView iv_zone_item_collection;
			ImageView iv_zone_item_like;
			TextView tv_zone_item_like;
			TextView tv_zone_item_comment;
		}

	}

	/**
	 * Posts a comment; its parameters are URL, post id, user id, content, reply user id and reply
	 * comment id, in the order given at the send click.
	 */
	class SendCommentTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			// The reply target is cleared first, on every outcome.
			toUserId = "";
			toPostCommentId = "";
			if (TextUtils.isEmpty(result)) {
				DialogUtils.showToast(PostInfoActivity.this,
						R.string.msg_comment_fail);
			} else {
				try {
					JSONObject json = new JSONObject(result);
					// Only a result of 1 counts as success; a missing key reads as 0 and shows the
					// failure toast.
					int res = json.optInt("result");
					if (res == 1) {
						mListView.setSelection(mListView.getBottom());
						// The new comment is parsed from the same response, put at the front of
						// comtList and at the top of the footer.
						PostComment comment = ParseUtils.getPCEntity(result);
						comtList.add(0, comment);
						initFootView(comment, 0, 0);
						// commentNum is a decimal string: "12" becomes "13", and
						// notifyDataSetChanged redraws the last row so its bar shows the new
						// count.
						commentNum = new StringBuilder(String.valueOf(Integer
								.parseInt(commentNum) + 1)).toString();
						if (adapter != null)
							adapter.notifyDataSetChanged();
						hideInputLayout();
						simle_lay.setVisibility(View.GONE);
						iv_simley.setBackgroundResource(R.drawable.simley_icon);
						inputTag = true;
						DialogUtils.showToast(PostInfoActivity.this,
								R.string.msg_comment_success);
					} else {
						DialogUtils.showToast(PostInfoActivity.this,
								R.string.msg_comment_fail);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtils.showToast(PostInfoActivity.this,
							R.string.msg_comment_fail);
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Form fields come from params[1] to params[5]; the request goes to commentSendUrl,
			// the same value the click passes as params[0].
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("post_id", params[1]));
			list.add(new BasicNameValuePair("user_id", params[2]));
			list.add(new BasicNameValuePair("content", params[3]));
			list.add(new BasicNameValuePair("to_user_id", params[4]));
			list.add(new BasicNameValuePair("to_post_comment_id", params[5]));
			// Runs off the main thread; an empty or null result is shown as a failure in
			// onPostExecute.
			String result = HttpUtils_2.getServerMessagePost(ctx,
					commentSendUrl, list, "utf-8");
			return result;
		}
	}

	/**
	 * Fetches the collect URL in the background; on a result of "1" it flips collect and redraws
	 * the icon found inside the tapped button.
	 */
	class CollectTask extends AsyncTask<String, Void, String> {

		View view;

		public CollectTask(View view) {
			super();
			this.view = view;
		}

		@Override
		protected void onPostExecute(String result) {

			// The lock is released before parsing, so every outcome, a parse failure included,
			// frees both buttons.
			clickEnable = true;
			try {
				if (!TextUtils.isEmpty(result)) {
					JSONObject json = new JSONObject(result);
					String res = json.optString("result");
					if (res.equals("1")) {
						collect = collect.equals("1") ? "0" : "1";
						setCollectImg(
								(ImageView) view
										.findViewById(R.id.iv_zone_item_collection),
								collect);
						// 更新我的列表收藏的帖子列表
						Intent intent = new Intent(UPDATE_DATA);
						// The update broadcast goes out only after a successful change.
						ctx.sendBroadcast(intent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// clickEnable is cleared on the main thread before the task starts and set again in onPostExecute.
			// Collect and praise share this one flag, so while either request is running, both
			// buttons show the "不要再点了" toast instead of firing again.
			clickEnable = false;
			String result = HttpUtils_2.getServerMessage(params[0]);
			return result;
		}
	}

	/**
	 * Fetches the praise URL in the background; on a result of "1" it adjusts the shown count,
	 * flips praise and redraws the icon inside the tapped button.
	 */
	class PraiseTask extends AsyncTask<String, Void, String> {

		View view;

		public PraiseTask(View view) {
			super();
			this.view = view;
		}

		@Override
		protected void onPostExecute(String result) {
			clickEnable = true;
			TextView tv = (TextView) view.findViewById(R.id.tv_zone_item_like);
			try {
				if (!TextUtils.isEmpty(result)) {
					JSONObject json = new JSONObject(result);
					String res = json.optString("result");
					if (res.equals("1")) {
						int num = 0;
						try {

							// The count is read from the view; text that is not a number counts as
							// 0.
							num = Integer.parseInt(tv.getText().toString());
						} catch (Exception e) {
						}

						// Removing a praise lowers the count by one but never below 0, adding
						// raises it: praise "0" with text "5" shows "6" and praise becomes "1";
						// praise "1" with text "0" leaves "0".
						if (praise.equals("1")) {
							if (num > 0) {
								tv.setText(new StringBuilder(String
										.valueOf(num - 1)).toString());
								postInfo.setPraiseNum(new StringBuilder(String
										.valueOf(num - 1)).toString());
							}
						} else {
							tv.setText(new StringBuilder(String.valueOf(num + 1))
									.toString());
							postInfo.setPraiseNum(new StringBuilder(String
									.valueOf(num + 1)).toString());
						}
						// praiseNum follows postInfo so a later redraw of the last row keeps the
						// new count.
						praiseNum = postInfo.getPraiseNum();
						praise = praise.equals("1") ? "0" : "1";
						setPraiseImg(
								(ImageView) view.findViewById(R.id.iv_zone_item_like),
								praise);
					}
				}
			} catch (Exception e) {
				clickEnable = true;
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// As in CollectTask, the lock stays taken until onPostExecute sets it back to true.
			clickEnable = false;
			String result = HttpUtils_2.getServerMessage(params[0]);
			return result;
		}
	}

}
