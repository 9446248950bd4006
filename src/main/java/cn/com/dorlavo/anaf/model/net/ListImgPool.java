/*
 * Binds bitmaps to list-row ImageViews, either as the image source or as a background, using a
 * cached bitmap right away or else requesting a scaled load sized to the view. The map records,
 * keyed by each view's hash code, the latest position that view was asked to show. The
 * asynchronous callback applies its bitmap only while the view is still mapped to the same
 * position, so a recycled row never gets an older row's image. An optional callback reports 0 for
 * a cache hit and 1 for a remote load.
 */
package cn.com.dorlavo.anaf.model.net;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import cn.com.dorlavo.anaf.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class ListImgPool {
	
	/**
	 * Shared by every load call and its callbacks; entries are overwritten per view and never
	 * removed.
	 */
	private Map<String, Integer> sign = new HashMap<String, Integer>(6);
	
	public void loadImage4BG(String remoteUrl, final ImageView imageView, final int position){
		loadImage(remoteUrl, imageView, position, false, null);
	}
	
	public void loadImage4Src(String remoteUrl, final ImageView imageView, final int position){
		loadImage(remoteUrl, imageView, position, true, null);
	}
	
	
	public void loadImage(String remoteUrl, final ImageView imageView, final int position, final boolean isSrc, final CompleteCallBack callBack){
		// Overwrites the view's previous position, so a later request for a recycled view
		// invalidates any earlier pending load.
		Integer indexoff = sign.put(imageView.hashCode() + "", position);
		LogUtil.i("loadImgList", "start key = " + imageView.toString() + " index" + position + " indexoff = " + indexoff);
		Bitmap temp = BitmapCache.getInstance().get(remoteUrl);
		if(temp != null){
				if(isSrc){
					imageView.setImageBitmap(temp);
				}else{
					imageView.setBackgroundDrawable(new BitmapDrawable(temp));
				}
			if(callBack != null)
				callBack.onCompletion(0);
			LogUtil.v("loadImgList", "本地获得并设置了图片");
		}else{
			// The load is sized to the view's width and height at request time.
			ImageLoadStackManage.getInstance().loadBitmapAndZoom(remoteUrl, new ImageLoadStackManage.loadListener() {
				public void onLoadSuccee(String key, Bitmap bitmap) {
					// Recomputed inside the callback to find the view's current position entry.
					String signKey = imageView.hashCode() + "";
					LogUtil.i("loadImgList", "异步的到图片 Key = " + signKey + " index" + position + " signIndex = " + sign.get(signKey));
					// only apply the bitmap if the view is still bound to this position
					if(sign.containsKey(signKey) && sign.get(signKey) == position){ 
							if(isSrc){
								imageView.setImageBitmap(bitmap);
							}else{
								imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
							}
						LogUtil.v("loadImgList", "异步设置了图片");
						if(callBack != null)
							callBack.onCompletion(1);
					}else{
						LogUtil.w("loadImgList", "放弃设置过时图片");
					}
				}
			}, imageView.getWidth(), imageView.getHeight());
		}
	}
	
	public interface CompleteCallBack{
		void onCompletion(int flag); // 0 local 1remote
	}
}
