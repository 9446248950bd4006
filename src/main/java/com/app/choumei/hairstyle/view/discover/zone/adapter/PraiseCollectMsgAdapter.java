/*
 * Binds a list of message entities to rows of a list view, one row per entity. getView inflates
 * the row layout once and caches its child views in a ViewHolder kept as the row's tag. On every
 * bind it resets the parts a recycled row may carry over, fills the text from the entity, wires
 * the click handlers and asks ImageBmpCache to load the replier's avatar and the post image.
 * Clicking the post area opens a detail screen chosen by the entity's type, and clicking the
 * avatar goes through toUserPage to the replier's user page. The whole list is replaced through
 * setDataChange.
 */
package com.app.choumei.hairstyle.view.discover.zone.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorlavo.anaf.util.LogUtil;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.MessagePraiseEntity;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.view.discover.findhair.ScanInfoActivity;
import com.app.choumei.hairstyle.view.discover.zone.MyMessagesCommentFragment;
import com.app.choumei.hairstyle.view.discover.zone.OtherUserActivity;
import com.app.choumei.hairstyle.view.discover.zone.PostInfoActivity;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;

import java.util.ArrayList;

/**设置消息数据适配器
 */
public class PraiseCollectMsgAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this with its argument, so getCount and getItem index straight into
	 * the caller's list.
	 */
	private ArrayList<MessagePraiseEntity> msgList = new ArrayList<MessagePraiseEntity>();
	/**
	 * Set once at construction; when true, every row hides the replier's comment text.
	 */
	private Boolean msgNotice;
	private LayoutInflater mInflater;
	/**
	 * Holds the child views found in one inflated row so that a recycled row skips the
	 * findViewById lookups.
	 */
	class ViewHolder {
		MyImageView message_userHeadIv;
		TextView message_userNameTv;
		TextView message_timeTv;
		TextView message_reply_tv;
		TextView message_user_commentToPost_Tv;
		TextView message_comment_contentTv;//回复评论中 后一个回复内容
		
		RelativeLayout message_touser_comment_LL;//被回复评论所在的LinearLayout
		TextView message_touserNameOneTv;
		TextView  message_touserNameTwoTv;
		TextView msg_touser_replyedContentTv;
		RelativeLayout message_touser_posterRl;//帖子的所在的maolayout
		RelativeLayout message_postRl;//帖子的所在的maolayout
		LinearLayout message_post_infoLL;//帖子图片和 文字内容所在的layout
		MyImageView message_postIv;
		TextView  message_touserNameThreeTv;
		TextView  message_touser_post_contentTv;

	}
	private ImageBmpCache imageBmpCache;
	private String userHeadFileDir;
	private Context mContext;
	private Drawable defDrawable;
	private String zoneIndexFileDir;
	private Drawable defImgLoadingDrawable;

	
	/**
	 * The default drawables and the avatar and post image cache directories are resolved here once
	 * and shared by every row.
	 */
	public PraiseCollectMsgAdapter(ArrayList<MessagePraiseEntity> msgList,
			Context mContext,boolean msgNotice) {
		super();
		this.msgList = msgList;
		this.mInflater = LayoutInflater.from(mContext);
		this.imageBmpCache=new ImageBmpCache();
		this.mContext=mContext;
		userHeadFileDir=UrlConst.HeadPortraitDir+mContext.getString(R.string.file_user_head);
		defDrawable = mContext.getResources().getDrawable(R.drawable.zone_topic_user_head);

		
		defImgLoadingDrawable=mContext.getResources().getDrawable(R.drawable.zone_index_item_default);
		zoneIndexFileDir=UrlConst.HeadPortraitDir+"zone/";
		this.msgNotice=msgNotice;
	}
	
	/**
	 * Swaps in the new list reference and tells the list view to rebind its rows.
	 */
	public void setDataChange(ArrayList<MessagePraiseEntity> msgList){
		this.msgList=msgList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the entity's hashCode rather than from the position.
		return msgList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
		final MessagePraiseEntity mEntity=(MessagePraiseEntity) getItem(position);
		ViewHolder mHolder;
		// Only a fresh row inflates the layout and looks up its children; a reused row takes its
		// holder from the tag.
		if(convertView==null){
			mHolder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.message_item, null);
			
			mHolder.message_userHeadIv =(MyImageView) convertView.findViewById(R.id.message_userHeadIv);
			mHolder.message_userNameTv =(TextView) convertView.findViewById(R.id.message_userNameTv);
			mHolder.message_timeTv =(TextView) convertView.findViewById(R.id.message_timeTv);
			mHolder.message_reply_tv =(TextView) convertView.findViewById(R.id.message_reply_tv);
			mHolder.message_user_commentToPost_Tv =(TextView) convertView.findViewById(R.id.message_user_commentToPost_Tv);
			
			mHolder. message_touser_comment_LL =(RelativeLayout) convertView.findViewById(R.id.message_touser_comment_LL);
			mHolder.  message_touserNameOneTv =(TextView) convertView.findViewById(R.id.message_touserNameOneTv);
			mHolder.   message_touserNameTwoTv=(TextView) convertView.findViewById(R.id.message_touserNameTwoTv);
			mHolder.   message_touser_posterRl =(RelativeLayout) convertView.findViewById(R.id.message_touser_posterRl);
			
			mHolder.message_postRl =(RelativeLayout) convertView.findViewById(R.id.message_postRl);
			mHolder.message_post_infoLL  =(LinearLayout) convertView.findViewById(R.id.message_post_infoLL);
			mHolder.message_postIv =(MyImageView) convertView.findViewById(R.id.message_postIv);
			mHolder.    message_touserNameThreeTv=(TextView) convertView.findViewById(R.id.message_touserNameThreeTv);
			mHolder.  message_touser_post_contentTv=(TextView) convertView.findViewById(R.id.message_touser_post_contentTv);
			
			convertView.setTag(mHolder);
		}else{
			mHolder=(ViewHolder) convertView.getTag();
		}
		// Width and height start at 0 and stay 0 when the entity's strings are missing or not
		// integers. If only the height fails, the parsed width is kept with a height of 0. Both
		// values go to the post image request below.
		int postWid=0;
		int postHei=0;
		try {
			postWid=Integer.parseInt(mEntity.getPost_img_wid());
			postHei=Integer.parseInt(mEntity.getPost_img_hei());					
		} catch (Exception e) {
			LogUtil.e("PraiseCollectMsgAdapter", "消息帖子图片无宽高--"+mEntity.getPost_img_wid()+"--"+mEntity.getPost_img_hei());
		}
		// These views are reset on every bind because a recycled row may still hold the state of
		// the entity it showed before.
		mHolder.message_touser_comment_LL.setVisibility(View.GONE);
		mHolder.message_reply_tv.setVisibility(View.GONE);
		mHolder.message_touser_posterRl.setBackgroundColor(Color.parseColor("#ffffff"));
		mHolder.message_postRl.setBackgroundDrawable(MyMessagesCommentFragment.getBg("#f2f2f2","#c9c9c9"));
		
		if (msgNotice) {
			mHolder.message_user_commentToPost_Tv.setVisibility(View.GONE);
		} else {
			mHolder.message_user_commentToPost_Tv.setVisibility(View.VISIBLE);
		}
		
		mHolder.message_userNameTv.setText(mEntity.getReply_user_nickname());//赞 回复人昵称 
		mHolder.message_user_commentToPost_Tv.setText(mEntity.getReplyCmtContent());//赞  评论
		
		String time = AndroidUtils.calTimeInDay(mEntity.getAdd_time());
		mHolder.message_timeTv.setText(time);		
		mHolder.  message_touserNameThreeTv.setText(mEntity.getPost_user_nickname());//帖子发布人昵称
		mHolder. message_touser_post_contentTv.setText(mEntity.getPost_content());//帖子内容
		
		// The listener captures this bind's entity, so rebinding a recycled row replaces it with
		// one for the new entity. Type "1" opens ScanInfoActivity with the post id as "groupId",
		// and type "2" opens PostInfoActivity with it as "postId". Any other type only shows a
		// toast.
		mHolder.message_postRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String mtype=mEntity.getmType();

				if (mtype.equals("1")) {
					Intent intent = new Intent(mContext,ScanInfoActivity.class);
					intent.putExtra("groupId", mEntity.getPost_id());
					mContext.startActivity(intent);
				}else if (mtype.equals("2")) {
					Intent intent=new Intent(mContext,PostInfoActivity.class);
					intent.putExtra("postId", mEntity.getPost_id());
					mContext.startActivity(intent);
				}else {
					Toast.makeText(mContext, "帖子不存在!", 1000).show();
					return ;
				}
			}
		});
		
		// The listener reads the user id from the view's tag at click time. The tag is set just
		// below on every bind, so a click sees the id of the entity currently shown.
		mHolder.message_userHeadIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toUserPage((String)v.getTag());
			}
		});
		mHolder.message_userHeadIv.setTag(mEntity.getReply_user_id());
		
		// The avatar is requested at 35dp square with no source size, and the user-head drawable
		// is the fallback.
		imageBmpCache.getBmpFromCache(
				mHolder.message_userHeadIv,
				mEntity.getReply_user_img(),
				AndroidUtils.dipTopx(35f, mContext),
				AndroidUtils.dipTopx(35f, mContext), 0, 0, userHeadFileDir,
				defDrawable, true, null,false,true);
		
		// The post thumbnail is requested at 40dp square with the parsed source width and height
		// and is stored under the zone directory.
		imageBmpCache.getBmpFromCache(
				mHolder.message_postIv,
				mEntity.getPost_img(),
				AndroidUtils.dipTopx(40f, mContext),
				AndroidUtils.dipTopx(40f, mContext),
				postWid, postHei,
				zoneIndexFileDir, defImgLoadingDrawable, false, null,false,true);

		return convertView;
	}
	
	/**
	 * 跳转到用户首页
	 * @param userid
	 */
	private void toUserPage(String userid){
		Intent toUserPageIntent=new Intent();
		Bundle bundle=new Bundle();
		bundle.putString("toUserId", userid);
		toUserPageIntent.putExtras(bundle);
		toUserPageIntent.setClass(mContext, OtherUserActivity.class);
		mContext.startActivity(toUserPageIntent);
	}


}
