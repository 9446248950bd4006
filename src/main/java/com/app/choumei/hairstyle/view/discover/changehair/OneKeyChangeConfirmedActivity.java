/*
 * Shows a captured image from the file path passed in the "Path" extra and lets the user go back,
 * save it to the system gallery, or share it. getCenterView builds the top bar, then calls initUp
 * to read the path and display the image, then addListener to wire the three buttons. It then
 * starts a background thread that uploads the file and posts the returned name to mhandler, which
 * stores it in shareImageUrl. Sharing uses that name to build its links, so the share button does
 * nothing until the upload result has arrived. The "Type" extra decides which screen the home
 * button returns to.
 */
package com.app.choumei.hairstyle.view.discover.changehair;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.util.ImageUtils;
import com.app.choumei.hairstyle.util.ShareMenuShowUtil;
import com.app.choumei.hairstyle.util.UploadUtil;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.widget.MyImageView;
import com.app.choumei.hairstyle.widget.TopBarView;
import com.umeng.analytics.MobclickAgent;

public class OneKeyChangeConfirmedActivity extends BaseActivity implements
		OnClickListener {
	TopBarView topView;
	MyImageView confirmed_shareIv;
	ImageView onekey_change_backhomeIv;
	ImageView onekey_change_saveIv;
	ImageView onekey_change_shareIv;
	/**
	 * Stays empty until mhandler receives the upload result; the share branch treats empty or null
	 * as "not ready".
	 */
	String shareImageUrl = "";
	/**
	 * Filled from the "Path" extra in initUp and then read by the upload thread, the save branch
	 * and the share branch.
	 */
	String imageStorePath="";
	
	
	/**
	 * 初始化控件
	 */
	private void initUp(View centerView) {
		imageStorePath = getIntent().getStringExtra("Path");
		confirmed_shareIv = (MyImageView) centerView.findViewById(R.id.confirmed_shareIv);
		onekey_change_backhomeIv = (ImageView) centerView.findViewById(R.id.onekey_change_backhomeIv);
		onekey_change_saveIv = (ImageView) centerView.findViewById(R.id.onekey_change_saveIv);
		onekey_change_shareIv = (ImageView) centerView.findViewById(R.id.onekey_change_shareIv);
		//设置分享图片
		confirmed_shareIv.setMyBitmap(ImageUtils.getImage(imageStorePath, getResources()
				.getDisplayMetrics().widthPixels));
	}

	private void addListener() {
		onekey_change_backhomeIv.setOnClickListener(this);
		onekey_change_saveIv.setOnClickListener(this);
		onekey_change_shareIv.setOnClickListener(this);
	}
	/**
	 * Created with the no-argument constructor while the activity is constructed, so the handler
	 * runs on the main thread. The upload thread's result is therefore written to shareImageUrl
	 * there; a null filename leaves sharing disabled because TextUtils.isEmpty(null) is true.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			shareImageUrl = (String) msg.obj;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.onekey_change_backhomeIv:{
			// A missing "Type" reads as 0 and returns to ChangeHairActivity.
			// OneKeyChangeFinalActivity passes 1, which returns to HairTryFinalActivity. CLEAR_TOP
			// removes any activities above an existing instance of the target.
			if (getIntent().getIntExtra("Type", 0)==0) {
				Intent intent = new Intent(this,ChangeHairActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else {
				Intent intent = new Intent(this,HairTryFinalActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			finish();
			break;
		}
		case R.id.onekey_change_saveIv:{
			ContentResolver cr = getContentResolver();
			try {
				Bitmap bitmap = ImageUtils.getImageBySample(imageStorePath,1);
				// insertImage returns the new content URI as a string, or null when the insert
				// fails; the toast text below is chosen by that result.
				String s = MediaStore.Images.Media.insertImage(cr,bitmap,"百变","一键百变");
				Toast mToast = new Toast(this);
				mToast.setGravity(Gravity.CENTER,0, 0);
				
				LayoutInflater inflater = LayoutInflater.from(this);
				View toastView = inflater.inflate(R.layout.toast_save_thumb, null);
				TextView toastText = (TextView)toastView.findViewById(R.id.toast_desc);
				mToast.setView(toastView);
				mToast.setDuration(Toast.LENGTH_SHORT);
				// Both outcomes send the same media-scan broadcast for the external storage root;
				// only the message differs.
				if(s != null) {
					toastText.setText("百变保存成功");
					mToast.show();
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				} else {
					toastText.setText("百变保存失败");
					mToast.show();
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				}
				// The bitmap is not used after the insert, so it is recycled here to free its
				// pixel memory at once. Any exception in this block ends in the generic failure
				// toast instead.
				bitmap.recycle();
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "保存失败", 0).show();
			}
			break;
		}
		case R.id.onekey_change_shareIv:{
			MobclickAgent.onEvent(OneKeyChangeConfirmedActivity.this, "百变9宫格分享调用", "百变9宫格分享调用");
			// If the upload has not finished or returned nothing, the tap is ignored without
			// feedback.
			if (!TextUtils.isEmpty(shareImageUrl)) {
				// Two URLs are built from the same uploaded name. builder is the download page
				// with the name as its img parameter and becomes the callback URL. builderurl
				// points at the uploaded file itself and is the image passed to the share menu.
				StringBuilder builder = new StringBuilder(UrlConst.getPortUrl());
				builder.append("statichtml/trydownload.html?img=").append(shareImageUrl);
				
				StringBuilder builderurl = new StringBuilder(UrlConst.getPortUrl());
				builderurl.append("uploads/choumeitry/").append(shareImageUrl);
				ShareMenuShowUtil menuShowUtil = new ShareMenuShowUtil(this, "一键百变", "瞬间拥有百变造型", 
						"我的百变，瞬间拥有百变造型", builderurl.toString() , true , 2 , "");
				menuShowUtil.setSaveImgPath(imageStorePath);
			  	menuShowUtil.setCallBackUrl(builder.toString());
			  	menuShowUtil.showShareMenu();
			}
			break;
		}
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the preview bitmap; the empty layout then replaces the content view.
		confirmed_shareIv.recycleBitmap();
		setContentView(R.layout.layout_null);
	}


	@Override
	protected View getTopView() {
		return null;
	}

	@Override
	protected View getCenterView() {
		View centerView = getLayoutInflater().inflate(
				R.layout.one_key_change_confirmed, null);
		topView = (TopBarView) centerView.findViewById(R.id.topbar);
		topView.setTitle(getString(R.string.top_baibian));
		topView.setBackClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topView.setRightState(false);
		
		// initUp must run before the upload thread starts, because the thread reads
		// imageStorePath, which initUp sets.
		initUp(centerView);
		addListener();
		//上传图片返回图片的名称
		new Thread() {
			public void run() {
				String filename = UploadUtil.upSaveLoadTryImg(imageStorePath);
				Message msg = mhandler.obtainMessage();
				msg.obj = filename;
				mhandler.sendMessage(msg);
			};
		}.start();
		
		return centerView;
	}

}
