/*
 * Lays out each style group as a title plus a wrapping grid of option buttons, and turns button
 * clicks into selection changes on the owning ItemDetailActivity. Selection state lives in the
 * activity: selections holds one boolean array per group, hideButton marks disabled options, and
 * views receives each group's button list so changeSelect can restyle it. A click updates the
 * flag, asks the activity to adjust the price and hidden options, keeps at most one option per
 * group selected, then refreshes the list. getView must have bound a group before its buttons can
 * be clicked, since changeSelect reads that group's entry from activity.views.
 */
package com.app.choumei.hairstyle.view.salon.adapter;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.view.salon.ItemDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StyleListAdapter extends  BaseAdapter{

	private ItemDetailActivity activity;
	private JSONArray  data;
	
	private int screenWidth = 0;//屏幕宽度
	/**
	 * width and index are reset at the start of each group's layout, so they hold no state between
	 * rows.
	 */
	private int width = 0;//最后一行child剩余的宽度
	private int index=0;//parent中的index
	
	public StyleListAdapter(ItemDetailActivity activity,JSONArray  data) {
		this.activity=activity;
		this.data=data;
		
		DisplayMetrics outMetrics = new DisplayMetrics();
		// The full display width is the wrapping budget for each row of buttons; parent padding is
		// not subtracted.
		activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
	}
	
	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		return data.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder  holder;
		if(convertView==null){
			holder =new Holder();
			convertView=LayoutInflater.from(activity).inflate(R.layout.item_style_list, null);
			holder.tv_item_style=(TextView) convertView.findViewById(R.id.tv_item_style);
			holder.layout_item_style=(LinearLayout) convertView.findViewById(R.id.layout_item_style);
			holder.iv_item_style=(ImageView) convertView.findViewById(R.id.iv_item_style);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		// This is the activity's own array, not a copy, so the click listener below writes
		// selection state straight into ItemDetailActivity.
		final  boolean[]	selection=activity.selections.get(position);
		final  JSONObject  item=data.optJSONObject(position);
		if(item!=null){
			holder.tv_item_style.setText(item.optString("formats_name"));
			JSONArray  detail=item.optJSONArray("detail");
			
			if(detail!=null&&detail.length()>0){
				List<LinearLayout>	 parentLayoutList=new ArrayList<LinearLayout>();
				index=0;
				width = screenWidth;
				final List<TextView>	tvList=new ArrayList<TextView>();
				// Recycled rows still hold the previous group's buttons, so they are removed
				// before rebuilding.
				holder.layout_item_style.removeAllViews();
				for(int i=0;i<detail.length();i++){
					
					final int pos=i;
					View	 item_style=LayoutInflater.from(activity).inflate(R.layout.item_style, null);
					final  TextView tv_item_style=(TextView) item_style.findViewById(R.id.tv_item_style);
					JSONObject  item2=detail.optJSONObject(i);
					tv_item_style.setText(item2.optString("format_name"));
					// The tag carries salon_item_format_id, which the click handler reads back and
					// passes to setStylePrice and hideButton.
					tv_item_style.setTag(item2.optString("salon_item_format_id"));
					// Disabled options are drawn gray with the plain background whatever their
					// selection flag, and the listener ignores clicks on them.
					if(!activity.hideButton.get(position)[pos]){
						tv_item_style.setTextColor(activity.getResources().getColor(R.color.zone_hot_tab_item));
						if(selection[pos]){
							tv_item_style.setBackgroundResource(R.drawable.btn_hair_style_press);
						}else{
							tv_item_style.setBackgroundResource(R.drawable.btn_hair_style_bg);
						}
					}else{
						tv_item_style.setBackgroundResource(R.drawable.btn_hair_style_bg);
						tv_item_style.setTextColor(activity.getResources().getColor(R.color.gray));
					}
					tv_item_style.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!activity.hideButton.get(position)[pos]){
								if(selection[pos]){
									// Deselecting subtracts the price, then calls hideButton once
									// for every id in selectIdList for this group.
									selection[pos]=false;
									//价格-
									activity.setStylePrice((String)v.getTag(), ((TextView)v).getText().toString(),
											position, false);
									if(activity.selectIdList!=null&&activity.selectIdList.length>0){
										for(int i=0;i<activity.selectIdList.length;i++){
											activity.hideButton(activity.selectIdList[i], position);
										}
									}
								}else{
									// Selecting adds the price and passes only the clicked
									// option's id to hideButton.
									selection[pos]=true;
									//价格+
									activity.setStylePrice((String)v.getTag(), ((TextView)v).getText().toString(),
											position, true);
									activity.hideButton((String)v.getTag(), position);
								}
								// Runs after the flag change so changeSelect sees the new value
								// for the clicked option and clears the others.
								changeSelect(position, pos);
							}
						}
					});
					tvList.add(tv_item_style);
					// measure(0, 0) passes an unspecified size spec, giving the button's natural
					// width for the wrap test.
					item_style.measure(0, 0);
					int  measureWidth=item_style.getMeasuredWidth();
					
					// Greedy wrap with a strict test. For a 720 px screen and three 300 px
					// buttons, the first two fit (720→420→120) and the third opens a new row with
					// 720 - 300 = 420 left. A button exactly as wide as the remaining space also
					// wraps.
					if (width > measureWidth){// 不大于说明该换行啦
						width -= measureWidth;
						// In this branch a row is created only for the very first button; later
						// buttons that fit are appended to the current row at index.
						if(parentLayoutList.size()==0){
							LinearLayout layout = new LinearLayout(activity);
							LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, 
									LinearLayout.LayoutParams.WRAP_CONTENT);
							layout.setLayoutParams(params);
							layout.setOrientation(LinearLayout.HORIZONTAL);
							if(parentLayoutList.size()>0)index++;
							parentLayoutList.add(layout);
							holder.layout_item_style.addView(layout);
						}
						parentLayoutList.get(index).addView(item_style);
					}else{
						
						// The new row starts with the full screen width minus the button that
						// opened it.
						width = screenWidth - measureWidth;
						LinearLayout layout = new LinearLayout(activity);
						LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 
								LinearLayout.LayoutParams.WRAP_CONTENT);
						layout.setLayoutParams(params);
						layout.setOrientation(LinearLayout.HORIZONTAL);
						if(parentLayoutList.size()>0)index++;
						parentLayoutList.add(layout);
						holder.layout_item_style.addView(layout);
						parentLayoutList.get(index).addView(item_style);
					}
				}
				// Pads views with nulls so set(position) cannot go out of range; with views empty
				// and position 2, three nulls are added, then index 2 is replaced.
				while(activity.views.size()<=position){
					activity.views.add(null);
				}
				activity.views.set(position, tvList);
			}
		}
		// The divider under a group is hidden only for the last group.
		if(position==data.length()-1){
			holder.iv_item_style.setVisibility(View.GONE);
		}else{
			holder.iv_item_style.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	class Holder{
		TextView  tv_item_style;
		LinearLayout  layout_item_style;
		ImageView  iv_item_style;
	}

	//点击单个子项 只能点击一个child
	private void changeSelect(int position,int childPos){
  		
  		List<TextView> view=activity.views.get(position);
  		boolean[]	selection=activity.selections.get(position);
  		for(int k=0;k<selection.length;k++){
  			if(k==childPos){
      			if(selection[k]){
      				view.get(k).setBackgroundResource(R.drawable.btn_hair_style_press);
      			}else{
      				view.get(k).setBackgroundResource(R.drawable.btn_hair_style_bg);
      			}
  			}else{
    			selection[k]=false;
        		view.get(k).setBackgroundResource(R.drawable.btn_hair_style_bg);
  			}
  		}
  		StyleListAdapter.this.notifyDataSetChanged();
  	}
	
}
