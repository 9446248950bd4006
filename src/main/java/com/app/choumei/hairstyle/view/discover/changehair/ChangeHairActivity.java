/*
 * Runs a hair try-on screen: a model photo with a movable hair overlay, a paged strip of hairstyle
 * categories, and a horizontal list of the hairs in the selected category. getCenterView builds
 * everything in a fixed order. After that, hairs reach the overlay as HairTryUpdateHandler
 * messages (from list taps, shakes and category picks) or through the one-key broadcasts, and all
 * of them end in changeHairtry. changeHairtry resolves the image to a bundled asset, a copied
 * asset file or an unzipped download and has Picasso load it into MyTarget. MyTarget places the
 * bitmap and, in one-key mode, captures the screen and broadcasts to step through a list. onResume
 * rebuilds the category pages and restores the model and last hair, while onPause and onDestroy
 * release the sound, shake listener, receivers and request queue.
 */
package com.app.choumei.hairstyle.view.discover.changehair;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.HairstyleCategory;
import com.app.choumei.hairstyle.bean.HairstyleVO;
import com.app.choumei.hairstyle.bean.Pager;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.db.DatabaseService;
import com.app.choumei.hairstyle.inject.CopyAssetFileToDiskTask;
import com.app.choumei.hairstyle.util.FileUtils;
import com.app.choumei.hairstyle.util.GetModelDialog;
import com.app.choumei.hairstyle.util.ImageUtils;
import com.app.choumei.hairstyle.util.Md5FileNameGenerator;
import com.app.choumei.hairstyle.util.SaveOrLoadImage;
import com.app.choumei.hairstyle.util.Tools;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.util.UploadUtil;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.discover.changehair.adapter.HairViewByCategoryAdapter;
import com.app.choumei.hairstyle.widget.ChangeSingleMultiTouchImageView;
import com.app.choumei.hairstyle.widget.HorizontalListView;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;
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
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeHairActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Codes for Message.what. UPATE_HAIR_TRYON, UPDATE_HAIR_FROM_ASSET and ACCESS_DATA_BY_INTERNET
	 * are the ones HairTryUpdateHandler acts on; any other value falls to its default case and is
	 * ignored.
	 */
	public static final int GET_HAIRSTYLE_BY_CATEGORYID = 1;
	public static final int UPATE_HAIR_TRYON = 4;
	public static final int UPDATE_ADAPTER = 3;
	public static final int GET_HAIRSTYLE_CATEGORY = 0;
	public static final String HAIR_GET_URL_BY_CATEGORY = UrlConst.HTTP_URL_BASE
			+ "index.php?m=iface&a=tryhair";
	public static final String HAIR_CATEGORY_URL = UrlConst.HTTP_URL_BASE
			+ "index.php?m=iface&a=tryon";
	public static final int UPDATE_HAIR_FROM_ASSET = 6;
	public static final int ACCESS_DATA_BY_INTERNET = 5;

	/**
	 * Asset folder names. The two shake folders hold files named so that the text before the first
	 * dot splits on "-" into x and y positions; the hairs folder holds list images whose pTry
	 * starts with "male" or "female".
	 */
	public static final String ASSET_SHAKE_PREFIX = "hairshake";
	public static final String ASSET_SHAKE_PREFIX_MALE = "hairshake_male";
	public static final String ASSET_HAIRS_PREFIX = "hairs";
	/**
	 * Static, so the chosen model gender is shared by every instance; getCenterView resets it to
	 * true and the top-right button toggles it.
	 */
	public static boolean modelFemale = true;

	public ImageBmpCache mImageBmpCache;
	public RequestQueue mRequestQueue;

	private PopupWindow menuWindow;
	public Uri mImageUri;
	private SoundPool mSound;
	private int mSoundID;
	private LinearLayout mTakeMoelArea, mCancle, mLocalPhoto, mCamera;
	public static final int GET_PICTURE_FROM_LOCAL = 10;

	public static final int One_Key_Change = 7;

	private ViewGroup mycontainer;

	/**
	 * Static, so the last placed hair image outlives this activity instance; MyTarget sets it and
	 * onResume hands it back to touchhairImage through setLoadAgain.
	 */
	private static ChangeSingleMultiTouchImageView.Img mCurrentHairImg;
	private RelativeLayout topLayout;
	private ImageView shakeImage;
	private ChangeSingleMultiTouchImageView touchhairImage;
	private MyImageView somebodyImage;
	private ImageView openMoreHairsBtn;
	private ImageButton takePhotoBtn;
	private HorizontalListView mListview;

	public FrameLayout user_tryonFl;
	private LayoutInflater inflater;
	public ShakeListener mShakeListener = null;
	private Handler mShakeHandler = new Handler();
	private ShakeRunnable mShakeRunnable;

	private SlideMenuAdapter menuAdapter;
	private List<HairstyleCategory> allMenus;
	private HairstyleVO hairImageObj;
	private View choosePhotoPopWindow;
	public static final String MODEL_TAKE_URI = "modeluri";

	PauseShakeReciever mPauseShakeReciever;
	private OneKeyChangeHairReceiver mChangeHairReceiver;
	/**
	 * The single Picasso target every hair load goes into. sendPosterHttp creates it before
	 * posting the first message, so changeHairtry must not run before that.
	 */
	public MyTarget mTarget;

	/**
	 * Path of the camera output. takePhoto sets it, and onActivityResult rebuilds the same cache
	 * path when it is still empty.
	 */
	public String imageFilePath = "";

	private int pagerIndex = 0;
	private ArrayList<View> menuViews = null;
	private ViewPager viewPager = null;
	private ImageView imagePrevious = null;
	private ImageView imageNext = null;

	// 实现左右滑动的菜单
	private SlideMenuLayout menu;
	/**
	 * Hair that was showing when the one-key screen was opened; onResume reapplies it, and the
	 * one-key receiver falls back to it once its list is used up.
	 */
	private HairstyleVO preHairImageObj;
	private HairTryUpdateHandler updateHandler;
	private String modelImageResource;
	TopBarView topbar;
	/**
	 * Top of the visible window frame, refreshed before every draw by the listener in initData,
	 * and passed to setmImage so the hair position accounts for the status bar.
	 */
	private int mStatusBarHeight;

	private String currentMenuID;
	/**
	 * Category id to weakly held hair lists. Entries can be cleared by the garbage collector, so
	 * the handler treats a missing or cleared reference as no cached hairs.
	 */
	private SparseArray<WeakReference<List<HairstyleVO>>> mPageReferenceMap = new SparseArray<WeakReference<List<HairstyleVO>>>();
	private DatabaseService databaseService;

	/**
	 * Binds the views used by the rest of the activity and registers the one-key receiver, which
	 * onDestroy unregisters. Both arrow buttons start hidden, and updatePopWindow or the page
	 * listener show them when there is more than one page.
	 */
	private void initView(View rootView) {

		topbar = (TopBarView) rootView.findViewById(R.id.topbar);
		// 设置title
		topbar.setTitle(getString(R.string.change_hs));
		// 设置返回按钮
		topbar.setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Turns on the top bar's right button; its clicks reach onClick as top_right_btn and
		// switch the model gender.
		topbar.setRightState(true);

		topbar.setRightClickListener(this);

		user_tryonFl = (FrameLayout) rootView.findViewById(R.id.user_tryonFl);
		topLayout = (RelativeLayout) rootView.findViewById(R.id.title);
		shakeImage = (ImageView) rootView.findViewById(R.id.shake_image);
		touchhairImage = (ChangeSingleMultiTouchImageView) rootView
				.findViewById(R.id.free_hair_iv);
		somebodyImage = (MyImageView) rootView.findViewById(R.id.somebody);
		openMoreHairsBtn = (ImageView) rootView
				.findViewById(R.id.open_more_screen);
		takePhotoBtn = (ImageButton) rootView.findViewById(R.id.takephoto);
		mListview = (HorizontalListView) rootView.findViewById(R.id.listview);
		viewPager = (ViewPager) rootView.findViewById(R.id.slideMenu);
		imagePrevious = (ImageView) rootView
				.findViewById(R.id.ivPreviousButton);
		imagePrevious.setVisibility(View.INVISIBLE);
		imageNext = (ImageView) rootView.findViewById(R.id.ivNextButton);
		imageNext.setVisibility(View.INVISIBLE);

		mChangeHairReceiver = new OneKeyChangeHairReceiver();
		IntentFilter mFilter = new IntentFilter(
				"com.app.choumei.ChangeFragment.OneKeyChangeAction");
		registerReceiver(mChangeHairReceiver, mFilter);

	}

	/**
	 * Wraps the chooser layout in a focusable full-width popup and routes its four entries to
	 * onClick, which dismisses the popup before acting on each one.
	 */
	private void initCaremaPopView(View view) {
		menuWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		menuWindow.setAnimationStyle(R.style.popAnimation);
		mCancle = (LinearLayout) view.findViewById(R.id.menu_close);
		mLocalPhoto = (LinearLayout) view.findViewById(R.id.menu_localphoto);
		mCamera = (LinearLayout) view.findViewById(R.id.menu_camera);
		mTakeMoelArea = (LinearLayout) view.findViewById(R.id.menu_model);

		mTakeMoelArea.setOnClickListener(this);
		mLocalPhoto.setOnClickListener(this);
		mCamera.setOnClickListener(this);
		mCancle.setOnClickListener(this);
	}

	/**
	 * Needs initView to have run, since it uses the buttons and mycontainer that initView fills
	 * in.
	 */
	private void addListener() {
		takePhotoBtn.setOnClickListener(this);
		openMoreHairsBtn.setOnClickListener(this);
		mycontainer.findViewById(R.id.try_go_btn).setOnClickListener(this);

		SlideMenuItemListener listener = new SlideMenuItemListener();
		imagePrevious.setOnClickListener(listener);
		imageNext.setOnClickListener(listener);

	}

	/**
	 * Creates the database helper that tryHair uses to find copied assets, and the list and page
	 * adapters. It must run before shakeSetting and sendPosterHttp, which depend on these objects.
	 */
	private void initData() {
		databaseService = new DatabaseService(this);
		mAdapter = new HairListAdapter(this);
		menuAdapter = new SlideMenuAdapter();
		viewPager.setAdapter(menuAdapter);
		// 获得状态栏高度
		ViewTreeObserver observer = topLayout.getViewTreeObserver();
		// The listener is never removed and returns true, so drawing always goes ahead and
		// mStatusBarHeight is re-read on every pass.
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
	}

	/**
	 * Picks the first hair and posts it to updateHandler, so it needs shakeSetting to have created
	 * the handler. An intent extra wins, and its pTry gets UrlConst.HTTP_URL_BASE prepended.
	 * Without one, a random shake asset is chosen by LocalBusiness.currentMale. Any failure, such
	 * as an empty asset folder making nextInt throw, is only printed, so no hair is posted.
	 */
	private void sendPosterHttp() {
		try {
			hairImageObj = (HairstyleVO) getIntent()
					.getSerializableExtra(HairViewByCategoryAdapter.HairstyleVO);
			if (hairImageObj == null) {
				// asset file
				AssetManager am = getAssets();
				String[] allFiles;
				if ("Female".equals(LocalBusiness.currentMale)) {
					allFiles = am.list(ASSET_SHAKE_PREFIX);
				} else {
					allFiles = am.list(ASSET_SHAKE_PREFIX_MALE);
				}

				Random random = new Random();
				// Example: for a file named "120-45.png", the text before the first dot is
				// "120-45", which gives X "120" and Y "45". The full file name stays as pTry.
				String hairName = allFiles[random.nextInt(allFiles.length)];
				String[] array = hairName.substring(0,
						hairName.indexOf(".")).split("-");
				hairImageObj = new HairstyleVO();
				hairImageObj.setPositionX(array[0]);
				hairImageObj.setPositionY(array[1]);
				hairImageObj.setpTry(hairName);
			}else{
				hairImageObj.setpTry(UrlConst.HTTP_URL_BASE+hairImageObj.getpTry());
			}

			mTarget = new MyTarget(this, user_tryonFl);
			Message msg = updateHandler.obtainMessage();
			msg.what = UPATE_HAIR_TRYON;
			msg.obj = hairImageObj;
			updateHandler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Creates the shake machinery and updateHandler. Each shake pauses the listener, animates the
	 * shake icon, plays the sound and posts ShakeRunnable, which resumes the listener once it has
	 * queued the next hair. This keeps a second shake from being handled while one is still being
	 * served.
	 */
	private void shakeSetting() {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mPauseShakeReciever = new PauseShakeReciever();
		IntentFilter mFilter = new IntentFilter(
				"com.app.choumei.ChangeFragment.PauseShakeListener");
		registerReceiver(mPauseShakeReciever, mFilter);

		// A pool of one stream. onPause unloads the sound and sets mSoundID to 0, and onResume
		// reloads it when it sees 0.
		mSound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		mSoundID = mSound.load(this, R.raw.shake_sound_male, 1);

		mShakeListener = new ShakeListener(this);

		updateHandler = new HairTryUpdateHandler(this);

		mShakeRunnable = new ShakeRunnable(this, updateHandler, mShakeListener);

		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			@Override
			public void onShake() {
				MobclickAgent.onEvent(ChangeHairActivity.this, "换发型摇一摇", "换发型摇一摇调用");
				startAnim();
				mShakeListener.pause();
				playSoundPool();
				mShakeHandler.post(mShakeRunnable);
			}
		});

	}

	@Override
	@SuppressLint("NewApi")
	public void onResume() {
		super.onResume();

		// Set when the user opened the one-key screen, so coming back restores the hair that was
		// showing before the one-key run replaced it.
		if (preHairImageObj != null) {
			Message m = updateHandler.obtainMessage();
			m.what = UPATE_HAIR_TRYON;
			m.obj = preHairImageObj;
			updateHandler.sendMessage(m);
		}

		MobclickAgent.onPageStart("ChangeFragment");

		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
		}
		mShakeListener.resume();
		// Zero means onPause unloaded the sound, so it is loaded again before the next shake.
		if (mSoundID == 0) {
			mSoundID = mSound.load(this, R.raw.shake_sound_male, 1);
		}

		// UrlConst.currentUserModelPic overrides the intent extra when it is non-empty. A value
		// starting with "/" is read as a file path, and anything else must parse as a drawable
		// resource id. The old bitmap is recycled before the new one is set.
		modelImageResource = getIntent().getStringExtra(MODEL_TAKE_URI);
		if (!TextUtils.isEmpty(UrlConst.currentUserModelPic)) {
			modelImageResource = UrlConst.currentUserModelPic;
			if (modelImageResource.startsWith("/")) {
				somebodyImage.recycleBitmap();
				somebodyImage.setMyBitmap(ImageUtils.getImage(
						modelImageResource, 0, 0));
			} else {
				if (modelImageResource.length() > 0) {
					somebodyImage.recycleBitmap();
					somebodyImage.setMyBitmap(ImageUtils.getImageBmpByRes(
							Integer.parseInt(modelImageResource), 1,
							getResources()));
				}
			}
		}

		if (mCurrentHairImg != null && mCurrentHairImg.getDrawable() != null) {
			touchhairImage.setLoadAgain(mCurrentHairImg);
		}

		if (modelFemale) {
			topbar.setRightBtnImg(R.drawable.model_female_iv);
		} else {
			topbar.setRightBtnImg(R.drawable.model_male_iv);
		}

		// The menu is rebuilt on every resume, so newly unzipped categories appear. After the two
		// insertions the order is female, male, then downloaded categories, and updatePopWindow
		// selects the first entry.
		allMenus = getDownedHairs();

		// the built-in male and female categories use reserved ids
		HairstyleCategory maleMenu = new HairstyleCategory();
		// Integer.MAX_VALUE - 1. HairTryUpdateHandler matches this id and Integer.MAX_VALUE to
		// load bundled asset hairs instead of an unzipped folder.
		maleMenu.setId(String.valueOf(2147483646));
		maleMenu.setCateName("男款");
		allMenus.add(0, maleMenu);

		HairstyleCategory femaleMenu = new HairstyleCategory();
		femaleMenu.setId(String.valueOf(Integer.MAX_VALUE));
		femaleMenu.setCateName("女款");
		allMenus.add(0, femaleMenu);

		updatePopWindow(allMenus);

	}

	/**
	 * Turns each subfolder of UrlConst.unZipDir into a category. The folder name becomes the id,
	 * and the "name" field of the JSON info file (stored under its MD5-generated name) becomes the
	 * label. A folder whose file is missing or malformed is skipped. If the directory itself
	 * cannot be listed, the outer catch returns the list empty.
	 */
	public List<HairstyleCategory> getDownedHairs() {
		List<HairstyleCategory> hairList = new ArrayList<HairstyleCategory>();
		try {
			File fileDir = new File(UrlConst.unZipDir);

			File[] files = fileDir.listFiles();

			for (int i = 0; i < files.length; i++) {
				File file = files[i];

				if (file.isDirectory()) {
					try {
					HairstyleCategory hc = new HairstyleCategory();
					hc.setId(file.getName());

					StringBuilder sb = new StringBuilder(
							file.getAbsolutePath()).append("/").append(
							Md5FileNameGenerator.generator("imageinfo.txt"));

					String jsonString = FileUtils.readStr(sb.toString());
					JSONObject result_obj = new JSONObject(jsonString);

					hc.setCateName(result_obj.optString("name", ""));
					hairList.add(hc);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
		}
		return hairList;

	}

	/**
	 * Pauses the shake listener and unloads the sound so neither works while the screen is hidden;
	 * onResume undoes both.
	 */
	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("ChangeFragment");
		if (menuWindow != null && menuWindow.isShowing()) {
			menuWindow.dismiss();
		}
		mShakeListener.pause();
		mSound.unload(mSoundID);
		mSoundID = 0;

	}

	/**
	 * Unregisters the two receivers registered in initView and shakeSetting, and stops the queue
	 * created in getCenterView.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(mPauseShakeReciever);
		unregisterReceiver(mChangeHairReceiver);
		mSound.release();
		mRequestQueue.stop();

	}

	@Override
	public void onClick(View v) {
		// Camera, gallery and model entries come from the chooser popup. open_more_screen and
		// try_go_btn open other screens, takephoto shows the model dialog, and top_right_btn
		// switches between the two bundled model photos.
		switch (v.getId()) {
		case R.id.menu_camera:
			menuWindow.dismiss();
			takePhoto();
			break;
		case R.id.menu_localphoto:
			menuWindow.dismiss();
			Intent choosePictureIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(choosePictureIntent,
					GET_PICTURE_FROM_LOCAL);
			break;
		case R.id.menu_model:
			menuWindow.dismiss();
			Intent takeModel = new Intent(this,
					ChooseSystemModelActivity.class);
			startActivity(takeModel);
			break;
		// Dismissing the chooser resumes shake detection; the other popup entries leave it as it
		// is.
		case R.id.menu_close:
			menuWindow.dismiss();
			mShakeListener.resume();
			break;
		case R.id.open_more_screen:
			UmengCountUtils.onEvent(this, "U4-0-0_FX_3-3-3-1");

			Intent openCategory = new Intent(this,
					ViewMoreHairsNewActivity.class);
			startActivity(openCategory);

			break;
		case R.id.try_go_btn:
			// Remembers the current hair so onResume can restore it after the one-key screen
			// returns.
			preHairImageObj = hairImageObj;
			startActivity(new Intent(this, OneKeyChangeActivity.class));
			break;
		case R.id.takephoto:
			UmengCountUtils.onEvent(this, "U4-0-0_FX_3-3-2");
			showGetModelDialog();
			break;
		case R.id.top_right_btn:
			UmengCountUtils.onEvent(this, "U4-0-0_FX_3-3-1");
			// The old model bitmap is recycled before a new one is set. The static modelFemale
			// flag and the button icon flip together.
			somebodyImage.recycleBitmap();
			if (modelFemale) {
				modelFemale = false;
				topbar.setRightBtnImg(R.drawable.model_male_iv);
				somebodyImage.setMyBitmap(ImageUtils.getImageBmpByRes(
						R.drawable.modelsecond, 1, getResources()));
			} else {
				modelFemale = true;
				topbar.setRightBtnImg(R.drawable.model_female_iv);
				somebodyImage.setMyBitmap(ImageUtils.getImageBmpByRes(
						R.drawable.modelfirst, 1, getResources()));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the shared model dialog with three handlers: camera, gallery and bundled models. Each
	 * one closes the dialog after launching its screen.
	 */
	private void showGetModelDialog() {
		GetModelDialog.getInstance(this).showGetModelDialog(this,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 从相机获取
						UmengCountUtils.onEvent(ChangeHairActivity.this, "U4-0-0_FX_3-3-2-1");
						takePhoto();
						GetModelDialog.getInstance(ChangeHairActivity.this).closeDialog();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 从图库获取
						UmengCountUtils.onEvent(ChangeHairActivity.this, "U4-0-0_FX_3-3-2-2");
						Intent choosePictureIntent = new Intent(
								Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(choosePictureIntent,
								GET_PICTURE_FROM_LOCAL);
						GetModelDialog.getInstance(ChangeHairActivity.this).closeDialog();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// 系统模特
						Intent takeModel = new Intent(ChangeHairActivity.this,
								ChooseSystemModelActivity.class);
						startActivity(takeModel);
						GetModelDialog.getInstance(ChangeHairActivity.this).closeDialog();
					}
				});
	}

	/**
	 * Asks the camera to write a full image to temp.jpg in the app cache and waits for request
	 * code 20, which onActivityResult handles.
	 */
	public void takePhoto() {
		File dir = SaveOrLoadImage.getCacheDirectory(this, "choumeicache");
		imageFilePath = dir.getAbsolutePath() + "/" + "temp.jpg";
		File imageFile = new File(imageFilePath);
		mImageUri = Uri.fromFile(imageFile);
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// 指定存储图片所在的目录
		i.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		i.putExtra("android.intent.extra.screenOrientation", 1);
		startActivityForResult(i, 20);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GET_PICTURE_FROM_LOCAL:
				Uri originalUri = data.getData();
				// The path is worked out from the result intent before the URI is checked, and the
				// check only stops the hand-off when getData returns null.
				String AbsolutePath = UploadUtil.getLocalImag(data, this);

				if (originalUri == null) {
					Tools.showFailCustomViewCrouton(this,
							R.string.open_local_picfail);
					System.out.println("为什么请求到的数据为空呢？");
					return;
				}
				Intent second = new Intent(this,
						AdjustPhotoShapeActivity.class);
				second.putExtra("imgPath", AbsolutePath);
				System.out.println("图片的地址是："
						+ UploadUtil.getLocalImag(data, this));
				startActivity(second);

				break;
			// Request code from takePhoto. If the camera returned a "data" thumbnail, it is
			// written over temp.jpg as a JPEG at quality 100. Otherwise the full image already
			// written to EXTRA_OUTPUT is used. The path is rebuilt when empty, which is the state
			// after the activity has been recreated.
			case 20:

				if (data != null) {
					if (data.hasExtra("data")) {

						Bitmap thunbnail = (Bitmap) data.getParcelableExtra("data");

						if ("".equals(imageFilePath)) {
							File dir = SaveOrLoadImage.getCacheDirectory(
									this, "choumeicache");
							imageFilePath = dir.getAbsolutePath() + "/"
									+ "temp.jpg";
						}

						try {
							FileOutputStream out = new FileOutputStream(imageFilePath);
							try {
								thunbnail.compress(Bitmap.CompressFormat.JPEG, 100,
										out);
							} finally {
								out.close();
							}
							thunbnail.recycle();

						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				} else {
					if ("".equals(imageFilePath)) {
						File dir = SaveOrLoadImage.getCacheDirectory(this,
								"choumeicache");
						imageFilePath = dir.getAbsolutePath() + "/" + "temp.jpg";
					}
				}

				second = new Intent(this, AdjustPhotoShapeActivity.class);
				second.putExtra("imgPath", imageFilePath);

				startActivity(second);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Records vo as the current hair, then picks its source by pTry and id. A name starting with
	 * "male" or "female" comes from the hairs assets. A non-empty id means a file in
	 * unZipDir/<id>/ named by the MD5 generator of the lowercased pTry. Anything else is a shake
	 * asset chosen by gender. A null vo or pTry loads nothing.
	 */
	public void changeHairtry(HairstyleVO vo) {
		hairImageObj = vo;
		if (vo != null) {
			String hairTryUri = vo.getpTry();

			if (hairTryUri != null) {
				if (hairTryUri.startsWith("male")
						|| hairTryUri.startsWith("female")) {
					tryHair(ASSET_HAIRS_PREFIX, hairTryUri);
				} else {
					if (!TextUtils.isEmpty(vo.getId())) {
						StringBuilder path = new StringBuilder(
								UrlConst.unZipDir).append(vo.getId())
								.append("/").append(
										Md5FileNameGenerator.generator(hairTryUri
												.toLowerCase()));
						
						Picasso.with(this).load(new File(path.toString()))
						.into(mTarget);
						
					} else {
						if ("Female".equals(LocalBusiness.currentMale)) {
							tryHair(ASSET_SHAKE_PREFIX, hairTryUri);
						} else {
							tryHair(ASSET_SHAKE_PREFIX_MALE, hairTryUri);
						}
					}
				}
			}
		}
	}

	private void showHairFromAsset(Context context, String filePath) {
		Picasso.with(context).load(new File(filePath)).into(mTarget);
	}

	/**
	 * Reuses an asset copy that is already on disk when the database knows its MD5-based name.
	 * Otherwise it starts CopyAssetFileToDiskTask with updateHandler, whose UPDATE_HAIR_FROM_ASSET
	 * case loads a file path into mTarget.
	 */
	public void tryHair(String prefix, String hairNameFromAsset) {
		if (hairNameFromAsset != null) {
			String filename = Md5FileNameGenerator.generator(hairNameFromAsset);
			String filePath = databaseService.findAssetFileByName(filename);

			if (filePath != null) {
				showHairFromAsset(this, filePath);
			} else {
				CopyAssetFileToDiskTask copyTask = new CopyAssetFileToDiskTask(
						this, updateHandler, prefix, hairNameFromAsset);
				copyTask.execute();
			}
		}
	}

	/**
	 * Two 500 ms moves share one interpolator. The first goes from half the icon's height above
	 * its place to half below. The second starts at 500 ms and returns from half below to rest, so
	 * the whole bounce lasts one second.
	 */
	public void startAnim() {
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mytranslateanimup0.setDuration(500);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.0f);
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

		// Volume as a fraction of the stream maximum; for example, a music level of 5 out of 15
		// plays at about 0.33 on both channels.
		float volume = streamVolumeCurrent / streamVolumeMax;
		if (mSound != null) {
			mSound.play(mSoundID, volume, volume, 1, 0, 1.0f);
		} else {
			mSound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			mSound.play(mSoundID, volume, volume, 1, 0, 1.0f);
		}

	}

	/**
	 * Parses a shake-style file name "x-y.ext" into a HairstyleVO with those positions and the
	 * name as pTry. It returns null for null input, and throws if the name has no dot or no "-".
	 */
	public HairstyleVO transformFileNameIntoObj(String filename) {
		if (filename == null) {
			return null;
		}
		String[] array = filename.substring(0, filename.indexOf(".")).split(
				"-");
		HairstyleVO hv = new HairstyleVO();
		hv.setPositionX(array[0]);
		hv.setPositionY(array[1]);
		hv.setpTry(filename);

		return hv;
	}

	/**
	 * Shows hair thumbnails for one category. Every bound image view goes into the activity's
	 * hairViewList so its bitmap can be recycled later, and setHairs recycles and clears that list
	 * before swapping in data.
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

		public void setHairs(List<HairstyleVO> hairs) {
			recycleImageViewList();
			hairViewList.clear();
			this.hairs = hairs;
			notifyDataSetChanged();

		}

		public void addHairs(List<HairstyleVO> data) {
			if (data != null && data.size() != 0) {
				if (hairs == null) {
					hairs = new ArrayList<HairstyleVO>();
				}
				hairs.addAll(data);
				notifyDataSetChanged();
			}
		}

		public void clear() {
			if (hairs != null) {
				hairs.clear();
			}
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the list shows nothing before the first setHairs.
			return hairs != null && hairs.size() != 0 ? hairs.size() : 0;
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
			HairViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.viewitem, parent, false);
				holder = new HairViewHolder();
				holder.hairImage = (MyImageView) convertView
						.findViewById(R.id.hairimage);
				holder.hairview_itemRoundIv = (ImageView) convertView
						.findViewById(R.id.hairview_itemRoundIv);
				
				
			} else {
				holder = (HairViewHolder) convertView.getTag();
			}
			// for recycle imageview
			hairViewList.add(holder.hairImage);
			
			final HairstyleVO vo = hairs.get(position);

			String id = vo.getId();
			// Bundled hairs are read from the classpath path /assets/hairs/<pShow>. Downloaded
			// ones go through mImageBmpCache from the category's unzipped folder, with defDrawable
			// as the loading image.
			if (id.startsWith("female") || id.startsWith("male")) {
				holder.hairImage.setMyBitmap(ImageUtils.getBitmap(getClass()
						.getResourceAsStream(
								"/assets/" + ASSET_HAIRS_PREFIX + "/"
										+ vo.getpShow())));

			} else {
				StringBuilder sb = new StringBuilder(UrlConst.unZipDir).append(
						vo.getId()).append("/");
				mImageBmpCache.getBmpFromCache(holder.hairImage, vo.getpShow()
						.toLowerCase(), 0, 0, 0, 0, sb.toString(), defDrawable,
						false, null, false, true);

			}
			// A new listener is bound on every getView, so each recycled row targets its current
			// vo. preSelectedIv keeps only one round view selected across the whole list.
			holder.hairview_itemRoundIv.setOnClickListener(new View.OnClickListener() {
		  
				@Override
				public void onClick(View v) {
					UmengCountUtils.onEvent(ChangeHairActivity.this, "U4-0-0_FX_3-3-9");
					v.setSelected(true);
					if(preSelectedIv!=null){
						preSelectedIv.setSelected(false);
					}
					preSelectedIv=v;
					
					// Tag 1 marks a plain try-on, so MyTarget places the hair without taking a
					// one-key screenshot.
					MyTarget.ChangeHairTypeTag=1;
					Message message = updateHandler.obtainMessage();
					message.what = ChangeHairActivity.UPATE_HAIR_TRYON;
					message.obj = vo;
					updateHandler.sendMessage(message);
					

				}
			});
			convertView.setTag(holder);
			return convertView;
		}

	}
	/**
	 * Round view currently shown as selected, shared by all rows of HairListAdapter.
	 */
	private View preSelectedIv=null;

	/**
	 * Handles messages on the main thread through a weak reference to the activity, so queued
	 * messages do nothing once the activity has been collected.
	 */
	private class HairTryUpdateHandler extends Handler {
		private WeakReference<ChangeHairActivity> mContext;

		public HairTryUpdateHandler(ChangeHairActivity context) {
			mContext = new WeakReference<ChangeHairActivity>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			ChangeHairActivity activity = mContext.get();
			if (activity != null) {
				switch (msg.what) {
				case UPATE_HAIR_TRYON:
					HairstyleVO vo = (HairstyleVO) msg.obj;
					changeHairtry(vo);
					break;

				case UPDATE_HAIR_FROM_ASSET:
					String hairFilePath = (String) msg.obj;
					if (hairFilePath != null) {
						showHairFromAsset(activity, hairFilePath);
					}
					break;
				// A category was picked; msg.obj carries its id as a decimal string. The two
				// reserved ids load bundled asset hairs, with the boolean telling
				// loadHairsFromAsset which set to load. Any other id reuses the cached list, if it
				// is still alive, and updateCurrentAdapter adds that folder's parsed entries in
				// front of it.
				case ACCESS_DATA_BY_INTERNET:
					String id = (String) msg.obj;
					activity.setCurrentMenuID(id);
					SparseArray<WeakReference<List<HairstyleVO>>> map = activity
							.getmPageReferenceMap();
					WeakReference<List<HairstyleVO>> weakReference = map.get(Integer
							.parseInt(id));
					List<HairstyleVO> existHairs = null;
					if (weakReference != null) {
						existHairs = weakReference.get();
					}
					if (String.valueOf(Integer.MAX_VALUE).equals(id)) {
						activity.updateCurrentAdapter(
								Integer.MAX_VALUE,
								Tools.loadHairsFromAsset(activity, false));
					} else if (String.valueOf(2147483646)
							.equals(id)) {
						activity.updateCurrentAdapter(
								2147483646,Tools
										.loadHairsFromAsset(activity, true));
					} else {
						activity.updateCurrentAdapter(Integer.parseInt(id),
								existHairs);
					}

					break;
				default:
					break;

				}
			}
		}
	}

	/**
	 * Entries parsed from the category folder go in front of data. For a reserved id that folder
	 * normally has no info file, so parseJson adds nothing and only the asset hairs remain. The
	 * adapter is set again so the list starts over from its first item.
	 */
	public void updateCurrentAdapter(int id, List<HairstyleVO> data) {
		if (data == null) {
			data = new ArrayList<HairstyleVO>();
		}
		List<HairstyleVO> hairs = parseJson(id);
		if (hairs != null) {
			data.addAll(0, hairs);
		}
		mAdapter.setHairs(data);
		mListview.setAdapter(mAdapter);

	}

	/**
	 * Reads the category's MD5-named info file and turns each key of its "imglist" object into a
	 * HairstyleVO, with id and category both set to the folder id. On any read or parse error it
	 * returns the entries built so far, which may be none.
	 */
	private List<HairstyleVO> parseJson(int id) {
		List<HairstyleVO> hairs = new ArrayList<HairstyleVO>();
		try {

			StringBuilder sb = new StringBuilder(UrlConst.unZipDir)
					.append(id).append("/")
					.append(Md5FileNameGenerator.generator("imageinfo.txt"));

			String jsonString = FileUtils.readStr(sb.toString());
			JSONObject result_obj = new JSONObject(jsonString);
			JSONObject imgs = result_obj.optJSONObject("imglist");
			JSONArray nameArray = imgs.names();
			for (int i = 0; i < nameArray.length(); i++) {
				String name = nameArray.get(i).toString();
				JSONObject one = imgs.optJSONObject(name);
				HairstyleVO vo = new HairstyleVO();
				vo.setCategoryID(String.valueOf(id));
				vo.setId(String.valueOf(id));
				vo.setpShow(one.optString("photo_show",""));
				vo.setpTry(one.optString("photo_try", ""));
				vo.setPositionX(one.optString("xcoord", ""));
				vo.setPositionY(one.optString("ycoord", ""));
				hairs.add(vo);
			}
			return hairs;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hairs;
	}

	/**
	 * Splits the categories into pages of three, builds one SlideMenuLayout view per page, and
	 * selects the first category, which also asks for its hairs through updateHandler. The menus
	 * list must not be empty, since menus.get(0) is read; onResume always passes at least the two
	 * built-in entries.
	 */
	public void updatePopWindow(List<HairstyleCategory> menus) {
		menuAdapter.clearAll();
		if (menus == null) {
			menus = new ArrayList<HairstyleCategory>();
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		menuViews = new ArrayList<View>();
		int one_screen_munus = 3;
		if (menus.size() > one_screen_munus) {
			imageNext.setVisibility(View.VISIBLE);
		}

		int size = 0;
		// Page count rounds up: 6 categories give 2 pages, and 7 give 7/3 + 1 = 3.
		if (menus.size() % one_screen_munus == 0) {
			size = menus.size() / one_screen_munus;
		} else {
			size = menus.size() / one_screen_munus + 1;
		}
		menu = new SlideMenuLayout(this, updateHandler);
		mPager = new Pager(1, one_screen_munus, menus);
		for (int i = 0; i < size; i++) {
			mPager.setCurrentPage(i + 1);
			menuViews.add(menu.getSlideMenuLinerLayout(mPager.getPagerList(),
					screenWidth));
		}
		menuAdapter.updateData(menuViews);
		menu.getDataForMenuItem(menus.get(0).getId(), updateHandler);
		// Highlights the first menu item, which matches the category requested on the line above.
		TextView first = (TextView) menu.getMenuList().get(0);
		first.setBackgroundResource(R.drawable.hairview_lable_bg_selector);
		first.setTextColor(getResources().getColor(R.color.white));
		first.setSelected(true);
		viewPager.setOnPageChangeListener(new SlideMenuChangeListener(
				menuViews));
	}

	/**
	 * Arrow buttons step pagerIndex and move the pager; the page listener then keeps pagerIndex in
	 * step with swipes and sets arrow visibility.
	 */
	class SlideMenuItemListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivPreviousButton: {
				pagerIndex = pagerIndex - 1;
				viewPager.setCurrentItem(pagerIndex);
				break;
			}
			case R.id.ivNextButton: {
				pagerIndex = pagerIndex + 1;
				viewPager.setCurrentItem(pagerIndex);
				break;
			}
			default:
				break;
			}
		}
	}

	private Pager mPager;

	class SlideMenuChangeListener implements ViewPager.OnPageChangeListener {
		private ArrayList<View> allViews;

		public SlideMenuChangeListener(ArrayList<View> allViews) {
			this.allViews = allViews;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			UmengCountUtils.onEvent(ChangeHairActivity.this, "U4-0-0_FX_3-3-3");
			// Index of the last page. With 3 pages it is 2: page 0 shows only the next arrow, page
			// 1 shows both, and page 2 shows only the previous arrow.
			int pageCount = allViews.size() - 1;
			pagerIndex = position;
			if (position >= 0 && position < pageCount) {
				imageNext.setVisibility(View.VISIBLE);
			} else {
				imageNext.setVisibility(View.INVISIBLE);
			}

			if (position > 0 && position <= pageCount) {
				imagePrevious.setVisibility(View.VISIBLE);
			} else {
				imagePrevious.setVisibility(View.INVISIBLE);
			}

		}

	}

	/**
	 * Serves the prebuilt page views from updatePopWindow. Each page object is the view itself,
	 * which is why isViewFromObject compares identity.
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

		private void updateData(ArrayList<View> allViews) {
			if (allMenuViews != null) {
				allMenuViews.clear();
			}
			this.allMenuViews = allViews;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return allMenuViews != null && allMenuViews.size() != 0 ? allMenuViews
					.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes ViewPager drop and rebuild every page after
			// notifyDataSetChanged, so a rebuilt menu replaces the old pages.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(allMenuViews.get(position));

			return allMenuViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

	}

	/**
	 * Receives hair bitmaps from Picasso and places them on touchhairImage at the current hair's
	 * position. ChangeHairTypeTag switches modes: at 2 it also captures the try-on frame to a file
	 * and broadcasts to drive the one-key sequence, and at 1 it only places the hair.
	 */
	public static class MyTarget implements Target {
		public static int ChangeHairTypeTag = 1;
		private WeakReference<ChangeHairActivity> mContext;
		private View screenShotView;

		public MyTarget(ChangeHairActivity context, View screenShotView) {
			mContext = new WeakReference<ChangeHairActivity>(context);
			this.screenShotView = screenShotView;
		}

		@Override
		public void onBitmapLoaded(Bitmap loadedImage, Picasso.LoadedFrom from) {
			if (loadedImage != null) {
				ChangeHairActivity context = mContext.get();
				if (context == null) {
					return;
				}
				// The index comes from the current hair and names the capture file
				// UrlConst.HeadPortraitDir + index + "cf_onekey", which is also sent to the
				// one-key screen.
				int index = context.hairImageObj.getOneKeyChangeIndex();
				StringBuilder sb = new StringBuilder(UrlConst.HeadPortraitDir);
				if (context != null) {
					ChangeSingleMultiTouchImageView hairImage = context.touchhairImage;
					DisplayMetrics dm = context.getResources()
							.getDisplayMetrics();

					// Gives the bitmap the screen density so the BitmapDrawable keeps the loaded
					// pixel size instead of scaling it by density.
					loadedImage.setDensity(dm.densityDpi);
					BitmapDrawable bd = new BitmapDrawable(
							context.getResources(), loadedImage);

					hairImage.setmImage(bd, context.hairImageObj
							.getPositionX(), context.hairImageObj
							.getPositionY(), context.mStatusBarHeight);
					mCurrentHairImg=hairImage.getmImage();
				}
				sb.append(index).append("cf_onekey");

				// After a successful capture, it sends the image path to the one-key screen, then
				// sends ChangeType 13 with no list to this activity's own receiver so the next
				// hair in the list is tried.
				if (ChangeHairTypeTag == 2) {
					if (ImageUtils.getViewCapture(screenShotView, sb.toString())) {
						Intent intent2 = new Intent(
								"com.app.choumei.OneKeyChangeActivity.UpdateImgAction");
						intent2.putExtra("Index", index);
						intent2.putExtra("ImagePath", sb.toString());
						context.sendBroadcast(intent2);

						Intent intent3 = new Intent(
								"com.app.choumei.ChangeFragment.OneKeyChangeAction");
						intent3.putExtra("ChangeType", 13);
						context.sendBroadcast(intent3);
					}
				}
			}
		}

		@Override
		public void onBitmapFailed() {
			Log.i("ChangeHairActivity", "发型加载失败");
		}
	}

	/**
	 * Lets other screens pause (Type 1) or resume (Type 2) shake detection; other values are
	 * ignored.
	 */
	class PauseShakeReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getIntExtra("Type", 0)) {
			case 1:
				mShakeListener.pause();
				break;
			case 2:
				mShakeListener.resume();
				break;
			}

		}
	}

	/**
	 * Steps through the gender's shake assets in order rather than at random, posts the parsed
	 * hair to the handler, and resumes the listener that the shake callback paused. On an asset
	 * listing error it resumes the listener and shows a retry message.
	 */
	private static class ShakeRunnable implements Runnable {
		private WeakReference<ChangeHairActivity> activity;
		private ShakeListener mShakeListener;
		private int hairIndexCount = 0;
		private Handler mHandler;

		public ShakeRunnable(ChangeHairActivity context, Handler handler,
				ShakeListener shakeListener) {
			this.activity = new WeakReference<ChangeHairActivity>(context);
			this.mShakeListener = shakeListener;
			this.mHandler = handler;
		}

		@Override
		public void run() {

			ChangeHairActivity cf = activity.get();
			try {
				if (cf != null) {
					AssetManager am = cf.getAssets();

					String[] allFiles;
					if ("Female".equals(LocalBusiness.getInstance().currentMale)) {
						allFiles = am.list(ASSET_SHAKE_PREFIX);
					} else {
						allFiles = am.list(ASSET_SHAKE_PREFIX_MALE);
					}

					// temp is the index to use and the counter moves on. With 3 files, shakes use
					// 0, 1 and 2; on the fourth, temp is 3, so file 0 is shown and the counter
					// restarts at 0.
					int temp = hairIndexCount++;
					if (temp == allFiles.length) {
						hairIndexCount = 0;
						temp = 0;
					}

					String hairName = allFiles[temp];
					String[] array = hairName.substring(0,
							hairName.indexOf(".")).split("-");
					HairstyleVO hairImageObj = new HairstyleVO();
					hairImageObj.setPositionX(array[0]);
					hairImageObj.setPositionY(array[1]);
					hairImageObj.setpTry(hairName);

					Message msg = mHandler.obtainMessage();
					msg.what = UPATE_HAIR_TRYON;
					msg.obj = hairImageObj;
					mHandler.sendMessage(msg);

					mShakeListener.resume();
				}
			} catch (IOException e) {
				mShakeListener.resume();
				Tools.showFailCustomViewCrouton(cf,R.string.tryagain);
			}

		}

	}

	class HairViewHolder {
		public MyImageView hairImage;
		public ImageView hairview_itemRoundIv;

	}

	/**
	 * Drives one-key mode. ChangeType 12 tries a single hair with the given index. ChangeType 13
	 * with a list starts that list at index 0, while 13 without a list (sent by MyTarget after
	 * each capture) tries the next entry. When the list runs out, the tag goes back to 1 and the
	 * saved hair is restored.
	 */
	public class OneKeyChangeHairReceiver extends BroadcastReceiver {
		ArrayList<HairstyleVO> list = new ArrayList<HairstyleVO>();
		int index = 0;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Flag 555 only frees the model and list bitmaps and does not touch the one-key state.
			if (intent.getIntExtra("flag", 0) == 555) {
				somebodyImage.recycleBitmap();
				recycleImageViewList();
			} else {

				// Every hair applied from here on is captured by MyTarget, until the list runs out
				// and the tag is set back to 1.
				MyTarget.ChangeHairTypeTag = 2;
				switch (intent.getIntExtra("ChangeType", 0)) {
				case 12:
					HairstyleVO one = (HairstyleVO) intent
							.getSerializableExtra("OneKeyChange");
					one.setOneKeyChangeIndex(intent.getIntExtra("Index", 0));
					changeHairtry(one);
					break;

				case 13:

					ArrayList<HairstyleVO> transferLists = (ArrayList<HairstyleVO>) intent
							.getSerializableExtra("OneKeyChange");

					if (transferLists != null) {
						index = 0;
						list = transferLists;
						HairstyleVO vo = list.get(0);
						vo.setOneKeyChangeIndex(index++);
						changeHairtry(vo);
					} else {
						if (list.size() != 0 && index < list.size()) {
							HairstyleVO vo = list.get(index);
							vo.setOneKeyChangeIndex(index++);
							changeHairtry(vo);
						} else {
							if (preHairImageObj != null) {
								MyTarget.ChangeHairTypeTag = 1;
								changeHairtry(preHairImageObj);
							}

						}
					}
					break;
				}
			}
		}

	}

	@Override
	protected View getTopView() {
		return null;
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

	private HairListAdapter mAdapter;
	private List<MyImageView> hairViewList = new ArrayList<MyImageView>();

	/**
	 * Recycles every bitmap bound to the list rows. The same view can appear more than once,
	 * because getView adds a holder's image on each bind.
	 */
	public void recycleImageViewList() {
		for (int i = 0; i < hairViewList.size(); i++) {
			MyImageView temp = hairViewList.get(i);
			temp.recycleBitmap();
		}
	}

	/**
	 * Builds the screen and sets it up in a required order: views and popup first, then listeners,
	 * adapters and the database, then the shake objects and updateHandler, and finally the first
	 * hair, whose message needs both the handler and the target container.
	 */
	@Override
	protected View getCenterView() {
		View centerView = getLayoutInflater().inflate(
				R.layout.hair_tryon_two, null);
		mRequestQueue = Volley.newRequestQueue(this);
		mImageBmpCache = new ImageBmpCache();
		modelFemale = true;
		mycontainer = (ViewGroup) centerView
				.findViewById(R.id.responsetouchContainer);
		initView(mycontainer);
		inflater = LayoutInflater.from(this);
		choosePhotoPopWindow = inflater.inflate(R.layout.choose, mycontainer,
				false);
		initCaremaPopView(choosePhotoPopWindow);
		addListener();
		initData();
		shakeSetting();
		sendPosterHttp();
		return centerView;
	}

}
