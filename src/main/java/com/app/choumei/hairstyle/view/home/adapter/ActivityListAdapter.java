/*
 * Adapts a JSON array of activity entries into a list of banner images, one per entry, loaded from
 * each entry's "thumb" URL through a bitmap cache. A new image view is built for every row, and
 * each row has a fixed size of 162 by 58.5 density-independent pixels.
 */
package com.app.choumei.hairstyle.view.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.util.Util;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityListAdapter extends BaseAdapter {
	private Context context;
	private JSONArray data;
	private ImageBmpCache mBmpCache;

	public ActivityListAdapter(Context context, JSONArray data,RequestQueue mRequestQueue) {
		this.context = context;
		this.data = data;
		// Each adapter has its own cache, so cached bitmaps are not shared with the other
		// adapters.
		mBmpCache  = new ImageBmpCache();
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
		// The context is cast to Activity to read the screen density, so the adapter must be built
		// with an Activity. On a density-2.0 screen a row is 324 by 117 pixels.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams((int)(162*Util.getDensity((Activity) context)),(int)(58.5*Util.getDensity((Activity) context)));
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// optJSONObject returns null for a missing or non-object entry; that row then shows an
		// empty image view.
		JSONObject json = data.optJSONObject(i);
		if (json!=null) {
			String url = json.optString("thumb");
			// Requests the bitmap at 324 by 117, the row size at density 2.0, with the
			// shouye_image drawable as the placeholder.
			mBmpCache.getBmpFromCache(image, url, 324, 117, 0, 0, UrlConst.SALON_PATH, 
					context.getResources().getDrawable(R.drawable.shouye_image), false, 
					AndroidUtils.getImgFormatByUrl(url), false, true);
		}
		return image;
	}
}
