/*
 * Runs a hair try-on screen: the user's photo sits under a movable hair layer, and the user picks
 * hairstyles from category pages and a horizontal list, or shakes the phone to cycle through asset
 * hairs. getCenterView builds the screen in order through init, addListener, initData and
 * sendBroadcastToChange, and onResume rebuilds the category menu each time. Selections and
 * background tasks post messages to HairTryUpdateHandler: 4 applies a hair, 5 fills the list for a
 * category id, and 6 loads a copied asset file. changeHairtry works out the image file and Picasso
 * delivers it to MyTarget, which places it on the touch image. Save/share draws the try-on area to
 * a PNG, and SaveHandler then adds it to the gallery or opens the share chooser.
 */
package com.app.choumei.hairstyle.view.discover.changehair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.HairstyleCategory;
import com.app.choumei.hairstyle.bean.HairstyleVO;
import com.app.choumei.hairstyle.bean.Pager;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.crouton.Crouton;
import com.app.choumei.hairstyle.db.DatabaseService;
import com.app.choumei.hairstyle.inject.CopyAssetFileToDiskTask;
import com.app.choumei.hairstyle.inject.SaveBeforeShareTask;
import com.app.choumei.hairstyle.receiver.NetWorkReceiver;
import com.app.choumei.hairstyle.util.FileUtils;
import com.app.choumei.hairstyle.util.ImageUtils;
import com.app.choumei.hairstyle.util.Md5FileNameGenerator;
import com.app.choumei.hairstyle.util.SaveOrLoadImage;
import com.app.choumei.hairstyle.util.Tools;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.MainActivity;
import com.app.choumei.hairstyle.widget.HorizontalListView;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;
import com.app.choumei.hairstyle.widget.SingleMultiTouchImageView;
import com.app.choumei.hairstyle.widget.SlideMenuLayout;
import com.app.choumei.hairstyle.widget.TopBarView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HairTryFinalActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Log tag used by the error logging in this class.
	 */
	private final String TAG = "HairTryFinalActivity";
	// shake listener
	ShakeListener mShakeListener = null;

	private View hairBar;

	private HairListAdapter mAdapter;

	private ImageView openMoreHairsBtn;

	private HorizontalListView mListview;

	private View topContainer;

	/**
	 * Static, so it outlives this instance; it holds the last hair placed by MyTarget, and
	 * onResume puts it back on touchhairImage when it still has a drawable.
	 */
	private static SingleMultiTouchImageView.Img mCurrentHairImg;

	private RelativeLayout topLayout;

	/**
	 * Single-stream pool for the shake sound; onPause unloads the sound and zeroes mSoundID, which
	 * tells onResume to load it again.
	 */
	private SoundPool mSound;
	private int mSoundID;

	/**
	 * Posted on mShakeHandler 600 ms after setup and 1400 ms after every shake.
	 */
	private ShakeRunnable mShakeRunnable;
	/**
	 * False while bim2 is shown (button drawable mask_button_no) and true while bim1 is shown;
	 * try_head_btn toggles it.
	 */
	private boolean clickRecord = false;
	/**
	 * Holds the SaveHandler created for the most recent save/share request.
	 */
	private Handler mHandler;

	/**
	 * Round overlay of the last tapped list item, so the previous one can be deselected when
	 * another is tapped.
	 */
	private View preSelectedIv;
	/* 状态栏高度 */
	private int mStatusBarHeight;

	private ImageView try_head_btn;

	private ImageView try_go_btn;

	private Handler mShakeHandler = new Handler();

	/**
	 * Static so the static SaveHandler can read the path of the last PNG written by the save/share
	 * click.
	 */
	private static String filePath;

	/**
	 * The hair most recently passed to changeHairtry; MyTarget reads its position and one-key
	 * index when the bitmap arrives.
	 */
	private HairstyleVO hairImageObj;

	/**
	 * Same view id as topContainer; MyTarget captures it for one-key screenshots.
	 */
	public FrameLayout user_tryonFl;

	private NetWorkReceiver networkReceiver = new NetWorkReceiver();

	private ImageView shakeImage;

	/**
	 * Receives what 4, 5 and 6 from the list, menus, ShakeRunnable, CopyAssetFileToDiskTask and
	 * onResume.
	 */
	private HairTryUpdateHandler updateHandler;
	public ImageBmpCache mImageBmpCache;
	private OneKeyChangeHairReceiver mChangeHairReceiver;
	/**
	 * The hair on screen when try_go_btn was tapped; onResume reapplies it, and the receiver
	 * restores it after a one-key run ends.
	 */
	private HairstyleVO preHairImageObj;
	/**
	 * One MyTarget instance receives every Picasso load in this screen.
	 */
	private Target mTarget;
	private MyImageView somebodyImage;
	TopBarView topBar;
	private DatabaseService databaseService;

	/**
	 * Index of the visible category page; the arrow buttons move it and onPageSelected sets it to
	 * the page actually shown.
	 */
	private int pagerIndex = 0;

	/**
	 * Rebuilt on every onResume: the two built-in categories first, then the downloaded ones.
	 */
	private List<HairstyleCategory> allMenus;

	private SlideMenuLayout menu;

	private ArrayList<View> menuViews = null;
	private ViewPager viewPager = null;

	private ImageView imagePrevious = null;
	private ImageView imageNext = null;

	/**
	 * Keyed by numeric category id; message 5 reads any list still held here and passes it to
	 * updateCurrentAdapter as extra data.
	 */
	private SparseArray<WeakReference<List<HairstyleVO>>> mPageReferenceMap = new SparseArray<WeakReference<List<HairstyleVO>>>();

	private Pager mPager;

	private SlideMenuAdapter menuAdapter;

	private String currentMenuID;

	/**
	 * Every MyImageView bound by the list adapter is added on each bind, so a reused row can
	 * appear more than once; the whole list is recycled in setHairs and onDestroy.
	 */
	private List<MyImageView> hairViewList = new ArrayList<MyImageView>();

	/**
	 * Static with a weak reference, so a pending image load does not keep the activity reachable.
	 * ChangeHairTypeTag is 1 for plain try-on and 2 during one-key changes.
	 */
	private static class MyTarget implements Target {

		private WeakReference<HairTryFinalActivity> mContext;
		private View screenShotView;
		/**
		 * The receiver sets this to 2 on every broadcast, and it goes back to 1 only when a
		 * one-key list is used up and the previous hair is restored.
		 */
		public static int ChangeHairTypeTag = 1;

		public MyTarget(HairTryFinalActivity context, View screenShotView) {
			mContext = new WeakReference<HairTryFinalActivity>(context);
			this.screenShotView = screenShotView;
		}

		@Override
		public void onBitmapFailed() {

		}

		@Override
		public void onBitmapLoaded(Bitmap loadedImage, Picasso.LoadedFrom arg1) {
			if (loadedImage != null) {
				Intent intent2 = null;
				Intent intent3 = null;
				HairTryFinalActivity context = mContext.get();
				if (context == null) {
					return;
				}
				int index = context.hairImageObj.getOneKeyChangeIndex();
				StringBuilder sb = new StringBuilder(UrlConst.HeadPortraitDir);
				SingleMultiTouchImageView hairImage = context.touchhairImage;
				DisplayMetrics dm = context.getResources()
						.getDisplayMetrics();
				// Giving the bitmap the screen's densityDpi makes BitmapDrawable keep its pixel
				// size instead of scaling it from the default density.
				loadedImage.setDensity(dm.densityDpi);
				BitmapDrawable bd = new BitmapDrawable(
						context.getResources(), loadedImage);
				hairImage.setmImage(bd,
						context.hairImageObj.getPositionX(),
						context.hairImageObj.getPositionY(),
						context.mStatusBarHeight);
				mCurrentHairImg = hairImage.getmImage();
				// The capture path is HeadPortraitDir plus the one-key index plus "tf_onekey";
				// index 3, for example, gives HeadPortraitDir + "3tf_onekey".
				sb.append(index).append("tf_onekey");
				if (ChangeHairTypeTag == 2) {
					// Broadcasts only if the capture succeeded. The first intent reports the saved
					// image and its index, and the second sends ChangeType 13 with no list, which
					// makes this activity's receiver apply the next hair in the one-key list.
					if(ImageUtils.getViewCapture(screenShotView,sb.toString())){
						intent2 = new Intent(
								"com.app.choumei.OneKeyChangeFinalActivity.UpdateImgAction");
						intent2.putExtra("Index", index);
						intent2.putExtra("ImagePath", sb.toString());
						mContext.get().sendBroadcast(intent2);
						intent3 = new Intent(
								"com.app.choumei.HairTryFinalActivity.OneKeyChangeAction");
						intent3.putExtra("ChangeType", 13);
						mContext.get().sendBroadcast(intent3);
					}
				}
			}
		}

	}

	/**
	 * Hides the head bar and hair bar (false) while the drawing cache is built for saving, and
	 * shows them again (true).
	 */
	private void savePrepareTask(boolean b) {
		if (b) {
			topLayout.setVisibility(View.VISIBLE);
			hairBar.setVisibility(View.VISIBLE);
		} else {
			topLayout.setVisibility(View.INVISIBLE);
			hairBar.setVisibility(View.INVISIBLE);
		}
	}

	private void initData() {
		// The listener returns true so drawing goes ahead, and it is never removed, so the status
		// bar height is read again before every frame.
		ViewTreeObserver observer = topLayout.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				Rect rectgle = new Rect();
				Window window = getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
				mStatusBarHeight = rectgle.top;
				return true;
			}

		});
		// Needs topLayout, viewPager and user_tryonFl, so it must run after init.
		mSound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		mSoundID = mSound.load(this, R.raw.shake_sound_male, 1);
		menuAdapter = new SlideMenuAdapter();
		viewPager.setAdapter(menuAdapter);

		databaseService = new DatabaseService(this);
		mShakeListener = new ShakeListener(this);
		updateHandler = new HairTryUpdateHandler(this);
		mShakeRunnable = new ShakeRunnable(this, updateHandler, mShakeListener);
		// The first run, 600 ms after setup, shows the first shake hair and enables shake
		// detection.
		mShakeHandler.postDelayed(mShakeRunnable, 600);
		mTarget = new MyTarget(this, user_tryonFl);
		// Each shake plays the animation, pauses the listener so more shakes are ignored, plays
		// the sound, and after 1400 ms ShakeRunnable shows the next hair and resumes the listener.
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

			@Override
			public void onShake() {
				MobclickAgent.onEvent(HairTryFinalActivity.this, "换发型摇一摇","换发型摇一摇调用");
				startAnim();
				mShakeListener.pause();
				playSoundPool();
				mShakeHandler.postDelayed(mShakeRunnable, 1400);
			}
		});
		// Created here but attached to mListview only in updateCurrentAdapter.
		mAdapter = new HairListAdapter(this);
	}

	/**
	 * Sends the flag-555 broadcast only while the "hair" preference hair_recycle_flag holds "yes",
	 * which is also its default. Writing "false" afterwards means later calls send nothing.
	 */
	private void sendBroadcastToChange() {
		SharedPreferences hair = getSharedPreferences("hair", 0);
		final String flag = hair.getString("hair_recycle_flag", "yes");
		if (flag.equals("yes")) {
			Intent intent = new Intent(
					"com.app.choumei.ChangeFragment.OneKeyChangeAction");
			LocalBusiness.getInstance();
			intent.putExtra("flag", 555);
			sendBroadcast(intent);
			hair.edit().putString("hair_recycle_flag", "false").commit();
		}
	}



	/**
	 * Looks up all views and registers the one-key receiver, which onDestroy unregisters.
	 * somebodyImage must be found before changeModelImg runs.
	 */
	private void init(View centerView) {
		mImageBmpCache = new ImageBmpCache();
		topBar = (TopBarView) centerView.findViewById(R.id.topbar);
		topBar.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBar.setTitle(getString(R.string.change_hs));
		topBar.setRightBtnText("保存/分享");
		topBar.setRightTextClickListener(this);

		user_tryonFl = (FrameLayout) centerView
				.findViewById(R.id.user_tryonFl);
		somebodyImage = (MyImageView) centerView
				.findViewById(R.id.somebody);
		// Starts with bim2, which matches the mask_button_no state and clickRecord being false.
		changeModelImg(AdjustPhotoShapeActivity.bim2);
		topLayout = (RelativeLayout) centerView.findViewById(R.id.headBar);
		hairBar = centerView.findViewById(R.id.hairBar);
		topContainer = centerView.findViewById(R.id.user_tryonFl);
		shakeImage = (ImageView) centerView.findViewById(R.id.shake_image);
		touchhairImage = (SingleMultiTouchImageView) centerView
				.findViewById(R.id.free_hair_iv);

		openMoreHairsBtn = (ImageView) centerView
				.findViewById(R.id.open_more_screen);

		viewPager = (ViewPager) centerView.findViewById(R.id.slideMenu);
		imagePrevious = (ImageView) centerView
				.findViewById(R.id.ivPreviousButton);
		// Both arrows start hidden; updatePopWindow shows the next arrow when the categories fill
		// more than one page.
		imagePrevious.setVisibility(View.INVISIBLE);
		imageNext = (ImageView) centerView.findViewById(R.id.ivNextButton);
		imageNext.setVisibility(View.INVISIBLE);
		mListview = (HorizontalListView) centerView.findViewById(R.id.listview);
		try_head_btn = (ImageView) centerView.findViewById(R.id.try_head_btn);
		try_head_btn.setBackgroundResource(R.drawable.mask_button_no);
		try_go_btn = (ImageView) centerView.findViewById(R.id.try_go_btn);
		mChangeHairReceiver = new OneKeyChangeHairReceiver();
		IntentFilter mFilter = new IntentFilter(
				"com.app.choumei.HairTryFinalActivity.OneKeyChangeAction");
		registerReceiver(mChangeHairReceiver, mFilter);
	}

	private void addListener() {
		imageNext.setOnClickListener(new ImageNextOnclickListener());
		imagePrevious.setOnClickListener(new ImagePreviousOnclickListener());
		openMoreHairsBtn.setOnClickListener(this);
		try_go_btn.setOnClickListener(this);
		try_head_btn.setOnClickListener(this);
	}

	/**
	 * Clears the current image before setting the new drawable. If building the drawable throws,
	 * bd stays null and the view is left empty.
	 */
	private void changeModelImg(Bitmap bimap) {
		BitmapDrawable bd = null;
		try {
			bd = new BitmapDrawable(this.getResources(),bimap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		somebodyImage.setImageBitmap(null);
		somebodyImage.setImageDrawable(bd);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When coming back from the one-key screen, the hair saved by try_go_btn is applied again
		// through message 4.
		if(preHairImageObj!=null){
			Message m=updateHandler.obtainMessage();
			m.what = 4;
			m.obj=preHairImageObj;
			updateHandler.sendMessage(m);
		}
		MobclickAgent.onPageStart("HairTryFinalActivity");
		MobclickAgent.onResume(this);
		IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onPause, so the two calls stay paired.
		registerReceiver(networkReceiver, intentFilter);

		mShakeListener.resume();
		// mSoundID is 0 after onPause unloaded the sound, so it is loaded again before any shake
		// can play it.
		if (mSoundID == 0) {
			mSoundID = mSound.load(this, R.raw.shake_sound_male, 1);
		}

		if (mCurrentHairImg != null && mCurrentHairImg.getDrawable() != null) {
			touchhairImage.setLoadAgain(mCurrentHairImg);
		}
		// Both built-in categories are inserted at position 0, so the final order is the female id
		// (Integer.MAX_VALUE), then the male id (MAX_VALUE - 1), then downloaded categories. The
		// list therefore always has at least two entries.
		allMenus = getDownedHairs();

		HairstyleCategory male = new HairstyleCategory();
		male.setId(String.valueOf(Integer.MAX_VALUE - 1));
		male.setCateName("男款");
		allMenus.add(0, male);

		HairstyleCategory female = new HairstyleCategory();
		female.setId(String.valueOf(Integer.MAX_VALUE));
		female.setCateName("女款");
		allMenus.add(0, female);

		updatePopWindow(allMenus);
	}

	/**
	 * Each subdirectory of unZipDir becomes a category whose id is the directory name and whose
	 * name is the "name" field of its info file, found by the Md5FileNameGenerator name of
	 * "imageinfo.txt". A directory whose info file cannot be read or parsed is logged and skipped.
	 * If listFiles returns null because the folder is missing, the outer catch leaves the list
	 * empty.
	 */
	public List<HairstyleCategory> getDownedHairs() {
		List<HairstyleCategory> hairList = new ArrayList<HairstyleCategory>();
		try {
			File fileDir = new File(UrlConst.unZipDir);
			File[] files = fileDir.listFiles();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.isDirectory()) {
					HairstyleCategory hc = new HairstyleCategory();
					hc.setId(file.getName());
					StringBuilder sb = new StringBuilder(
							file.getAbsolutePath());
					sb.append("/").append(
							Md5FileNameGenerator.generator("imageinfo.txt"));
					try {
						String jsonString = FileUtils.readStr(sb.toString());
						JSONObject object = new JSONObject(jsonString);
						hc.setCateName(object.optString("name", ""));
						hairList.add(hc);
					} catch (Exception e) {
						Log.e(TAG, "error:" + e.toString());
					}
				}
			}
		} catch (Exception e) {

		}
		return hairList;
	}

	

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HairTryFinalActivity");
		MobclickAgent.onPause(this);
		unregisterReceiver(networkReceiver);
		mShakeListener.pause();
		// Unloading and zeroing the id makes onResume reload the sound.
		mSound.unload(mSoundID);
		mSoundID = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Crouton.cancelAllCroutons();
		if (mSound != null) {
			mSound.release();
			mSound = null;
		}
		// Undoes the registration made in init, then recycles the list bitmaps and swaps in an
		// empty layout so the old views are dropped.
		unregisterReceiver(mChangeHairReceiver);
		recycleImageViewList();
		setContentView(R.layout.layout_null);
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_more_screen:
			Intent openCategory = new Intent(HairTryFinalActivity.this,
					ViewMoreHairsNewActivity.class);
			startActivity(openCategory);
			break;
		case R.id.try_head_btn:
			// Each tap switches between bim1 and bim2 and updates the button drawable to match.
			if (!clickRecord) {
				clickRecord = true;
				try_head_btn.setBackgroundResource(R.drawable.mask_button_yes);
				changeModelImg(AdjustPhotoShapeActivity.bim1);
			} else {
				clickRecord = false;
				try_head_btn.setBackgroundResource(R.drawable.mask_button_no);
				changeModelImg(AdjustPhotoShapeActivity.bim2);
			}
			break;
		case R.id.try_go_btn:
			MobclickAgent.onEvent(this, "拍照后百变调用","拍照后百变调用");
			// Remembers the current hair so onResume can restore it after the one-key screen
			// closes.
			preHairImageObj=hairImageObj;
			Intent goIntent = new Intent(HairTryFinalActivity.this,
					OneKeyChangeFinalActivity.class);
			startActivity(goIntent);
			break;
		case R.id.top_right_tv:
			UmengCountUtils.onEvent(HairTryFinalActivity.this,"U4-0-0_FX_3-3-3-4-2");
			try {

				savePrepareTask(false);

				// Captures the try-on area with the bars hidden. The PNG goes into the external
				// cache directory, named with the current time in milliseconds.
				topContainer.setDrawingCacheEnabled(true);
				topContainer.buildDrawingCache();
				Bitmap destBmp = topContainer.getDrawingCache();
				filePath = SaveOrLoadImage.getSaveExternalCacheDir(this)
						.getPath() + "/" + System.currentTimeMillis() + ".png";

				FileOutputStream fos = new FileOutputStream(filePath);
				try {
					// PNG is lossless, so the quality value 30 is ignored. A false result throws
					// so the catch shows the retry toast and shows the bars again.
					if (!destBmp.compress(Bitmap.CompressFormat.PNG, 30, fos)) {
						throw new Exception();
					}
				} finally {
					if (fos != null)
						fos.close();
				}

				topContainer.setDrawingCacheEnabled(false);

				savePrepareTask(true);

				if (filePath != null) {
					// SaveBeforeShareTask gets this handler and the PNG path; SaveHandler acts on
					// what 5 (save) and what 6 (share).
					mHandler = new SaveHandler(this);
					SaveBeforeShareTask task = new SaveBeforeShareTask(this,
							mHandler, null, filePath);
					task.execute();
				}
			} catch (Exception e) {
				Log.e(TAG, "error:" + e.toString());
				Toast.makeText(this, "请再试一次哦~", 0).show();
				savePrepareTask(true);
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "OutOfMemoryError:" + e.toString());
				Toast.makeText(this, "请再试一次哦~", 0).show();
				savePrepareTask(true);
			}
			break;
		default:
			break;
		}
	}

	private void showHairFromAsset(Context context, String filePath) {
		Picasso.with(context).load(new File(filePath)).into(mTarget);
	}

	/**
	 * Asset hairs are loaded from a copy on disk. The database maps the MD5 name of the asset to
	 * that copy's path. When there is no copy yet, CopyAssetFileToDiskTask copies the asset from
	 * the prefix folder and reports through updateHandler (message 6 loads a path).
	 */
	private void tryHair(String prefix, String hairNameFromAsset) {
		String filename = Md5FileNameGenerator.generator(hairNameFromAsset);
		DatabaseService ds = new DatabaseService(this);
		String filePath = ds.findAssetFileByName(filename);

		if (filePath != null) {
			showHairFromAsset(this, filePath);
		} else {
			CopyAssetFileToDiskTask copyTask = new CopyAssetFileToDiskTask(this,
					updateHandler, prefix, hairNameFromAsset);
			copyTask.execute();
		}
	}

	/**
	 * Two 500 ms vertical moves relative to the image's own height: from -0.5 to 0.5, then,
	 * starting at 500 ms, from 0.5 back to 0, about one second in all.
	 */
	public void startAnim() {
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimup0.setDuration(500);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
		mytranslateanimup1.setDuration(500);
		mytranslateanimup1.setStartOffset(500);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		shakeImage.startAnimation(animup);
	}

	public void playSoundPool() {
		AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Plays at the music stream's current level; for example, level 6 of a maximum 15 gives
		// 0.4 on both channels.
		float volume = streamVolumeCurrent / streamVolumeMax;
		if (mSound != null)
			mSound.play(mSoundID, volume, volume, 1, 0, 1);
		else {
			mSound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			mSound.play(mSoundID, volume, volume, 1, 0, 1);
		}
	}

	/**
	 * Expects names like "120-45.png": the part before the first dot, split on '-', gives
	 * positionX "120" and positionY "45", and pTry keeps the whole name. A name without a dot or a
	 * dash makes the parsing throw. Returns null for null.
	 */
	public HairstyleVO transformFileNameIntoObj(String filename) {
		HairstyleVO hv = null;
		if (filename == null) {
			return hv;
		}
		int index = filename.indexOf(".");
		String[] array = filename.substring(0, index).split("-");
		hv = new HairstyleVO();
		hv.setPositionX(array[0]);
		hv.setPositionY(array[1]);
		hv.setpTry(filename);
		return hv;
	}

	/**
	 * The caller's list, or an empty one, gets the hairs parsed from the category's info file
	 * added at its front, and the result replaces the list contents. For the two built-in ids the
	 * same lookup uses the id as a folder name; if that folder has no info file, only the caller's
	 * hairs remain.
	 */
	public void updateCurrentAdapter(int id, List<HairstyleVO> data) {
		if (data == null)
			data = new ArrayList<HairstyleVO>();
		final List<HairstyleVO> hairs = parseJson(id);
		if (hairs != null) {
			data.addAll(0, hairs);
		}
		mAdapter.setHairs(data);
		mListview.setAdapter(mAdapter);
	}

	/**
	 * Reads the "imglist" object of unZipDir/id/<MD5 of imageinfo.txt>. Each key's object becomes
	 * a VO with photo_show, photo_try, xcoord and ycoord, and is recorded through
	 * saveHairDownload. Errors are swallowed, so the list keeps whatever was added before the
	 * failure, possibly nothing.
	 */
	private List<HairstyleVO> parseJson(int id) {
		final List<HairstyleVO> hairs = new ArrayList<HairstyleVO>();
		try {
			StringBuilder sb = new StringBuilder(UrlConst.unZipDir);
			sb.append(id).append("/").append(Md5FileNameGenerator
					.generator("imageinfo.txt"));
			String jsonString = FileUtils.readStr(sb.toString());
			JSONObject hairInfo = new JSONObject(jsonString);
			JSONObject imgs = hairInfo.optJSONObject("imglist");
			JSONArray nameArray = imgs.names();
			for (int i = 0; i < nameArray.length(); i++) {
				String name = nameArray.get(i).toString();
				JSONObject one = imgs.optJSONObject(name);
				HairstyleVO vo = new HairstyleVO();
				vo.setId(String.valueOf(id));
				vo.setpShow(one.optString("photo_show", ""));
				vo.setpTry(one.optString("photo_try", ""));
				vo.setPositionX(one.optString("xcoord", ""));
				vo.setPositionY(one.optString("ycoord", ""));
				hairs.add(vo);
				databaseService.saveHairDownload(vo, 0);
			}
		} catch (Exception e) {
		}
		return hairs;
	}

	/**
	 * Rebuilds the category pages, three menus per page, and selects the first menu.
	 */
	public void updatePopWindow(List<HairstyleCategory> menus) {

		menuAdapter.clearAll();

		if (menus == null) {
			menus = new ArrayList<HairstyleCategory>();
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		menuViews = new ArrayList<View>();

		int one_screen_munus = 3;
		// The next arrow is shown only when the menus do not fit on one page of three.
		if (menus.size() > one_screen_munus) {
			imageNext.setVisibility(View.VISIBLE);
		}

		int size;
		// Page count is the ceiling of size / 3: 6 menus give 2 pages, and 7 give 2 + 1 = 3.
		if (menus.size() % one_screen_munus == 0) {
			size = (menus.size() / (one_screen_munus));
		} else {
			size = menus.size() / (one_screen_munus) + 1;
		}

		menu = new SlideMenuLayout(HairTryFinalActivity.this, updateHandler);
		int currentPage = 1;
		mPager = new Pager(currentPage, one_screen_munus, menus);
		// mPager is moved to each page in turn, so getPagerList returns that page's slice of
		// menus, which is laid out at screen width.
		for (int i = 0; i < size; i++) {
			mPager.setCurrentPage(currentPage);
			menuViews.add(menu.getSlideMenuLinerLayout(mPager.getPagerList(),
					screenWidth));
			currentPage++;
		}

		menuAdapter.updateData(menuViews);
		// Requests data for the first menu, the female built-in after onResume, and marks its
		// label as selected. Needs at least one menu.
		menu.getDataForMenuItem(menus.get(0).getId(), updateHandler);

		TextView first = (TextView) menu.getMenuList().get(0);
		first.setBackgroundResource(R.drawable.hairview_lable_bg_selector);
		first.setTextColor(getResources().getColor(R.color.black));
		first.setSelected(true);
		viewPager.setOnPageChangeListener(new SlideMenuChangeListener(
				menuViews));
	}

	/**
	 * what 4 applies a HairstyleVO, 5 loads the hair list for a category id string, and 6 loads a
	 * copied asset file path. Messages are ignored once the activity has been collected.
	 */
	private class HairTryUpdateHandler extends Handler {
		private WeakReference<HairTryFinalActivity> mContext;

		public HairTryUpdateHandler(HairTryFinalActivity context) {
			mContext = new WeakReference<HairTryFinalActivity>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			final HairTryFinalActivity context = mContext.get();
			if (context != null) {
				switch (msg.what) {
				case 4:
					HairstyleVO vo = (HairstyleVO) msg.obj;
					changeHairtry(vo);
					break;
				case 5:
					String id = (String) msg.obj;
					context.setCurrentMenuID(id);
					SparseArray<WeakReference<List<HairstyleVO>>> map = context
							.getmPageReferenceMap();
					final WeakReference<List<HairstyleVO>> weakReference = map
							.get(Integer.parseInt(id));
					List<HairstyleVO> existHairs =null;
					if(null!=weakReference){
						existHairs =weakReference.get();
					}
					
					// The two built-in ids load their hairs from assets, with false for the female
					// id and true for the male id, and stop there.
					if (String.valueOf(Integer.MAX_VALUE).equals(id)) {
						context.updateCurrentAdapter(Integer.MAX_VALUE,
								Tools.loadHairsFromAsset(context, false));
						break;
					}

					if (String.valueOf(Integer.MAX_VALUE - 1).equals(id)) {
						context.updateCurrentAdapter(Integer.MAX_VALUE - 1,
								Tools.loadHairsFromAsset(context, true));
						break;
					}
					context.updateCurrentAdapter(Integer.parseInt(id),
							existHairs);
					break;
				case 6:
					String hairFilePath = (String) msg.obj;
					if (hairFilePath != null) {
						context.showHairFromAsset(context, hairFilePath);
					}
					break;
				default:
					break;
				}
			}

		}
	}

	public String getCurrentMenuID() {
		return currentMenuID;
	}

	public void setCurrentMenuID(String currentMenuID) {
		this.currentMenuID = currentMenuID;
	}

	public SparseArray<WeakReference<List<HairstyleVO>>> getmPageReferenceMap() {
		return mPageReferenceMap;
	}

	public void setmPageReferenceMap(
			SparseArray<WeakReference<List<HairstyleVO>>> mPageReferenceMap) {
		this.mPageReferenceMap = mPageReferenceMap;
	}

	/**
	 * getItemPosition returns POSITION_NONE, so every notifyDataSetChanged makes the ViewPager
	 * drop and rebuild all pages; this is needed because updatePopWindow replaces every page view.
	 */
	class SlideMenuAdapter extends PagerAdapter {
		private ArrayList<View> allMenuViews;

		public void clearAll() {
			if (allMenuViews != null) {
				allMenuViews.clear();
				allMenuViews = null;
				notifyDataSetChanged();
			}
		}

		/**
		 * Replaces the page views; the old list is emptied first.
		 */
		private void updateData(ArrayList<View> views) {
			if (allMenuViews != null) {
				allMenuViews.clear();
			}
			allMenuViews = views;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (allMenuViews != null && allMenuViews.size() != 0) {
				return allMenuViews.size();
			}
			return 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are keyed by their own view, as returned from instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(allMenuViews.get(arg1));
			return allMenuViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void finishUpdate(View arg0) {

		}
	}

	class ImageNextOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// onPageSelected then sets pagerIndex to the page actually shown.
			pagerIndex++;
			viewPager.setCurrentItem(pagerIndex);
		}
	}

	class ImagePreviousOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			pagerIndex--;
			viewPager.setCurrentItem(pagerIndex);
		}
	}

	class SlideMenuChangeListener implements ViewPager.OnPageChangeListener {
		private ArrayList<View> allViews;

		public SlideMenuChangeListener(ArrayList<View> views) {
			allViews = views;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Keeps the arrows in step with the page. With 3 pages (tempSize 2), page 0 shows only
		 * next, page 1 shows both arrows, and page 2 shows only previous.
		 */
		@Override
		public void onPageSelected(int arg0) {
			int tempSize = allViews.size() - 1;

			pagerIndex = arg0;

			if (arg0 == 0) {
				MobclickAgent.onEvent(HairTryFinalActivity.this,
						"换发型女士发型", "换发型女士发型调用");
			}
			if (arg0 == 1) {
				MobclickAgent.onEvent(HairTryFinalActivity.this,
						"换发型男士发型", "换发型男士发型调用");
			}
			if (arg0 >= 0 && arg0 < tempSize) {
				imageNext.setVisibility(View.VISIBLE);
			} else {
				imageNext.setVisibility(View.INVISIBLE);
			}

			if (arg0 > 0 && arg0 <= tempSize) {
				imagePrevious.setVisibility(View.VISIBLE);
			} else {
				imagePrevious.setVisibility(View.INVISIBLE);
			}

		}

	}

	/**
	 * 更换发型
	 * 
	 * @param vo
	 */
	public void changeHairtry(HairstyleVO vo) {
		// hairImageObj is set even when vo is null. Names starting with "male" or "female" come
		// from the "hairs" asset folder. Other names with a category id load from unZipDir/id/<MD5
		// of the lower-cased name>. Names without an id, such as those from ShakeRunnable, come
		// from hairshake or hairshake_male, chosen by LocalBusiness.currentMale.
		hairImageObj = vo;
		if (vo != null) {
			String hairTryUri = "";
			hairTryUri = vo.getpTry();
			if (hairTryUri != null) {
				if (hairTryUri.startsWith("male")
						|| hairTryUri.startsWith("female")) {
					tryHair("hairs", hairTryUri);
				} else {
					if (!TextUtils.isEmpty(vo.getId())) {
						String path = new StringBuilder(UrlConst.unZipDir)
								.append(vo.getId())
								.append("/")
								.append(Md5FileNameGenerator
										.generator(hairTryUri.toLowerCase()))
								.toString();
						File hairFile = new File(path);
						// The file is loaded only if its resolved path lies under unZipDir, so an
						// id with ".." parts that climbs out of it is skipped.
						if (isInsideDir(UrlConst.unZipDir, hairFile)) {
							Picasso.with(HairTryFinalActivity.this)
									.load(hairFile).into(mTarget);
						}
					} else {
						if ("Female".equals(LocalBusiness.currentMale)) {
							tryHair("hairshake", hairTryUri);
						} else {
							tryHair("hairshake_male", hairTryUri);
						}
					}
				}
			}
		}
	}

	/**
	 * Compares canonical paths, adding a trailing separator so "/x/unzip" does not match
	 * "/x/unzipOther/f". For example, "/x/unzip/../c/f" resolves to "/x/c/f" and gives false. An
	 * IOException also gives false.
	 */
	private static boolean isInsideDir(String baseDir, File file) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public HairTryFinalActivity() {
	}

	/**
	 * Static with a weak context. Each run lists the shake asset folder again, so a change of
	 * LocalBusiness.currentMale takes effect on the next shake.
	 */
	private static class ShakeRunnable implements Runnable {
		private WeakReference<Context> mContext;
		private int hairIndexCount = 0;
		private ShakeListener mShakeListener;
		private Handler mHandler;

		public ShakeRunnable(Context context, Handler handler,
				ShakeListener shakeListener) {
			mContext = new WeakReference<Context>(context);
			mShakeListener = shakeListener;
			mHandler = handler;
		}

		@Override
		public void run() {
			Context context = mContext.get();
			if (context != null) {
				try {
					String[] allFiles = context.getAssets().list("Female".equals(LocalBusiness.currentMale) ? "hairshake" : "hairshake_male");
					// Takes the counter's value, then increments it; when the value reaches the
					// file count it wraps to index 0.
					int temp = hairIndexCount++;
					if (temp == allFiles.length) {
						hairIndexCount = 0;
						temp = 0;
					}
					String hairName = allFiles[temp];
					int index = hairName.indexOf(".");
					// File names follow the "x-y.ext" pattern parsed by transformFileNameIntoObj.
					// The VO gets no id, so changeHairtry sends it down the shake asset branch.
					String[] array = hairName.substring(0, index).split("-");
					HairstyleVO hairImageObj = new HairstyleVO();
					hairImageObj.setPositionX(array[0]);
					hairImageObj.setPositionY(array[1]);
					hairImageObj.setpTry(hairName);

					Message msg = mHandler.obtainMessage();
					msg.what = 4;
					msg.obj = hairImageObj;
					mHandler.sendMessage(msg);
					// The listener is resumed on success and on failure alike, so shaking works
					// again after every run.
					mShakeListener.resume();
				} catch (IOException e) {
					mShakeListener.resume();
					Tools.showFailCustomViewCrouton(context,
							R.string.tryagain);
				}
			}
		}
	}

	/**
	 * Drives one-key changes: each hair applied here leads MyTarget to capture a screenshot and
	 * send ChangeType 13 back. For a list of three, the first broadcast shows entry 0, the next
	 * three show entries 1 and 2 and then, once index reaches 3, restore preHairImageObj and end
	 * the run.
	 */
	class OneKeyChangeHairReceiver extends BroadcastReceiver {
		ArrayList<HairstyleVO> list = new ArrayList<HairstyleVO>();
		int index = 0;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast switches MyTarget into capture mode before the type is handled.
			MyTarget.ChangeHairTypeTag = 2;
			switch (intent.getIntExtra("ChangeType", 0)) {
			case 12:
				// Type 12 applies a single hair, taking its capture index from the "Index" extra.
				HairstyleVO one = (HairstyleVO) intent
						.getSerializableExtra("OneKeyChange");
				one.setOneKeyChangeIndex(intent.getIntExtra("Index", 0));
				changeHairtry(one);
				break;
			case 13:
				ArrayList<HairstyleVO> transferLists = (ArrayList<HairstyleVO>) intent
						.getSerializableExtra("OneKeyChange");
				// A broadcast carrying a list starts a new run at entry 0; one without a list
				// continues the current run.
				if (transferLists != null) {
					index = 0;
					list = transferLists;
					HairstyleVO vo = list.get(0);
					vo.setOneKeyChangeIndex(0);
					index++;
					changeHairtry(vo);
				} else {
					if (list.size() == 0 || index >= list.size()) {
						if (preHairImageObj != null) {
							MyTarget.ChangeHairTypeTag =1;
							changeHairtry(preHairImageObj);
						}
					} else {
						HairstyleVO vo = list.get(index);
						vo.setOneKeyChangeIndex(index);
						index++;
						changeHairtry(vo);
					}
				}
				break;
			}
		}
	}

	/**
	 * Recycles the bitmap of every image view the list adapter has bound.
	 */
	public void recycleImageViewList() {
		for (int i = 0; i < hairViewList.size(); i++) {
			MyImageView temp = hairViewList.get(i);
			temp.recycleBitmap();
		}
	}

	/**
	 * Rows show the hair preview and a round overlay that applies the hair when tapped.
	 */
	class HairListAdapter extends BaseAdapter {
		private List<HairstyleVO> hairs;
		private Context mContext;
		private Drawable defDrawable;

		public HairListAdapter(Context context) {
			mContext = context;
			defDrawable = context.getResources().getDrawable(
					R.drawable.hairscan_loading);
		}

		public List<HairstyleVO> getHairs() {
			return hairs;
		}

		/**
		 * Bitmaps of previously bound rows are recycled and the tracking list is cleared before
		 * the new list is shown.
		 */
		public void setHairs(List<HairstyleVO> hairs) {
			/* 将此前的图片回收 */
			recycleImageViewList();
			hairViewList.clear();
			this.hairs = hairs;
			notifyDataSetChanged();
		}

		/**
		 * Does nothing for null or empty input, and creates the backing list if needed.
		 */
		public void addHairs(List<HairstyleVO> data) {
			if (data == null || data.size() == 0)
				return;
			if (hairs == null)
				hairs = new ArrayList<HairstyleVO>();
			hairs.addAll(data);
			notifyDataSetChanged();
		}

		/**
		 * Empties the list without notifying the view.
		 */
		public void clear() {
			if (hairs != null) {
				hairs.clear();
			}
		}

		@Override
		public int getCount() {
			return hairs == null || hairs.size() == 0 ? 0 : hairs.size();
		}

		@Override
		public Object getItem(int position) {
			return hairs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HairViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.viewitem, parent, false);
				holder = new HairViewHolder();
				holder.hairImage = (MyImageView) convertView
						.findViewById(R.id.hairimage);
				holder.hairview_itemRoundIv = (ImageView) convertView
						.findViewById(R.id.hairview_itemRoundIv);
				convertView.setTag(holder);
			} else {
				holder = (HairViewHolder) convertView.getTag();
			}
			hairViewList.add(holder.hairImage);
			final HairstyleVO vo = hairs.get(position);
			final String id = vo.getId();
			// Ids starting with female or male read the preview from the classpath under
			// /assets/hairs/. Others go through mImageBmpCache from unZipDir/id/ with the
			// lower-cased show name, with the loading drawable as placeholder.
			if (id.startsWith("female") || id.startsWith("male")) {
				holder.hairImage.setMyBitmap(ImageUtils.getBitmap(getClass()
						.getResourceAsStream("/assets/hairs/" + vo.getpShow())));
			} else {
				String dir = new StringBuilder(UrlConst.unZipDir).append(
						vo.getId()).append("/").toString();
				mImageBmpCache.getBmpFromCache(holder.hairImage, vo.getpShow().toLowerCase(),0,0,0,0, dir, defDrawable,
						false, null, false,true);
			}

			// A new listener is attached on every bind, so each one applies the hair at this row's
			// position through message 4.
			holder.hairview_itemRoundIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only one overlay stays selected: the new one is selected and the previous
					// one cleared.
					v.setSelected(true);
					if (null != preSelectedIv) {
						preSelectedIv.setSelected(false);
					}
					preSelectedIv = v;
					MobclickAgent.onEvent(HairTryFinalActivity.this, "更换发型调用","更换发型调用");
					Message message = updateHandler.obtainMessage();
					message.what = 4;
					message.obj = vo;
					updateHandler.sendMessage(message);
				}
			});
			return convertView;
		}
	}

	/**
	 * what 5 adds the static filePath image to MediaStore, asks the media scanner to index it and
	 * shows the saved message. what 6 takes the path in msg.obj; if the file exists it is added
	 * the same way, and for any non-empty path the share chooser opens with "picturepath".
	 */
	private static class SaveHandler extends Handler {
		private WeakReference<HairTryFinalActivity> mActivity;

		public SaveHandler(HairTryFinalActivity ac) {
			mActivity = new WeakReference<HairTryFinalActivity>(ac);
		}

		@Override
		public void handleMessage(Message msg) {
			HairTryFinalActivity ac = mActivity.get();
			if (ac != null) {
				switch (msg.what) {
				case 5:
					try {
						// Reads the static field because this static class has no access to
						// instance state.
						File failFile = new File(filePath);
						MediaStore.Images.Media.insertImage(
								ac.getContentResolver(),
								failFile.getAbsolutePath(), failFile.getName(),
								failFile.getName());
						Intent intent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri scanuri = Uri.fromFile(failFile);
						intent.setData(scanuri);
						ac.sendBroadcast(intent);
						Tools.showFailCustomViewCrouton(ac,
								R.string.savetolocal);
					} catch (Exception e) {
						Log.e("HairTryFinalActivity",
								"SAVE_FAILURE error:" + e.toString());
					}

					break;
				case 6:
					String photoToSharePath = (String) msg.obj;
					if (!TextUtils.isEmpty(photoToSharePath)) {
						File file = new File(photoToSharePath);
						if (null != file && file.exists()) {
							try {
								MediaStore.Images.Media.insertImage(
										ac.getContentResolver(),
										file.getAbsolutePath(), file.getName(),
										file.getName());
								Intent intent = new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
								Uri scanuri = Uri.fromFile(new File(
										photoToSharePath));
								intent.setData(scanuri);
								ac.sendBroadcast(intent);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}
						MobclickAgent.onEventEnd(mActivity.get(), "换发型保存","换发型后图片保存调用");
						Intent shareIntent = new Intent(ac,
								ShareListChooseActivity.class);
						shareIntent.putExtra("picturepath", photoToSharePath);
						ac.startActivity(shareIntent);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	class HairViewHolder {
		public MyImageView newFlagImage;
		public MyImageView hairImage;
		private ImageView hairview_itemRoundIv;
	}

	/**
	 * Movable hair layer that MyTarget fills and onResume restores.
	 */
	private SingleMultiTouchImageView touchhairImage;

	@Override
	protected View getTopView() {
		return null;
	}

	@Override
	protected View getCenterView() {
		// Volume keys then change the music stream that the shake sound plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		View centerView = getLayoutInflater().inflate(R.layout.hair_tryon_final_two,null);
		// init must run first because addListener, initData and sendBroadcastToChange all use the
		// views and handlers it sets up.
		init(centerView);
		addListener();
		initData();
		sendBroadcastToChange();
		return centerView;
	}

	@Override
	public void onBackPressed() {
		// CLEAR_TOP closes activities above an existing MainActivity in the task, and this screen
		// finishes as well.
		Intent homeIntent = new Intent(HairTryFinalActivity.this, MainActivity.class);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(homeIntent);
		finish();
	}
}
