/*
 * A grid adapter that shows the hairstyles of one category, each with a download button, and saves
 * the chosen try-on image to the external cache. On each bind it asks the database whether the
 * hairstyle is already downloaded. If it is not, a tap starts an AsyncDownloadBitmapTask that
 * streams the image to disk and posts progress messages to a UIHandler made for that one item. The
 * handler shows the percentage while the recycled view still shows that item. When the download
 * completes, it records the hairstyle and its category in the database, lowers the category's
 * new-item count and stores the category on the application object.
 */
package com.app.choumei.hairstyle.view.discover.changehair.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Picture;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.dorlavo.anaf.util.LogUtil;

import com.app.choumei.hairstyle.MyApplication;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.HairstyleCategory;
import com.app.choumei.hairstyle.bean.HairstyleVO;
import com.app.choumei.hairstyle.crouton.Crouton;
import com.app.choumei.hairstyle.db.DatabaseService;
import com.app.choumei.hairstyle.inject.NetUtil;
import com.app.choumei.hairstyle.util.Md5FileNameGenerator;
import com.app.choumei.hairstyle.util.SaveOrLoadImage;
import com.app.choumei.hairstyle.util.Tools;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class HairViewByCategoryAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	private List<HairstyleVO> pictures;
	
	public List<HairstyleVO> getPictures() {
		return pictures;
	}

	public void setPictures(List<HairstyleVO> pictures) {
		this.pictures = pictures;
	}

	public static String HairstyleVO = "HairstyleVO";
	/**
	 * Message code for progress and completion; failure is posted as -1.
	 */
	public static final int PROCESSING = 1;
	
	/**
	 * View id below which the failure banner is shown.
	 */
	private int topContainerResID;
	
	//二级分类
	private HairstyleCategory mCategory;
	//数据库帮助类
	private DatabaseService ds;

	//gridview 适配器
	public HairViewByCategoryAdapter(Context context, HairstyleCategory category,int topContainerResID) {
		mContext = context;
		mCategory = category;
		ds = new DatabaseService(mContext);
		inflater = LayoutInflater.from(context);
		// The list starts empty so that addPictureSet can append before setPictures is ever
		// called.
		pictures = new ArrayList<HairstyleVO>();
		this.topContainerResID = topContainerResID;
	}

	@Override
	public int getCount() {
		// Null check because setPictures can assign null.
		return (null != pictures ? pictures.size() : 0);
	}

	/**
	 * Appends a page of items and refreshes; null or empty input returns early without a refresh.
	 */
	public void addPictureSet(List<HairstyleVO> pics) {
		if (pics == null || pics.size()==0) {
			return;
		}
		pictures.addAll(pics);
		notifyDataSetChanged();
	}
	/**
	 * Replaces the whole list; null or empty input leaves the current items in place instead of
	 * clearing them.
	 */
	public void addPictureNoNet(List<HairstyleVO> pics) {
		if (pics == null || pics.size()==0) {
			return;
		}
		pictures.clear();
		pictures.addAll(pics);
		notifyDataSetChanged();
	}
	
	public void deleteItem(Picture pic) {
		pictures.remove(pic);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids follow positions rather than items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HairViewHolder viewHolder = null;
		View v = convertView;
		final HairstyleVO vo = pictures.get(position);
		if (v == null) {
			v = inflater.inflate(R.layout.hair_category_griditem, parent,
					false);

			viewHolder = new HairViewHolder();
			viewHolder.downloadBtn = (Button) v.findViewById(R.id.down_arrow_btn);
			viewHolder.image = (ImageView) v.findViewById(R.id.image);
			viewHolder.progressBar = (Button) v.findViewById(R.id.progressBtn);
			viewHolder.tryonDownLoadedHairBtn = (Button) v.findViewById(R.id.tryon_downloaded_Btn);
			// The try-on button is hidden only when the row is first inflated, not on rebinding.
			viewHolder.tryonDownLoadedHairBtn.setVisibility(View.GONE);
			v.setTag(viewHolder);
		}
		// A recycled row skips inflation, so its holder is read back from the tag.
		if (viewHolder == null && v != null) {
			if (v.getTag() instanceof HairViewHolder) {
				viewHolder = (HairViewHolder) v.getTag();
			}
		}

		final HairViewHolder holder = viewHolder;
		final Button downloadBtn = holder.downloadBtn;
		final Button progressBtn = holder.progressBar;
		final Button tryHairDownLoadBtn = holder.tryonDownLoadedHairBtn;
		// Tagging the progress button with this item lets handlers from earlier downloads compare
		// by identity and skip UI updates once the row shows another item.
		progressBtn.setTag(vo);
		Picasso.with(mContext).load(vo.getpShow())
		.placeholder(R.drawable.general_loading)
		.error(R.drawable.general_loading)
		.into(holder.image);
		// The downloaded state is re-read from the database on every bind, so a finished download
		// shows correctly after the row is rebound.
		if (ds.findHairDownload(vo.getId()) == false) {
			downloadBtn.setVisibility(View.VISIBLE);
			progressBtn.setVisibility(View.VISIBLE);
			 // Clears a percentage left over from the item this recycled row showed before.
			 progressBtn.setText("");
			// 添加点击事件-下载
			holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MobclickAgent.onEvent(mContext, "发型下载", "发型下载调用");
					downloadBtn.setVisibility(View.GONE);
					// The handler is created in the click callback on the UI thread, so
					// handleMessage runs there while the task posts from its background thread.
					UIHandler handler = new UIHandler(mContext, progressBtn,
							downloadBtn, tryHairDownLoadBtn, vo);
					if (NetUtil.checkNetAvailable(mContext)) {
						AsyncDownloadBitmapTask task = new AsyncDownloadBitmapTask(
								mContext, vo.getpTry(), handler);
						task.execute();
					} else {
						Toast.makeText(mContext, R.string.msg_network_out, 1000)
								.show();
					}
				}
			});
		} else {
			// Already downloaded: the row shows only the thumbnail.
			downloadBtn.setVisibility(View.GONE);
			progressBtn.setVisibility(View.GONE);
			holder.tryonDownLoadedHairBtn.setVisibility(View.GONE);
		}

		return v;

	}

	class HairViewHolder {
		public Button downloadBtn;
		public ImageView image;
		public Button progressBar;
		public Button tryonDownLoadedHairBtn;
	}

	class UIHandler extends Handler {
		private Context mContext;
		private Button mProgress;
		private Button mDownload;
		private Button tryonDownLoadedHairBtn;
		private HairstyleVO hairVO;

		UIHandler(Context context, Button progress, Button download,Button mTryonDownLoadedHairBtn, HairstyleVO vo) {
			mContext = context;
			mProgress = progress;
			hairVO = vo;
			mDownload = download;
			tryonDownLoadedHairBtn=mTryonDownLoadedHairBtn;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case PROCESSING:
				// "size" is the cumulative byte count. For example, 51200 of 204800 bytes gives
				// 0.25, which shows as 25%.
				int tmp = (int) msg.getData().getLong("size");
				int totalLength = msg.getData().getInt("filelength");
				float num = (float) tmp / (float) totalLength;

				int result = (int) (num * 100);
				boolean bound = mProgress.getTag() == hairVO;
				// An unknown length arrives as -1 and would give a negative percentage, so the
				// text is only set for positive lengths.
				if (bound && totalLength > 0) {
					mProgress.setText(result + "%");
				}
				LogUtil.e("HairViewByCategoryAdapter", result + "");
				// With a known length, the message for the last chunk meets this test. With an
				// unknown length, the task sends one extra message whose length equals the byte
				// count.
				if(tmp==totalLength){
					if (bound) {
						mProgress.setVisibility(View.GONE);
					}
					// The database writes run even when the row was recycled; only the view
					// changes depend on bound.
					hairVO.setCategoryID(mCategory.getId());
					if (!ds.isHairCategoryExist(mCategory)) {// 发型分类不存在时,将发型分类入库
						ds.saveSingleHairCategory(mCategory);
					}
					
					ds.saveHairDownload(hairVO,1);
					
					// Each completed download lowers the shared category's new count by one and
					// saves it for this category.
					mCategory.setNewAddCount(mCategory.getNewAddCount()-1);
					
					ds.updateSecondCategoryNewCount(hairVO.getCategoryID(),mCategory.getNewAddCount());
					MyApplication app = (MyApplication) mContext.getApplicationContext();
					app.currentViewCategory = mCategory;
				}
				break;
			case -1:
				if (mProgress.getTag() == hairVO) {
					mProgress.setText("");
					mProgress.setVisibility(View.VISIBLE);
					mDownload.setVisibility(View.VISIBLE);
				}
				// The context is cast to Activity, so the adapter has to be built with an Activity
				// for the failure path.
				Crouton.clearCroutonsForActivity((Activity)mContext);
				Tools.showFailCustomViewInCroutonBelow(mContext, R.string.downloaderror,
						topContainerResID);
				break;
			}
		}
	}

	class AsyncDownloadBitmapTask extends AsyncTask<Void, Void, Void> {
		public int contentLength;
		Boolean cancelTask = true;
		Handler publishProgressHandler;
		String url;
		private Context mContext;

		AsyncDownloadBitmapTask(Context context, String url, Handler handler) {
			// The item holds a relative path that is joined to the base URL.
			this.url = UrlConst.HTTP_URL_BASE + url;
			this.publishProgressHandler = handler;
			this.mContext = context;
		}

		protected void stopIt() {
			cancelTask = false;
		}
		
		
		@Override
		protected Void doInBackground(Void... params) {
			InputStream input = null;
			OutputStream output = null;
			try {
				URL u = new URL(url);
				URLConnection connection = u.openConnection();
				connection.connect();
				// getContentLength returns -1 when the server sends no length.
				int fileLength = connection.getContentLength();
				contentLength = fileLength;
				input = new BufferedInputStream(u.openStream());

				// The file name comes from an MD5 of the full URL, so downloading the same URL
				// again writes to the same cache file.
				String filename = Md5FileNameGenerator.generator(url);

				File sf = new File(
						(SaveOrLoadImage.getExternalCacheDir(mContext)),
						filename);
				output = new FileOutputStream(sf);
				// One progress message is sent per read of up to 1024 bytes, so a 100 KB file
				// sends at least 100 messages.
				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
					total += count;
					Message msg = publishProgressHandler.obtainMessage();
					msg.what = PROCESSING;
					msg.getData().putLong("size", total);
					msg.getData().putInt("filelength", contentLength);
					publishProgressHandler.sendMessage(msg);
				}
				output.flush();
				output.close();
				input.close();
				// With no known length, a final message sets the length to the bytes read so that
				// the handler's completion test passes.
				if (contentLength < 0) {
					Message msg = publishProgressHandler.obtainMessage();
					msg.what = PROCESSING;
					msg.getData().putLong("size", total);
					msg.getData().putInt("filelength", (int) total);
					publishProgressHandler.sendMessage(msg);
				}

			} catch (Exception e) {
				// Any failure, including one partway through the stream, posts -1 so the handler
				// restores the buttons.
				e.printStackTrace();
				Message msg = publishProgressHandler.obtainMessage();
				msg.what = -1;
				publishProgressHandler.sendMessage(msg);
			} finally {
				// The streams are closed again here so they are released on the exception path
				// too.
				closeQuietly(output);
				closeQuietly(input);
			}
			return null;

		}

		private void closeQuietly(Closeable c) {
			if (c != null) {
				try {
					c.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
