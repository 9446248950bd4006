/*
 * Presents two built-in models in a grid so the user can pick one to try hairstyles on. The model
 * images are drawable resource ids turned into strings, which HairTryHistorAdapter decodes as
 * resources. Picking a model records its gender and image path in shared static fields, opens
 * ChangeHairActivity and closes this screen. When the adapter reports an empty list through the
 * handler, the noTry placeholder becomes visible.
 */
package com.app.choumei.hairstyle.view.discover.changehair;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.widget.TopBarView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class ChooseSystemModelActivity extends BaseActivity implements View.OnClickListener {
	TopBarView topbar;
	private ImageView noTry;
	private HairTryHistorAdapter adapter;
	private Handler emptyHandler;
	private int modelFirst = R.drawable.modelfirst;
	private int modelSecond = R.drawable.modelsecond;

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChooseSystemModelActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChooseSystemModelActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	/**
	 * Static with a weak reference so pending messages do not keep the image view or activity
	 * alive after the screen closes.
	 */
	private static class ChooseSystemHandler extends Handler {
		private WeakReference<ImageView> image;

		public ChooseSystemHandler(ImageView image) {
			this.image = new WeakReference<ImageView>(image);
		}

		@Override
		public void handleMessage(Message msg) {
			// The view may already be collected, in which case the message is ignored.
			ImageView iv = image.get();
			if (iv != null) {
				iv.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected View getTopView() {
		return null;
	}

	@Override
	protected View getCenterView() {
		View view = getLayoutInflater().inflate(R.layout.history_view, null);
		topbar = (TopBarView) view.findViewById(R.id.topbar);
		topbar.setBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topbar.setTitle(getString(R.string.top_model));
		GridView gridView = (GridView) view.findViewById(R.id.gridview);
		noTry = (ImageView) view.findViewById(R.id.noTry);
		String[] titles = new String[] { "model1", "model2" };
		String[] imagePaths = new String[titles.length];
		// The ids are stored as decimal strings because the adapter's paths are strings; a path
		// not starting with "/" is parsed back into a resource id.
		imagePaths[0] = modelFirst + "";
		imagePaths[1] = modelSecond + "";
		emptyHandler = new ChooseSystemHandler(noTry);
		adapter = new HairTryHistorAdapter(titles, imagePaths, ChooseSystemModelActivity.this, emptyHandler);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

				// Position 1, the second grid cell, is treated as the male model; every other
				// position counts as female.
				if (position == 1) {
					// 点击模特是男的
					LocalBusiness.currentMale = "Male";
				} else {
					// 点击模特是女的
					LocalBusiness.currentMale = "Female";
				}
				final HistoryPicture pic = (HistoryPicture) adapter.getItem(position);
				Intent intent = new Intent(ChooseSystemModelActivity.this, ChangeHairActivity.class);
				// CLEAR_TOP brings back an existing ChangeHairActivity in the stack, and finish
				// removes this chooser.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("modeluri", pic.getPath());
				// The chosen path is kept both as an extra and in the shared static field so later
				// screens can read it.
				UrlConst.currentUserModelPic = pic.getPath();
				startActivity(intent);
				finish();
			}
		});

		return view;
	}
}
