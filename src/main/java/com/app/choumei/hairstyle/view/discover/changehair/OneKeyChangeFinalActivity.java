/*
 * Drives a nine-cell grid of hairstyle try-on images without rendering them itself. It sends
 * "OneKeyChangeAction" broadcasts: ChangeAll carries a list of nine random hairstyles, and
 * ChangeOne carries a cell index and one hairstyle. UpdateIvReceiver listens for "UpdateImgAction"
 * replies with an Index and an ImagePath and decodes each image into its cell. getCenterView
 * builds the views, registers the receiver and loads the first random list, and the first onResume
 * broadcasts that list. "下一步" hides the refresh icons, captures the grid to a file and opens
 * OneKeyChangeConfirmedActivity with Type 1.
 */
package com.app.choumei.hairstyle.view.discover.changehair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.HairstyleVO;
import com.app.choumei.hairstyle.db.DatabaseService;
import com.app.choumei.hairstyle.util.HairDbUtils;
import com.app.choumei.hairstyle.util.ImageUtils;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.widget.MyImageView;
import com.app.choumei.hairstyle.widget.TopBarView;
import com.app.choumei.hairstyle.widget.WaterfallScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class OneKeyChangeFinalActivity extends BaseActivity implements
		OnClickListener {
	TopBarView topView;
	/**
	 * imgViews and refreshViews are parallel lists: position i in each belongs to the same cell. A
	 * reply's Index selects from both.
	 */
	ArrayList<MyImageView> imgViews = new ArrayList<MyImageView>();
	ArrayList<ImageView> refreshViews = new ArrayList<ImageView>();
	MyImageView iv1, iv2, iv3, iv4, iv5, iv6, iv7, iv8, iv9;
	ImageView refresh1,refresh2,refresh3,refresh4,refresh5,refresh6,refresh7,refresh8,refresh9,changeAllIv;
	private UpdateIvReceiver mIvReceiver;
	/**
	 * ChangeOne and ChangeAll are the values sent as the "ChangeType" extra so the receiver of
	 * OneKeyChangeAction can tell a single-cell change from a full reroll.
	 */
	public static final int ChangeOne = 12;
	public static final int ChangeAll = 13;
	HairDbUtils mDbUtils;
	DatabaseService ds;
	/**
	 * Is 1 until the first onResume sends the initial list, then becomes 2. Later resumes, such as
	 * returning from the confirm screen, therefore do not reroll the grid.
	 */
	int flag = 1;
	/**
	 * Holds the nine hairstyles last sent as a full set. It is refilled by getCenterView and by
	 * the change-all button.
	 */
	ArrayList<HairstyleVO> randomHairList = new ArrayList<HairstyleVO>();
	RelativeLayout loadingRl;
	RelativeLayout bottomView;
	ImageView loadingIv;
	private Animation refreshAnimation;
	LinearLayout one_key_changeLl;
	private Drawable refreshDrawable;

	/**
	 * The loading overlay and the bottom bar are shown alternately: one is visible while the other
	 * is gone.
	 */
	private void loadingShow() {
		loadingRl.setVisibility(View.VISIBLE);
		bottomView.setVisibility(View.GONE);
	}

	private void loadingHide() {
		loadingRl.setVisibility(View.GONE);
		bottomView.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化控件
	 */
	private void initUp(View centerView) {
		refreshDrawable = getResources().getDrawable(
				R.drawable.changing_change_icon);
		one_key_changeLl = (LinearLayout) centerView.findViewById(R.id.one_key_changeLl);
		changeAllIv = (ImageView) centerView.findViewById(R.id.change_allIv);
		refresh1 = (ImageView) centerView.findViewById(R.id.refresh1);
		refresh2 = (ImageView) centerView.findViewById(R.id.refresh2);
		refresh3 = (ImageView) centerView.findViewById(R.id.refresh3);
		refresh4 = (ImageView) centerView.findViewById(R.id.refresh4);
		refresh5 = (ImageView) centerView.findViewById(R.id.refresh5);
		refresh6 = (ImageView) centerView.findViewById(R.id.refresh6);
		refresh7 = (ImageView) centerView.findViewById(R.id.refresh7);
		refresh8 = (ImageView) centerView.findViewById(R.id.refresh8);
		refresh9 = (ImageView) centerView.findViewById(R.id.refresh9);
		iv1 = (MyImageView) centerView.findViewById(R.id.img1);
		iv2 = (MyImageView) centerView.findViewById(R.id.img2);
		iv3 = (MyImageView) centerView.findViewById(R.id.img3);
		iv4 = (MyImageView) centerView.findViewById(R.id.img4);
		iv5 = (MyImageView) centerView.findViewById(R.id.img5);
		iv6 = (MyImageView) centerView.findViewById(R.id.img6);
		iv7 = (MyImageView) centerView.findViewById(R.id.img7);
		iv8 = (MyImageView) centerView.findViewById(R.id.img8);
		iv9 = (MyImageView) centerView.findViewById(R.id.img9);
		// The add order fixes the indices: img1 is index 0 and img9 is index 8, matching the
		// "Index" values sent in onClick.
		imgViews.add(iv1);
		imgViews.add(iv2);
		imgViews.add(iv3);
		imgViews.add(iv4);
		imgViews.add(iv5);
		imgViews.add(iv6);
		imgViews.add(iv7);
		imgViews.add(iv8);
		imgViews.add(iv9);
		refreshViews.add(refresh1);
		refreshViews.add(refresh2);
		refreshViews.add(refresh3);
		refreshViews.add(refresh4);
		refreshViews.add(refresh5);
		refreshViews.add(refresh6);
		refreshViews.add(refresh7);
		refreshViews.add(refresh8);
		refreshViews.add(refresh9);
		// 加载动画
		refreshAnimation = AnimationUtils
				.loadAnimation(this, R.anim.loading_image);

	}

	private void addListener() {
		changeAllIv.setOnClickListener(this);
		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);
		iv3.setOnClickListener(this);
		iv4.setOnClickListener(this);
		iv5.setOnClickListener(this);
		iv6.setOnClickListener(this);
		iv7.setOnClickListener(this);
		iv8.setOnClickListener(this);
		iv9.setOnClickListener(this);
		// Every cell starts with the shared placeholder drawable until its reply arrives.
		iv1.setImageDrawable(WaterfallScrollView.loadingDrawable);
		iv2.setImageDrawable(WaterfallScrollView.loadingDrawable);
		iv3.setImageDrawable(WaterfallScrollView.loadingDrawable);
		iv4.setImageDrawable(WaterfallScrollView.loadingDrawable);
		iv5.setImageDrawable(WaterfallScrollView.loadingDrawable);
		iv6.setImageDrawable(WaterfallScrollView.loadingDrawable);
		iv7.setImageDrawable(WaterfallScrollView.loadingDrawable);
		iv8.setImageDrawable(WaterfallScrollView.loadingDrawable);
		iv9.setImageDrawable(WaterfallScrollView.loadingDrawable);

		// The same Drawable instance is set on all nine refresh icons.
		refresh1.setImageDrawable(refreshDrawable);
		refresh2.setImageDrawable(refreshDrawable);
		refresh3.setImageDrawable(refreshDrawable);
		refresh4.setImageDrawable(refreshDrawable);
		refresh5.setImageDrawable(refreshDrawable);
		refresh6.setImageDrawable(refreshDrawable);
		refresh7.setImageDrawable(refreshDrawable);
		refresh8.setImageDrawable(refreshDrawable);
		refresh9.setImageDrawable(refreshDrawable);

		// Registered during getCenterView, so it is already listening before the first onResume
		// broadcast. It is unregistered in onDestroy.
		mIvReceiver = new UpdateIvReceiver();
		IntentFilter mFilter = new IntentFilter(
				"com.app.choumei.OneKeyChangeFinalActivity.UpdateImgAction");
		registerReceiver(mIvReceiver, mFilter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OneKeyChangeActivity"); // 手动统计页面("页面名称")
		MobclickAgent.onResume(this); // 统计时长
		// Shows the refresh icons again, since the next-step capture hides them before leaving
		// this screen.
		comfirmChange(true);
		try {
			// Pauses the calling thread for one second before the first full-set broadcast; any
			// exception from the sleep is ignored.
			Thread.sleep(1000L);
		} catch (Exception e) {

		}
		if (flag == 1) {
			Intent intent = new Intent(
					"com.app.choumei.HairTryFinalActivity.OneKeyChangeAction");
			intent.putExtra("ChangeType", ChangeAll);
			intent.putExtra("OneKeyChange", randomHairList);
			sendBroadcast(intent);
			flag = 2;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OneKeyChangeActivity"); // 手动统计页面("页面名称")
		MobclickAgent.onPause(this); // 统计时长
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mIvReceiver);
		// Frees the bitmap held by each of the nine cells before the layout is replaced.
		for (int i = 0; i < imgViews.size(); i++) {
			imgViews.get(i).recycleBitmap();
		}
		setContentView(R.layout.layout_null);

	}

	@Override
	public void onClick(View v) {
		// One intent is prepared for every case. The top_right_tv branch replaces it with an
		// explicit intent to the confirm screen.
		Intent intent = new Intent(
				"com.app.choumei.HairTryFinalActivity.OneKeyChangeAction");
		switch (v.getId()) {
		case R.id.img1: {
			intent.putExtra("ChangeType", ChangeOne);
			intent.putExtra("Index", 0);
			// Each cell tap fetches a single hairstyle, starts that cell's refresh animation and
			// broadcasts the request. The animation runs until UpdateIvReceiver clears it for that
			// index.
			intent.putExtra("OneKeyChange", mDbUtils.getOneHairTry());
			refresh1.startAnimation(refreshAnimation);
			sendBroadcast(intent);
			break;
		}
		case R.id.img2: {
			intent.putExtra("ChangeType", ChangeOne);
			intent.putExtra("Index", 1);
			intent.putExtra("OneKeyChange", mDbUtils.getOneHairTry());
			refresh2.startAnimation(refreshAnimation);
			sendBroadcast(intent);
			break;
		}
		case R.id.img3: {
			intent.putExtra("ChangeType", ChangeOne);
			intent.putExtra("Index", 2);
			intent.putExtra("OneKeyChange", mDbUtils.getOneHairTry());
			refresh3.startAnimation(refreshAnimation);
			sendBroadcast(intent);
			break;
		}
		case R.id.img4: {
			intent.putExtra("ChangeType", ChangeOne);
			intent.putExtra("Index", 3);
			intent.putExtra("OneKeyChange", mDbUtils.getOneHairTry());
			refresh4.startAnimation(refreshAnimation);
			sendBroadcast(intent);
			break;
		}
		case R.id.img5: {
			intent.putExtra("ChangeType", ChangeOne);
			intent.putExtra("Index", 4);
			intent.putExtra("OneKeyChange", mDbUtils.getOneHairTry());
			refresh5.startAnimation(refreshAnimation);
			sendBroadcast(intent);
			break;
		}
		case R.id.img6: {
			intent.putExtra("ChangeType", ChangeOne);
			intent.putExtra("Index", 5);
			intent.putExtra("OneKeyChange", mDbUtils.getOneHairTry());
			refresh6.startAnimation(refreshAnimation);
			sendBroadcast(intent);
			break;
		}
		case R.id.img7: {
			intent.putExtra("ChangeType", ChangeOne);
			intent.putExtra("Index", 6);
			intent.putExtra("OneKeyChange", mDbUtils.getOneHairTry());
			refresh7.startAnimation(refreshAnimation);
			sendBroadcast(intent);
			break;
		}
		case R.id.img8: {
			intent.putExtra("ChangeType", ChangeOne);
			intent.putExtra("Index", 7);
			intent.putExtra("OneKeyChange", mDbUtils.getOneHairTry());
			refresh8.startAnimation(refreshAnimation);
			sendBroadcast(intent);
			break;
		}
		case R.id.img9: {
			intent.putExtra("ChangeType", ChangeOne);
			intent.putExtra("Index", 8);
			intent.putExtra("OneKeyChange", mDbUtils.getOneHairTry());
			refresh9.startAnimation(refreshAnimation);
			sendBroadcast(intent);
			break;
		}
		case R.id.change_allIv: {
			MobclickAgent.onEvent(OneKeyChangeFinalActivity.this, "百变换一换调用", "百变换一换调用");
			intent.putExtra("ChangeType", ChangeAll);
			// A new random list replaces the stored one, and the loading overlay stays up until
			// the reply for index 8 arrives.
			randomHairList = mDbUtils.getNineRandomHairTry(ds,this);
			intent.putExtra("OneKeyChange", randomHairList);
			sendBroadcast(intent);
			loadingShow();
			break;
		}
		case R.id.top_right_tv: {
			//调用友盟
			MobclickAgent.onEvent(OneKeyChangeFinalActivity.this, "百变9宫格调用", "百变9宫格调用");
			// The refresh icons are hidden first so they do not appear in the captured image.
			comfirmChange(false);
			StringBuilder builder = new StringBuilder(UrlConst.HeadPortraitDir);
			builder.append("onekey_change_final_confirm");
			// Every capture writes to the same fixed file under HeadPortraitDir, overwriting the
			// previous one. If the capture fails, the refresh icons are shown again.
			boolean state = ImageUtils.getViewCapture(one_key_changeLl, builder.toString());
			if(state){
				intent = new Intent(OneKeyChangeFinalActivity.this,OneKeyChangeConfirmedActivity.class);
				intent.putExtra("Path", builder.toString());
				intent.putExtra("Type", 1);
				startActivity(intent);
			} else {
				comfirmChange(true);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Sets all nine refresh icons to VISIBLE when true and to GONE when false.
	 */
	private void comfirmChange(boolean visibile) {
		if (visibile) {
			for (int i = 0; i < refreshViews.size(); i++) {
				refreshViews.get(i).setVisibility(View.VISIBLE);
			}
		} else {
			for (int i = 0; i < refreshViews.size(); i++) {
				refreshViews.get(i).setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected View getTopView() {
		return null;
	}

	@Override
	protected View getCenterView() {
		View centerView = getLayoutInflater().inflate(R.layout.one_key_change,
				null);
		topView = (TopBarView) centerView.findViewById(R.id.topbar);
		topView.setTitle(getString(R.string.top_baibian));
		topView.setBackClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topView.setRightBtnText("下一步");
		topView.setRightTextClickListener(this);
		loadingRl = (RelativeLayout) centerView
				.findViewById(R.id.loading_layout);
		loadingIv = (ImageView) loadingRl.findViewById(R.id.proccess_loadingIv);
		loadingIv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_image));
		bottomView = (RelativeLayout) centerView.findViewById(R.id.bottomView);

		initUp(centerView);
		addListener();
		// The database helpers are created only here, after the listeners are set. The cell and
		// change-all branches of onClick call mDbUtils, and the change-all branch also uses ds.
		mDbUtils = new HairDbUtils();
		ds = new DatabaseService(this);
		// The initial list is only stored here; it is broadcast from onResume while flag is 1.
		randomHairList = mDbUtils.getNineRandomHairTry(ds,this);
		loadingShow();
		return centerView;
	}

	/**
	 * 接收到通知后，更新相应图片
	 * 
	 */
	class UpdateIvReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing Index reads as 0. Indices outside 0 to 8, or beyond either list, are
			// dropped so a stray broadcast cannot reach past the grid.
			int index = intent.getIntExtra("Index", 0);
			if (index < 0 || index >= imgViews.size()
					|| index >= refreshViews.size()) {
				return;
			}
			MyImageView myImageView = imgViews.get(index);
			// The cell's old bitmap is recycled before the new one is set, so repeated changes on
			// one cell do not pile up bitmaps.
			myImageView.recycleBitmap();
			String path = intent.getStringExtra("ImagePath");
			// The size argument is a quarter of the screen width in pixels, smaller than the
			// full-width decode used on the confirm screen.
			myImageView.setMyBitmap(ImageUtils.getImage(path,
					getResources().getDisplayMetrics().widthPixels / 4));
			refreshViews.get(index).clearAnimation();
			// The overlay is hidden when the reply for index 8 arrives, whatever the order of the
			// other replies. For a single-cell change of img9 the overlay is already hidden, so
			// the call has no visible effect.
			if (index == 8) {
				loadingHide();
			}
		}

	}

}
