/*
 * Binds a JSON array of salon entries to list rows that show a logo, name, distance, star rating,
 * comment count, discount badge and area. Rows are reused through a Holder stored in the view's
 * tag, so the layout is inflated and its children looked up only when the list has no view to
 * recycle. Each call rebinds every field from the entry at that position, and the divider under
 * the last row is hidden. A null array gives an empty list.
 */
package com.app.choumei.hairstyle.view.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendItemListAdapter extends BaseAdapter {
	private Context context;
	private JSONArray data;
	private ImageBmpCache mBmpCache;

	public RecommendItemListAdapter(Context context,JSONArray data,RequestQueue mRequestQueue) {
		this.context = context;
		this.data = data;
		mBmpCache = new ImageBmpCache();
	}

	@Override
	public int getCount() {
		// The null check lets the adapter be built before data arrives.
		return data!=null?data.length():0;
	}

	@Override
	public Object getItem(int i) {
		return data!=null?data.optJSONObject(i):null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		Holder holder;
		JSONObject json = data.optJSONObject(i);
		// A null view means the list has nothing to recycle, so the layout is inflated and its
		// child views are cached in a new Holder.
		if (view==null) {
			holder=new Holder();
			view=LayoutInflater.from(context).inflate(R.layout.item_home_items, null);
			holder.iv_home_item = (MyImageView)view.findViewById(R.id.iv_home_item);
			holder.tv_home_item_name = (TextView)view.findViewById(R.id.tv_home_item_name);
			holder.tv_home_item_distance = (TextView)view.findViewById(R.id.tv_home_item_distance);
			holder.iv_home_item_star1 = (ImageView)view.findViewById(R.id.iv_home_item_star1);
			// The five star views also go into starViews in order, so the rating can be set by
			// passing one array.
			holder.starViews[0] = holder.iv_home_item_star1;
			holder.iv_home_item_star2 = (ImageView)view.findViewById(R.id.iv_home_item_star2);
			holder.starViews[1] = holder.iv_home_item_star2;
			holder.iv_home_item_star3 = (ImageView)view.findViewById(R.id.iv_home_item_star3);
			holder.starViews[2] = holder.iv_home_item_star3;
			holder.iv_home_item_star4 = (ImageView)view.findViewById(R.id.iv_home_item_star4);
			holder.starViews[3] = holder.iv_home_item_star4;
			holder.iv_home_item_star5 = (ImageView)view.findViewById(R.id.iv_home_item_star5);
			holder.starViews[4] = holder.iv_home_item_star5;
			holder.tv_home_item_commentnum = (TextView)view.findViewById(R.id.tv_home_item_commentnum);
			holder.iv_home_item_discount = (ImageView)view.findViewById(R.id.iv_home_item_discount);
			holder.tv_home_item_discount = (TextView)view.findViewById(R.id.tv_home_item_discount);
			holder.tv_home_item_region = (TextView)view.findViewById(R.id.tv_home_item_region);
			holder.iv_home_item_line = (ImageView)view.findViewById(R.id.iv_home_item_line);
			view.setTag(holder);
		} else {
			holder = (Holder)view.getTag();
		}
		String url = json!=null?json.optString("logo"):null;
		// The logo URL is stored as the image view's tag and read back for the cache call, so the
		// request is tied to this row.
		holder.iv_home_item.setTag(url);
		if (json!=null) {
			// Loads the logo at 150 by 150 with the zhanweitu drawable as a placeholder; the image
			// format is taken from the URL.
			mBmpCache.getBmpFromCache(holder.iv_home_item, (String) holder.iv_home_item.getTag(), 150, 150, 0, 0, 
					UrlConst.SALON_PATH, context.getResources().getDrawable(R.drawable.zhanweitu), 
					false, AndroidUtils.getImgFormatByUrl((String) holder.iv_home_item.getTag()), true, true);
			holder.tv_home_item_name.setText(json.optString("salonname"));
			holder.tv_home_item_distance.setText(json.optString("dist"));
			String star = json.optString("stars");
			// The "stars" string and the five star views are handed to LocalBusiness, which sets
			// the visible rating.
			LocalBusiness.getInstance().setStar(star, holder.starViews);
			holder.tv_home_item_commentnum.setText(context.getString(R.string.comment_num, json.optString("commentnum")));
			/* 显示折扣 */
			double discount = json.optDouble("discount");
			if (discount > 0) {
				holder.iv_home_item_discount.setVisibility(View.VISIBLE);
				holder.tv_home_item_discount.setText(context.getString(R.string.choumei_vip_discount, discount));
			} else {
				holder.iv_home_item_discount.setVisibility(View.GONE);
			}
			holder.tv_home_item_region.setText(json.optString("areaname"));
		}
		// Sets the divider both ways because the view may be recycled: a row reused at the last
		// position must hide the line, and a former last row must show it again.
		if (i==data.length()-1) {
			holder.iv_home_item_line.setVisibility(View.GONE);
		} else {
			holder.iv_home_item_line.setVisibility(View.VISIBLE);
		}
		return view;
	}
	
	/**
	 * Caches a row's child views so recycled rows skip findViewById; starViews holds the same five
	 * star views as the separate fields.
	 */
	class Holder {
		MyImageView iv_home_item;
		TextView tv_home_item_name;
		TextView tv_home_item_distance;
		ImageView iv_home_item_star1;
		ImageView iv_home_item_star2;
		ImageView iv_home_item_star3;
		ImageView iv_home_item_star4;
		ImageView iv_home_item_star5;
		View[] starViews = new View[5];
		TextView tv_home_item_commentnum;
		ImageView iv_home_item_discount;
		TextView tv_home_item_discount;
		TextView tv_home_item_region;
		ImageView iv_home_item_line;
	}
}
