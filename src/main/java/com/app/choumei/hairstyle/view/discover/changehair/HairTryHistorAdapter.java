/*
 * Feeds a grid of try-on pictures, decoding each one's bitmap in getView from a file path or a
 * drawable resource id. Whenever the list is found empty, it posts message 0 to the caller's
 * handler so the screen can show a placeholder. It records every image view that holds a bitmap so
 * recycleImgListBmp can free them all at once.
 */
package com.app.choumei.hairstyle.view.discover.changehair;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.util.ImageUtils;
import com.app.choumei.hairstyle.widget.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class HairTryHistorAdapter extends BaseAdapter {

	private List<HistoryPicture> pictures;

	private LayoutInflater inflater;

	private Context mContext;

	private Handler mHandler;
	// 自己建的list来保存genera过的mImageView
	ArrayList<MyImageView> imgViews = new ArrayList<MyImageView>();

	public HairTryHistorAdapter(final String[] titles, final String[] images, final Context context, final Handler handler) {
		this.mContext = context;
		pictures = new ArrayList<HistoryPicture>();
		inflater = LayoutInflater.from(mContext);
		// Entries are paired by index, so titles must be at least as long as images.
		for (int i = 0; i < images.length; i++) {
			HistoryPicture picture = new HistoryPicture(titles[i], images[i]);
			pictures.add(picture);
		}
		this.mHandler = handler;
	}

	@Override
	public int getCount() {
		int size = 0;
		if (pictures != null) {
			if (pictures.size() == 0) {
				// The message is sent on every getCount call while the list is empty, not just
				// once.
				mHandler.sendEmptyMessage(0);
			}
			size = pictures.size();
		} else {
			mHandler.sendEmptyMessage(0);
		}
		return size;
	}

	public void deleteItem(HistoryPicture pic) {
		pictures.remove(pic);
		notifyDataSetChanged();
		// Removing the last picture triggers the same empty signal as getCount.
		if (pictures.size() == 0) {
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 释放内存使用
	 */
	public void recycleImgListBmp() {
		for (int i = 0; i < imgViews.size(); i++) {
			final MyImageView mIv = imgViews.get(i);
			mIv.recycleBitmap();
		}
	}

	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final HistoryPicture hp = pictures.get(position);
		HistoryTryViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.my_hairtry_model_item, parent, false);
			holder = new HistoryTryViewHolder();
			holder.image = (MyImageView) view.findViewById(R.id.collect_image);
			System.out.println("hahahahahahahaah");
			view.setTag(holder);
		} else {
			holder = (HistoryTryViewHolder) view.getTag();
			// A reused row frees its previous bitmap and leaves the tracking list, so each live
			// view appears there at most once.
			if (holder.image != null) {
				holder.image.recycleBitmap();
				imgViews.remove(holder.image);
			}
		}
		int reqWid = AndroidUtils.dipTopx(160.0F, mContext);
		// A leading "/" marks a file path decoded to 160 dp wide; otherwise the path must be a
		// numeric resource id, or parseInt throws.
		if (hp.getPath() != null && hp.getPath().startsWith("/")) {
			holder.image.setMyBitmap(ImageUtils.getImage(hp.getPath(), reqWid));
		} else {
			holder.image.setMyBitmap(ImageUtils.getImageBmpByRes(Integer.parseInt(hp.getPath()), mContext.getResources(), 200));

		}

		imgViews.add(holder.image);
		return view;
	}

}
