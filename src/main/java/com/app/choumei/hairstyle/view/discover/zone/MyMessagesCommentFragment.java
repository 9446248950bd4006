/*
 * Shows the current user's comment messages in a pull-to-refresh list, loaded page by page from
 * the Mcmmessage/mycomments endpoint. Pull gestures reach onRefresh and onLoadMore, which post
 * codes 17 and 18 to mHandler. The handler starts a BaseAsynckTaskSecond built with that same
 * handler, and it treats code 16 as parsed data and code 15 as a failed fetch. Results land in
 * msgList, which the adapter shares by reference. The adapter renders each entity either as a
 * comment on a post or as a reply to another comment. Row taps open the post, the author's page,
 * or the host activity's reply box.
 */
package com.app.choumei.hairstyle.view.discover.zone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorlavo.anaf.util.LogUtil;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.MessageCommentEntity;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.impl.MsgCommentParseImpl;
import com.app.choumei.hairstyle.inject.BaseAsynckTaskSecond;
import com.app.choumei.hairstyle.simley.SmileyParser;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.view.discover.findhair.ScanInfoActivity;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;
import com.app.choumei.hairstyle.widget.PullDownListView;
import com.app.choumei.hairstyle.widget.PullDownListView.OnRefreshListioner;

import java.util.ArrayList;

/**
 * 我的消息评论
 */
public class MyMessagesCommentFragment extends Fragment implements OnClickListener,OnRefreshListioner {
	/**
	 * Cache file for the list JSON, handed to every task; it is set in onCreateView before the
	 * first load.
	 */
	private String jsonCachePath = "";// 消息列表json缓存文件位置
	private PullDownListView messagePdlv;//消息
	private ListView mListView;
	/**
	 * The same list object is given to the adapter, so changes here are what the list renders.
	 */
	private ArrayList<MessageCommentEntity> msgList = new ArrayList<MessageCommentEntity>();// 消息评论集合
	MsgCommentParseImpl impl = new MsgCommentParseImpl();
	MyMessagesAdapter myMessagesAdapter;
	private RelativeLayout loading_progressRl; // 加载图层

	/** 不带提示的加载对话框 */
	TextView common_loading_bar_TextView;
	ImageView no_data_iv;
	// 当前的页数
	private int curPage = 1;
	private String refreshUrl = "";
	/**
	 * Ends with "&page=" so a page number can be appended directly.
	 */
	private String loadMoreUrl = "";
	/**
	 * The current request; canclTask stops it before a new one is started.
	 */
	BaseAsynckTaskSecond<MessageCommentEntity> task;
	/**
	 * Host whose reply input fields the adapter writes to. It is null after the no-arg constructor
	 * until onCreateView fills it from getActivity().
	 */
	private MyMessagesActivity activity ;
	/**
	 * The no-arg constructor lets the framework recreate the fragment; activity is then resolved
	 * in onCreateView.
	 */
	public MyMessagesCommentFragment() {
		super();
	}

	public MyMessagesCommentFragment(MyMessagesActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Single dispatcher for the request cycle: 17 and 18 start a refresh or a page load, 16
	 * delivers a parsed list, and 15 reports a failure. For 16 and 15, arg1 is compared with 17 to
	 * tell a refresh result from a load-more result.
	 */
	private Handler mHandler = new Handler() {

		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			// Every message first clears all loading and empty indicators; the branches that need
			// one turn it back on.
			loading_progressRl.setVisibility(View.GONE);
			common_loading_bar_TextView.setVisibility(View.GONE);
			no_data_iv.setVisibility(View.GONE);
			switch (msg.what) {

			case 17:// 刷新
				// Cancelling first means an older request is not left running alongside the new
				// one.
				canclTask();
				common_loading_bar_TextView.setVisibility(View.VISIBLE);
				task = new BaseAsynckTaskSecond<MessageCommentEntity>(
						getActivity(), impl, mHandler, jsonCachePath,
						17, false);
				task.execute(refreshUrl);
				break;
			// 加载更多
			case 18:
				canclTask();
				common_loading_bar_TextView.setVisibility(View.VISIBLE);
				// 分页数自增1
				curPage++;
				// 请求加载更多的URL
				StringBuffer sb = new StringBuffer(loadMoreUrl);
				// Example: with curPage at 1 it becomes 2 and loadMoreUrl + "2" is requested. A
				// failure (15) steps curPage back, so the next attempt asks for the same page.
				sb.append(curPage);
				task = new BaseAsynckTaskSecond<MessageCommentEntity>(
						getActivity(), impl, mHandler, jsonCachePath,
						18, false);
				task.execute(sb.toString());
				break;
			case 16:// 刷新数据装入
				// Unchecked cast: obj must be the ArrayList of entities produced by the task.
				ArrayList<MessageCommentEntity> tempList = (ArrayList<MessageCommentEntity>) msg.obj;
				if (msg.arg1 == 17) {// 如果是刷新,则清空列表
					// A refresh resets paging, so the next load-more asks for page 2.
					curPage = 1;
					msgList.clear();
					msgList.addAll(tempList);
					messagePdlv.onRefreshComplete();//刷新完毕

				} else {
					msgList.addAll(tempList);
					messagePdlv.onLoadMoreComplete();//加载完毕
				}
				// msgList is already the adapter's list, so this mainly triggers
				// notifyDataSetChanged.
				myMessagesAdapter.setDataChange(msgList);
				break;
			case 15:// 获得JSON失败刷新数据
				try {
					if (msg.arg1 == 17) {// 刷新
						messagePdlv.onRefreshComplete();
					} else {
						// Undoes the increment made for code 18, keeping curPage on the last page
						// that loaded.
						curPage--;
						messagePdlv.onLoadMoreComplete();
					}

					// The empty-state image shows only when the failure carries an object and
					// nothing has been loaded yet. A failed load-more over existing rows leaves
					// those rows in place.
					if (msg.obj != null) {
						if (msgList.size() == 0) {// 第一个为0
							no_data_iv.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	};

	/**
	 * Cancels only a task that is still pending or running. A finished task stays referenced and
	 * is simply replaced by the caller.
	 */
	private void canclTask() {
		if (task != null
				&& task.getStatus() != android.os.AsyncTask.Status.FINISHED) {
			task.cancel(true);
			task = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires the host to be MyMessagesActivity; any other host throws
		// ClassCastException here.
		if (activity == null) {
			activity = (MyMessagesActivity) getActivity();
		}
		View rootView = inflater.inflate(R.layout.message_fragment_layout,
				null);
		// The cache path and URLs must be set before initView, because initView ends by calling
		// loadMsgData, which uses jsonCachePath and refreshUrl.
		jsonCachePath = UrlConst.HeadPortraitDir + "json/message_comment.cache";
		
		String urlHead = UrlConst.getPortUrl();
		refreshUrl = urlHead + "Mcmmessage/mycomments?page=1&user_id="
				+ LocalBusiness.getInstance().getUserId(getActivity());
		loadMoreUrl = urlHead + "Mcmmessage/mycomments?user_id="
				+ LocalBusiness.getInstance().getUserId(getActivity())
				+ "&page=";
		initView(rootView);
		addListener();
		return rootView;
	}

	private void initView(View rootView) {
		messagePdlv = (PullDownListView) rootView.findViewById(R.id.my_message_pdlv);
		// Rows go into the inner ListView owned by PullDownListView, not into the pull widget
		// itself.
		mListView = messagePdlv.mListView;
		//设置可刷新
		messagePdlv.setRefreshListioner(this);
		myMessagesAdapter = new MyMessagesAdapter(msgList, getActivity());
		mListView.setAdapter(myMessagesAdapter);
		
		loading_progressRl = (RelativeLayout) rootView
				.findViewById(R.id.loading_layout);
		ImageView loadingIv = (ImageView)loading_progressRl.findViewById(R.id.loadingIv);
		loadingIv.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.loading_image));
		common_loading_bar_TextView = (TextView) rootView
				.findViewById(R.id.common_loading_bar_TextView);
		//网络错误
		no_data_iv = (ImageView) rootView.findViewById(R.id.no_data_iv);
		loadMsgData();
	}

	/**
	 * Starts the initial refresh directly rather than through mHandler, so the loading text is not
	 * shown for it. It is built with code 17, so its result is handled as a refresh.
	 */
	private void loadMsgData() {
		loading_progressRl.setVisibility(View.GONE);

		task = new BaseAsynckTaskSecond<MessageCommentEntity>(
				getActivity(), impl, mHandler, jsonCachePath,
				17, false);
		task.execute(refreshUrl);
	}

	private void addListener() {

	
	}

	@Override
	public void onRefresh() {
		mHandler.sendEmptyMessage(17);
	}

	@Override
	public void onLoadMore() {
		mHandler.sendEmptyMessage(18);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 动态消息评论列表适配器
	 */
	private class MyMessagesAdapter extends BaseAdapter {
		/**
		 * Replaced in the constructor by the fragment's list, so both names refer to one object.
		 */
		private ArrayList<MessageCommentEntity> msgList = new ArrayList<MessageCommentEntity>();
		private LayoutInflater mInflater;
		private ImageBmpCache imageBmpCache;// 加载图片画像
		private Context mContext;
		private String userHeadFileDir;
		private Drawable defDrawable;//默认加载头像
		private Drawable defImgLoadingDrawable;
		private String zoneIndexFileDir;//发现模块图片文件夹地址
		private SmileyParser parser = SmileyParser.getInstance();

		public MyMessagesAdapter(ArrayList<MessageCommentEntity> msgList,
				Context mContext) {
			this.msgList = msgList;
			this.mInflater = LayoutInflater.from(mContext);
			imageBmpCache = new ImageBmpCache();
			this.mContext = mContext;
			// The image cache uses two disk folders: user heads go under the file_user_head name,
			// and post images go under zone/.
			userHeadFileDir=UrlConst.HeadPortraitDir+mContext.getString(R.string.file_user_head);
			defDrawable = mContext.getResources().getDrawable(R.drawable.zone_topic_user_head);
			defImgLoadingDrawable = mContext.getResources().getDrawable(R.drawable.zone_index_item_default);
			zoneIndexFileDir = UrlConst.HeadPortraitDir+"zone/";
			
		}

		public void setDataChange(ArrayList<MessageCommentEntity> msgList) {
			this.msgList = msgList;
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
			// The entity's hashCode is used as the row id.
			return msgList.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			final MessageCommentEntity mEntity = (MessageCommentEntity) getItem(position);
			// Only new rows are inflated and have their views looked up; recycled rows reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.message_item, null);
				mHolder.message_userHeadIv = (MyImageView) convertView.findViewById(R.id.message_userHeadIv);
				mHolder.message_userNameTv = (TextView) convertView.findViewById(R.id.message_userNameTv);
				mHolder.message_timeTv = (TextView) convertView.findViewById(R.id.message_timeTv);
				mHolder.message_reply_tv = (TextView) convertView.findViewById(R.id.message_reply_tv);
				mHolder.message_user_commentToPost_Tv = (TextView) convertView.findViewById(R.id.message_user_commentToPost_Tv);
				mHolder.message_touser_comment_LL = (RelativeLayout) convertView.findViewById(R.id.message_touser_comment_LL);
				mHolder.message_touserNameOneTv = (TextView) convertView.findViewById(R.id.message_touserNameOneTv);
				mHolder.message_touserNameTwoTv = (TextView) convertView.findViewById(R.id.message_touserNameTwoTv);
				mHolder.message_touser_posterRl  = (RelativeLayout) convertView.findViewById(R.id.message_touser_posterRl);
				mHolder.message_postRl  = (RelativeLayout) convertView.findViewById(R.id.message_postRl);
				mHolder.message_post_infoLL  = (LinearLayout) convertView.findViewById(R.id.message_post_infoLL);
				mHolder.message_postIv  = (MyImageView) convertView.findViewById(R.id.message_postIv);
				mHolder.message_touserNameThreeTv = (TextView) convertView.findViewById(R.id.message_touserNameThreeTv);
				mHolder.message_touser_post_contentTv = (TextView) convertView.findViewById(R.id.message_touser_post_contentTv);
				convertView.setTag(mHolder);
				
			} else {
				mHolder = (ViewHolder) convertView.getTag();
				
			}
			// Both stay 0 when parsing fails. If only the height is bad, the width keeps its
			// parsed value; for example, "320" and "" give 320 by 0.
			int postWid = 0,postHei = 0;//帖子尺寸
	    	try{
	    		postWid = Integer.parseInt(mEntity.getPost_img_wid());
	    		postHei = Integer.parseInt(mEntity.getPost_img_hei());
	    	}catch(Exception e){
	    		LogUtil.e("MyMessagesCommentFragment","消息帖子图片无宽高--"+mEntity.getPost_img_wid()+"--"+mEntity.getPost_img_hei());
	    	}
	    	
	    	// An empty replied-to comment means the message comments on the post itself; otherwise
	    	// it replies to a comment. The two cases swap the white and light grey fills between
	    	// the outer area and the post box.
	    	if (TextUtils.isEmpty(mEntity.getReplyed_cmt_content())) {// 对帖子的评论
	    		mHolder.message_touser_comment_LL.setVisibility(View.GONE);
	    		mHolder.message_user_commentToPost_Tv.setVisibility(View.VISIBLE);
	    		mHolder.message_touser_posterRl.setBackgroundColor(Color.parseColor("#ffffff"));
	    		mHolder.message_postRl.setBackgroundDrawable(getBg("#f2f2f2", "#c9c9c9"));//帖子布局背景
	    	}else {
	    		mHolder.message_touser_comment_LL.setVisibility(View.VISIBLE);
	    		mHolder.message_user_commentToPost_Tv.setVisibility(View.GONE);
	    		mHolder.message_touser_posterRl.setBackgroundColor(Color.parseColor("#f2f2f2"));
	    		mHolder.message_postRl.setBackgroundDrawable(getBg("#ffffff", "#c9c9c9"));//帖子布局背景
			}
	    	mHolder.message_userNameTv.setText(mEntity.getReply_user_nickname());
	    	String time = AndroidUtils.calTimeInDay(mEntity.getAdd_time());
			mHolder.message_timeTv.setText(time);
			CharSequence convertContent = parser.setSmileySpans(mEntity.getReplyCmtContent());
			mHolder.message_user_commentToPost_Tv.setText(convertContent);
			
			// Builds "nickname:content". The range [0,length) gets the username colour and a
			// clickable span, and the rest, colon included, gets the content colour. Example:
			// nickname "Ann" and content "hi" give "Ann:hi" with length 3, a name span over 0–3
			// and a content span over 3–6. The nickname must be non-null because its length is
			// read.
			String replyContent = mEntity.getTouser_nickname()+":"+mEntity.getReplyCmtContent();
			int length = mEntity.getTouser_nickname().length();
			SpannableString contentSpann = new SpannableString(replyContent);
			contentSpann.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
	    				R.color.comment_list_username)), 0,length,
	    				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			contentSpann.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
	    				R.color.comment_list_content)), length,replyContent.length(),
	    				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			contentSpann.setSpan(new CommentClickableSpan(mEntity.getTouser_id()),
					0,length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// Smiley images are applied after the colour and click spans have been set.
			CharSequence con = parser.setSmileySpans(contentSpann);
			mHolder.message_touserNameOneTv.setText(con);
			// LinkMovementMethod routes taps to the ClickableSpan; without it the nickname cannot
			// be clicked.
			mHolder.message_touserNameOneTv.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
			
			// This second line uses the same nickname with the replied-to comment text. Both lines
			// are filled for every row, and the branch above only decides which one is visible.
			String replyedContent = mEntity.getTouser_nickname()+":"+mEntity.getReplyed_cmt_content();
			length = mEntity.getTouser_nickname().length();
			SpannableString replyedContentSpann = new SpannableString(replyedContent);
			replyedContentSpann.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
	    				R.color.comment_list_username)), 0,length,
	    				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			replyedContentSpann.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
	    				R.color.comment_list_content)), length,replyedContent.length(),
	    				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			replyedContentSpann.setSpan(new CommentClickableSpan(mEntity.getTouser_id()),
					0,length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			CharSequence replayCon = parser.setSmileySpans(replyedContentSpann);
			mHolder.message_touserNameTwoTv.setText(replayCon);
			mHolder.message_touserNameTwoTv.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
			
			mHolder.message_touserNameThreeTv.setText(mEntity.getPost_user_nickname());
			CharSequence touserCon = parser.setSmileySpans(mEntity.getPost_content());
			mHolder.message_touser_post_contentTv.setText(touserCon);
			
			mHolder.message_postRl.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// mType picks the target screen. "1" opens ScanInfoActivity with the post id
					// as groupId, "2" opens PostInfoActivity with it as postId, and anything else
					// shows a toast. A null mType throws here.
					String mtype = mEntity.getmType();
					if (mtype.equals("1")) {//晒图
						Intent intent=new Intent(getActivity(),ScanInfoActivity.class);
						intent.putExtra("groupId", mEntity.getPost_id());
						getActivity().startActivity(intent);
					}else if (mtype.equals("2")) {//发帖
						Intent intent=new Intent(getActivity(),PostInfoActivity.class);
						intent.putExtra("postId", mEntity.getPost_id());
						getActivity().startActivity(intent);
						
					}else {
						Toast.makeText(getActivity(), "帖子不存在!",1000).show();
					}
				}
			});
			
			mHolder.message_reply_tv.setOnClickListener(new OnClickListener() {//回复

						@Override
						public void onClick(View v) {
							// Writes the reply target into the host activity's fields, then
							// focuses the input and shows the keyboard. It also hides the smiley
							// panel and sets the static inputTag flag.
							activity.inputLayout.setVisibility(View.VISIBLE);
							activity.inputET.requestFocus();
							activity.toUserId = mEntity.getReply_user_id();
							activity.appId = mEntity.getAppid();
							activity.childAppId = mEntity.getChildappid();
							activity.mType = mEntity.getmType();
							activity.inputET.setHint("回复"+mEntity.getReply_user_nickname());
							InputMethodManager inputManager = (InputMethodManager)activity.inputET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
							inputManager.showSoftInput(activity.inputET, 0);
							activity.simle_lay.setVisibility(View.GONE);
							activity.iv_simley.setBackgroundResource(R.drawable.simley_icon);
							MyMessagesActivity.inputTag = true;
							
						}
					});

			mHolder.message_userHeadIv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The user id comes from the view tag, which is reset on every bind
							// below, so a recycled row opens the current row's user.
							toUserPage((String)v.getTag());
						}
			});
			mHolder.message_userHeadIv.setTag(mEntity.getReply_user_id());
			// The head image loads at 35dp square from userHeadFileDir with defDrawable as its
			// default. The post image loads at 40dp and also receives the parsed width and height.
			imageBmpCache.getBmpFromCache(mHolder.message_userHeadIv, 
					mEntity.getReply_user_img(), AndroidUtils.dipTopx(35f, mContext), 
					AndroidUtils.dipTopx(35f, mContext), 
					0, 0,userHeadFileDir, defDrawable, true, 
					null, false, true);
			
			//消息列表帖子图片
			imageBmpCache.getBmpFromCache(mHolder.message_postIv, 
					mEntity.getPost_img(), AndroidUtils.dipTopx(40f, mContext), 
					AndroidUtils.dipTopx(40f, mContext), 
					postWid, postHei,
					zoneIndexFileDir, defImgLoadingDrawable, 
					false, null, false, true);
			return convertView;
		}

		/**
		 * Holds one row's views so getView avoids repeated findViewById calls on recycled rows.
		 */
		class ViewHolder {

			private MyImageView message_userHeadIv;//用户头像
			private TextView message_userNameTv;//用户名字
			private TextView message_timeTv;//时间
			private TextView message_reply_tv;//回复
			private TextView message_user_commentToPost_Tv;//动态没有评论
			private RelativeLayout message_touser_comment_LL;//互踢有评论
			private TextView message_touserNameOneTv;//被回复评论
			private TextView msg_touser_replyedContentTv;//回复评论
			private TextView message_touserNameTwoTv;//被我回复的评论
			private TextView message_comment_contentTv;//我回复的评论
			private TextView message_touserNameThreeTv;//被评论的人
			private TextView message_touser_post_contentTv;//动态内容
			private MyImageView message_postIv;//帖子图片
			private LinearLayout message_post_infoLL;//帖子信息
			private RelativeLayout message_postRl;//发现
			private RelativeLayout message_touser_posterRl;//被评论人
		}
		
	}
	
	/**
	 * Opens OtherUserActivity with the id under the "toUserId" extra. Head taps and nickname spans
	 * both use it.
	 */
	private void toUserPage(String userid) {
		Intent toUserPageIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("toUserId", userid);
		toUserPageIntent.putExtras(bundle);
		toUserPageIntent.setClass(getActivity(), OtherUserActivity.class);
		startActivity(toUserPageIntent);
	}
	
	/**
	 * Makes the nickname at the start of a reply line open that user's page.
	 */
	class CommentClickableSpan extends ClickableSpan {
		String userid;
		public CommentClickableSpan(String userid) {
			this.userid = userid;
		}

	    /**
	     * super is not called, so ClickableSpan's default link colour is never applied and the
	     * ForegroundColorSpan colour stays; only the underline is turned off.
	     */
	    @Override
	    public void updateDrawState(TextPaint ds) {
	   
	        ds.setUnderlineText(false); //去掉下划线

	    }

		@Override
		public void onClick(View widget) {
			toUserPage(userid);
		}
	}
	
	/**
	 * Builds a background that fills with pressedColor while pressed or selected, and with
	 * norFillColor otherwise. Both strings must be accepted by Color.parseColor, for example
	 * "#f2f2f2".
	 */
	public static StateListDrawable getBg(String norFillColor, String pressedColor) {
        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(Color.parseColor(pressedColor));

        GradientDrawable normal = new GradientDrawable();
        normal.setColor(Color.parseColor(norFillColor));

        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] {android.R.attr.state_pressed,
                android.R.attr.state_enabled}, pressed);
        sld.addState(new int[] { android.R.attr.state_selected,
        		android.R.attr.state_enabled }, pressed);
        // States are matched in order, so the plain enabled entry must follow the pressed and
        // selected ones or it would always win. The empty set catches every remaining state, such
        // as disabled.
        sld.addState(new int[] { android.R.attr.state_enabled }, normal);
        sld.addState(new int[] {}, normal);
        return sld;
	}
}
