/*
 * Pager adapter that builds each page lazily from a list of TopicImage. instantiateItem asks
 * ImageBmpCache to load the image into a MyImageView. When the bitmap arrives, the callback puts
 * it into a PhotoView and only then adds that view to the container. pendingViews holds pages
 * whose bitmap has not arrived yet. destroyItem removes a page from that set, so a late callback
 * for a discarded page is ignored rather than adding a stale view.
 */
package com.app.choumei.hairstyle.imagehandle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.bean.TopicImage;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ViewPagerAdapter extends PagerAdapter {

	private Context context;
	/**
	 * Static, so it is shared by every adapter instance; constructing a new adapter replaces the
	 * list that getCount and instantiateItem of any existing instance read.
	 */
	private static ArrayList<TopicImage> sDrawables;
	private List<View> vHiddenList;
	private String scanInfoFileDir;
	private final Set<View> pendingViews = new HashSet<View>();

	public ViewPagerAdapter(Context cx,
			ArrayList<TopicImage> _sDrawables, List<View> vHiddenList, String scanInfoFileDir) {
		super();
		this.context = cx;
		sDrawables = _sDrawables;
		this.vHiddenList = vHiddenList;
		this.scanInfoFileDir =scanInfoFileDir;
	}

	@Override
	public int getCount() {
		return sDrawables.size();
	}

	@Override
	public View instantiateItem(final ViewGroup container, final int position) {
		final PhotoView photoView = new PhotoView(container.getContext(),
				vHiddenList);
		final ImageBmpCache mBmpCache = new ImageBmpCache();
		MyImageView image = new MyImageView(context);
		// The placeholder is set on the whole container and stays until the first bitmap arrives
		// and clears it.
		container.setBackgroundResource(R.drawable.zhanweitu_big);
		pendingViews.add(photoView);
		
		image.setOnLoadImageListener(new MyImageView.onLoadImageListener() {
			@Override
			public void onLoad(Bitmap bitmap) {
			    // remove returns false when destroyItem already dropped this page, or when this
			    // callback already ran once, so each PhotoView is added to the container at most
			    // once.
			    if (!pendingViews.remove(photoView)) {
			    	return;
			    }
			    BitmapDrawable bd =new BitmapDrawable(bitmap);
			    int wid =bd.getIntrinsicWidth();
			    int hei =bd.getIntrinsicHeight();
			    
			    container.setBackgroundDrawable(null);
			    photoView.setImageDrawable(bd);
			    // 横图高度自适应，竖图铺满
			    if (wid >hei) {
			    	
			    	// -1 is MATCH_PARENT and -2 WRAP_CONTENT; an 800x600 image takes this branch,
			    	// while 600x800 or a square 500x500 fills both dimensions below.
			    	container.addView(photoView,-1,-2);
			    }	else {
			    	container.addView(photoView,-1,-1);
				}
			}
		});
		mBmpCache.getBmpFromCache(image, sDrawables.get(position).getImg(),
				sDrawables.get(position).getWidth(), sDrawables.get(position).getHeight(), 0, 0,
				scanInfoFileDir, null, false,
				AndroidUtils.getImgFormatByUrl(sDrawables.get(position).getImg()), false, true);
		
			
		// The returned view is the key isViewFromObject compares against; it is not a child of the
		// container until the load callback adds it.
		return photoView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		pendingViews.remove(object);
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
}
