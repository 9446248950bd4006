/*
 * Builds one PhotoView per page for a JSONArray of pictures. Each page asks ImageBmpCache for its
 * bitmap, with an unattached MyImageView as the callback that puts the bitmap into the PhotoView.
 * Pages are added to the pager's container directly, and the page view itself is the key object
 * the pager tracks.
 */
package com.app.choumei.hairstyle.imagehandle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 大图浏览的页面：每页一张可缩放的图片（数组里的图片地址，或带 img 字段的对象），
 * 点一下图片关闭所在的页面。
 */
public class SingleClickViewPagerAdapter extends PagerAdapter {

	private JSONArray images;
	private ImageBmpCache mBmpCache = new ImageBmpCache();

	public SingleClickViewPagerAdapter(JSONArray images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.length();
	}

	private String getUrl(int position) {
		Object item = images.opt(position);
		if (item instanceof JSONObject) {
			// An object entry gives its img field, or "" when it has no such field.
			return ((JSONObject) item).optString("img");
		}
		// Any other entry is used as text, and an index with nothing at it gives null.
		return item == null ? null : item.toString();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Context context = container.getContext();
		// No views to hide, so a single tap only fires the click listener below.
		final PhotoView photoView = new PhotoView(context, null);
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an Activity context can be finished. With any other context, the tap does
				// nothing.
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
		// Never added to the layout; it only receives the loaded bitmap.
		MyImageView loader = new MyImageView(context);
		loader.setOnLoadImageListener(new MyImageView.onLoadImageListener() {
			@Override
			public void onLoad(Bitmap bitmap) {
				photoView.setImageBitmap(bitmap);
			}
		});
		// 按屏幕大小解码
		int screenW = context.getResources().getDisplayMetrics().widthPixels;
		int screenH = context.getResources().getDisplayMetrics().heightPixels;
		mBmpCache.getBmpFromCache(loader, getUrl(position), screenW, screenH, 0, 0, null, null, false,
				null, false, true);
		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return photoView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the page view itself.
		return view == object;
	}
}
