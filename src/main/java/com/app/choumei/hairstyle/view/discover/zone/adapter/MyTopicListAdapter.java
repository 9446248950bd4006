/*
 * Backs a list of topic posts held in a LinkedList of Topic items, which callers fill through
 * addItemLast (append) or addItemTop (replace everything). getView binds each row: the author's
 * head image, name, level and official badge, the time, a pinned marker, the tag, the
 * smiley-parsed text and up to three thumbnails, with bitmaps loaded through ImageBmpCache into
 * pathDir. Rows store their position or their image list as view tags. Shared click listeners read
 * those tags to open the author's page, the tag's topic list, a full-size image viewer or a
 * delete-confirmation dialog. A confirmed delete sends a Volley request and drops the topic from
 * data only when the JSON reply carries result 1.
 */
package com.app.choumei.hairstyle.view.discover.zone.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorlavo.anaf.util.LogUtil;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.Topic;
import com.app.choumei.hairstyle.bean.TopicImage;
import com.app.choumei.hairstyle.bean.User;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.simley.SmileyParser;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.util.CommonDialog;
import com.app.choumei.hairstyle.util.Util;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.discover.zone.OtherUserActivity;
import com.app.choumei.hairstyle.view.discover.zone.TagTopicActivity;
import com.app.choumei.hairstyle.view.discover.zone.ZoneBigImageActivity;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTopicListAdapter extends BaseAdapter {
	
	private static final String TAG = "MyTopicListAdapter";
	/**
	 * Rows are read by index in getView and in the click listeners, but a finished delete removes
	 * its topic by object, not by index.
	 */
	private LinkedList<Topic> data ;
	private Context context ;
	private ImageBmpCache mBmpCache ;
	private SmileyParser parser ;
	/**
	 * Cache directory for every image in this list; imageClick also passes it on as filePath.
	 */
	private String pathDir = "";
	/**
	 * When true, getView makes the head image open the author's page; while false, no profile
	 * listener is attached.
	 */
	private boolean isCollectionView = false;
	
	public MyTopicListAdapter(Context context) {
		super();
		this.context = context;
		this.data = new LinkedList<Topic>();
		this.mBmpCache = new ImageBmpCache();
		parser = SmileyParser.getInstance();
		this.pathDir = UrlConst.HeadPortraitDir+"/topic/";
	}

	public void setCollectionView(boolean isCollectionView) {
		this.isCollectionView = isCollectionView;
	}
	
	/**
	 * Appends without calling notifyDataSetChanged, so the caller must refresh the list
	 * afterwards.
	 */
	public void addItemLast(List<Topic> datas)
    {
		this.data.addAll(datas);
    }

	/**
	 * Clears the list and refills it with datas instead of prepending; like addItemLast, it leaves
	 * the refresh to the caller.
	 */
	public void addItemTop(List<Topic> datas)
    {
		data.clear();
        for(Topic info : datas)
        {
            data.add(info); 
        }
         
    }
	
	public void removeItem(int position)
	{
		// Positions at or past the end are ignored instead of throwing.
		if(data != null && data.size() > position)
			data.remove(position);
	}
	
	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is just the row index, so it changes whenever earlier rows are removed.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder ;
		// Child views are looked up once per inflated row and cached in a Holder, so recycled rows
		// skip findViewById.
		if(convertView == null)
		{
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_topic, null);
			holder.iv_zone_item_del = (ImageView)convertView.findViewById(R.id.iv_zone_item_del);
			holder.iv_zone_item_divider = (ImageView)convertView.findViewById(R.id.iv_zone_item_divider);
			holder.iv_zone_item_profile = (MyImageView)convertView.findViewById(R.id.iv_zone_item_profile);
			holder.tv_zone_item_username = (TextView)convertView.findViewById(R.id.tv_zone_item_username);
			holder.iv_zone_item_authority_icon = (ImageView)convertView.findViewById(R.id.iv_zone_item_authority_icon);
			holder.tv_zone_item_level = (TextView)convertView.findViewById(R.id.tv_zone_item_level);
			holder.tv_zone_item_time = (TextView)convertView.findViewById(R.id.tv_zone_item_time);
			holder.tv_zone_item_top = (TextView)convertView.findViewById(R.id.tv_zone_item_top);
			holder.tv_zone_item_tab = (TextView)convertView.findViewById(R.id.tv_zone_item_tab);
			holder.tv_zone_item_content = (TextView)convertView.findViewById(R.id.tv_zone_item_content);
			holder.layout_zone_item_img = (LinearLayout)convertView.findViewById(R.id.layout_zone_item_img);
			holder.iv_zone_item_img1 = (MyImageView)convertView.findViewById(R.id.iv_zone_item_img1);
			holder.iv_zone_item_img2 = (MyImageView)convertView.findViewById(R.id.iv_zone_item_img2);
			holder.iv_zone_item_img3 = (MyImageView)convertView.findViewById(R.id.iv_zone_item_img3);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		// The first row hides its divider, so no separator line is drawn above the top item.
		if(position==0){
			holder.iv_zone_item_divider.setVisibility(View.GONE);
		}else{
			holder.iv_zone_item_divider.setVisibility(View.VISIBLE);
		}
		// Clears the head image so a recycled row shows no earlier author's picture while loading,
		// or when this author has no head URL.
		holder.iv_zone_item_profile.setImageBitmap(null);
		Topic item = data.get(position);
		if(item != null){
			
			// The delete icon appears only on the user's own topics; the row index is stored as
			// its tag for delClick, and INVISIBLE keeps its space in the layout.
			if (item.getIsmine() == 1) {		//是否显示删除
				
				holder.iv_zone_item_del.setTag(Integer.valueOf(position));
				holder.iv_zone_item_del.setVisibility(View.VISIBLE);
				holder.iv_zone_item_del.setOnClickListener(delClick);
				
			} else {

				holder.iv_zone_item_del.setVisibility(View.INVISIBLE);
			}
			
			User topicUser = item.getUser();
			if(topicUser !=  null){
				
				if (isCollectionView) {
					
					holder.iv_zone_item_profile.setTag(topicUser.getUserId());
					holder.iv_zone_item_profile.setOnClickListener(profileClick);
				}
				
				if(!TextUtils.isEmpty(topicUser.getUserHead())){
					// Requests the head image at 100 by 100.
					mBmpCache.getBmpFromCache(holder.iv_zone_item_profile, topicUser.getUserHead(), 100, 100, 0, 0, pathDir, null, true,AndroidUtils.getImgFormatByUrl(topicUser.getUserHead()), false, true);
				}
				holder.tv_zone_item_username.setText(topicUser.getNickName());
				
				holder.tv_zone_item_level.setText(topicUser.getUserLevel());
				// The level margin depends on the badge. With an official badge it is zero;
				// without it the badge is GONE and the level shifts left by 52.5 times the screen
				// density, so a density of 2.0 gives a margin of -105 px.
				LinearLayout.LayoutParams levelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int isOfficial = topicUser.getIsofficial();
				if (isOfficial == 1) {
					
					holder.iv_zone_item_authority_icon.setVisibility(View.VISIBLE);
					levelParams.setMargins(0, 0, 0, 0);
				} else {
					
					holder.iv_zone_item_authority_icon.setVisibility(View.GONE);
					// The cast requires the adapter's context to be an Activity.
					levelParams.setMargins(-(int)(52.5*Util.getDensity((Activity) context)), 0, 0, 0);
				}
				holder.tv_zone_item_level.setLayoutParams(levelParams);
				
			}
			
			// add_time is turned into a string by concatenating it with an empty string before it
			// is formatted.
			holder.tv_zone_item_time.setText(AndroidUtils.calTimeInDay(item.getAdd_time()+""));
			int isTop = item.getIstop();
			if (isTop == 1) {
				
				holder.tv_zone_item_top.setVisibility(View.VISIBLE);
			} else {
				
				holder.tv_zone_item_top.setVisibility(View.GONE);
			}
			holder.tv_zone_item_tab.setText(item.getPost_tag());
			
			// The topic name becomes a CharSequence that may carry smiley spans, so it is set as
			// text without converting it back to a String.
			CharSequence con = parser.addSmileySpans(item.getName());
			holder.tv_zone_item_content.setText(con);
			
			List<TopicImage> imageList = item.getImages();
			// Only the first three images are shown. Each slot is visible only when its thumbnail
			// URL is non-empty and is otherwise INVISIBLE, which keeps the row's spacing. Every
			// visible slot is tagged with the whole list so imageClick can open all the images.
			if(imageList != null && imageList.size() > 0){
				
				holder.layout_zone_item_img.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(imageList.get(0).getThumbimg())){
					holder.iv_zone_item_img1.setVisibility(View.VISIBLE);
					mBmpCache.getBmpFromCache(holder.iv_zone_item_img1, imageList.get(0).getThumbimg(), 117, 117, 0, 0, pathDir, null, false,AndroidUtils.getImgFormatByUrl(imageList.get(0).getThumbimg()), false, true);
					holder.iv_zone_item_img1.setTag(R.id.topic_list_item_img_tag, imageList);
				} else {
					
					holder.iv_zone_item_img1.setVisibility(View.INVISIBLE);
				}
				
				// For example, a list of two images fills slots one and two and hides slot three,
				// because the size check fails before index 2 is read.
				if(imageList.size() >= 2 && !TextUtils.isEmpty(imageList.get(1).getThumbimg())){
					holder.iv_zone_item_img2.setVisibility(View.VISIBLE);
					mBmpCache.getBmpFromCache(holder.iv_zone_item_img2, imageList.get(1).getThumbimg(), 117, 117, 0, 0, pathDir, null, false,AndroidUtils.getImgFormatByUrl(imageList.get(1).getThumbimg()), false, true);
					holder.iv_zone_item_img2.setTag(R.id.topic_list_item_img_tag, imageList);
				} else {
					
					holder.iv_zone_item_img2.setVisibility(View.INVISIBLE);
				}
				
				if(imageList.size() >= 3 && !TextUtils.isEmpty(imageList.get(2).getThumbimg())){
					
					holder.iv_zone_item_img3.setVisibility(View.VISIBLE);
					mBmpCache.getBmpFromCache(holder.iv_zone_item_img3, imageList.get(2).getThumbimg(), 117, 117, 0, 0, pathDir, null, false,AndroidUtils.getImgFormatByUrl(imageList.get(2).getThumbimg()), false, true);
					holder.iv_zone_item_img3.setTag(R.id.topic_list_item_img_tag, imageList);
				} else {
					
					holder.iv_zone_item_img3.setVisibility(View.INVISIBLE);
				}
				
			} else {
				
				holder.layout_zone_item_img.setVisibility(View.GONE);
			}
			// The tag's row index lets tabClick find the topic behind the tapped label.
			holder.tv_zone_item_tab.setTag(Integer.valueOf(position));
			holder.tv_zone_item_tab.setOnClickListener(tabClick);
			// Image listeners are set even when the image strip is GONE; a hidden view cannot be
			// tapped.
			holder.iv_zone_item_img1.setOnClickListener(imageClick);
			holder.iv_zone_item_img2.setOnClickListener(imageClick);
			holder.iv_zone_item_img3.setOnClickListener(imageClick);
		}
		
		return convertView;
	}
	
	private View.OnClickListener profileClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Intent toUserPageIntent = new Intent();
			Bundle bundle = new Bundle();
			// The user id stored in the head image's tag at bind time names the page to open.
			bundle.putString("toUserId", (String) v.getTag());
			toUserPageIntent.putExtras(bundle);
			toUserPageIntent.setClass(context, OtherUserActivity.class);
			context.startActivity(toUserPageIntent);
		}
	};
	
	private View.OnClickListener tabClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The index comes from the tag set in getView and is looked up in data when the tap
			// happens.
			Topic topic = data.get((Integer)v.getTag());
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("tab_type_id", topic.getPost_tag_id());
			bundle.putString("tab_name", topic.getPost_tag());
			intent.putExtras(bundle);
			intent.setClass(context, TagTopicActivity.class);
			context.startActivity(intent);
		}
	};
	
	private View.OnClickListener imageClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			@SuppressWarnings("unchecked")
			ArrayList<TopicImage> image = (ArrayList<TopicImage>) v.getTag(R.id.topic_list_item_img_tag);
			Intent mIntent = new Intent(context,ZoneBigImageActivity.class);
	        Bundle bundle  = new Bundle();
	        bundle.putString("filePath", pathDir);
	        bundle.putParcelableArrayList("userImg", image);
	        // The starting image index depends on which of the three slots was tapped, so slot two
	        // opens the viewer at index 1.
	        switch (v.getId()) {
	        case R.id.iv_zone_item_img1 :
	        	bundle.putInt("imgIndex", 0);
	        	break;
	        case R.id.iv_zone_item_img2 :
	        	bundle.putInt("imgIndex", 1);
	        	break;
	        case R.id.iv_zone_item_img3 :
	        	bundle.putInt("imgIndex", 2);
	        	break;
	        }
	        mIntent.putExtras(bundle);
	        context.startActivity(mIntent);
		}
	};

	private View.OnClickListener delClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Asks for confirmation first. Cancel only closes the dialog, while OK reads the row
			// index from the tapped icon v and starts the delete.
			CommonDialog.getInstance(context).showDialog(
					context,
					context.getString(R.string.msg_del_dialog_title),
					context.getString(R.string.msg_del_dialog_msg),
					context.getString(R.string.cancel),
					context.getString(R.string.ok), new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							CommonDialog.getInstance(context).closeDialog();
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// v is the delete icon captured from the outer onClick, so its tag
							// still holds the row index it was given when bound.
							Topic topic = data.get((Integer)v.getTag());
							doDel((Integer)v.getTag(), topic.getPost_id());
							CommonDialog.getInstance(context).closeDialog();
						}
					});
		}
	};

	/**
	 * 发帖删除
	 */
	private void doDel(final int currentPos, String id) {
		// The Topic object is taken now so the response removes this very item, even if rows move
		// while the request is in flight.
		final Topic delTopic = data.get(currentPos);
		
		String url = UrlConst.getPortUrl() + "Mcmperson/topicdel?user_id="
				+ LocalBusiness.getInstance().getUserId(context) + "&post_id=" + id;

		RequestQueue request;
		// Reuses the shared request queue when one exists and only otherwise creates a new one.
		if (BaseActivity.mRequestQueue != null)
			request = BaseActivity.mRequestQueue;
		else
			request = Volley.newRequestQueue(context);
		StringRequest mStringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject result = new JSONObject(response);
							if (result != null) {
								// Only result 1 removes the row and refreshes the list. Any other
								// value shows a failure toast, and a reply that is not valid JSON
								// is only printed.
								if (result.optInt("result") == 1) {
									data.remove(delTopic);
									notifyDataSetChanged();
								} else {
									Toast.makeText(context,context.getString(R.string.msg_topic_del_faild),
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} , new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors are only logged; the row stays and the user is not told.
						LogUtil.e(TAG, "获取标签异常" + error);
					}
				});
		// The request gets a 20 second initial timeout, one retry and a backoff multiplier of 1.0.
		mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
				1, 1.0f));
		request.add(mStringRequest);
	}
	
	/**
	 * Holds one row's child views, cached on the row view's tag.
	 */
	class Holder{
		
		ImageView iv_zone_item_del;
		ImageView iv_zone_item_divider;
		MyImageView iv_zone_item_profile;
		TextView tv_zone_item_username;
		ImageView iv_zone_item_authority_icon;
		TextView tv_zone_item_level;
		TextView tv_zone_item_time;
		TextView tv_zone_item_top;
		TextView tv_zone_item_tab;
		TextView tv_zone_item_content;
		
		LinearLayout layout_zone_item_img;
		MyImageView iv_zone_item_img1;
		MyImageView iv_zone_item_img2;
		MyImageView iv_zone_item_img3;
	}

}
