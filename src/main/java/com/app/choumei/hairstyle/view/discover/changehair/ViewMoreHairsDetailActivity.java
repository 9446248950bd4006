/*
 * Shows the pictures of one hair pack and lets the user download it. getCenterView reads the pack
 * entity and builds the views. It creates a private Volley queue and image loader for the grid
 * adapter, registers a receiver and calls loadData. loadData checks whether the pack's unzip
 * folder has files and picks the local imageinfo list or the server list. It records that choice
 * in the entity's ifDowned flag and sets the download button to match. The receiver reruns
 * loadData on each broadcast, so a finished download or a deleted pack switches the page without
 * reopening it.
 */
package com.app.choumei.hairstyle.view.discover.changehair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.MoreHairImgShowEntity;
import com.app.choumei.hairstyle.bean.MoreHairsCategoryEntity;
import com.app.choumei.hairstyle.inject.DownZipTask;
import com.app.choumei.hairstyle.util.FileUtils;
import com.app.choumei.hairstyle.util.Md5FileNameGenerator;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.discover.changehair.adapter.MoreHairDetailAdapter;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.TopBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发型包详情：extra "DetailInfo"（MoreHairsCategoryEntity）。已下载的包从本地解压目录的 imageinfo.txt
 * 读出发型图片；未下载的包向服务器取图片列表（GET Mcmhair/detail?category_id=），并可在此下载。
 */
public class ViewMoreHairsDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The pack shown. loadData rewrites its ifDowned flag, and both the server callback and the
	 * download click read it.
	 */
	private MoreHairsCategoryEntity mEntity;
	private TopBarView topBar;
	private TextView categoryNameTv;
	private TextView categoryNumTv;
	private GridView moreHairDetailGridView;
	private TextView morehairs_detailDownLoadTv;
	private RelativeLayout morehairs_detail_dl_Rl;
	private ProgressBar morehairs_detail_dlProgressBar;
	private ImageView morehairs_detail_cancleDlIv;

	/**
	 * Shared with the adapter: both load methods clear and refill this same list before handing it
	 * over.
	 */
	private ArrayList<MoreHairImgShowEntity> listData = new ArrayList<MoreHairImgShowEntity>();
	private MoreHairDetailAdapter mAdapter;
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	private Reciever mReciever;

	@Override
	protected View getTopView() {
		return null;
	}

	@Override
	protected View getCenterView() {
		mEntity = (MoreHairsCategoryEntity) getIntent().getSerializableExtra("DetailInfo");
		View view = getLayoutInflater().inflate(R.layout.morehair_museum_detail_act_layout, null);
		topBar = (TopBarView) view.findViewById(R.id.topbar);
		topBar.setRightState(false);
		topBar.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		categoryNameTv = (TextView) view.findViewById(R.id.categoryNameTv);
		categoryNumTv = (TextView) view.findViewById(R.id.categoryNumTv);
		moreHairDetailGridView = (GridView) view.findViewById(R.id.moreHairDetailGridView);
		morehairs_detailDownLoadTv = (TextView) view.findViewById(R.id.morehairs_detailDownLoadTv);
		morehairs_detail_dl_Rl = (RelativeLayout) view.findViewById(R.id.morehairs_detail_dl_Rl);
		morehairs_detail_dlProgressBar = (ProgressBar) view.findViewById(R.id.morehairs_detail_dlProgressBar);
		morehairs_detail_cancleDlIv = (ImageView) view.findViewById(R.id.morehairs_detail_cancleDlIv);
		morehairs_detailDownLoadTv.setOnClickListener(this);
		morehairs_detail_cancleDlIv.setOnClickListener(this);

		// Without the extra the page closes at once. The receiver and queue are then never
		// created, which the null checks in onDestroy allow for.
		if (mEntity == null) {
			finish();
			return view;
		}
		topBar.setTitle(mEntity.getCategory_name());
		categoryNameTv.setText(mEntity.getCategory_name());
		categoryNumTv.setText(String.valueOf(mEntity.getTotalnum()) + "款");

		// BaseActivity sets mRequestQueue only after this method, so the detail keeps a queue of
		// its own.
		mQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mQueue, new ImageBmpCache());
		mAdapter = new MoreHairDetailAdapter(this, listData, mQueue, mImageLoader);
		moreHairDetailGridView.setAdapter(mAdapter);

		// A finished download (DownZipTask) and a deleted pack both send this broadcast.
		mReciever = new Reciever();
		registerReceiver(mReciever, new IntentFilter("com.app.choumei.hairstyle.MoreHairMuseumFragment.update"));

		loadData();
		return view;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with registerReceiver in getCenterView, and stop() halts the
		// dispatcher threads of this page's own queue.
		if (mReciever != null) {
			unregisterReceiver(mReciever);
		}
		if (mQueue != null) {
			mQueue.stop();
		}
	}

	/**
	 * Receives the update broadcast without checking which pack it names, and reloads this page.
	 */
	class Reciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadData();
		}

	}

	/**
	 * The pack's unzip folder: the zip's base name for a server pack (as HairMuseumAdapter reads
	 * it), the category id for a pack found on disk.
	 */
	private File getUnzipDir() {
		String downUrl = mEntity.getDownurl();
		String name;
		// The dot must come after the last separator, so a name is cut only from the final path
		// segment. For packs/abc123.zip the folder is unZipDir + abc123. For packs/abc with no
		// extension, or an empty address, the category id is used instead.
		if (!TextUtils.isEmpty(downUrl) && downUrl.lastIndexOf(".") > downUrl.lastIndexOf(File.separator)) {
			name = downUrl.substring(downUrl.lastIndexOf(File.separator) + 1, downUrl.lastIndexOf("."));
		} else {
			name = mEntity.getCategory_id();
		}
		return new File(UrlConst.unZipDir + name);
	}

	private boolean isDownloaded() {
		File dir = getUnzipDir();
		// dir.list() is null when the path is not a readable directory. An existing but empty
		// folder also counts as not downloaded.
		return dir.exists() && dir.list() != null && dir.list().length > 0;
	}

	private void loadData() {
		if (isDownloaded()) {
			// The flag is set before either load, so a server response still in flight sees the
			// current state.
			mEntity.setIfDowned(true);
			showDownloaded();
			loadLocalData();
		} else {
			mEntity.setIfDowned(false);
			showDownloadButton();
			loadServerData();
		}
	}

	private void showDownloaded() {
		morehairs_detail_dl_Rl.setVisibility(View.GONE);
		morehairs_detailDownLoadTv.setVisibility(View.VISIBLE);
		// The button is not clickable once downloaded, and the click handler also returns early on
		// ifDowned.
		morehairs_detailDownLoadTv.setClickable(false);
		morehairs_detailDownLoadTv.setText(R.string.hairs_museum_down_loaded);
		morehairs_detailDownLoadTv.setBackgroundResource(R.drawable.morehairs_cateshow_dled_tv_selector);
	}

	private void showDownloadButton() {
		morehairs_detail_dl_Rl.setVisibility(View.GONE);
		morehairs_detailDownLoadTv.setVisibility(View.VISIBLE);
		// A pack without a zip address can only be viewed.
		morehairs_detailDownLoadTv.setClickable(!TextUtils.isEmpty(mEntity.getDownurl()));
		morehairs_detailDownLoadTv.setText(R.string.morehairs_download);
		morehairs_detailDownLoadTv.setBackgroundResource(R.drawable.btn_login);
		// DownZipTask reads the entity from this tag and sends it on in its success broadcast.
		morehairs_detailDownLoadTv.setTag(R.string.tag_down_obj, mEntity);
	}

	/**
	 * Reads the pack's imageinfo.txt (stored under its md5 name, like every file of the pack).
	 * Each entry of "imglist" gives one picture, named by "photo_show".
	 */
	private void loadLocalData() {
		// Cleared before the try, so a missing file or malformed JSON ends with an empty grid
		// rather than the previous list.
		listData.clear();
		File dir = getUnzipDir();
		try {
			String jsonString = FileUtils.readStr(dir.getAbsolutePath() + "/" + Md5FileNameGenerator.generator("imageinfo.txt"));
			JSONObject obj = new JSONObject(jsonString);
			JSONObject imglist = obj.optJSONObject("imglist");
			if (imglist != null) {
				Iterator<?> keys = imglist.keys();
				while (keys.hasNext()) {
					JSONObject one = imglist.optJSONObject(keys.next().toString());
					if (one == null) {
						continue;
					}
					MoreHairImgShowEntity img = new MoreHairImgShowEntity();
					// A local picture's category id is the folder name. For a server pack that is
					// the zip base name, which may differ from the category id the server branch
					// uses.
					img.setCate_id(dir.getName());
					// Files of a pack are found by the md5 of their lower-cased name, as
					// HairDlAdapter does for the cover.
					img.setPhoto_show(one.optString("photo_show").toLowerCase());
					img.setIfDowned(true);
					listData.add(img);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Notifies even when nothing was read, so the adapter reflects the cleared list.
		mAdapter.setDataChanged(listData);
	}

	/**
	 * GET to the port URL plus "Mcmhair/detail?category_id=". The response's "data" array holds
	 * one object per picture with the absolute URL "photo_show".
	 */
	private void loadServerData() {
		StringBuffer sb = new StringBuffer(UrlConst.getPortUrl());
		// The category id is appended as the only query parameter.
		sb.append("Mcmhair/detail?category_id=").append(mEntity.getCategory_id());
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(sb.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The pack may have been downloaded while the request ran.
						if (mEntity.isIfDowned()) {
							return;
						}
						JSONArray data = response.optJSONArray("data");
						listData.clear();
						if (data != null) {
							for (int i = 0; i < data.length(); i++) {
								JSONObject one = data.optJSONObject(i);
								if (one == null) {
									continue;
								}
								MoreHairImgShowEntity img = new MoreHairImgShowEntity();
								img.setCate_id(mEntity.getCategory_id());
								// Unlike the local branch, photo_show keeps its case and the
								// picture is marked not downloaded.
								img.setPhoto_show(one.optString("photo_show"));
								img.setIfDowned(false);
								listData.add(img);
							}
						}
						mAdapter.setDataChanged(listData);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the grid keeps whatever it showed before, and only a toast
						// reports the error.
						Toast.makeText(ViewMoreHairsDetailActivity.this, "网络不给力", Toast.LENGTH_SHORT).show();
					}
				});
		// The first attempt times out after 15 s. Volley then retries up to three more times,
		// scaling the timeout by the backoff multiplier, before the error listener runs.
		mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, 1.0f));
		mQueue.add(mJsonObjectRequest);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.morehairs_detailDownLoadTv: {
			// Covers both states in which the button is already set not clickable, so a stray
			// click cannot start a second download.
			if (mEntity.isIfDowned() || TextUtils.isEmpty(mEntity.getDownurl())) {
				break;
			}
			// Same flow as a row of HairMuseumAdapter: the button gives way to the progress
			// layout, and the cancel icon holds the running task.
			DownZipTask downTask = new DownZipTask(this, morehairs_detail_dlProgressBar, morehairs_detail_dl_Rl,
					morehairs_detailDownLoadTv);
			morehairs_detailDownLoadTv.setVisibility(View.GONE);
			morehairs_detail_dlProgressBar.setProgress(0);
			morehairs_detail_dl_Rl.setVisibility(View.VISIBLE);
			morehairs_detail_cancleDlIv.setTag(downTask);
			// When the download finishes, its broadcast makes the receiver rerun loadData. That
			// swaps the progress layout for the downloaded state.
			downTask.execute(mEntity.getDownurl());
			break;
		}
		case R.id.morehairs_detail_cancleDlIv: {
			// The tag is null until a download has started from this page, so a cancel click
			// before that does nothing.
			DownZipTask stoppedTask = (DownZipTask) v.getTag();
			if (null != stoppedTask) {
				// Cancelling only sets the task's stop flag; the task itself decides when to halt.
				stoppedTask.setStopFlag(true);
			}
			break;
		}
		default:
			break;
		}
	}

}
