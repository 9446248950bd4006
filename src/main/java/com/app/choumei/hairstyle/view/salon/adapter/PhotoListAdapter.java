/*
 * Feeds a grid of thumbnails from a list of TopicImage, loading each through Volley's ImageLoader
 * on the given request queue with a bitmap cache. Each cell's Holder keeps the ImageContainer of
 * its last request, and getView cancels it before starting the next, so the reply for the image a
 * reused cell showed before is dropped.
 */
package com.app.choumei.hairstyle.view.salon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.bean.TopicImage;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;

import java.util.ArrayList;

/**
 * 门店相册表格：每格显示一张作品的缩略图，位置即列表下标。
 */
public class PhotoListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<TopicImage> data;
	private ImageLoader mImageLoader;
	/** 缩略图请求的最大边长（像素），约为屏幕宽度的三分之一 */
	private int reqSize;

	public PhotoListAdapter(Context context, ArrayList<TopicImage> data, RequestQueue mRequestQueue) {
		this.context = context;
		this.data = data;
		mImageLoader = new ImageLoader(mRequestQueue, new ImageBmpCache());
		// Request size is a third of the screen width; at 1080 px wide each thumbnail is asked for
		// at most 360 by 360 px.
		reqSize = context.getResources().getDisplayMetrics().widthPixels / 3;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (null == convertView) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_salon_photo_list, null);
			holder.iv_photo_list = (MyImageView) convertView.findViewById(R.id.iv_photo_list);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		TopicImage image = data.get(position);
		if (null != holder.container) {
			holder.container.cancelRequest();
			holder.container = null;
		}
		// A null entry leaves the cell's image as it was once the old request is cancelled.
		if (null != image) {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.iv_photo_list, R.drawable.zhanweitu, R.drawable.zhanweitu);
			holder.container = mImageLoader.get(image.getThumbimg(), listener, reqSize, reqSize);
		}
		return convertView;
	}

	class Holder {
		MyImageView iv_photo_list;
		/**
		 * The request for the image this cell currently shows; null on a fresh cell.
		 */
		ImageLoader.ImageContainer container;
	}

}
