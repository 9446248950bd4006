/*
 * Shows a post's images full screen, one page at a time, with a "current/total" counter in the
 * title bar. onCreate binds the views, wires clicks and then reads the intent extras: the file
 * directory, the starting index and, when present, a parcelable list of images, which also hides
 * the bottom bar, the title and the user scroll view. The image list, the hidden-view list holding
 * the top bar and the directory go to an ImageHandleView, whose pager view fills the image
 * container; its page-flip callback keeps the counter current. Activity results are forwarded to
 * the share menu helper.
 */
package com.app.choumei.hairstyle.view.discover.zone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.bean.TopicImage;
import com.app.choumei.hairstyle.util.ShareMenuShowUtil;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.widget.ImageHandleView;
import com.app.choumei.hairstyle.widget.MyImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子浏览界面
 */
public class ZoneBigImageActivity extends BaseActivity implements View.OnClickListener {

	LinearLayout back;
	LinearLayout ll_imagehandle;
	LinearLayout indicatorLL;
	ImageView collectIv;
	RelativeLayout collectBtn;
	ImageView shareIv;
	RelativeLayout shareBtn;

	TextView titleTv;
	TextView titlePage;

	RelativeLayout topRl;
	LinearLayout buttomRl;

	MyImageView userImgIv;

	ScrollView poster_user_scrollView;

	ShareMenuShowUtil shareMenuShowUtil;
	private String scanInfoFileDir;

	private ImageHandleView imageHandleView;
	ArrayList<TopicImage> detailImageLists = new ArrayList<TopicImage>();

	private List<View> vHiddenList;

	ArrayList<LinearLayout> viewList;
	boolean isShowView = false;

	private int oldPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poster_show);
		// Views must be bound before loadData, which changes their visibility, and vHiddenList
		// must hold topRl before addImageView passes it on.
		setInitUp();
		addListener();
		loadData();
		vHiddenList = new ArrayList<View>();
		vHiddenList.add(topRl);
		addImageView();
		// The int sum is taken before string concatenation, e.g. start index 2 with 5 images shows
		// "3/5".
		titlePage.setText(oldPosition + 1 + "/" + detailImageLists.size());
	}

	private void loadData() {
		Bundle bundle = getIntent().getExtras();
		scanInfoFileDir = bundle.getString("filePath");
		// Defaults to 0, the first page, when the extra is absent.
		oldPosition = bundle.getInt("imgIndex");
		// Without the "userImg" extra the image list stays empty and the bottom bar, title and
		// scroll view stay visible.
		if (bundle.getParcelableArrayList("userImg") != null) {
			detailImageLists = bundle.getParcelableArrayList("userImg");
			buttomRl.setVisibility(View.GONE);
			titleTv.setVisibility(View.INVISIBLE);
			poster_user_scrollView.setVisibility(View.GONE);
		}
	}

	private void addImageView() {
		ll_imagehandle.removeAllViews(); // 添加图片之前先移除所有
		imageHandleView = new ImageHandleView(this, detailImageLists, vHiddenList, scanInfoFileDir);
		imageHandleView.setCurrentPage(oldPosition);
		imageHandleView.setPageFlipListener(new ImageHandleView.PageFlipListener() {

			@Override
			public void pageflip(int page) {
				// The reported page is zero-based, so it is shifted by one for display, as at
				// start-up.
				titlePage.setText(page + 1 + "/" + detailImageLists.size());
			}
		});
		ll_imagehandle.addView(imageHandleView.showImagePagerView());
	}

	private void setInitUp() {
		back = (LinearLayout) findViewById(R.id.back);
		ll_imagehandle = (LinearLayout) findViewById(R.id.ll_imagehandle);
		indicatorLL = (LinearLayout) findViewById(R.id.poster_detail_IndicatorLL);// 没用到

		collectIv = (ImageView) findViewById(R.id.collectIv);
		collectBtn = (RelativeLayout) findViewById(R.id.collectBtn);
		shareIv = (ImageView) findViewById(R.id.shareIv);
		shareBtn = (RelativeLayout) findViewById(R.id.shareBtn);

		titleTv = (TextView) findViewById(R.id.title_PosterTv);
		titlePage = (TextView) findViewById(R.id.title_PosterPage);

		topRl = (RelativeLayout) findViewById(R.id.poster_showTopRL);
		// Drawable alpha runs from 0 to 255, so 70 leaves the top and bottom bars mostly
		// transparent over the image.
		topRl.getBackground().setAlpha(70);
		buttomRl = (LinearLayout) findViewById(R.id.poster_showButtomRL);
		buttomRl.getBackground().setAlpha(70);

		userImgIv = (MyImageView) findViewById(R.id.poster_user_img);

		poster_user_scrollView = (ScrollView) findViewById(R.id.poster_user_scrollView);
		shareMenuShowUtil = new ShareMenuShowUtil(this, "", "", "", "", true, 1, "");

		viewList = new ArrayList<LinearLayout>();
	}

	private void addListener() {
		collectBtn.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on to the share helper after the base class has handled it.
		shareMenuShowUtil.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected View getTopView() {
		return null;
	}

	@Override
	protected View getCenterView() {
		return null;
	}

}
