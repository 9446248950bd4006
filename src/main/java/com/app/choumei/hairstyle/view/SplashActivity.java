package com.app.choumei.hairstyle.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.app.choumei.hairstyle.util.UserPreference;

/**
 * 启动页：第一次启动进入引导页，以后直接进入主页。启动它的 Intent 所带的 extras（如推送的 "notify"）
 * 原样传给下一页，然后关闭自己，主页按返回不会回到这里。
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent intent;
		if (!UserPreference.getStartState(this)) {
			// GuideActivity stores the start state and opens MainActivity itself.
			intent = new Intent(this, GuideActivity.class);
		} else {
			intent = new Intent(this, MainActivity.class);
		}
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
		finish();
	}

}
