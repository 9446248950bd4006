/*
 * Binds a JSON array of salon records to list rows, one row per array entry, each showing a logo,
 * name, optional discount label, area and distance. getView reuses recycled rows through a Holder
 * cached in the view tag and loads logos through a single Volley ImageLoader that the constructor
 * creates from the caller's request queue.
 */
package com.app.choumei.hairstyle.view.salon.adapter;

import android.content.Context;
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

public class SalonListAdapter extends BaseAdapter {

	private Context context;
	private JSONArray data;
	
	/**
	 * Created once per adapter and shared by every row, so all logo requests go through the same
	 * queue and ImageBmpCache.
	 */
	private ImageLoader  mImageLoader;
	
	public SalonListAdapter(Context context,JSONArray data,RequestQueue  mRequestQueue) {
		this.context=context;
		this.data=data;
		
		 mImageLoader = new ImageLoader(mRequestQueue,new ImageBmpCache());
	}
	
	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		return data.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder  holder;
		// A new row is inflated and its child views looked up once; recycled rows reuse the Holder
		// stored in the tag and skip findViewById.
		if(convertView==null){
			holder=new Holder();
			
			convertView=LayoutInflater.from(context).inflate(R.layout.item_salon, null);
			holder.iv_salon_item_img=(MyImageView) convertView.findViewById(R.id.iv_salon_item_img);
			holder.tv_salon_item_name=(TextView) convertView.findViewById(R.id.tv_salon_item_name);
			holder.iv_salon_discount=(ImageView) convertView.findViewById(R.id.iv_salon_discount);
			holder.tv_salon_discount=(TextView) convertView.findViewById(R.id.tv_salon_discount);
			holder.tv_salon_item_region=(TextView) convertView.findViewById(R.id.tv_salon_item_region);
			holder.tv_salon_item_distance=(TextView) convertView.findViewById(R.id.tv_salon_item_distance);
			holder.iv_item_line=(ImageView) convertView.findViewById(R.id.iv_item_line);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		JSONObject  item=data.optJSONObject(position);
		if(item!=null){
			// The placeholder drawable is shown both while the logo loads and if the request
			// fails.
			ImageLoader.ImageListener  listener = ImageLoader.getImageListener(holder.iv_salon_item_img, R.drawable.zhanweitu,
					R.drawable.zhanweitu);
			// The 150 by 150 arguments cap the decoded bitmap's width and height.
			mImageLoader.get(item.optString("logo"), listener,150,150);
			holder.tv_salon_item_name.setText(item.optString("salonname"));
			// optDouble yields NaN for a missing or non-numeric value, and NaN > 0 is false, so
			// such rows take the no-discount branch.
			double  discount=item.optDouble("discount");
			if(discount>0){
				holder.iv_salon_discount.setVisibility(View.VISIBLE);
				// The number is concatenated between two resource strings using Java's double
				// formatting, so 8.5 shows as "8.5" and 8 shows as "8.0".
				String  s_discount=context.getString(R.string.salon_discount_1)+
						discount+context.getString(R.string.salon_discount_2);
				holder.tv_salon_discount.setText(s_discount);
			}else{
				// Both views are reset here because a recycled row may still show the previous
				// salon's discount.
				holder.iv_salon_discount.setVisibility(View.GONE);
				holder.tv_salon_discount.setText("");
			}
			holder.tv_salon_item_region.setText(item.optString("areaname"));
			holder.tv_salon_item_distance.setText(item.optString("dist"));
		}
		// The bottom divider is hidden only on the last row, so the list has no line after its
		// final item.
		if(position==data.length()-1){
			holder.iv_item_line.setVisibility(View.GONE);
		}else{
			holder.iv_item_line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class Holder{
		MyImageView iv_salon_item_img;
		TextView  tv_salon_item_name;
		ImageView  iv_salon_discount;//打折图标
		TextView  tv_salon_discount;//打折信息
		TextView  tv_salon_item_region;//区域
		TextView  tv_salon_item_distance;//距离
		ImageView  iv_item_line;//底部线
	}
	
}
