/*
 * Shows the detail page of one hairstyle group, chosen by the "groupId" intent extra. The page has
 * an auto-rotating poster pager, colored tag chips, up to three top entries, and a pull-down list
 * of comments with nested replies. onCreate builds the endpoint URLs, inflates the views and
 * starts two background loads. The detail result comes back through mHandler; top entries, comment
 * pages and pager rotation go through commentHandler. One input bar serves both new comments and
 * replies: msgFlag and the reply-target fields set by the adapter decide what doPublishTopic
 * posts, and sendHandler merges the server's answer into commentList. Collect and praise toggles
 * run as AsyncTasks guarded by the shared clickEnable flag.
 */
package com.app.choumei.hairstyle.view.discover.findhair;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorlavo.anaf.util.LogUtil;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.ImageEntity;
import com.app.choumei.hairstyle.bean.PosterDetailImageEntity;
import com.app.choumei.hairstyle.bean.ScanInfoChildCommentEntity;
import com.app.choumei.hairstyle.bean.ScanInfoCommentEntity;
import com.app.choumei.hairstyle.bean.ScanInfoEntity;
import com.app.choumei.hairstyle.bean.ScanInfoTopEntity;
import com.app.choumei.hairstyle.bean.SpecialEntity;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.impl.ParseUtils;
import com.app.choumei.hairstyle.impl.ScanInfoParseImpl;
import com.app.choumei.hairstyle.inject.BaseAsynckTask;
import com.app.choumei.hairstyle.inject.FitTask;
import com.app.choumei.hairstyle.inject.HttpUtils_2;
import com.app.choumei.hairstyle.inject.NetUtil;
import com.app.choumei.hairstyle.inject.ScanInfoCommentTask;
import com.app.choumei.hairstyle.simley.SimleyAdapter;
import com.app.choumei.hairstyle.simley.SmileAddAction;
import com.app.choumei.hairstyle.simley.SmileyParser;
import com.app.choumei.hairstyle.simley.chat_PagerAdapter;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.util.ImageUtils;
import com.app.choumei.hairstyle.util.SaveOrLoadImage;
import com.app.choumei.hairstyle.util.ShareMenuShowUtil;
import com.app.choumei.hairstyle.util.UploadUtil;
import com.app.choumei.hairstyle.util.Util;
import com.app.choumei.hairstyle.view.discover.zone.OtherUserActivity;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.KeyboardLayout;
import com.app.choumei.hairstyle.widget.MonitoringEditText;
import com.app.choumei.hairstyle.widget.MyImageView;
import com.app.choumei.hairstyle.widget.PullDownListView;
import com.app.choumei.hairstyle.widget.PullDownListView.OnRefreshListioner;
import com.umeng.analytics.MobclickAgent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class ScanInfoActivity extends Activity implements OnClickListener, OnRefreshListioner {
	/**
	 * Action of the broadcast that UpdateCollectReciever listens for; its "isCollect" string extra
	 * replaces the local collect state and icon, so another screen can keep this one in step.
	 */
	public static final String COLLECT_UPDATE_ACTION="hairstyle.scan.updateCollect";
	private KeyboardLayout layout_root;
	private static RelativeLayout simle_lay;
	private static ImageView iv_simley;
	/**
	 * True means keyboard mode (emoji panel hidden, smiley icon shown); false means the emoji
	 * panel is open. Being static, it is shared by every instance of this activity, like the two
	 * views above it.
	 */
	private static boolean inputTag = true;
	LinearLayout backBtn;
	ImageView collectBtn;
	ImageView zanBtn;
	ImageView shareBtn;
	ImageView commentBtn;
	
	ImageView inputCameraBtn;
	private MonitoringEditText inputEt;
	TextView inputSend;
	LinearLayout inputLayout;
	MyImageView selectImg;
	ImageView delTv;

	LinearLayout cameraBtn;
	LinearLayout localBtn;
	LinearLayout closeBtn;
	
	
	TextView hairContentTv;
	LinearLayout specialLayout;
	PopupWindow menuWindow;
	private ShareMenuShowUtil menuShowUtil;
	
	RelativeLayout loadingRl;
	ImageView loadingIv;
	
	PullDownListView pdlv;
	ListView mlv;
	View headView;
	ViewPager mViewPager;
	LinearLayout indicatorLL;
	LinearLayout topMainLayout;
	
	ScanInfoCommentAdapter adapter;
	
	Uri mImageUri;

	/**
	 * Decoded preview of the picked image; the upload itself decodes the file again from
	 * imageFilePath.
	 */
	static Bitmap selectBitmap;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult only loads a picture for these
	 * two codes.
	 */
	private final int RESULT_LOCAL = 1;
	private final int RESULT_CAMERA = 2;
	/**
	 * Path of the image to attach to the next top-level comment; empty means no image. takePhoto
	 * sets it before the camera opens, a gallery pick sets it in onActivityResult, and
	 * selectImgRecycle resets it.
	 */
	String imageFilePath = "";
	
	private List<ScanInfoTopEntity> topList = new ArrayList<ScanInfoTopEntity>();
	List<ScanInfoCommentEntity> commentList = new ArrayList<>();
	
	/**
	 * Group comment id of the last loaded comment, sent as since_id when the next page is
	 * requested.
	 */
	String sinceId = "";
	
	final int maxNum = 20;
	ImageBmpCache mImageBmpCache = new ImageBmpCache();
	
	String infoUrl = "";
	String collectUrl = "";
	String priaseUrl = "";
	String commentUrl = "";
	String addCommentUrl = "";
	String addChildCommentUrl = "";
	private String grouId = "";
	private String shareUrl;
	private String shareImg;

	String scanInfoHeadFileDir;
	String scanInfoFileDir;
	String scanInfoTopImageFileDir;

	private String isCollect = "0";
	private String isPriase = "0";
	private String hairName = "";
	
	BaseAsynckTask<ScanInfoEntity> task;
	private int msgFlag = 0; // 0: comment on the hairstyle, 1: reply to a comment
	/**
	 * Reply target, filled by the comment button of a row (to_group_childcomment_id set to "") or
	 * by the clickable text of a child reply (all three set from its tag).
	 */
	private String group_comment_id;
	private String to_user_id;
	private String to_group_childcomment_id;
	
	/**
	 * Nine chip colors; createSpecial is passed i%9, so the index always stays in 0..8 and colors
	 * repeat after nine tags.
	 */
	private String[] tagColors = {"#bdab80", "#f78eb2", "#6ec9bf", "#81c859",
			"#fbc864", "#c864c7", "#79ade1", "#fee973", "#ee5f64"};

	private boolean isLoadMore  = false;
	private int screenWidth;
	private int screenHeight = 0;
	/**
	 * Index into commentList of the comment being replied to; sendHandler appends the returned
	 * child reply to the comment at this index.
	 */
	private int commentPosition = 0;
	
	/**
	 * One indicator dot per emoji page; setBottom highlights the dot of the selected page.
	 */
	private ImageView[] imag = new ImageView[7];
	private GridView gridView1;
	private GridView gridView2;
	private GridView gridView3;
	private GridView gridView4;
	private GridView gridView5;
	private GridView gridView6;
	private GridView gridView7;
	private List<View> mListViews;
	private ViewPager myViewPager;
	private SmileyParser parser;
	private chat_PagerAdapter myAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		parser = SmileyParser.getInstance();
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		// Every request URL shares the port URL prefix and differs only in its path.
		String urlHead = UrlConst.getPortUrl();
		infoUrl = new StringBuilder().append(urlHead).append("Mcmnewphotos/detail").toString();
		collectUrl = new StringBuilder().append(urlHead).append("Mcmnewphotos/collect").toString();
		priaseUrl = new StringBuilder().append(urlHead).append("Mcmnewphotos/praise").toString();
		commentUrl = new StringBuilder().append(urlHead).append("Mcmnewphotos/commentlist").toString();
		addCommentUrl = new StringBuilder().append(urlHead).append("Mcmnewphotos/addcomment").toString();
		addChildCommentUrl = new StringBuilder().append(urlHead).append("Mcmnewphotos/addchildcomment").toString();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hair_scan_info_activity);
		scanInfoHeadFileDir = new StringBuilder().append(UrlConst.HeadPortraitDir).append(getString(R.string.file_user_head))
				.toString();
		scanInfoFileDir = new StringBuilder().append(UrlConst.HeadPortraitDir).append("scan_info/").toString();
		scanInfoTopImageFileDir = new StringBuilder().append(UrlConst.HeadPortraitDir).append("scan_info_bigimg/").toString();
		// ctx must be set before initView, because initHeadView inflates with it and the comment
		// adapter is built with it.
		ctx = this;
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Order matters: initView creates inputEt and the popup buttons, initSimleView wires emoji
		// grids to inputEt, and addListener registers clicks on the popup buttons that initView
		// created.
		initView();
		initSimleView();
		loadData();
		addListener();
		// Registered here and unregistered in onDestroy, so it lives exactly as long as the
		// activity.
		updateReciever=new UpdateCollectReciever();
		IntentFilter mFilter=new IntentFilter(COLLECT_UPDATE_ACTION);
		registerReceiver(updateReciever, mFilter);
	}

	class UpdateCollectReciever extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			isCollect=intent.getStringExtra("isCollect");
			setCollectImg(isCollect);
		}
		
	}
	
	UpdateCollectReciever updateReciever;
	@Override
	protected void onDestroy() {
		unregisterReceiver(updateReciever);
		super.onDestroy();
		// Stops the SHOW_PHOTOS loop, which reschedules itself on every run and would otherwise
		// keep running.
		commentHandler.removeCallbacksAndMessages(null);
	}

	private void initView() {
		layout_root = (KeyboardLayout) findViewById(R.id.layout_root);
		simle_lay = (RelativeLayout) findViewById(R.id.simle_lay);
		iv_simley = (ImageView) findViewById(R.id.iv_simley);
		iv_simley.setOnClickListener(this);
		// Fed from dispatchTouchEvent, so a horizontal fling anywhere on the screen turns the
		// poster pager.
		mDetector = new GestureDetector(this, new MyGestureListener());
		backBtn = (LinearLayout) findViewById(R.id.scan_info_back_btn);
		zanBtn = (ImageView) findViewById(R.id.scan_info_zan_btn);
		collectBtn = (ImageView) findViewById(R.id.scan_info_collect_btn);
		commentBtn = (ImageView) findViewById(R.id.scan_info_comment_btn);
		shareBtn = (ImageView) findViewById(R.id.scan_info_share_btn);
		loadingRl = (RelativeLayout) findViewById(R.id.loading_layout);
		loadingIv = (ImageView) loadingRl.findViewById(R.id.proccess_loadingIv);
		Animation mAnimation = AnimationUtils.loadAnimation(this,
				R.anim.loading_image);
		loadingIv.startAnimation(mAnimation);
		// The loading overlay stays up until mHandler handles its first message, since
		// handleMessage hides it first thing.
		loadingRl.setVisibility(View.VISIBLE);

		inputCameraBtn = (ImageView) findViewById(R.id.post_input_camera);
		inputEt = (MonitoringEditText) findViewById(R.id.post_comment_input);
		inputSend = (TextView) findViewById(R.id.post_input_send);
		inputLayout = (LinearLayout) findViewById(R.id.layout1);
		selectImg = (MyImageView) findViewById(R.id.scan_select_img2);
		delTv = (ImageView) findViewById(R.id.scan_del_tv);
		initCaremaPopView();	

		initHeadView();
		pdlv = (PullDownListView) findViewById(R.id.scan_pdlv);
		pdlv.setRefreshListioner(this);
		mlv = pdlv.mListView;
		// The header is added before setAdapter, which older platform versions require for
		// ListView headers.
		mlv.addHeaderView(headView);
		adapter = new ScanInfoCommentAdapter(ctx, commentList);
		mlv.setAdapter(adapter);
		menuShowUtil = new ShareMenuShowUtil(this, "", "", "", "", false, 1, "");
		// ADJUST_RESIZE makes the window shrink when the keyboard opens; KeyboardLayout reports
		// that size change as a state code below.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE  | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mlv.setOnTouchListener(topicTouch);
		layout_root.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

			public void onKeyBoardStateChange(int state) {
				switch (state) {
				// When the emoji panel is open (inputTag false) this state changes nothing;
				// otherwise it restores keyboard mode.
				case -2:
					if(inputTag){
						inputSend.setVisibility(View.VISIBLE);
						simle_lay.setVisibility(View.GONE);
						iv_simley.setBackgroundResource(R.drawable.simley_icon);
						inputTag = true;
					}					
					break;
				case -3:
					Toast.makeText(getApplicationContext(), "\u8f6f\u952e\u76d8\u5f39\u8d77",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});
		
	}

	/**
	 * Builds seven emoji pages from the same layout, each grid with a SimleyAdapter for page
	 * numbers 1 to 7, then fills the pager's list and notifies the adapter so the pages appear.
	 */
	private void initSimleView() {
		imag[0] = (ImageView) findViewById(R.id.imag_1);
		imag[1] = (ImageView) findViewById(R.id.imag_2);
		imag[2] = (ImageView) findViewById(R.id.imag_3);
		imag[3] = (ImageView) findViewById(R.id.imag_4);
		imag[4] = (ImageView) findViewById(R.id.imag_5);
		imag[5] = (ImageView) findViewById(R.id.imag_6);
		imag[6] = (ImageView) findViewById(R.id.imag_7);

		View view1 = addView(R.layout.layout1);
		View view2 = addView(R.layout.layout1);
		View view3 = addView(R.layout.layout1);
		View view4 = addView(R.layout.layout1);
		View view5 = addView(R.layout.layout1);
		View view6 = addView(R.layout.layout1);
		View view7 = addView(R.layout.layout1);
		myViewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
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
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				setBottom(imag, arg0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Each grid inserts into inputEt; the start index grows by 20 per page, so page 1 gets 0
		// and page 7 gets 120.
		SmileAddAction iaddAction = new SmileAddAction();
		iaddAction.addAction(gridView1, inputEt, 0);
		iaddAction.addAction(gridView2, inputEt, 20);
		iaddAction.addAction(gridView3, inputEt, 40);
		iaddAction.addAction(gridView4, inputEt, 60);
		iaddAction.addAction(gridView5, inputEt, 80);
		iaddAction.addAction(gridView6, inputEt, 100);
		iaddAction.addAction(gridView7, inputEt, 120);

		// Touching the text field closes the emoji panel. Returning false lets the EditText still
		// handle the touch for focus and cursor.
		inputEt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				simle_lay.setVisibility(View.GONE);
				iv_simley.setBackgroundResource(R.drawable.simley_icon);
				inputSend.setVisibility(View.VISIBLE);
				inputTag = true;
				return false;
			}
		});
	}

	/**
	 * Inflated with a null parent, so the root's layout parameters from XML are not applied here.
	 */
	private View addView(int layout) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(layout, null);
		return view;
	}
	

	/**
	 * Walks all indicators; only the one at select gets the selected drawable, the rest are reset.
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
	 * Inflates the list header that holds the poster pager, the description text, the tag area and
	 * the top-entries section.
	 */
	private void initHeadView() {
		headView = LayoutInflater.from(ctx).inflate(R.layout.hair_scan_info_top_view, null);
		hairContentTv = (TextView) headView.findViewById(R.id.hair_content_tv);
		mViewPager = (ViewPager) headView.findViewById(R.id.poster_show_viewpager);
		indicatorLL = (LinearLayout) headView.findViewById(R.id.poster_detail_IndicatorLL);
		specialLayout = (LinearLayout) headView.findViewById(R.id.special_layout);
		topMainLayout = (LinearLayout) headView.findViewById(R.id.top_main_layout);
	}

	private void addListener() {
		backBtn.setOnClickListener(this);
		collectBtn.setOnClickListener(this);
		zanBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		commentBtn.setOnClickListener(this);
		cameraBtn.setOnClickListener(this);
		localBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
		inputCameraBtn.setOnClickListener(this);
		inputSend.setOnClickListener(this);
		delTv.setOnClickListener(this);
	}
	/**
	 * Starts two requests in parallel. The detail request is parsed by impl and arrives at
	 * mHandler as what 16; the comment list arrives at commentHandler. Without a network no task
	 * runs, so no handler message arrives.
	 */
	private void loadData() {
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		grouId = getIntent().getStringExtra("groupId");
		StringBuffer sb = new StringBuffer(infoUrl);
		sb.append("?group_id=").append(grouId);
		sb.append("&user_id=").append(LocalBusiness.getInstance().getUserId(this));
		if(NetUtil.checkNetAvailable(ctx)){
			task = new BaseAsynckTask<ScanInfoEntity>(impl, ctx, mHandler, "");
			task.execute(sb.toString());
			
			StringBuffer commentSb = new StringBuffer(commentUrl);
			commentSb.append("?group_id=").append(grouId);
			commentSb.append("&user_id=").append(LocalBusiness.getInstance().getUserId(this));
			commentTask = new ScanInfoCommentTask(commentHandler);
			commentTask.execute(commentSb.toString());
		}else{
			Toast.makeText(ctx, R.string.msg_network_out, 1000).show();
		}
		
	}

	/**
	 * Fills the top-entry slot at index 0, 1 or 2. It reveals the slot's three layouts from the id
	 * arrays, and shows the separator line before slots 1 and 2. For example, two entries show
	 * slots 0 and 1 and line_1, while line_2 is left as the layout has it.
	 */
	private void loadTop(int index, final ScanInfoTopEntity entity){
		headView.findViewById(top1Ids[index]).setVisibility(View.VISIBLE);
		headView.findViewById(top2Ids[index]).setVisibility(View.VISIBLE);
		headView.findViewById(top3Ids[index]).setVisibility(View.VISIBLE);
		MyImageView userheadView;TextView nameView;TextView gradeView;MyImageView imgView;
		switch (index) {
		case 0:
			userheadView = (MyImageView) headView.findViewById(R.id.scan_top_head1);
			nameView = (TextView) headView.findViewById(R.id.scan_top_username1);
			gradeView = (TextView) headView.findViewById(R.id.scan_top_lv1);
			imgView = (MyImageView) headView.findViewById(R.id.scan_top_img1);
			break;
		case 1: 
			userheadView = (MyImageView) headView.findViewById(R.id.scan_top_head2);
			nameView = (TextView) headView.findViewById(R.id.scan_top_username2);
			gradeView = (TextView) headView.findViewById(R.id.scan_top_lv2);
			imgView = (MyImageView) headView.findViewById(R.id.scan_top_img2);
			headView.findViewById(R.id.line_1).setVisibility(View.VISIBLE);
			break;
		case 2: 
			userheadView = (MyImageView) headView.findViewById(R.id.scan_top_head3);
			nameView = (TextView) headView.findViewById(R.id.scan_top_username3);
			gradeView = (TextView) headView.findViewById(R.id.scan_top_lv3);
			imgView = (MyImageView) headView.findViewById(R.id.scan_top_img3);
			headView.findViewById(R.id.line_2).setVisibility(View.VISIBLE);
			break;
		default:
			userheadView = (MyImageView) headView.findViewById(R.id.scan_top_head1);
			nameView = (TextView) headView.findViewById(R.id.scan_top_username1);
			gradeView = (TextView) headView.findViewById(R.id.scan_top_lv1);
			imgView = (MyImageView) headView.findViewById(R.id.scan_top_img1);
			break;
		}
		showTopViewByIds(userheadView, nameView, gradeView, imgView,  entity); 
	}
	
	/**
	 * Hides the input bar, then opens OtherUserActivity with the user id under "toUserId".
	 */
	private void toUserPage(String userid) {
		hideInputLayout();
		Intent toUserPageIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("toUserId", userid);
		toUserPageIntent.putExtras(bundle);
		toUserPageIntent.setClass(this, OtherUserActivity.class);
		startActivity(toUserPageIntent);
	}
	
	/**
	 * Loads the head image and the entry image through the cache, falling back to the default
	 * drawable when the URL is empty or decoding runs out of memory. The entry image's URL is kept
	 * as its tag and read back on click to open PosterShowActivity.
	 */
	private void showTopViewByIds(MyImageView head, TextView name, TextView grade, MyImageView img,
			final ScanInfoTopEntity entity ){
		try {
			String url = entity.getUser().getUserHead();
			if(!TextUtils.isEmpty(entity.getUser().getUserHead())){
				mImageBmpCache.getBmpFromCache(head, url, 60, 60, 0 , 0 , scanInfoHeadFileDir, 
						getResources().getDrawable(R.drawable.zone_topic_user_head), true , AndroidUtils.getImgFormatByUrl(url) , false, true);
			}else{
				head.setImageResource(R.drawable.zone_topic_user_head);
			}
			head.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toUserPage(entity.getUser().getUserId());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError ex) {
			head.setImageDrawable(getResources().getDrawable(R.drawable.zone_topic_user_head));
			ex.printStackTrace();
		}
		try {
			if(!TextUtils.isEmpty(entity.getImg())) {
				mImageBmpCache.getBmpFromCache(img, entity.getImg(), AndroidUtils.dipTopx(70, this), AndroidUtils.dipTopx(70, this), 0 , 0 , scanInfoFileDir, 
						getResources().getDrawable(R.drawable.zone_topic_user_head), false , AndroidUtils.getImgFormatByUrl(entity.getImg()) , false, true);
			}else{
				img.setImageDrawable(getResources().getDrawable(R.drawable.zone_topic_user_head));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError ex) {
			img.setImageDrawable(getResources().getDrawable(R.drawable.zone_topic_user_head));
			ex.printStackTrace();
		}
		img.setTag(entity.getImg());
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputLayout();
				String imgPath = (String) v.getTag();
				// Width and height are turned into strings because ImageEntity takes them as text.
				ImageEntity imgInfo = new ImageEntity(imgPath, new StringBuilder().append(entity.getWidth()).toString(), 
						new StringBuilder().append(entity.getHeight()).toString());
				Intent mIntent = new Intent(ctx, PosterShowActivity.class);
				mIntent.putExtra("filePath", scanInfoFileDir);
				mIntent.putExtra("userImg", imgInfo);
				ctx.startActivity(mIntent);
			}
		});
		name.setText(entity.getUser().getNickName());
		grade.setText(entity.getUser().getUserLevel());
	}
	
	/**
	 * Reads hairName, so the caller must set it first; mHandler does this before calling. The
	 * first poster's URL becomes the share image.
	 */
	@SuppressLint("ResourceAsColor")
	private void loadScanInfo(ScanInfoEntity info){
		CharSequence convertContent = parser.addSmileySpans(hairName);
		hairContentTv.setText(convertContent);
		detailImageLists = info.getPosterList();
		if(detailImageLists != null && detailImageLists.size() > 0){
			shareImg = detailImageLists.get(0).getImgUrl();
			updateView(detailImageLists);
		}
		List<SpecialEntity> list = info.getSepcialList();
		if(list == null || list.size() <= 0){
			return;
		}
		LinearLayout layout = null;
		// Tags are packed three per row: a new horizontal row starts whenever i%3 is 0. For
		// example, seven tags give rows of 3, 3 and 1, colored by i%9.
		for(int i=0; i< list.size(); i++){
			if(i%3==0){
				layout = new LinearLayout(ctx);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(0,5,0,5);
				layout.setLayoutParams(lp);
				specialLayout.addView(layout);
			}
			SpecialEntity sp=list.get(i);
			if(layout != null){
				layout.addView(createSpecial(sp.getName(),sp.getCategoryId(), i%9));				
			}
		}
	}
	
	/**
	 * Each chip is a weight-1 wrapper holding a text view with a rounded colored background
	 * (radius 35 px) and white text. A click opens SpecialDetailActivity with the category id as
	 * "ZhuanTiID".
	 */
	private View createSpecial(String labelName,final String zid, int i){
		LinearLayout layout = new LinearLayout(ctx);
		LinearLayout.LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		layout.setLayoutParams(lp);
		TextView tv = new TextView(ctx);
		int roundRadius = 35;
		int fillColor = Color.parseColor(tagColors[i]);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(fillColor);
		gd.setCornerRadius(roundRadius);
		tv.setBackgroundDrawable(gd);
		tv.setText(labelName);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(35,15,35,15);
		tv.setTextColor(Color.parseColor("#ffffff"));
		layout.addView(tv);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputLayout();
				Intent intent = new Intent(ctx, SpecialDetailActivity.class);
				intent.putExtra("ZhuanTiID", zid);
				startActivity(intent);
			}
		});
		return layout;
	}
	
	/**
	 * Poster pages in order; index i matches detailImageLists and dotList.
	 */
	List<MyImageView> viewList = new ArrayList<MyImageView>();
	List<PosterDetailImageEntity> detailImageLists = new ArrayList<>();
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	GestureDetector mDetector;
	private class MyGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent arg0) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			// The empty check keeps the modulo below from dividing by zero.
			if (viewList.size() == 0) {
				return true;
			}
			// A finger moving more than 100 px leftwards goes to the next poster, and rightwards
			// to the previous one, wrapping around. With 3 posters, a left fling on index 2 gives
			// (2+1)%3 = 0, and a right fling on 0 gives (0-1+3)%3 = 2.
			if (arg0.getX() - arg1.getX() > 100) {
				currentShowIv = (currentShowIv + 1) % viewList.size();
				mViewPager.setCurrentItem(currentShowIv);
			} else if (arg0.getX() - arg1.getX() < -100) {
				currentShowIv = (currentShowIv - 1 + viewList.size()) % viewList.size();
				mViewPager.setCurrentItem(currentShowIv);
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent arg0) {

		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent arg0) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			return false;
		}

	}
	List<View> dotList = new ArrayList<View>();
	/**
	 * Builds one indicator dot and one full-size page per poster. A single poster hides its dot.
	 * The lists and indicatorLL are appended to, not cleared, so this expects to run once per
	 * detail load.
	 */
	private void updateView(List<PosterDetailImageEntity> detailImageLists) {
		try {
			for (int i = 0; i < detailImageLists.size(); i++) {
				ImageView iv = new ImageView(this);
				LayoutParams mParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				mParams.leftMargin = 12;
				iv.setLayoutParams(mParams);
				if(i == 0) {
					iv.setBackgroundResource(R.drawable.poster_dot_select);					
				}else{
					iv.setBackgroundResource(R.drawable.poster_dot_unselect);
				}
				indicatorLL.addView(iv);
				dotList.add(iv);
				if(detailImageLists.size() == 1 ) {
					iv.setVisibility(View.GONE);
				}
				
				MyImageView poster_item = new MyImageView(this);
				poster_item.setScaleType(ScaleType.CENTER_CROP);
				ViewPager.LayoutParams params = new ViewPager.LayoutParams();
				params.width = LayoutParams.MATCH_PARENT;
				params.height = LayoutParams.MATCH_PARENT;
				params.gravity = Gravity.CENTER_HORIZONTAL;
				// mParams is the dot's params object, so this sets the dot's margins to 10 on all
				// sides, replacing the leftMargin of 12.
				mParams.setMargins(10, 10, 10, 10);
				poster_item.setLayoutParams(params);
				try {
					String url = detailImageLists.get(i).getImgUrl();
					if(!TextUtils.isEmpty(url)){
						mImageBmpCache.getBmpFromCache(poster_item, url, screenWidth, screenHeight, 0, 0, scanInfoTopImageFileDir,
								getResources().getDrawable(R.drawable.zone_topic_user_head), false, AndroidUtils.getImgFormatByUrl(url), false, false);
							
					}else{
						poster_item.setImageDrawable(getResources().getDrawable(R.drawable.zone_topic_user_head));
					}
				} catch (Exception e) {
					poster_item.setImageDrawable(getResources().getDrawable(R.drawable.zone_topic_user_head));
					e.printStackTrace();
				}catch (OutOfMemoryError ex) {
					poster_item.setImageDrawable(getResources().getDrawable(R.drawable.zone_topic_user_head));
					ex.printStackTrace();
				}
				poster_item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						hideInputLayout();
						Intent mIntent = new Intent(ctx, PosterShowActivity.class);
						// The whole poster list is handed over as an Object array.
						mIntent.putExtra("data",(Serializable) detailImageLists.toArray());
						mIntent.putExtra("groupId", grouId);
						mIntent.putExtra("title", hairName);
						mIntent.putExtra("isCollect", isCollect);
						mIntent.putExtra("filePath", scanInfoFileDir);
						ctx.startActivity(mIntent);
					}
				});
				viewList.add(poster_item);
			}
			
			mViewPager.setAdapter(new MyPagerAdapter());
			mViewPager.setCurrentItem(0);
			mViewPager.setOnPageChangeListener(new MyPageChangeListener());
			// The first rotation comes 3 s after setup; each SHOW_PHOTOS run then schedules the
			// next one.
			commentHandler.sendEmptyMessageDelayed(SHOW_PHOTOS, 3000);
		} catch (Exception e) {
			Log.e("ScanInfoActivity", "updateView error:"+e.toString());
		} catch (OutOfMemoryError ex) {
			Log.e("ScanInfoActivity", "updateView OutOfMemoryError:"+ex.toString());
		} 
	}

	/**
	 * "1" selects the pressed icon; any other value shows the default one.
	 */
	private void setCollectImg(String state) {
		if(state.equals("1")){
			collectBtn.setImageResource(R.drawable.scan_collect_press);
		}else{
			collectBtn.setImageResource(R.drawable.scan_collect_default);
		}
	}
	private void setPraiseImg(String state) {
		if(state.equals("1")){
			zanBtn.setImageResource(R.drawable.scan_zan_press);
		}else{
			zanBtn.setImageResource(R.drawable.scan_zan_default);
		}
	}
	
	/**
	 * Popup with camera, gallery and close buttons, shown at the bottom of the screen; addListener
	 * registers their clicks.
	 */
	private void initCaremaPopView() {
		View choosePhotoPopWindow = LayoutInflater.from(this).inflate(R.layout.topic_choose, null);
		menuWindow = new PopupWindow(choosePhotoPopWindow, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		menuWindow.setAnimationStyle(R.style.popAnimation);
		cameraBtn = (LinearLayout) choosePhotoPopWindow.findViewById(R.id.menu_camera);
		localBtn = (LinearLayout) choosePhotoPopWindow.findViewById(R.id.menu_localphoto);
		closeBtn = (LinearLayout) choosePhotoPopWindow.findViewById(R.id.menu_close);
	}

	@SuppressWarnings("static-access")
	private void disMissMenu() {
		if (menuWindow.isShowing()) {
			menuWindow.dismiss();
		}
	}
	
	/**
	 * Chosen to differ from the codes commentHandler handles for task results: 1, 2 and 15.
	 */
	private static final int SHOW_PHOTOS = 4;
	/**
	 * Receives the detail result (what 16), plus 666 and 555, which onActivityResult posts to show
	 * or hide the input bar. Any of these hides the loading overlay.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadingRl.setVisibility(View.GONE);
			switch (msg.what) {
			case 666:
				showInputLayout();
				break;
			case 555:
				hideInputLayout();
				break;
			case 16:
				// Assigns the field list, not a local.
				list = (List<ScanInfoEntity>) msg.obj;
				if (list.size() > 0) {
					ScanInfoEntity info = list.get(0);
					// hairName and shareUrl are set before loadScanInfo, which reads hairName for
					// the description.
					hairName = info.getName();
					shareUrl = info.getShareUrl();
					loadScanInfo(info);
					isCollect = info.getIsCollect();
					isPriase = info.getIsPriase();
					// Empty states leave the icons at their defaults.
					if(!TextUtils.isEmpty(isCollect)){
						setCollectImg(isCollect);
					}
					if(!TextUtils.isEmpty(isPriase)){
						setPraiseImg(isPriase);
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	List<ScanInfoEntity> list = new ArrayList<ScanInfoEntity>();
	ScanInfoParseImpl impl = new ScanInfoParseImpl();
	/**
	 * Gets the publish result from the upload thread. what 15 covers every failure. what 16
	 * carries the raw JSON and the type: 0 for a new comment, 1 for a child reply.
	 */
	private Handler sendHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			default:
				break;
			case 15:
				Toast.makeText(ctx, "\u56fe\u7247\u592a\u5927\uff0c\u4e0a\u4f20\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
				break;
			case 16:
				Toast.makeText(ctx, "\u56de\u590d\u6210\u529f!", Toast.LENGTH_SHORT).show();
				selectImgRecycle();
				String result = msg.getData().getString("result");
				int type = msg.getData().getInt("type", 0);
				
				if (type == 0)
				{
					ScanInfoCommentEntity newEntity = ParseUtils.getSCEntity(result, grouId);
					if (newEntity != null)
					{
						// The new comment goes to the top of the list. With more than three
						// comments the list jumps to position 2, and positions count the header
						// view as 0.
						commentList.add(0, newEntity);
						adapter.notifyDataSetChanged();
						if(commentList.size() > 3){
							mlv.setSelection(2);
						}
					}
				}else
				{
					// Relies on commentPosition still indexing the comment that was replied to.
					ScanInfoCommentEntity changeEntity = commentList.get(commentPosition);
					List<ScanInfoChildCommentEntity> list = changeEntity.getList();
					ScanInfoChildCommentEntity child = ParseUtils.getSCCEntity(result);
					if(child != null){
						if(list == null){
							// A comment with no replies yet gets a new list, which is stored back
							// on the entity.
							list = new LinkedList<>();
							changeEntity.setList(list);
						}
						list.add(child);
						commentList.set(commentPosition, changeEntity);
						adapter.notifyDataSetChanged();
					}
				}
				
				break;
			}
			super.handleMessage(msg);
		}
	};

	ScanInfoCommentTask commentTask;
	/**
	 * Handles comment pages (2), an empty result (15), top entries (1) and poster rotation. Both
	 * pull states are completed first for every message, SHOW_PHOTOS included.
	 */
	private Handler commentHandler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			pdlv.onLoadMoreComplete();
			pdlv.onRefreshComplete();
			switch (msg.what)
			{
			case 2:
			{
				if(!isLoadMore){
					// A fresh load or refresh replaces commentList and gives it a new adapter.
					commentList = (List<ScanInfoCommentEntity>) msg.obj;
					if (commentList != null)
					{
						adapter = new ScanInfoCommentAdapter(ctx, commentList);
						mlv.setAdapter(adapter);
					}
				}else{
					// A load-more result is appended to the current list in place. The adapter
					// holds this same list object, so a notify is enough. commentList and the
					// adapter's list must stay one object, since sendHandler edits commentList and
					// only notifies the adapter.
					List<ScanInfoCommentEntity> temp = (List<ScanInfoCommentEntity>) msg.obj;
					if(temp != null){
						commentList.addAll(temp);
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
					}
				}
				// Reset here whenever a comment list (what 2) arrives, and on an early load-more return.
				isLoadMore = false;
				break;
			}
			case 15:
			{
				// Shows an empty list, keeping commentList and the adapter on the same object.
				commentList = new ArrayList<ScanInfoCommentEntity>();
				adapter = new ScanInfoCommentAdapter(ctx, commentList);
				mlv.setAdapter(adapter);
				break;
			}
			case 1:
			{
				List<ScanInfoTopEntity> tempList = (List<ScanInfoTopEntity>) msg.obj;
				// A null result keeps the previous top entries; an empty topList hides the whole
				// top section.
				if (tempList != null)
				{
					topList.clear();
					topList.addAll(tempList);
				}
				if (topList != null && topList.size() >= 1)
				{
					for(int i=0; i< topList.size(); i++){
						ScanInfoTopEntity entity = topList.get(i);
						loadTop(i, entity);
					}
				}
				 else
				{
					topMainLayout.setVisibility(View.GONE);
				}
				break;
			}
			case SHOW_PHOTOS:
			{	
				// rotate the poster pager every 5 seconds
				currentShowIv = (currentShowIv + 1) % viewList.size();
				mViewPager.setCurrentItem(currentShowIv);
				sendEmptyMessageDelayed(SHOW_PHOTOS, 5000);
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Opens the input bar in keyboard mode. The camera button is hidden for replies (msgFlag 1)
	 * because replies are posted without an image. SHOW_FORCED opens the keyboard even though the
	 * field was just focused in code.
	 */
	public void showInputLayout() {
		inputLayout.setVisibility(View.VISIBLE);
		if (msgFlag == 1) {
			inputCameraBtn.setVisibility(View.GONE);
		} else {
			inputCameraBtn.setVisibility(View.VISIBLE);
		}
		simle_lay.setVisibility(View.GONE);
		iv_simley.setBackgroundResource(R.drawable.simley_icon);
		inputSend.setVisibility(View.VISIBLE);
		inputTag = true;
		
		inputEt.setFocusable(true);  
        inputEt.setFocusableInTouchMode(true);  
        inputEt.requestFocus();  
		imm.showSoftInput(inputEt, InputMethodManager.SHOW_FORCED);
	}
	public InputMethodManager imm;
	/**
	 * Closes the bar, the keyboard and the emoji panel, and hides the image preview. imageFilePath
	 * is left as is; only selectImgRecycle clears it.
	 */
	private void hideInputLayout() {
		inputLayout.setVisibility(View.GONE);
		imm.hideSoftInputFromWindow(inputEt.getWindowToken(),0);
		selectImg.setVisibility(View.GONE);
		delTv.setVisibility(View.GONE);
		simle_lay.setVisibility(View.GONE);
		iv_simley.setBackgroundResource(R.drawable.simley_icon);
		inputSend.setVisibility(View.VISIBLE);
		inputTag = true;
	}
	
	/**
	 * Frees the preview bitmap held by MyImageView and clears the path, so the next comment is
	 * sent without an image.
	 */
	private void selectImgRecycle(){
		if(selectImg.bitmap != null){
			selectImg.bitmap.recycle();
			selectImg.bitmap = null;
		}
		imageFilePath = "";
		selectImg.setVisibility(View.GONE);
		delTv.setVisibility(View.GONE);
	}
	
	private Context ctx;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post_input_camera:
			// The input bar is hidden so the keyboard does not cover the popup.
			menuWindow.showAtLocation(layout_root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			hideInputLayout();
			
			break;
		case R.id.iv_simley:
			// Toggles between the emoji panel (keyboard hidden) and the keyboard (panel hidden),
			// with inputTag tracking which one is showing.
			if (inputTag) {
				imm.hideSoftInputFromWindow(inputSend.getWindowToken(), 0);
				simle_lay.setVisibility(View.VISIBLE);
				iv_simley.setBackgroundResource(R.drawable.keyboard_icon);
				inputSend.setVisibility(View.VISIBLE);
				inputTag = false;
			} else {
				inputTag = true;
				simle_lay.setVisibility(View.GONE);
				iv_simley.setBackgroundResource(R.drawable.simley_icon);
				inputSend.setVisibility(View.VISIBLE);
				InputMethodManager inputManager = (InputMethodManager) inputEt
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(inputEt, 0);
			}
			break;
		case R.id.post_input_send:
			// Checks run in this order: login, non-empty raw text, trimmed length at most 5000,
			// then non-empty trimmed text. For example, "   " passes checkPublishAvailable but
			// trims to "" and gets the second hint.
			if (!LocalBusiness.getInstance().isLogin(ScanInfoActivity.this)) {
				Util.showLoginDialog(ctx, 19);
				break;
			}
			if (!checkPublishAvailable()) {
				break;
			}
			HashMap<String, String> textParams = new HashMap<String, String>();
			
			String content = inputEt.getText().toString().trim();
			int length = content.length();
			if(length > 5000){
				Toast.makeText(ScanInfoActivity.this, getString(R.string.post_max_error), 500).show();
				break;
			}
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(ctx, "\u8bf7\u8f93\u5165\u8bc4\u8bba\u5185\u5bb9", 1000).show();
			} else {
				// The field is cleared and the bar hidden before the request starts, so the text
				// is not kept if the upload fails.
				inputEt.setText("");
				hideInputLayout();
				switch (msgFlag) {
				case 0:
					textParams.put("user_id", LocalBusiness.getInstance().getUserId(this));
					textParams.put("group_id", grouId);
					textParams.put("content", content);
					// A top-level comment sends user_id, group_id and content, plus the selected
					// image when imageFilePath is set.
					doPublishTopic(addCommentUrl, textParams, imageFilePath, selectBitmap, 0);
					break;
				case 1:
					textParams.put("user_id", LocalBusiness.getInstance().getUserId(this));
					textParams.put("group_comment_id", group_comment_id);
					textParams.put("content", content);
					textParams.put("to_user_id", to_user_id);
					textParams.put("to_group_childcomment_id", to_group_childcomment_id);
					
					// A reply sends its target ids and no image.
					doPublishTopic(addChildCommentUrl, textParams, "", null, 1);
					break;
				default:
					break;
				}
			}
			break;
		case R.id.menu_camera:
			MobclickAgent.onEvent(this, "\u53d1\u5e03\u65b0\u8bdd\u9898", "\u53d1\u5e03\u65b0\u8bdd\u9898\u62cd\u7167\u8c03\u7528");
			disMissMenu();
			takePhoto();
			break;
		case R.id.menu_localphoto:
			disMissMenu();
			Intent choosePictureIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(choosePictureIntent, RESULT_LOCAL);
			break;
		case R.id.menu_close:
			disMissMenu();
			hideInputLayout();
			break;
		case R.id.scan_info_back_btn:
			hideInputLayout();
			finish();
			break;
		case R.id.scan_info_share_btn:
			hideInputLayout();
			menuShowUtil.setCallBackUrl(shareUrl);
			if(!TextUtils.isEmpty(shareImg)){
				menuShowUtil.setShareImgUrl(shareImg);
			}
			menuShowUtil.setShareContent(hairName);
			menuShowUtil.showShareMenu();
			break;
		case R.id.scan_info_comment_btn:
			msgFlag = 0;
			inputEt.setHint("");
			showInputLayout();
			break;
		case R.id.scan_info_collect_btn:
			hideInputLayout();
			// clickEnable is shared by collect and praise and turns false when a task is
			// started. While one request is pending, both buttons are blocked.
			if (!clickEnable) {
				Toast.makeText(ctx, "\u4e0d\u8981\u518d\u70b9\u4e86\uff01", 1000).show();
				break;
			}
			if (!LocalBusiness.getInstance().isLogin(this)) {
				Util.showLoginDialog(ctx, 19);
			} else {
				StringBuffer scStr = new StringBuffer(collectUrl);
				scStr.append("?user_id=").append(LocalBusiness.getInstance().getUserId(this));
				scStr.append("&group_id=").append(grouId);
				// The request asks for the opposite of the current state; isCollect only flips
				// after the server confirms, in CollectTask.
				if (isCollect.equals("1")) {
					scStr.append("&type=").append("del");
				} else {
					scStr.append("&type=").append("add");
				}
				if(NetUtil.checkNetAvailable(this)){
					CollectTask cTask = new CollectTask();
					// Cleared before execute, so a second tap on collect or praise is refused
					// while this request runs.
					clickEnable = false;
					cTask.execute(scStr.toString());
				}else{
					Toast.makeText(this, R.string.msg_network_out, 1000).show();
				}
			}
			
			break;
		case R.id.scan_info_zan_btn:
			hideInputLayout();
			if (!clickEnable) {
				Toast.makeText(ctx, "\u4e0d\u8981\u518d\u70b9\u4e86\uff01", 1000).show();
				break;
			}
			if (!LocalBusiness.getInstance().isLogin(this)) {
				Util.showLoginDialog(ctx,19);
			} else {
				StringBuffer zanStr = new StringBuffer(priaseUrl);
				zanStr.append("?user_id=").append(LocalBusiness.getInstance().getUserId(this));
				zanStr.append("&group_id=").append(grouId);
				if (isPriase.equals("1")) {
					zanStr.append("&type=").append("del");
				} else {
					zanStr.append("&type=").append("add");
				}
				if(NetUtil.checkNetAvailable(this)){
					PraiseTask pTask = new PraiseTask();
					clickEnable = false;
					pTask.execute(zanStr.toString());
				}else{
					Toast.makeText(this, R.string.msg_network_out, 1000).show();
				}
			}
			break;
		case R.id.scan_del_tv:
			selectImgRecycle();
			break;
		}
	}

	/**
	 * Shows a hint and returns false when the input is empty.
	 */
	private boolean checkPublishAvailable() {
		// Checks the untrimmed text, so whitespace-only input passes here and is caught by the
		// trimmed check in onClick.
		boolean flag = false;
		String content = inputEt.getText().toString();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(ctx, this.getResources().getString(R.string.topic_noContent),
					Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Captures into one fixed file in the cache directory, overwritten by each shot. imageFilePath
	 * is set here, so the camera branch of onActivityResult reads it directly.
	 */
	public void takePhoto() {
		File dir = SaveOrLoadImage.getCacheDirectory(ScanInfoActivity.this, "choumeicache");
		StringBuilder sb = new StringBuilder(dir.getAbsolutePath());
		sb.append("/").append("scan_info_temp.jpg");
		imageFilePath = sb.toString();
		File imageFile = new File(imageFilePath);
		mImageUri = Uri.fromFile(imageFile);
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		 i.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		 i.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		startActivityForResult(i, RESULT_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
			// Only a successful result for the two picture codes loads a preview; any other
			// result, share callbacks included, posts 555 to hide the input bar. The gallery
			// branch fails early when the URI cannot be turned into a file.
			if(resultCode == RESULT_OK && (requestCode == RESULT_LOCAL || requestCode == RESULT_CAMERA)){
				if(requestCode == RESULT_LOCAL){
					File file = UploadUtil.uri2File(intent.getData(), this);
					if (file == null) {
						Toast.makeText(ctx, "\u65e0\u6548\u8def\u5f84!", 1000).show();
						return;
					}
					imageFilePath = file.getAbsolutePath();
				}
				selectImg.setVisibility(View.VISIBLE);
				selectBitmap = ImageUtils.getImage(imageFilePath, 80);
				if(selectBitmap == null){
					selectImg.setVisibility(View.GONE);
					Toast.makeText(ctx, "\u65e0\u6548\u56fe\u7247!",  0).show();
				}else{
					selectImg.setImageBitmap(selectBitmap);
					delTv.setVisibility(View.VISIBLE);
				}
				// Posted through mHandler with a 100 ms delay, which reopens the input bar so the
				// comment can be finished.
				Message msg = mHandler.obtainMessage();
				msg.what = 666;
				mHandler.sendMessageDelayed(msg, 100);
			}else{
				Message msg = mHandler.obtainMessage();
				msg.what = 555;
				mHandler.sendMessageDelayed(msg, 100);
			}
		super.onActivityResult(requestCode, resultCode, intent);
		// Share results are passed on to the share menu helper too.
		menuShowUtil.onActivityResult(requestCode,resultCode,intent);
	}

	/**
	 * Posts a multipart form on a new thread: one part per non-null text field, an optional file
	 * part re-read from filename, then the closing boundary. A 200 response whose JSON "result" is
	 * 1 goes to sendHandler as what 16; anything else, including exceptions, becomes what 15.
	 */
	private void doPublishTopic(final String uploadUrl, final Map<String, String> textMap,
			final String filename, final Bitmap bitmap, final int type)
	{
		new Thread() {
			// A random UUID per request serves as the part boundary.
			String BOUNDARY = UUID.randomUUID().toString();

			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					String PREFIX = "--", LINE_END = "\r\n";
					String CONTENT_TYPE = "multipart/form-data";
					URL url = new URL(uploadUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setReadTimeout(10 * 1000);
					conn.setConnectTimeout(10 * 1000);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);

					conn.setRequestMethod("POST");
					conn.setRequestProperty("Charset", "utf-8");
					conn.setRequestProperty("connection", "keep-alive");
					conn.setRequestProperty("Content-Type", CONTENT_TYPE
							+ ";boundary=" + BOUNDARY);
					DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
					if (textMap != null) {
						StringBuffer strBuf = new StringBuffer();
						Iterator<Entry<String, String>> iter = textMap.entrySet().iterator();
						while (iter.hasNext()) {
							Entry<String, String> entry = iter.next();
							String inputName = entry.getKey();
							String inputValue = entry.getValue();
							if (inputValue == null) {
								continue;
							}
							// Each part starts with CRLF, "--" plus the boundary, and CRLF, then
							// its headers, a blank line and the value. For example: CRLF --B CRLF
							// Content-Disposition: form-data; name="content" CRLF CRLF hello.
							strBuf.append(LINE_END).append(PREFIX).append(BOUNDARY).append(LINE_END);
							strBuf.append("Content-Disposition: form-data; name=\"").append(inputName).append("\"\r\n\r\n");
							strBuf.append(inputValue);
						}
						dos.write(strBuf.toString().getBytes());
					}
					if(!TextUtils.isEmpty(filename)){
						// The extension is taken from the last dot and the uploaded name is the
						// current millis plus that extension; for example "/x/scan_info_temp.jpg"
						// gives ".jpg" and a name such as "12345.jpg".
						String fileType = filename.substring(filename.lastIndexOf("."));
						String uploadFileName = new StringBuilder().append(System.currentTimeMillis()).append(fileType).toString();
						StringBuffer sb = new StringBuffer();
						sb.append(LINE_END);
						sb.append(PREFIX);
						sb.append(BOUNDARY);
						sb.append(LINE_END);
						// file part; the field name and the file name are both the generated upload name
						sb.append("Content-Disposition: form-data; name=\""+uploadFileName+"\"; filename=\""+uploadFileName+"\"" + LINE_END);
						sb.append("Content-Type: application/octet-stream; charset=utf-8" + LINE_END);
						sb.append(LINE_END);
						dos.write(sb.toString().getBytes());
						Bitmap sendBitmap = ImageUtils.getImage(filename, 1280);
						int w = sendBitmap.getWidth();
						int h = sendBitmap.getHeight();
						LogUtil.e("ScaninfoActivity", "--"+w+"---"+h);
						InputStream is = UploadUtil.bitmap2IS(sendBitmap);
						byte[] bytes = new byte[1024];
						int len = 0;
						try {
							while ((len = is.read(bytes)) != -1) {
								dos.write(bytes, 0, len);
							}
						} finally {
							is.close();
						}
						// The re-decoded bitmap is freed once its bytes have been streamed.
						ImageUtils.recycleBmp(sendBitmap);
						dos.write(LINE_END.getBytes());
						// The closing delimiter is "--", the boundary and "--", followed by CRLF.
						byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
						dos.write(end_data);
						dos.flush();
						dos.close();
					} else {
						dos.write((LINE_END + PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes());
						dos.flush();
						dos.close();
					}
					
					// Reading the response code sends the request; only a 200 response is parsed.
					int res = conn.getResponseCode();
					if (res == 200) {
						java.io.Reader input = new java.io.InputStreamReader(conn.getInputStream(), "UTF-8");
						StringBuffer sb1 = new StringBuffer();
						int ss;
						while ((ss = input.read()) != -1) {
							sb1.append((char) ss);
						}
						input.close();
						JSONObject obj = new JSONObject(sb1.toString());
						int result = obj.optInt("result");
						if (result == 1) {
							Message msg = sendHandler.obtainMessage();
							msg.what = 16;
							msg.getData().putString("result", sb1.toString());
							msg.getData().putInt("type",type);
							sendHandler.sendMessage(msg);
						} else {
							Message msg = sendHandler.obtainMessage();
							msg.what = 15;
							sendHandler.sendMessage(msg);
						}
					} else {
						Message msg = sendHandler.obtainMessage();
						msg.what = 15;
						sendHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = sendHandler.obtainMessage();
					msg.what = 15;
					sendHandler.sendMessage(msg);
				} finally {
					// The connection is released on every path, success or failure.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}
	
	/**
	 * Reloads the first page with no since_id. isLoadMore stays false, so commentHandler replaces
	 * the list.
	 */
	@Override
	public void onRefresh() {
		StringBuffer commentSb = new StringBuffer(commentUrl);
		commentSb.append("?group_id=").append(grouId);
		commentSb.append("&user_id=").append(LocalBusiness.getInstance().getUserId(this));
		if(NetUtil.checkNetAvailable(ctx)){
			commentTask = new ScanInfoCommentTask(commentHandler);
			commentTask.execute(commentSb.toString());
		}else{
			Toast.makeText(ctx, R.string.msg_network_out, 1000).show();
		}
	}

	@Override
	public void onLoadMore() {
		// Set here, and cleared on the early return or when a comment list (what 2) arrives.
		isLoadMore = true;
		if(commentList != null){
			// A page holds 20 comments, so a size that is not a multiple of 20 means the last page
			// has already arrived. For example, 35 stops here, while 40 requests the page after
			// the 40th comment's id. An empty list passes as 0 and sends the current sinceId.
			if(commentList.size() % 20 != 0){
				pdlv.onLoadMoreComplete();
				isLoadMore = false;
				return;
			}else{
				if(commentList.size() > 0){
					sinceId = commentList.get(commentList.size()-1).getGroupCommentId();
				}
			}
		}
		
		StringBuffer commentSb = new StringBuffer(commentUrl);
		commentSb.append("?group_id=").append(grouId);
		commentSb.append("&user_id=").append(LocalBusiness.getInstance().getUserId(this));
		commentSb.append("&since_id=").append(sinceId);
		if(NetUtil.checkNetAvailable(ctx)){
			commentTask = new ScanInfoCommentTask(commentHandler);
			commentTask.execute(commentSb.toString());
		}else{
			Toast.makeText(ctx, R.string.msg_network_out, 1000).show();
		}
	}
	
	/**
	 * Renders each comment row, including its optional image with fit and not-fit votes and its
	 * child replies. Ids are packed into view tags and unpacked in the click handlers. It uses the
	 * activity's parser, resources and reply-target fields.
	 */
	public class ScanInfoCommentAdapter extends BaseAdapter implements OnClickListener
	{
		String fitUrl = "";
		private Context ctx;
		private List<ScanInfoCommentEntity> list;
		private String headFileDir;
		private String imgFileDir;
		/**
		 * A separate image cache from the activity's own.
		 */
		ImageBmpCache mImageBmpCache = new ImageBmpCache();
		public ScanInfoCommentAdapter(Context ctx, List<ScanInfoCommentEntity> list)
		{
			this.ctx = ctx;
			this.list = list;
			headFileDir = new StringBuilder().append(UrlConst.HeadPortraitDir).append(ctx.getString(R.string.file_user_head)).toString();
			imgFileDir = new StringBuilder().append(UrlConst.HeadPortraitDir).append("scan_info/").toString();
			fitUrl = new StringBuilder().append(UrlConst.getPortUrl()).append("Mcmnewphotos/addfit").toString();
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		class ViewHolder {
			MyImageView userHead;
			TextView content;
			ImageView commentBtn;
			MyImageView img;
			TextView fit;
			TextView notfit;
			TextView time;
			LinearLayout replyLayout;
			TextView replyMore;
			LinearLayout replayMainlayout;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			
			ViewHolder holder = null; 
			if(convertView == null){
				convertView = LayoutInflater.from(ctx).inflate(R.layout.hair_scan_comment_item, null);
				holder = new ViewHolder();
				holder.userHead = (MyImageView) convertView.findViewById(R.id.scan_item_head);
				holder.content = (TextView) convertView.findViewById(R.id.scan_comment_content);
				holder.commentBtn = (ImageView) convertView.findViewById(R.id.scan_comment_send);
				holder.img = (MyImageView) convertView.findViewById(R.id.scan_item_img);
				holder.time = (TextView) convertView.findViewById(R.id.scan_comment_time);
				holder.fit = (TextView) convertView.findViewById(R.id.right_num_tv);
				holder.notfit = (TextView) convertView.findViewById(R.id.no_right_num_tv);
				holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.reply_comment_layout);
				holder.replyMore = (TextView) convertView.findViewById(R.id.reply_more_tv);
				holder.replayMainlayout = (LinearLayout) convertView.findViewById(R.id.replay_layout);
				convertView.setTag(holder);
			}else{
				// Recycled rows are reset first, so a row without an image or replies shows no
				// stale ones from its earlier item.
				holder = (ViewHolder) convertView.getTag();
				holder.replyLayout.removeAllViews();
				holder.replyMore.setVisibility(View.GONE);
				holder.replyLayout.setVisibility(View.GONE);
				holder.replayMainlayout.setVisibility(View.GONE);
				holder.img.setVisibility(View.GONE);
				holder.img.setMyBitmap(null);
			}
			final ScanInfoCommentEntity entity = list.get(position);
			CharSequence convertContent = parser.addSmileySpans(entity.getContent());
			holder.content.setText(convertContent);
			holder.time.setText(AndroidUtils.calTime(entity.getAddTime()));
			// Tag format is commentId&userId&nickName&position, for example "c9&u3&Amy&5". onClick
			// needs exactly 4 parts, so a nickname containing "&" makes the reply button do
			// nothing.
			holder.commentBtn.setTag(new StringBuilder().append(entity.getGroupCommentId()).append("&")
					.append(entity.getUser().getUserId()).append("&").append(entity.getUser().getNickName())
					.append("&").append(position).toString())	;
			holder.commentBtn.setOnClickListener(this);
			try {
				String headUrl = entity.getUser().getUserHead();
				if(!TextUtils.isEmpty(headUrl)){
					mImageBmpCache.getBmpFromCache(holder.userHead, headUrl, 60, 60, 0, 0, headFileDir,
							getResources().getDrawable(R.drawable.headportrait_def), true, AndroidUtils.getImgFormatByUrl(headUrl), false,true);				
				}else{
					holder.userHead.setImageDrawable(getResources().getDrawable(R.drawable.zone_topic_user_head));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
					e.printStackTrace();
			}
			holder.userHead.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toUserPage(entity.getUser().getUserId());
				}
			});
			if(!TextUtils.isEmpty(entity.getImg())){
				FitClickListener listener = new FitClickListener();
				holder.replayMainlayout.setVisibility(View.VISIBLE);
				holder.img.setVisibility(View.VISIBLE);
				ImageEntity image = new ImageEntity(entity.getImg(), entity.getImgWidth(), entity.getImgHeight());
				holder.img.setTag(image);
				holder.fit.setText(entity.getFit());
				// Tag format is isFit&commentId; FitClickListener refuses the vote when isFit is
				// "1".
				holder.fit.setTag(new StringBuilder().append(entity.getIsFit()).append("&").append(entity.getGroupCommentId()).toString());
				holder.fit.setOnClickListener(listener);
				holder.notfit.setText(entity.getNotfit());
				holder.notfit.setTag(new StringBuilder().append(entity.getIsFit()).append("&").append(entity.getGroupCommentId()).toString());
				holder.notfit.setOnClickListener(listener);
				try {
					if(!TextUtils.isEmpty(entity.getImg())) {
						// Sizes are unparsable values fall back to 300x150.
						int width = 0; int height = 0;
						try {
							width = Integer.parseInt(entity.getImgWidth());
							height = Integer.parseInt(entity.getImgHeight());
						} catch (Exception e) {
							width = 300; height = 150;
						}
						// The display height keeps the image's aspect at a width of 280 dp. For
						// example, a 600x900 image at 840 px width gives scale 0.714 and height
						// 1260; heights above 2000 are capped for the view only.
						int reqWid = AndroidUtils.dipTopx(280, ctx); 
						float scale = (float) width/reqWid;
						int reqHei = (int) (height/scale);
						int imageWid = AndroidUtils.dipTopx(280, ctx); 
						scale = (float) width/reqWid;
						int imageHei = (int) (height/scale);
						if(imageHei > 2000) {
							imageHei = 2000;
						}
						setViewSize(imageWid,imageHei,holder.img);
						mImageBmpCache.getBmpFromCache(holder.img, entity.getImg(),
								reqWid, reqHei, width, height, imgFileDir, getResources().getDrawable(R.drawable.zone_index_item_default),
								false, AndroidUtils.getImgFormatByUrl(entity.getImg()) , false, true);
					}else{
						holder.img.setImageDrawable(getResources().getDrawable(R.drawable.zone_index_item_default));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				holder.img.setOnClickListener(this);
			}
			
			List<ScanInfoChildCommentEntity> childList = entity.getList();
			
			if(childList != null && childList.size() > 0){
				holder.replyLayout.setVisibility(View.VISIBLE);
				for(int i=0; i< childList.size(); i++){
					ScanInfoChildCommentEntity child = childList.get(i);
					holder.replyLayout.addView(createReplayTv(child,position));
				}
			}
			// A positive count shows the "more" link; its tag carries the entity for
			// ScanInfoMoreActivity.
			int hasMore = entity.getHasMore();
			if(hasMore > 0){
				holder.replyMore.setVisibility(View.VISIBLE);
				holder.replyMore.setText("\u66f4\u591a\u8bc4\u8bba("+hasMore+")");
				holder.replyMore.setTag(entity);
			}else{
				holder.replyMore.setVisibility(View.GONE);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.replyLayout.getLayoutParams();
				lp.setMargins(1, 0, 1, 1);
				holder.replyLayout.setLayoutParams(lp);
			}
			holder.replyMore.setOnClickListener(this);
			return convertView;
		}
		
		private void setViewSize(int width, int height,MyImageView image){
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
			image.setLayoutParams(lp);
		}
		
		/**
		 * Builds one reply line with the tag commentId&userId&childId&nickName&position, which
		 * CommentClickableSpan reads. Without a target user it renders "name:text"; with one,
		 * "name", the joining string and "target:text". A child without a user gets a blank
		 * TextView.
		 */
		private TextView createReplayTv(final ScanInfoChildCommentEntity child, int position){
			TextView tv = new TextView(ctx);
			if(child.getUser() != null){
				tv.setTag(new StringBuilder().append(child.getGroupCommentId()).append("&")
						.append(child.getUser().getUserId()).append("&").append(child.getGroupChildCommentId())
						.append("&").append(child.getUser().getNickName()).append("&").append(position).toString());
			}
			if(child.getToUser() == null && child.getUser() != null){
				String content  = child.getUser().getNickName();
				int length = content.length();
				content = new StringBuilder(content).append(":").append(child.getContent()).toString();
				SpannableString contentSpann = new SpannableString(content);
				contentSpann.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.zone_list_username)), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentSpann.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.zone_detail_reply)), length, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentSpann.setSpan(new CommentClickableSpan(child.getUser().getUserId()), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentSpann.setSpan(new CommentClickableSpan(tv), length, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				CharSequence convertContent = parser.addSmileySpans(contentSpann);
				tv.setText(convertContent);
				tv.setMovementMethod(LinkMovementMethod.getInstance());
			}else if(child.getToUser() != null && child.getUser() != null){
				String content = child.getUser().getNickName()+getString(R.string.post_info_comment)
						+child.getToUser().getNickName();
				int replyHintLen = child.getUser().getNickName().length();
				int length = content.length();
				content = new StringBuilder(content).append(":").append(child.getContent()).toString();
				SpannableString contentSpann = new SpannableString(content);
				contentSpann.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.zone_list_username)), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The color span assumes the joining string is two characters. For "Ann" to "Bo":
				// 0..3 opens Ann's page, 5..7 opens Bo's page, and the text from 7 starts a reply.
				contentSpann.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.zone_detail_reply)), replyHintLen, replyHintLen+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentSpann.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.zone_detail_reply)), length, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentSpann.setSpan(new CommentClickableSpan(child.getUser().getUserId()), 0, replyHintLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				contentSpann.setSpan(new CommentClickableSpan(child.getToUser().getUserId()), replyHintLen+2, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentSpann.setSpan(new CommentClickableSpan(tv), length, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				CharSequence convertContent = parser.setSmileySpans(contentSpann);
				tv.setText(convertContent);
				tv.setMovementMethod(LinkMovementMethod.getInstance());
			}
			return tv;
		}

		/**
		 * The image opens the viewer, the comment button starts a reply to the top-level comment,
		 * and the "more" link opens the full reply screen.
		 */
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.scan_item_img:
				hideInputLayout();
				ImageEntity image = (ImageEntity) v.getTag();
				Intent mIntent = new Intent(ctx, PosterShowActivity.class);
				mIntent.putExtra("filePath", imgFileDir);
				mIntent.putExtra("userImg", image);
				ctx.startActivity(mIntent);
				break;
			case R.id.scan_comment_send:
				String[] tags = ((String) v.getTag()).split("&");
				if(tags.length == 4) {
					inputEt.setHint("\u56de\u590d"+tags[2]+":");
					group_comment_id = tags[0];
					to_user_id = tags[1];
					commentPosition = Integer.parseInt(tags[3]);
					msgFlag = 1;
					// Empty means the reply targets the top-level comment, not a child reply.
					to_group_childcomment_id = "";
					showInputLayout();
				}
				break;
			case R.id.reply_more_tv:
				hideInputLayout();
				ScanInfoCommentEntity entity = (ScanInfoCommentEntity) v.getTag();
				Intent intent = new Intent(ctx,ScanInfoMoreActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("entity", entity);
				intent.putExtras(bundle);
				ctx.startActivity(intent);
				break;
			}
		}
		
		/**
		 * Requires login. The fit count sends type "add" and the not-fit count "del", unless the
		 * tag shows the user already voted. FitTask receives the clicked TextView and comment id.
		 */
		class FitClickListener implements OnClickListener{

			@Override
			public void onClick(View v) {
				hideInputLayout();
				if(!LocalBusiness.getInstance().isLogin(getApplicationContext())){
					Util.showLoginDialog(ctx, 19);
					return;
				}
				String type = "add";
				switch (v.getId())
				{
				case R.id.right_num_tv:
					type = "add";
					break;
				case R.id.no_right_num_tv:
					type = "del";
					break;
				}
				
				String tag = (String) v.getTag();
				if(tag.split("&").length != 2){
					return;
				}
				if(tag.split("&")[0].equals("1")){
					Toast.makeText(ctx, "\u5df2\u7ecf\u6295\u8fc7\u7968\u4e86\u54e6", 1000).show();
					return;
				}
				String gcid = tag.split("&")[1];
				StringBuffer sb = new StringBuffer(fitUrl);
				sb.append("?user_id=").append(LocalBusiness.getInstance().getUserId(getApplicationContext()));
				sb.append("&group_comment_id=").append(gcid);
				sb.append("&type=").append(type);
				if(v instanceof TextView){
					if(NetUtil.checkNetAvailable(ctx)){
						FitTask  task = new FitTask((TextView)v,gcid,ctx);
						task.execute(sb.toString());
					}else{
						Toast.makeText(ctx, R.string.msg_network_out, 1000).show();
					}
				}
			
			}
			
		}
	}
	
	
	/**
	 * Two modes: built with a user id, a click opens that user's page; built with the reply
	 * TextView, a click starts a reply using the view's five-part tag.
	 */
	class CommentClickableSpan extends ClickableSpan
	{
		View view;
		String userid;
		public CommentClickableSpan(String userid){
			this.userid = userid;
		}
		public CommentClickableSpan(View view){
			this.view = view;
		}
		@Override
		public void updateDrawState(TextPaint ds)
		{
			// Drops the default underline that ClickableSpan draws on link text.
			ds.setUnderlineText(false);
		}
		@Override
		public void onClick(View widget)
		{
			if(view == null){
				toUserPage(userid);
			}else{
				String[] tags = ((String) view.getTag()).split("&");
				if(tags.length == 5) {
					inputEt.setHint("\u56de\u590d"+tags[3]+":");
					group_comment_id = tags[0];
					to_user_id = tags[1];
					to_group_childcomment_id = tags[2];
					msgFlag = 1;
					commentPosition = Integer.parseInt(tags[4]);
					showInputLayout();
					}
				}
			}
		
	}
	
	/**
	 * Set false when a task is started and in doInBackground, and back to true in onPostExecute.
	 */
	private boolean clickEnable = true;
	/**
	 * Toggles isPriase only when the server answers "1", and the toast then reports the new state.
	 * Any other result shows nothing.
	 */
	class PraiseTask extends AsyncTask<String, Void, String>
	{


		@Override
		protected void onPostExecute(String result)
		{
			clickEnable = true;
			try
			{
				if (!TextUtils.isEmpty(result))
				{
					JSONObject ob = new JSONObject(result);
					String res = ob.optString("result");
					if (res.equals("1"))
					{
						isPriase =  isPriase.equals("1")?"0":"1";
						setPraiseImg(isPriase);
					if (isPriase.equals("1"))
					{
						Toast.makeText(ctx, "\u70b9\u8d5e\u6210\u529f!", 1000).show();
					} else
					{
						Toast.makeText(ctx, "\u53d6\u6d88\u70b9\u8d5e!", 1000).show();
					}
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params)
		{
			clickEnable = false;
			String result = HttpUtils_2.getServerMessage(params[0]);
			return result;
		}
	}
	
	/**
	 * Same flow as PraiseTask, applied to isCollect and the collect icon.
	 */
	class CollectTask extends AsyncTask<String, Void, String>
	{


		@Override
		protected void onPostExecute(String result)
		{
			clickEnable = true;
			try
			{
				if (!TextUtils.isEmpty(result))
				{
					JSONObject ob = new JSONObject(result);
					String res = ob.optString("result");
					if (res.equals("1"))
					{
						isCollect = isCollect.equals("1")?"0":"1";
						setCollectImg(isCollect);
					if (isCollect.equals("1"))
					{
						Toast.makeText(ctx, "\u6536\u85cf\u6210\u529f!", 1000).show();
					} else
					{
						Toast.makeText(ctx, "\u53d6\u6d88\u6536\u85cf!", 1000).show();
					}
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params)
		{
			clickEnable = false;
			String result = HttpUtils_2.getServerMessage(params[0]);
			return result;
		}
	}
	
	/**
	 * Dot highlighted last, so onPageSelected can reset it.
	 */
	private int oldPosition = 0;
	class MyPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Moves the highlight to the new dot and syncs currentShowIv, so flings and
			// auto-rotation continue from the page the user swiped to.
			dotList.get(oldPosition).setBackgroundResource(R.drawable.poster_dot_unselect);
			dotList.get(position).setBackgroundResource(R.drawable.poster_dot_select);
			oldPosition = position;
			currentShowIv = position;

		}

	}
	/**
	 * Current poster index, shared by onFling, SHOW_PHOTOS and the page listener.
	 */
	private int currentShowIv = 0; 
	private float y;
	/**
	 * Moving more than 10 px from the down position while scrolling the list hides the input bar.
	 * Returning false lets the list still scroll.
	 */
	private OnTouchListener topicTouch = new OnTouchListener()
	{

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case android.view.MotionEvent.ACTION_DOWN:
				y = event.getY();
				break;
			case android.view.MotionEvent.ACTION_MOVE:
				if (Math.abs(y - event.getY()) > 10.0f) {
					hideInputLayout();
				}
				break;

			default:
				break;
			}
			
			return false;
		}

	};
	
	/**
	 * Serves the prebuilt views in viewList, adding and removing them on demand. instantiateItem
	 * returns the view itself, so isViewFromObject can compare by identity.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewList.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(viewList.get(position));
			return viewList.get(position);
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}
	}

	/**
	 * Layout ids for slots 0 to 2; loadTop shows the entry at each index from all three arrays.
	 */
	private int[] top1Ids = { R.id.scan_info_top1_layout1, R.id.scan_info_top2_layout1,R.id.scan_info_top3_layout1};
	private int[] top2Ids = { R.id.scan_info_top1_layout2, R.id.scan_info_top2_layout2,R.id.scan_info_top3_layout2};
	private int[] top3Ids = { R.id.scan_info_top1_layout3, R.id.scan_info_top2_layout3,R.id.scan_info_top3_layout3};
}
