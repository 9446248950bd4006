/*
 * Lets the user position a photo under a face-shape mask, then captures the result for the next
 * hairstyle step. getCenterView loads the photo path from the intent, scales it to the screen, and
 * hands it to a multi-touch preview. It also fixes two file paths in the app cache directory.
 * Pressing next swaps in the finished mask and snapshots both the container and the preview into
 * static bitmaps. It then starts HairTryFinalActivity with the two paths, and onDestroy releases
 * those bitmaps. Choosing a picture with request code 10 relaunches this same screen with the new
 * file.
 */
package com.app.choumei.hairstyle.view.discover.changehair;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.util.ImageUtils;
import com.app.choumei.hairstyle.util.SaveOrLoadImage;
import com.app.choumei.hairstyle.util.Tools;
import com.app.choumei.hairstyle.util.UploadUtil;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.widget.CameraMultiTouchImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class AdjustPhotoShapeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView helpIV;
	private CameraMultiTouchImageView previewImage;
	private ImageView zhezhaoIV;
	private String imgPath;
	private String imageFilePath;
	private String imageResPath;
	private FrameLayout getResultContainer;
	private boolean showTip = true;
	/**
	 * bim1 and bim2 are static, so the snapshots outlive the call that fills them; clearing them
	 * in onDestroy affects every reader of these fields.
	 */
	public static Bitmap bim1 = null;
	public static Bitmap bim2 = null;
	int flag = 1;
	Bitmap zhezhaoBMP;
	Bitmap bitmapFinal = null;

	/**
	 * Returns a filtered, rotated copy and clears the source bitmap, so callers must stop using
	 * the argument afterwards. Rotating a 400x300 bitmap by 90 degrees yields a 300x400 result.
	 */
	public Bitmap rotate(Bitmap bitmap, int degree) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix mtx = new Matrix();
		mtx.postRotate(degree);
		Bitmap mbitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
		UploadUtil.clearBitmap(bitmap);
		return mbitmap;
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.beforeStep:
			finish();
			break;
		case R.id.nextStep:
			MobclickAgent.onEvent(this, "发型调整调用", "发型调整调用");
			try {
				// The help image and mask are updated before the caches are built, because a
				// drawing cache records what is drawn at the moment it is built.
				helpIV.setVisibility(ImageView.GONE);
				zhezhaoBMP = Tools.readBitMap(this, R.drawable.zhezhao_done);
				zhezhaoIV.setImageBitmap(zhezhaoBMP);
				// Disabling and re-enabling the cache discards any earlier snapshot, so
				// buildDrawingCache renders the current state instead of reusing a stale bitmap.
				getResultContainer.setDrawingCacheEnabled(false);
				getResultContainer.setDrawingCacheEnabled(true);
				getResultContainer.buildDrawingCache();
				bim1 = getResultContainer.getDrawingCache();
				previewImage.setDrawingCacheEnabled(false);
				previewImage.setDrawingCacheEnabled(true);
				previewImage.buildDrawingCache();
				bim2 = previewImage.getDrawingCache();

				final Intent intent = new Intent(this, HairTryFinalActivity.class);
				intent.putExtra("picture", imageFilePath);
				intent.putExtra("imageResPath", imageResPath);

				startActivity(intent);

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(AdjustPhotoShapeActivity.this, "请再试一次哦~", Toast.LENGTH_SHORT).show();
			}catch (OutOfMemoryError e) {
				Log.e("AdjustPhotoShapeActivity", "error:"+e.toString());
				Toast.makeText(AdjustPhotoShapeActivity.this, "请再试一次哦~", Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10:
				
				final Uri originalUri = data.getData(); // 获取原始图片的uri地址
				// The picked image's URI is resolved to a file whose absolute path becomes the new
				// instance's imgPath extra.
				File f = UploadUtil.uri2File(originalUri,AdjustPhotoShapeActivity.this);
				if (originalUri != null) {
					final Intent intent = new Intent(AdjustPhotoShapeActivity.this, AdjustPhotoShapeActivity.class);
					intent.putExtra("imgPath", f.getAbsolutePath());
					startActivity(intent);
				}else{
					Tools.showFailCustomViewCrouton(this, R.string.open_local_picfail);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AdjustPhotoShapeActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		// The preference defaults to true, so only the very first resume stores false and keeps
		// showTip true; every later resume clears showTip.
		if (sp.getBoolean("first", true)) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("first", false);
			editor.commit();
		} else {
			showTip = false;
		}
		flag = 2;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AdjustPhotoShapeActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UploadUtil.clearBitmap(zhezhaoBMP);
		UploadUtil.clearBitmap(bim1);
		UploadUtil.clearBitmap(bim2);
	}

	@Override
	protected View getTopView() {
		return null;
	}

	@Override
	protected View getCenterView() {
		View centerView = getLayoutInflater().inflate(R.layout.adjust_photo, null);
		File cacheDir = SaveOrLoadImage.getCacheDirectory(this, "choumeicache");
		// Both paths sit in the same cache directory and are only passed on as extras; this screen
		// never writes them.
		imageFilePath = cacheDir.getAbsolutePath() + "/share.png";
		imageResPath = cacheDir.getAbsolutePath() + "/shareRes.png";
		getResultContainer = (FrameLayout) centerView.findViewById(R.id.cameraContainer);
		zhezhaoIV = (ImageView) centerView.findViewById(R.id.zhezhao_iv);
		centerView.findViewById(R.id.beforeStep).setOnClickListener(this);
		centerView.findViewById(R.id.nextStep).setOnClickListener(this);

		previewImage = (CameraMultiTouchImageView) centerView.findViewById(R.id.preview_area);

		imgPath = getIntent().getStringExtra("imgPath");
		//得到屏幕分辨率
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float width = metrics.widthPixels;
		float height = metrics.heightPixels;
		int imageWidth = (int) width;
		int imageHeight = (int) height;
		
		String model = Build.BRAND;
		// The image is requested 200 px smaller than the screen in each direction; a 1080x1920
		// display asks for at most 880x1720.
		bitmapFinal = ImageUtils.getImage(imgPath, imageWidth-200, imageHeight-200);
		BitmapDrawable bd = new BitmapDrawable(getResources(), bitmapFinal);
		previewImage.setmImage(bd);
		helpIV = (ImageView) centerView.findViewById(R.id.iv_help);
		
		return centerView;
	}

}
