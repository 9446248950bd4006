/*
 * Feeds a list of poster entries to a list view, reusing row views through a holder and filling
 * each row's counts, a name with smiley spans, and an image requested from a bitmap cache. Callers
 * load entries with addItemTop, which replaces the list, or addItemLast, which appends. Neither
 * method notifies the list view, so that step stays with the caller. The constructor fixes the
 * requested image width at half the screen width and a cache directory under
 * UrlConst.HeadPortraitDir. getView passes both to the cache for every row, together with a height
 * scaled to the image's proportions.
 */
package com.app.choumei.hairstyle.view.discover.findhair.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.PosterEntity;
import com.app.choumei.hairstyle.simley.SmileyParser;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;

import java.util.LinkedList;
import java.util.List;

public class HairScanListAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	Context context;
	private ImageLoader mImageLoader;

	private RequestQueue mRequestQueue;

	/**
	 * Backing list, created once in the constructor and afterwards only cleared or appended to, so
	 * it is not null once the adapter is built.
	 */
	private LinkedList<PosterEntity> data;

	@SuppressWarnings("deprecation")
	Drawable defDrawable;
	private SmileyParser parser;

	public HairScanListAdapter(Context context, RequestQueue requestQueue,
			ImageLoader imageLoader) {
		this.context = context;
		parser = SmileyParser.getInstance();
		this.mInflater = LayoutInflater.from(context);
		defDrawable = context.getResources().getDrawable(
				R.drawable.hairscan_loading);
		mBmpCache = new ImageBmpCache();
		pathDir = UrlConst.HeadPortraitDir + "/HairScan/";
		// Every image is requested at half the screen width, e.g. 540 px on a 1080 px wide screen.
		reqWid=context.getResources().getDisplayMetrics().widthPixels/2;
		data = new LinkedList<PosterEntity>();
		mRequestQueue = requestQueue;
		mImageLoader = imageLoader;
	}

	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItemLast(List<PosterEntity> datas) {
		data.addAll(datas);
	}

	public void clearData() {
		if(data!=null){
			data.clear();
		}
	}

	/**
	 * Empties the list before copying the new entries in order, so the adapter then holds only
	 * this batch.
	 */
	public void addItemTop(List<PosterEntity> datas) {
		clearData();
		for (PosterEntity info : datas) {
			data.add(info);
		}
	}

	String pathDir = "";
	private ImageBmpCache mBmpCache;
	int reqWid;

	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		PosterEntity entity = data.get(position);

		ViewHolder mHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.poster_item_two, null);
			mHolder = new ViewHolder();
			mHolder.mImageView = (MyImageView) convertView
					.findViewById(R.id.poster_item_displayIv);
			mHolder.posterName = (TextView) convertView
					.findViewById(R.id.poster_nameTv);
			mHolder.scanNum = (TextView) convertView
					.findViewById(R.id.poster_scanNumTv);
			mHolder.praiseNum = (TextView) convertView
					.findViewById(R.id.poster_praiseNumTv);
			mHolder.commentNum = (TextView) convertView
					.findViewById(R.id.poster_commentNumTv);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// The image URL is stored as the view's tag and read back below as the key passed to the
		// cache.
		mHolder.mImageView.setTag(entity.getImgUrl());
		if (entity != null) {

			mHolder.scanNum.setText(entity.getReadnum());
			mHolder.praiseNum.setText(entity.getPraisenum());
			mHolder.commentNum.setText(entity.getCommentnum());

			CharSequence convertContent = parser
					.addSmileySpans(entity.getName());

			mHolder.posterName.setText(convertContent);
			// Width and height arrive as strings, and an empty or non-numeric value is treated
			// as zero here.
			int hei = 0;
			int wid = 0;
			try {
				hei = Integer.parseInt(entity.getHeight());
				wid = Integer.parseInt(entity.getWid());
			} catch (NumberFormatException e) {
				wid = 0;
			}
			// Keeps the image's aspect ratio at the fixed width: a 600 wide, 900 high image on a
			// 1080 px screen gives 540 * 900 / 600 = 810. Without both sizes the screen height is
			// used instead.
			int reqHei;
			if (hei == 0 || wid == 0) {
				reqHei = context.getResources().getDisplayMetrics().heightPixels;
			} else {
				reqHei = reqWid * hei / wid;
			}
			mHolder.mImageView.setImageWidth(wid);
			mHolder.mImageView.setImageHeight(hei);
			mBmpCache.getBmpFromCache(mHolder.mImageView,
					(String) mHolder.mImageView.getTag(), reqWid, reqHei, wid, hei,
					pathDir, defDrawable, false,
					AndroidUtils.getImgFormatByUrl((String) mHolder.mImageView.getTag()),
					true, true);

		}

		return convertView;
	}

	class ViewHolder {

		MyImageView mImageView;
		TextView posterName;
		TextView scanNum;
		TextView praiseNum;
		TextView commentNum;

	}

}
