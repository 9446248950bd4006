/*
 * Binds a list of topics to grid cells. Each cell shows the topic's image, name and brief, and
 * opens the topic's detail page when tapped. getView reuses recycled cells through a ViewHolder.
 * The holder also keeps the cell's pending image request so it can be cancelled when the cell is
 * rebound. setData swaps the list and redraws.
 */
package com.app.choumei.hairstyle.view.discover.findhair.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.bean.ZhuantiVO;
import com.app.choumei.hairstyle.view.discover.findhair.SpecialDetailActivity;
import com.app.choumei.hairstyle.widget.MyImageView;

import java.util.ArrayList;

/**
 * 专题表格：每格显示专题图片、名称和简介，点击进入专题详情（SpecialDetailActivity，extra "ZhuanTiID"）。
 */
public class ZhuantiAdapter extends BaseAdapter {

	/**
	 * May be null; getCount then reports an empty grid.
	 */
	private ArrayList<ZhuantiVO> data;
	private Context context;
	private LayoutInflater mInflater;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	public ZhuantiAdapter(ArrayList<ZhuantiVO> data, Context context, RequestQueue requestQueue, ImageLoader imageLoader) {
		this.data = data;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.mRequestQueue = requestQueue;
		this.mImageLoader = imageLoader;
	}

	/**
	 * Keeps the caller's list by reference and redraws the grid.
	 */
	public void setData(ArrayList<ZhuantiVO> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.zhuanti_category_item, null);
			mHolder = new ViewHolder();
			mHolder.zhuanti_categoryIv = (MyImageView) convertView.findViewById(R.id.zhuanti_categoryIv);
			mHolder.zhuanti_cateTitleTv = (TextView) convertView.findViewById(R.id.zhuanti_cateTitleTv);
			mHolder.zhuanti_cate_BriefInfoTv = (TextView) convertView.findViewById(R.id.zhuanti_cate_BriefInfoTv);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final ZhuantiVO vo = data.get(position);
		mHolder.zhuanti_cateTitleTv.setText(vo.getName());
		mHolder.zhuanti_cate_BriefInfoTv.setText(vo.getBrief());
		// The loading drawable is used both while the image loads and when loading fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(mHolder.zhuanti_categoryIv,
				R.drawable.hairscan_loading, R.drawable.hairscan_loading);
		// A recycled cell may still be waiting for its previous topic's image. Cancelling that
		// request keeps the late image from landing on the new topic.
		if (mHolder.imageContainer != null) {
			mHolder.imageContainer.cancelRequest();
		}
		mHolder.imageContainer = mImageLoader.get(vo.getImg(), listener);
		// The listener is set on every bind, so a recycled cell opens the topic it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SpecialDetailActivity.class);
				// The detail page gets the topic's category id under the key ZhuanTiID.
				intent.putExtra("ZhuanTiID", vo.getCategoryId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the cell's views plus its current image request between binds.
	 */
	class ViewHolder {
		MyImageView zhuanti_categoryIv;
		TextView zhuanti_cateTitleTv;
		TextView zhuanti_cate_BriefInfoTv;
		ImageLoader.ImageContainer imageContainer;
	}

}
