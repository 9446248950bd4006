/*
 * Adapts a JSON array of advert entries into full-size Gallery pages, one image view per entry,
 * loaded through a bitmap cache from each entry's "img" URL. A fresh view is built on every call.
 */
package com.app.choumei.hairstyle.view.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdListAdapter extends BaseAdapter {
	private Context context;
	private JSONArray data;
	private ImageBmpCache mBmpCache;

	public AdListAdapter(Context context, JSONArray data,RequestQueue mRequestQueue) {
		this.context = context;
		this.data = data;
		mBmpCache = new ImageBmpCache();
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int i) {
		return data.optJSONObject(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		MyImageView image = new MyImageView(context);
		// Filling the Gallery cell with FIT_XY stretches the image to the cell, whatever its
		// aspect ratio.
		Gallery.LayoutParams params = new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,Gallery.LayoutParams.MATCH_PARENT);
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		JSONObject json = data.optJSONObject(i);
		if (json!=null) {
			String url = json.optString("img");
			// Requests a 720 by 225 bitmap, a 3.2:1 banner shape, with the shouye_image drawable
			// shown until it loads.
			mBmpCache.getBmpFromCache(image, url, 720, 225, 0, 0, UrlConst.SALON_PATH, 
					context.getResources().getDrawable(R.drawable.shouye_image), false, 
					AndroidUtils.getImgFormatByUrl(url), false, true);
		}
		return image;
	}
}
