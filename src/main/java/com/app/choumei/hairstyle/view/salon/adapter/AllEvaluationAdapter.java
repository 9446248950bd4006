/*
 * Binds a JSON array of evaluation objects to list rows, each showing the reviewer's avatar,
 * nickname, level, star rating, time, item name, text, optional reply and an optional horizontal
 * strip of photos. getView reuses row views through a ViewHodler kept in the view tag, then calls
 * one small setter per field. setSalonPhoto builds the photo strip, loads thumbnails through a
 * shared Volley ImageLoader and stores the row's TopicImage list as the strip's tag. Tapping a
 * photo runs imgClick, which reads that tag and the photo's index tag to open the big-image page
 * at the tapped picture.
 */
package com.app.choumei.hairstyle.view.salon.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.util.AndroidUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.TopicImage;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;
import com.app.choumei.hairstyle.widget.RoundedImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllEvaluationAdapter extends BaseAdapter {
	private Context				context;
	private JSONArray			data;
	/**
	 * Bitmap cache handed to mImageLoader, so thumbnails fetched for earlier rows can be served
	 * from it; the avatar path builds its own ImageBmpCache instead.
	 */
	private ImageBmpCache		mBmpCache;
	private ImageLoader			mImageLoader;
	/**
	 * Holds only the list built by the latest setSalonPhoto call; imgClick never reads this field
	 * but the list stored as the tag on each row's photo layout, so every row keeps its own
	 * photos.
	 */
	private ArrayList<TopicImage>	salonPhotoList;

	/**
	 * The RequestQueue is used only to build mImageLoader; the array reference is kept, so entries
	 * added to it show after notifyDataSetChanged.
	 */
	public AllEvaluationAdapter(Context context, JSONArray data, RequestQueue mRequestQueue) {
		super();
		this.context = context;
		this.data = data;
		mBmpCache = new ImageBmpCache();
		mImageLoader = new ImageLoader(mRequestQueue, mBmpCache);
	}

	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		// opt returns null for an out-of-range position instead of throwing.
		return data.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView already carries its ViewHodler in its tag, so the findViewById
		// lookups run only once per inflated row.
		ViewHodler hodler;
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.item_all_evaluation, null);
			hodler = new ViewHodler();
			hodler.iv_user_head_icon = (RoundedImageView) convertView.findViewById(R.id.iv_user_head_icon);
			hodler.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			hodler.tv_costgrade = (TextView) convertView.findViewById(R.id.tv_costgrade);
			hodler.tv_item_name = (TextView) convertView.findViewById(R.id.tv_item_name);
			hodler.tv_evaluation_time = (TextView) convertView.findViewById(R.id.tv_evaluation_time);
			hodler.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			hodler.iv_start1 = (ImageView) convertView.findViewById(R.id.iv_start1);
			hodler.iv_start2 = (ImageView) convertView.findViewById(R.id.iv_start2);
			hodler.iv_start3 = (ImageView) convertView.findViewById(R.id.iv_start3);
			hodler.iv_start4 = (ImageView) convertView.findViewById(R.id.iv_start4);
			hodler.iv_start5 = (ImageView) convertView.findViewById(R.id.iv_start5);
			hodler.hsv_evaluation_pic = (HorizontalScrollView) convertView.findViewById(R.id.hsv_evaluation_pic);
			hodler.layout_salon_photo = (LinearLayout) convertView.findViewById(R.id.layout_salon_photo);
			hodler.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}

		// A non-object entry yields null, and the row is then returned showing whatever a recycled
		// view last held.
		JSONObject item = data.optJSONObject(position);
		if (null != item) {
			JSONArray imgsrc = item.optJSONArray("imgsrc");
			// The strip is hidden when the key is missing or the array is empty; otherwise it is
			// rebuilt for this row, since a recycled row still holds the previous row's photos.
			if (null == imgsrc || imgsrc.length() == 0) {
				hodler.hsv_evaluation_pic.setVisibility(View.GONE);
			} else {
				hodler.hsv_evaluation_pic.setVisibility(View.VISIBLE);
				setSalonPhoto(hodler.layout_salon_photo, imgsrc);
			}

			// Missing text keys read as "" through optString, and a missing growth reads as 0,
			// shown as "LV0".
			JSONObject user = item.optJSONObject("user");
			setNickName(hodler.tv_nickname, user.optString("nickname"));
			setcostgrade(hodler.tv_costgrade, user.optInt("growth"));
			setUserHeadIcon(hodler.iv_user_head_icon, user.optString("img"));
			// The five star views are passed in display order, because setStartVisable fills them
			// from index 0 upward.
			ImageView[] startView = { hodler.iv_start1, hodler.iv_start2, hodler.iv_start3, hodler.iv_start4, hodler.iv_start5 };
			setStartVisable(startView, item.optString("stars"));
			setAddTime(hodler.tv_evaluation_time, item.optString("add_time"));
			setItemName(hodler.tv_item_name, item.optString("itemname"));
			setContent(hodler.tv_content, item.optString("content"));
			setReply(hodler.tv_reply, item.optString("reply"));
		}

		return convertView;
	}

	/**
	 * Builds one MyImageView per photo entry and a matching TopicImage in the same order, so the
	 * index tag on each view points into the list stored on the layout.
	 */
	private void setSalonPhoto(LinearLayout layout_salon_photo, JSONArray photoList) {
		salonPhotoList = new ArrayList<TopicImage>();
		layout_salon_photo.setTag(salonPhotoList);
		// Clears views from a previous row before this row's photos are added.
		layout_salon_photo.removeAllViews();
		for (int i = 0; i < photoList.length(); i++) {
			JSONObject item = photoList.optJSONObject(i);
			MyImageView photoView = new MyImageView(context);
			photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Sizes are in density-independent units: with a density of 2.0 each photo is 120 by
			// 120 pixels with 9-pixel margins on both sides. The context must be an Activity,
			// because it is cast for the density lookup.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (60 * AndroidUtils.getDensity((Activity) context)), (int) (60 * AndroidUtils.getDensity((Activity) context)));
			params.leftMargin = (int) (4.5 * AndroidUtils.getDensity((Activity) context));
			params.rightMargin = (int) (4.5 * AndroidUtils.getDensity((Activity) context));
			photoView.setLayoutParams(params);
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(photoView, R.drawable.zhanweitu, R.drawable.zhanweitu);
			// Only the thumbnail URL is fetched here, at most 200 by 200 pixels, with the
			// placeholder shown while loading and on error; the full img URL goes into the
			// TopicImage for the big-image page.
			mImageLoader.get(item.optString("thumbimg"), listener, 200, 200);
			// The index is stored as a string, which imgClick parses back with Integer.parseInt.
			photoView.setTag(i + "");
			photoView.setOnClickListener(imgClick);
			TopicImage tImage = new TopicImage();
			tImage.setImg(item.optString("img"));
			tImage.setThumbimg(item.optString("thumbimg"));
			tImage.setWidth(item.optInt("width"));
			tImage.setHeight(item.optInt("height"));
			tImage.setThumbwidht(item.optInt("thumbwidth"));
			tImage.setThumbheight(item.optInt("thumbheight"));
			salonPhotoList.add(tImage);
			layout_salon_photo.addView(photoView);
		}
	}

	/**
	 * An empty or missing reply hides the view; the else branch makes it visible again, since a
	 * recycled row may have hidden it.
	 */
	private void setReply(TextView tv_reply, String reply) {
		if (TextUtils.isEmpty(reply)) {
			tv_reply.setVisibility(View.GONE);
		} else {
			tv_reply.setVisibility(View.VISIBLE);
			tv_reply.setText(reply);
		}
	}

	private void setContent(TextView tv_content, String content) {
		tv_content.setText(content);
	}

	private void setItemName(TextView tv_item_name, String itemname) {
		tv_item_name.setText(itemname);
	}

	private void setAddTime(TextView tv_evaluation_time, String time) {
		tv_evaluation_time.setText(time);
	}

	/**
	 * star must be a decimal string such as "3.5". An empty or non-numeric value makes parseDouble
	 * throw. A value of zero or less shows all stars empty. The integer part must be at most 5, because
	 * it is used as an index into startView.
	 */
	private void setStartVisable(ImageView[] startView, String star) {
		// Every star is reset to empty first, because a recycled row still shows the previous
		// rating.
		for (int i = 0; i < startView.length; i++) {
			startView[i].setBackgroundResource(R.drawable.tongyong_star_normal);
		}
		// Worked examples: "3.5" splits into "3" and "5", so stars 0 to 2 turn pressed and star 3
		// becomes a half star; "4.0" fills stars 0 to 3 and leaves star 4 normal; "5.0" fills all
		// five.
		if (Double.parseDouble(star) > 0) {
			String str[] = star.split("\\.");
			int leftstar = Integer.parseInt(str[0]);
			if (leftstar > 0) {
				for (int i = 0; i < leftstar; i++) {
					startView[i].setBackgroundResource(R.drawable.tongyong_star_pressed);
				}
			}

			// a full rating has no star left for the fractional part
			if (str.length > 1 && leftstar < startView.length) {
				// Any non-zero digits after the point give a half star, so "3.1" and "3.9" both
				// show three and a half stars.
				int rightstar = Integer.parseInt(str[1]);
				if (rightstar > 0) {
					startView[leftstar].setBackgroundResource(R.drawable.tongyong_halfstar);
				} else {
					startView[leftstar].setBackgroundResource(R.drawable.tongyong_star_normal);
				}
			}
		}
	}

	/**
	 * An empty URL shows the default avatar; otherwise the image is fetched through a new
	 * ImageBmpCache under the topic subfolder of UrlConst.HeadPortraitDir, with the default avatar
	 * drawable passed along.
	 */
	private void setUserHeadIcon(RoundedImageView iv_user_head_icon, String imgUrl) {
		if (TextUtils.isEmpty(imgUrl)) {
			iv_user_head_icon.setImageResource(R.drawable.morentouxiang);
		} else {
			String pathDir = UrlConst.HeadPortraitDir + "topic/";
			ImageBmpCache mBmpCache = new ImageBmpCache();
			mBmpCache.getBmpFromCache(iv_user_head_icon, imgUrl, 200, 200, 0, 0, pathDir, context.getResources().getDrawable(R.drawable.morentouxiang), true,
					com.app.choumei.hairstyle.util.AndroidUtils.getImgFormatByUrl(imgUrl), false, true);
		}
	}

	/**
	 * The growth value is shown directly after "LV", so 3 becomes "LV3".
	 */
	private void setcostgrade(TextView tv_costgrade, int costgrade) {
		tv_costgrade.setText("LV" + costgrade);
	}

	private void setNickName(TextView tv_nickname, String nickname) {
		tv_nickname.setText(nickname);
	}

	/**
	 * Caches a row's child views so getView can rebind a recycled row without searching the layout
	 * again.
	 */
	static class ViewHodler {
		RoundedImageView iv_user_head_icon;
		TextView tv_nickname;
		TextView tv_costgrade;
		TextView tv_item_name;
		TextView tv_evaluation_time;
		TextView tv_content;
		ImageView iv_start1;
		ImageView iv_start2;
		ImageView iv_start3;
		ImageView iv_start4;
		ImageView iv_start5;
		HorizontalScrollView hsv_evaluation_pic;
		LinearLayout layout_salon_photo;
		TextView tv_reply;
	}

	/**
	 * Shared by every photo view; it relies on each clicked view's parent carrying the TopicImage
	 * list as its tag and the view itself carrying its index as a string tag.
	 */
	private View.OnClickListener	imgClick	= new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent mIntent = new Intent();
												Bundle bundle = new Bundle();
												bundle.putString("filePath", UrlConst.SALON_PATH);
												// The parent is the row's photo LinearLayout, whose
												// tag setSalonPhoto set to that row's list.
												bundle.putParcelableArrayList("userImg", (ArrayList<TopicImage>) ((View) v.getParent()).getTag());
												// imgIndex is put only when the tag is non-empty,
												// and the big-image page opens while the current
												// page keeps its state.
												if (!TextUtils.isEmpty((String) v.getTag()) ) {
													bundle.putInt("imgIndex", Integer.parseInt((String) v.getTag()));
												}
												mIntent.putExtras(bundle);
												PageManage.toPageKeepOldPageState(PageDataKey.zoneBigImage, mIntent);
											}
										};
}
