/*
 * Shows a post's images, one per row. Each image view is sized to the screen width minus 100 px,
 * and its height keeps the image's aspect ratio. Bitmaps load through ImageBmpCache into a
 * post_info_img directory that the constructor creates.
 */
package com.app.choumei.hairstyle.view.discover.zone.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.ImageEntity;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;

import java.io.File;
import java.util.List;

public class PostInfoImgAdapter extends BaseAdapter{
	private List<ImageEntity> list;
	private Context ctx;
	private int screenWidth;
	ImageBmpCache mImageBmpCache ;
	private String imgFileDir;
	
	public PostInfoImgAdapter(List<ImageEntity> list,Context ctx){
		this.list = list;
		this.ctx = ctx;
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		screenWidth = (int) dm.widthPixels;
		// The directory is HeadPortraitDir followed directly by post_info_img/; mkdirs creates it
		// if it is missing, and its result is not checked.
		imgFileDir = UrlConst.HeadPortraitDir+"post_info_img/";
		File fileDir = new File(imgFileDir);
		fileDir.mkdirs();
		mImageBmpCache = new ImageBmpCache();
	}
	
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View view = LayoutInflater.from(ctx).inflate(R.layout.post_info_img_item, null);
		MyImageView image=(MyImageView)view.findViewById(R.id.post_info_img_iv);
		view.setTag(image);
		
		
		
		ImageEntity entity=list.get(position);
		int realWidth,realHeight,showWidth,showHeight;
		// Width and height arrive as strings. If either fails to parse, or the width is 0, the
		// size falls back to 480 by 800, which also prevents a division by zero below.
		try {
			realWidth=Integer.parseInt(entity.getImgWidth());
			realHeight=Integer.parseInt(entity.getImgHeight());
		} catch (Exception e) {
			realWidth=480;
			realHeight=800;
		}
		if(realWidth==0){
			realWidth=480;
			realHeight=800;
		}
		// On a 1080 px wide screen, a 600 by 900 image is shown at 980 by 980*900/600 = 1470. The
		// 480 by 800 fallback gives 784000/480, which rounds down to 1633.
		showWidth=screenWidth-100;
		showHeight=showWidth*realHeight/realWidth;
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(showWidth, showHeight);
		image.setLayoutParams(params);
		// An empty image URL skips loading, so the sized view stays blank; otherwise the default
		// drawable is passed along with the load request.
		if(!TextUtils.isEmpty(entity.getImg())){
			mImageBmpCache.getBmpFromCache(image, entity.getImg(), realWidth, realHeight, realWidth, realHeight, imgFileDir,ctx.getResources().getDrawable(R.drawable.zone_index_item_default), false,AndroidUtils.getImgFormatByUrl(entity.getImg()), false, true);
		}

		return view;
	}

}
