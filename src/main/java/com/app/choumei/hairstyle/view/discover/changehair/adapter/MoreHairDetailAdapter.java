/*
 * An adapter that fills a list with hairstyle images. Entries already downloaded load from the
 * unzipped folder of their category through ImageBmpCache. The others are fetched through the
 * Volley ImageLoader passed in by the caller. Each row's holder keeps its pending network request
 * so it can be cancelled when the row is rebound.
 */
package com.app.choumei.hairstyle.view.discover.changehair.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.MoreHairImgShowEntity;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;

import java.util.ArrayList;

public class MoreHairDetailAdapter extends BaseAdapter {
	Context mContext;
	Drawable defDrawable;
	LayoutInflater mLayoutInflater;
	ArrayList<MoreHairImgShowEntity> listData;
	ImageBmpCache mBmpCache;
	String zoneIndexFileDir;
	private ImageLoader mImageLoader;

	/**
	 * The caller's list is stored by reference, not copied.
	 */
	public MoreHairDetailAdapter(Context context,ArrayList<MoreHairImgShowEntity> mListData,RequestQueue mQueue, ImageLoader imageLoader) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		listData = mListData;
		mBmpCache = new ImageBmpCache();
		defDrawable = context.getResources().getDrawable(R.drawable.hairscan_loading);
		zoneIndexFileDir = UrlConst.HeadPortraitDir + "zone/";
		mImageLoader = imageLoader;
	}

	/**
	 * Swaps in a new list reference and refreshes the rows.
	 */
	public void setDataChanged(ArrayList<MoreHairImgShowEntity> mListData) {
		listData = mListData;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// No null check here, so the list passed in must not be null.
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the entity's hashCode.
		return listData.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		MoreHairImgShowEntity mEntity = (MoreHairImgShowEntity) getItem(position);
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.more_hairs_detail_item, null);
			mViewHolder.morehair_detailIv = (MyImageView) convertView.findViewById(R.id.morehair_detailIv);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// The local folder is unZipDir, then the category id, then a slash. For example, category
		// 12 gives unZipDir + "12/".
		StringBuilder sb = new StringBuilder(UrlConst.unZipDir);
		sb.append(mEntity.getCate_id()).append("/");
		// Cancels the network request left from this row's earlier entity so that a late response
		// cannot paint the wrong image.
		if (mViewHolder.imageContainer != null) {
			mViewHolder.imageContainer.cancelRequest();
			mViewHolder.imageContainer = null;
		}
		if (mEntity.isIfDowned()) {
			mBmpCache.getBmpFromCache(mViewHolder.morehair_detailIv,mEntity.getPhoto_show(), 0, 0, 0, 0, sb.toString(), defDrawable, false, null, false, true);
		} else {
			//下载取缩略图
			ImageLoader.ImageListener mListener = ImageLoader.getImageListener(mViewHolder.morehair_detailIv, 
					 R.drawable.hairscan_loading,
					 R.drawable.hairscan_loading);
			AndroidUtils.dipTopx(80f, mContext);
			// The container is kept in the holder so the request can be cancelled when the row is
			// reused.
			mViewHolder.imageContainer = mImageLoader.get(mEntity.getPhoto_show(), mListener);
		}
		return convertView;
	}

	class ViewHolder {
		MyImageView morehair_detailIv;
		ImageLoader.ImageContainer imageContainer;
	}
}
