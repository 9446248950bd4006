/*
 * Shows a four-page swipeable introduction with a row of dot indicators. On the adapter's button
 * callback it records that the intro was seen and moves to MainActivity. initView binds the views
 * and marks the first dot; init then inflates the pages into the adapter and wires a page-change
 * listener that updates the dots through setCurrentDot. initView must run first, because init and
 * the listener use the views it binds.
 */
package com.app.choumei.hairstyle.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.util.UserPreference;
import com.app.choumei.hairstyle.view.adapter.GuideAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 * 
 */
@SuppressWarnings("deprecation")
public class GuideActivity extends Activity {
	private ViewPager viewpager;
	private GuideAdapter adapter;
	private List<View> guideView;
	private LinearLayout ll;
	private ImageView iv_fist;
	private ImageView iv_second;
	private ImageView iv_third;
	private ImageView iv_fourth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.activity_guide);
		initView();
		init();
	}

	private void initView() {
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		ll = (LinearLayout) findViewById(R.id.ll);
		iv_fist = (ImageView) findViewById(R.id.iv_fist);
		// Page 0 is shown without any page-selected event firing, so its dot is highlighted by
		// hand here.
		iv_fist.setBackgroundResource(R.drawable.dot_pressed);
		iv_second = (ImageView) findViewById(R.id.iv_second);
		iv_third = (ImageView) findViewById(R.id.iv_third);
		iv_fourth = (ImageView) findViewById(R.id.iv_fourth);
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(this);
		guideView = new ArrayList<View>();
		// The inflation order sets the page order, so positions 0 to 3 match the cases in
		// setCurrentDot.
		guideView.add(inflater.inflate(R.layout.view_guide_fist, null));
		guideView.add(inflater.inflate(R.layout.view_guide_second, null));
		guideView.add(inflater.inflate(R.layout.view_guide_third, null));
		guideView.add(inflater.inflate(R.layout.view_guide_fourth, null));
		adapter = new GuideAdapter(this, guideView);
		viewpager.setAdapter(adapter);
		adapter.setBtnOnClickListener(new GuideAdapter.BtnOnClickListener() {

			@Override
			public void guideOnclickListener() {
				// The start flag is committed before leaving. finish removes the guide from the
				// back stack, so pressing Back in MainActivity does not return here.
				UserPreference.setStartState(GuideActivity.this, true);
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				finish();
			}
		});

		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				setCurrentDot(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	public void setCurrentDot(int arg0) {

		// Example: position 1 marks the second dot pressed and the others normal. Position 3 hides
		// the whole row and leaves the dot backgrounds unchanged, so swiping back to 2 shows the
		// row again with the third dot pressed.
		switch (arg0) {
		case 0:
			ll.setVisibility(View.VISIBLE);
			setDotVisable(iv_fist, true);
			setDotVisable(iv_second, false);
			setDotVisable(iv_third, false);
			setDotVisable(iv_fourth, false);
			break;
		case 1:
			ll.setVisibility(View.VISIBLE);
			setDotVisable(iv_fist, false);
			setDotVisable(iv_second, true);
			setDotVisable(iv_third, false);
			setDotVisable(iv_fourth, false);
			break;
		case 2:
			ll.setVisibility(View.VISIBLE);
			setDotVisable(iv_fist, false);
			setDotVisable(iv_second, false);
			setDotVisable(iv_third, true);
			setDotVisable(iv_fourth, false);
			break;
		case 3:
			ll.setVisibility(View.GONE);
			break;
		default:
			break;

		}
	}

	/**
	 * Only the background changes; "visible" here means highlighted, and the dot itself is never
	 * hidden.
	 */
	private void setDotVisable(ImageView iv, boolean isChoose) {
		if (isChoose) {
			iv.setBackgroundResource(R.drawable.dot_pressed);
		} else {
			iv.setBackgroundResource(R.drawable.dot_normal);
		}
	}
}
