/*
 * Binds a JSON array of salon service items to rows showing a logo, name, discounted price,
 * struck-through original price and sales count, with a divider under every row except the last.
 * getView reuses row views through a Holder kept in the row tag, and logos are fetched through a
 * Volley ImageLoader backed by an ImageBmpCache.
 */
package com.app.choumei.hairstyle.view.salon.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalonHomeItemListAdapter extends BaseAdapter {
	private Context			context;
	private JSONArray		data;
	private ImageLoader		mImageLoader;

	public SalonHomeItemListAdapter(Context context, JSONArray data, RequestQueue mRequestQueue) {
		this.context = context;
		this.data = data;
		// The cache built here is reachable only through mImageLoader.
		mImageLoader = new ImageLoader(mRequestQueue, new ImageBmpCache());
	}

	@Override
	public int getCount() {
		// A null array counts as zero rows, so the list then asks getView for no rows.
		return data == null ? 0 : data.length();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// The findViewById lookups run only for a newly inflated row; a recycled row brings its
		// Holder in the tag.
		if (null == convertView) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_salon_home, null);
			holder.iv_salon_home_item_img = (MyImageView) convertView.findViewById(R.id.iv_salon_home_item_img);
			holder.tv_salon_home_item_name = (TextView) convertView.findViewById(R.id.tv_salon_home_item_name);
			holder.tv_salon_home_item_price = (TextView) convertView.findViewById(R.id.tv_salon_home_item_price);
			holder.tv_salon_home_item_ori = (TextView) convertView.findViewById(R.id.tv_salon_home_item_ori);
			holder.tv_salon_home_item_buynum = (TextView) convertView.findViewById(R.id.tv_salon_home_item_buynum);
			holder.iv_itme_line = (ImageView) convertView.findViewById(R.id.iv_itme_line);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		JSONObject item = data.optJSONObject(position);
		if (null != item) {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.iv_salon_home_item_img, R.drawable.zhanweitu, R.drawable.zhanweitu);
			// The logo is fetched at most 200 by 200 pixels, with the placeholder shown while
			// loading and on failure.
			mImageLoader.get(item.optString("logo"), listener, 200, 200);
			holder.tv_salon_home_item_name.setText(item.optString("itemname"));
			// The money string resource is prefixed to both prices, so a price_dis of "38" shows
			// as that prefix followed by 38.
			holder.tv_salon_home_item_price.setText(context.getString(R.string.money) + item.optString("price_dis"));
			SpannableString ss = new SpannableString(context.getString(R.string.money) + item.optString("price"));
			StrikethroughSpan span = new StrikethroughSpan();
			// The strikethrough spans the whole string, prefix included, and EXCLUSIVE_EXCLUSIVE
			// keeps it from spreading to text inserted at either end.
			ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tv_salon_home_item_ori.setText(ss);
			// salenum is substituted as a string into the salon_home_buynum format resource.
			holder.tv_salon_home_item_buynum.setText(context.getString(R.string.salon_home_buynum, item.optString("salenum")));
		}

		// With 5 items only position 4 hides the divider; this runs outside the null check, and
		// the else branch restores the line on a recycled row that was last.
		if (position == data.length() - 1) {
			holder.iv_itme_line.setVisibility(View.GONE);
		} else {
			holder.iv_itme_line.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	class Holder {
		MyImageView iv_salon_home_item_img;
		TextView tv_salon_home_item_name;
		TextView tv_salon_home_item_price;
		TextView tv_salon_home_item_ori;
		TextView tv_salon_home_item_buynum;
		ImageView iv_itme_line;
	}

}
