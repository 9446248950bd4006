/*
 * Shows a full-screen pager of images whose list arrives as a JSON array string in the "big_image"
 * intent extra. onCreate parses that string into the static sDrawables and hands it to
 * SingleClickViewPagerAdapter. On each page change it calls reset() on every PhotoView child still
 * attached to the pager. The public static activity field lets other code reach the live instance,
 * and a bottom toast appears on each create.
 */
package com.app.choumei.hairstyle.imagehandle;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;

public class ViewPagerActivity extends Activity {
	private  SingleClickViewPagerAdapter adapter;
	private ViewPager mViewPager;
	public static Activity activity;
	private static JSONArray sDrawables;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Static reference that is reset on every create, so it always points to the newest
	    // instance; it is cleared again when that instance is destroyed.
	    activity = this;
	    mViewPager = new HackyViewPager(this);
	    setContentView(mViewPager);
	    
	    String data =getIntent().getStringExtra("big_image");
	    // If parsing fails, the exception is only printed, so the static sDrawables keeps its
	    // previous value (null on first use, or the list from an earlier instance) and that is
	    // what the adapter receives.
	    try {
			sDrawables= new JSONArray(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    adapter =new SingleClickViewPagerAdapter(sDrawables);
	    mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Only children currently attached to the pager are visited, which is the selected
				// page plus the neighbours ViewPager keeps alive.
				for (int i = 0; i < mViewPager.getChildCount(); i++) {
					if (mViewPager.getChildAt(i) instanceof PhotoView) {
						PhotoView photoView = (PhotoView) mViewPager
								.getChildAt(i);
						photoView.reset();
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	    Toast baseToast = Toast.makeText(this, "点击图片即可返回", Toast.LENGTH_SHORT);
		//将toast对话框显示在底部
		baseToast.setGravity(Gravity.BOTTOM, 0, 0);
		baseToast.show();

	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have replaced the static reference before this one is
		// destroyed, so it is cleared only when it still points here; clearing it unconditionally
		// would drop the live instance.
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}
	
   
}
