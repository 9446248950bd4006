/*
 * Shows a saved try-on picture and shares it through one of five buttons. getCenterView, the
 * BaseActivity hook that builds the page, does four things in turn: it reads the picture path,
 * shows the image, wires the buttons and creates one ShareMenuShowUtil. onClick then drives that
 * util with a channel code for each button. The same util receives activity results, and onDestroy
 * frees the displayed bitmap.
 */
package com.app.choumei.hairstyle.view.discover.changehair;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.util.ImageUtils;
import com.app.choumei.hairstyle.util.ShareMenuShowUtil;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.widget.MyImageView;
import com.app.choumei.hairstyle.widget.TopBarView;

/**
 * 试发型保存后的分享页：extra "picturepath"（UrlConst.SHARE_PHOTO_PATH）是已存入相册的试发型图片。
 * 显示这张图片，并把它分享到微信好友、朋友圈、QQ空间、QQ好友或新浪微博（分享链接为应用下载页）。
 */
public class ShareListChooseActivity extends BaseActivity implements OnClickListener {

	private TopBarView topView;
	private MyImageView shareIv;
	private String picturePath = "";
	private ShareMenuShowUtil menuShowUtil;

	@Override
	protected View getTopView() {
		// The title bar lives in the center layout (R.id.topbar), so no separate top view is
		// supplied.
		return null;
	}

	@Override
	protected View getCenterView() {
		// getStringExtra gives null when the extra is absent, replacing the empty default. That
		// path then reaches both the image loader and the share util.
		picturePath = getIntent().getStringExtra(UrlConst.SHARE_PHOTO_PATH);
		View centerView = getLayoutInflater().inflate(R.layout.sharechooselist, null);
		topView = (TopBarView) centerView.findViewById(R.id.topbar);
		topView.setTitle("分享");
		topView.setRightState(false);
		topView.setBackClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shareIv = (MyImageView) centerView.findViewById(R.id.shareIv);
		// The image is requested at the display's width in pixels.
		shareIv.setMyBitmap(ImageUtils.getImage(picturePath, getResources().getDisplayMetrics().widthPixels));

		centerView.findViewById(R.id.wxchat).setOnClickListener(this);
		centerView.findViewById(R.id.pengyou).setOnClickListener(this);
		centerView.findViewById(R.id.q_zone).setOnClickListener(this);
		centerView.findViewById(R.id.qq_friend).setOnClickListener(this);
		centerView.findViewById(R.id.sina).setOnClickListener(this);

		// The local picture is the share image; the link leads to the app's download page.
		menuShowUtil = new ShareMenuShowUtil(this, "", "", "我在臭美试了新发型，你也来试试吧", picturePath, false, 1,
				UrlConst.downloadURL);
		menuShowUtil.setSaveImgPath(picturePath);
		return centerView;
	}

	@Override
	public void onClick(View v) {
		// Each button passes its own code to doShare, and the codes follow no button order: QQ
		// friends uses 6 and Sina uses 4. A new button needs the code the util expects.
		switch (v.getId()) {
		case R.id.wxchat:
			menuShowUtil.doShare(1);
			break;
		case R.id.pengyou:
			menuShowUtil.doShare(2);
			break;
		case R.id.q_zone:
			menuShowUtil.doShare(3);
			break;
		case R.id.qq_friend:
			menuShowUtil.doShare(6);
			break;
		case R.id.sina:
			menuShowUtil.doShare(4);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded so the share util can finish SSO flows it started.
		menuShowUtil.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shareIv stays null if getCenterView never ran, hence the check.
		if (shareIv != null) {
			shareIv.recycleBitmap();
		}
	}

}
