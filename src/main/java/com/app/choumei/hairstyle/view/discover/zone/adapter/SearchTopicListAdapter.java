/*
 * Binds a list of topic posts for the topic search screen. Each row shows the author, tag, text,
 * up to three thumbnails, collect and like state, counts, and up to three comments. getView caches
 * each row's child views in a Holder, writes the row's position into the tags of its clickable
 * views, and attaches listeners that are shared by every row; each listener reads the tag back to
 * find its Topic in data. Collect and like taps send a request through NetUtils. While that
 * request is pending, the adapter-wide doCollection or doLike flag is false, and the callback sets
 * the flag back, updates the Topic and redraws. Comment lines are built as spannable text, and
 * CommentClickableSpan either opens a user's page or starts a reply on the host activity.
 */
package com.app.choumei.hairstyle.view.discover.zone.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.PostComment;
import com.app.choumei.hairstyle.bean.Topic;
import com.app.choumei.hairstyle.bean.TopicImage;
import com.app.choumei.hairstyle.bean.User;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.NetUtils;
import com.app.choumei.hairstyle.inject.NetUtils.DataLoadListener;
import com.app.choumei.hairstyle.inject.NetUtils.DealJsonCallBack;
import com.app.choumei.hairstyle.simley.SmileyParser;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.util.Util;
import com.app.choumei.hairstyle.view.discover.zone.OtherUserActivity;
import com.app.choumei.hairstyle.view.discover.zone.TopicSearchActivity;
import com.app.choumei.hairstyle.view.discover.zone.ZoneBigImageActivity;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Adapter whose rows are driven by the Topic objects in data; the host activity both supplies it
 * with data and receives its navigation and input calls.
 */
public class SearchTopicListAdapter extends BaseAdapter {
	/**
	 * Host screen, used to inflate rows and show toasts, and as the target for hideKeyboard,
	 * showInputLayout, itemClick, toTabTopic and shareContent calls.
	 */
	private TopicSearchActivity activity;
	/**
	 * Backing list; every position stored in a view tag indexes into it. Being a LinkedList, each
	 * get(position) walks the list, so lookup cost grows with the row index.
	 */
	private LinkedList<Topic> data;
	/**
	 * One cache instance serves all rows; it loads avatars, thumbnails and comment avatars
	 * straight into the given views.
	 */
	private ImageBmpCache mBmpCache;
	/**
	 * Set by the constructor to the head-portrait directory plus "/topic/"; passed to every image
	 * load and handed to the big-image screen as "filePath".
	 */
	private String pathDir = "";
	/**
	 * Compared with getIscollect(); any value other than 1 is drawn and handled as not collected.
	 */
	private static final int COLLECTED = 1;
	/**
	 * Compared with getIspraise(); any value other than 1 is drawn and handled as not liked.
	 */
	private static final int LIKED = 1;
	/**
	 * Shared by all rows: false from the moment a collect request is sent until its callback or
	 * noConnect runs, so while one request is pending, collect taps on every row are ignored.
	 */
	private boolean doCollection = true;
	/**
	 * Same gate as doCollection, but for like requests; only one like request can be pending
	 * across the whole list.
	 */
	private boolean doLike = true;
	/**
	 * The avatar's tag holds the author's user id string, written in getView, rather than a
	 * position.
	 */
	private OnClickListener profileClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			toUserPage((String) v.getTag());
		}
	};
	/**
	 * The tag is the Integer position written in getView; the topic's tag id and tag name are
	 * passed on to the activity.
	 */
	private OnClickListener tabClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Topic topic = data.get((Integer) v.getTag());
			activity.toTabTopic(topic.getPost_tag_id(), topic.getPost_tag());
		}
	};
	/**
	 * Hides the keyboard first, then shares the topic text and its share URL.
	 */
	private OnClickListener shareClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			activity.hideKeyboard();
			Topic topic = data.get((Integer) v.getTag());
			activity.shareContent(topic.getName(), topic.getShareurl());
		}
	};
	/**
	 * Toggles the collected state. A collected topic sends type=0 and any other state sends
	 * type=1. The same 0 or 1 goes to setCollectionData so the callback knows which state to
	 * store.
	 */
	private OnClickListener collectionClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			activity.hideKeyboard();
			if (doCollection) {
				// When logged out, only the login dialog is shown; doCollection is left true so a
				// later tap can still proceed.
				if (!LocalBusiness.getInstance().isLogin(activity)) {
					Util.showLoginDialog(activity, 19);
				} else {
					Topic topic = data.get((Integer) v.getTag());
					// Cleared before the request is built so a second tap during the round trip is
					// dropped; setCollectionData's callbacks set it back.
					doCollection = false;
					if (topic.getIscollect() == COLLECTED) {
						setCollectionData(activity.urlHead
								+ "Mcmnewtopic/collecttopic?type=0" + "&post_id="
								+ topic.getPost_id() + "&user_id="
								+ LocalBusiness.getInstance().getUserId(activity),
								(Integer) v.getTag(), 0);
					} else {
						setCollectionData(activity.urlHead + "Mcmnewtopic/collecttopic?type=1"
								+ "&post_id=" + topic.getPost_id() + "&user_id="
								+ LocalBusiness.getInstance().getUserId(activity),
								(Integer) v.getTag(), 1);
					}
				}
			}
		}
	};
	/**
	 * Mirrors collectionClick for likes: a liked topic sends type=0 and an unliked one type=1, and
	 * the same value tells setLikeData's callback how to update the state and the count.
	 */
	private OnClickListener likeClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			activity.hideKeyboard();
			if (doLike) {
				if (!LocalBusiness.getInstance().isLogin(activity)) {
					Util.showLoginDialog(activity, 19);
				} else {
					Topic topic = data.get((Integer) v.getTag());
					// Cleared before sending; setLikeData's response or noConnect callback is what
					// re-enables like taps.
					doLike = false;
					if (topic.getIspraise() == LIKED) {
						setLikeData(activity.urlHead
								+ "Mcmnewtopic/topicpraise?type=0" + "&post_id="
								+ topic.getPost_id() + "&user_id="
								+ LocalBusiness.getInstance().getUserId(activity),
								(Integer) v.getTag(), 0);
					} else {
						setLikeData(activity.urlHead + "Mcmnewtopic/topicpraise?type=1"
								+ "&post_id=" + topic.getPost_id() + "&user_id="
								+ LocalBusiness.getInstance().getUserId(activity),
								(Integer) v.getTag(), 1);
					}
				}
			}
		}
	};
	/**
	 * Starts a comment addressed to the topic itself. The reply-to nickname and comment id are
	 * empty strings, and the topic author's id is the target. Unlike replyClick, it does not check
	 * isDoComment first.
	 */
	private OnClickListener commentClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Topic topic = data.get((Integer) v.getTag());
			activity.showInputLayout((Integer) v.getTag(), topic.getPost_id(), "",
					topic.getUser().getUserId(), "");
		}
	};
	/**
	 * Taps on one of the three comment rows. If a comment is already being entered, the tap only
	 * hides the keyboard; otherwise it opens the input as a reply to that comment, passing its
	 * author's nickname and id and the comment id.
	 */
	private OnClickListener replyClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (activity.isDoComment()) {
				activity.hideKeyboard();
			} else {
				Topic topic = data.get((Integer) v.getTag());
				PostComment comment = null;
				// The view id tells which comment slot was tapped; slots 1 to 3 map to list
				// indexes 0 to 2. This matches getView, which shows slot n only when a comment
				// exists at index n-1.
				switch (v.getId()) {
				case R.id.layout_topic_item1:
					comment = topic.getComment().get(0);
					break;
				case R.id.layout_topic_item2:
					comment = topic.getComment().get(1);
					break;
				case R.id.layout_topic_item3:
					comment = topic.getComment().get(2);
					break;
				default:
					break;
				}
				activity.showInputLayout((Integer) v.getTag(), topic.getPost_id(),
						comment.getUser().getNickName(), comment.getUser().getUserId(),
						comment.getPostCommentId());
			}
		}
	};
	/**
	 * Opens the full-size viewer. The whole image list comes from the tag written in getView, and
	 * the tapped view id picks the starting index.
	 */
	private OnClickListener imageClick = new OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			activity.hideKeyboard();
			final ArrayList<TopicImage> image = (ArrayList<TopicImage>) v
					.getTag(R.id.topic_list_item_img_tag);
			final Intent mIntent = new Intent(activity, ZoneBigImageActivity.class);
			final Bundle bundle = new Bundle();
			// The viewer reads "filePath", "userImg" and "imgIndex" from these extras; a view id
			// outside the three cases leaves "imgIndex" unset.
			bundle.putString("filePath", pathDir);
			bundle.putParcelableArrayList("userImg", image);
			switch (v.getId()) {
			case R.id.iv_zone_item_img1:
				bundle.putInt("imgIndex", 0);
				break;
			case R.id.iv_zone_item_img2:
				bundle.putInt("imgIndex", 1);
				break;
			case R.id.iv_zone_item_img3:
				bundle.putInt("imgIndex", 2);
				break;
			default:
				break;
			}
			mIntent.putExtras(bundle);
			activity.startActivity(mIntent);
		}
	};
	/**
	 * Whole-row tap. convertView's tag is the Holder, and holder.position is rewritten on every
	 * bind, so the activity always gets the row's current position.
	 */
	private OnClickListener parentClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Holder holder = (Holder) v.getTag();
			activity.itemClick(holder.position);
		}
	};
	/**
	 * Shared parser that turns smiley codes in post and comment text into image spans.
	 */
	private SmileyParser parser = SmileyParser.getInstance();

	/***
	 * 构造函数
	 * 
	 * @param activity
	 */
	public SearchTopicListAdapter(TopicSearchActivity activity) {
		// The host is both the Context for inflation and the receiver of all navigation and input
		// calls.
		this.activity = activity;
		// The list starts empty, so getCount is 0 until addItemLast or addItemTop fills it.
		this.data = new LinkedList<Topic>();
		this.mBmpCache = new ImageBmpCache();
		// Every image load and the viewer's "filePath" extra use this topic subfolder.
		this.pathDir = UrlConst.HeadPortraitDir + "/topic/";
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever rows are inserted or the list is
		// replaced.
		return position;
	}

	/**
	 * Appends to the end without redrawing; the list updates only once notifyDataSetChanged is
	 * called.
	 */
	public void addItemLast(List<Topic> datas) {
		this.data.addAll(datas);
	}

	/**
	 * Replaces one row in place; the position must already exist or LinkedList.set throws
	 * IndexOutOfBoundsException.
	 */
	public void setItem(int position, Topic item) {
		this.data.set(position, item);
	}

	/**
	 * Despite the name, this clears the list and replaces its whole content with the given topics,
	 * in order; it does not redraw either.
	 */
	public void addItemTop(List<Topic> datas) {
		this.data.clear();
		for (Topic info : datas) {
			data.add(info);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// Inflated with a null parent, so the layout's root layout parameters are not applied
			// against the list.
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_topic, null);
			holder.iv_zone_item_profile = (MyImageView) convertView
					.findViewById(R.id.iv_zone_item_profile);
			holder.tv_zone_item_username = (TextView) convertView
					.findViewById(R.id.tv_zone_item_username);
			holder.iv_zone_item_authority_icon = (ImageView) convertView
					.findViewById(R.id.iv_zone_item_authority_icon);
			holder.tv_zone_item_level = (TextView) convertView
					.findViewById(R.id.tv_zone_item_level);
			holder.tv_zone_item_time = (TextView) convertView
					.findViewById(R.id.tv_zone_item_time);
			holder.tv_zone_item_top = (TextView) convertView
					.findViewById(R.id.tv_zone_item_top);
			holder.tv_zone_item_tab = (TextView) convertView
					.findViewById(R.id.tv_zone_item_tab);
			holder.tv_zone_item_content = (TextView) convertView
					.findViewById(R.id.tv_zone_item_content);
			holder.layout_zone_item_img = (LinearLayout) convertView
					.findViewById(R.id.layout_zone_item_img);
			holder.iv_zone_item_img1 = (MyImageView) convertView
					.findViewById(R.id.iv_zone_item_img1);
			holder.iv_zone_item_img2 = (MyImageView) convertView
					.findViewById(R.id.iv_zone_item_img2);
			holder.iv_zone_item_img3 = (MyImageView) convertView
					.findViewById(R.id.iv_zone_item_img3);
			holder.layout_zone_item_share = (LinearLayout) convertView
					.findViewById(R.id.layout_zone_item_share);
			holder.layout_zone_item_collection = (LinearLayout) convertView
					.findViewById(R.id.layout_zone_item_collection);
			holder.iv_zone_item_collection = (ImageView) convertView
					.findViewById(R.id.iv_zone_item_collection);
			holder.layout_zone_item_like = (LinearLayout) convertView
					.findViewById(R.id.layout_zone_item_like);
			holder.iv_zone_item_like = (ImageView) convertView
					.findViewById(R.id.iv_zone_item_like);
			holder.tv_zone_item_like = (TextView) convertView
					.findViewById(R.id.tv_zone_item_like);
			holder.layout_zone_item_comment = (LinearLayout) convertView
					.findViewById(R.id.layout_zone_item_comment);
			holder.tv_zone_item_comment = (TextView) convertView
					.findViewById(R.id.tv_zone_item_comment);
			holder.layout_zone_item_comm = (LinearLayout) convertView
					.findViewById(R.id.layout_zone_item_comm);
			holder.layout_topic_item1 = (LinearLayout) convertView
					.findViewById(R.id.layout_topic_item1);
			holder.iv_topic_item_profile1 = (MyImageView) convertView
					.findViewById(R.id.iv_topic_item_profile1);
			holder.tv_topic_item_comment1 = (TextView) convertView
					.findViewById(R.id.tv_topic_item_comment1);
			holder.layout_topic_item2 = (LinearLayout) convertView
					.findViewById(R.id.layout_topic_item2);
			holder.iv_topic_item_profile2 = (MyImageView) convertView
					.findViewById(R.id.iv_topic_item_profile2);
			holder.tv_topic_item_comment2 = (TextView) convertView
					.findViewById(R.id.tv_topic_item_comment2);
			holder.layout_topic_item3 = (LinearLayout) convertView
					.findViewById(R.id.layout_topic_item3);
			holder.iv_topic_item_profile3 = (MyImageView) convertView
					.findViewById(R.id.iv_topic_item_profile3);
			holder.tv_topic_item_comment3 = (TextView) convertView
					.findViewById(R.id.tv_topic_item_comment3);
			// The Holder is stored as the row's tag; parentClick and the reuse branch below both
			// read it back.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Cleared before loading so a recycled row does not show the previous author's avatar
		// while the new one loads.
		holder.iv_zone_item_profile.setImageBitmap(null);
		Topic item = data.get(position);
		// A null Topic leaves the row with only its avatar cleared and no listeners reassigned.
		if (item != null) {
			User topicUser = item.getUser();
			if (topicUser != null) {
				// profileClick reads this user id back from the tag.
				holder.iv_zone_item_profile.setTag(topicUser.getUserId());
				holder.iv_zone_item_profile.setOnClickListener(profileClick);
				// 用户头像
				if (!TextUtils.isEmpty(topicUser.getUserHead())) {
					// Avatar is requested at 100 by 100; a missing head URL skips the load and
					// leaves the cleared avatar.
					mBmpCache.getBmpFromCache(holder.iv_zone_item_profile,
							topicUser.getUserHead(), 100, 100, 0, 0, pathDir,
							null, true, AndroidUtils
									.getImgFormatByUrl(topicUser.getUserHead()),
							false, true);
				}
				// 用户昵称
				holder.tv_zone_item_username.setText(topicUser.getNickName());
				// 用户级别
				holder.tv_zone_item_level.setText(topicUser.getUserLevel());
				// Built fresh on each bind because the left margin depends on the official flag of
				// this row's author.
				LayoutParams levelParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// 用户权限
				int isOfficial = topicUser.getIsofficial();
				// Official authors (flag 1) show the authority icon with no margin. Anyone else
				// hides it (GONE) and gets a negative left margin of 52.5 times the screen
				// density; at density 2.0 that is (int) -105.0 = -105 px.
				if (isOfficial == 1) {
					holder.iv_zone_item_authority_icon.setVisibility(View.VISIBLE);
					levelParams.setMargins(0, 0, 0, 0);
				} else {
					holder.iv_zone_item_authority_icon.setVisibility(View.GONE);
					levelParams.setMargins(
							(int) (-52.5 * Util
									.getDensity(activity)), 0, 0, 0);
				}
				holder.tv_zone_item_level.setLayoutParams(levelParams);
			}
			// 帖子添加时间
			holder.tv_zone_item_time.setText(AndroidUtils
					.calTimeInDay(item.getAdd_time() + ""));
			// 帖子置顶
			int isTop = item.getIstop();
			// Only an istop value of 1 shows the pinned marker.
			if (isTop == 1) {
				holder.tv_zone_item_top.setVisibility(View.VISIBLE);
			} else {
				holder.tv_zone_item_top.setVisibility(View.GONE);
			}
			// 帖子标签
			holder.tv_zone_item_tab.setText(item.getPost_tag());
			// 帖子内容
			CharSequence con = parser.setSmileySpans(item.getName());
			// Post text with smiley codes turned into image spans.
			holder.tv_zone_item_content.setText(con);
			List<TopicImage> imageList = item.getImages();
			// 帖子图片
			if(imageList != null && imageList.size() > 0) {
				holder.layout_zone_item_img.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(imageList.get(0).getThumbimg())) {
					holder.iv_zone_item_img1.setVisibility(View.VISIBLE);
					mBmpCache.getBmpFromCache(holder.iv_zone_item_img1, imageList
							.get(0).getThumbimg(), 117, 117, 0, 0, pathDir, null,
							false, AndroidUtils.getImgFormatByUrl(imageList.get(0)
									.getThumbimg()), false, true);
					// The full list is tagged on each shown slot, not just one image; imageClick
					// gets the starting index from the view id, so entries beyond the third are
					// still passed to the viewer.
					holder.iv_zone_item_img1.setTag(R.id.topic_list_item_img_tag,
							imageList);
				} else {
					holder.iv_zone_item_img1.setVisibility(View.INVISIBLE);
				}
				if (imageList.size()>= 2&& !TextUtils.isEmpty(imageList
						.get(1).getThumbimg())) {
					holder.iv_zone_item_img2.setVisibility(View.VISIBLE);
					mBmpCache.getBmpFromCache(holder.iv_zone_item_img2, imageList
							.get(1).getThumbimg(), 117, 117, 0, 0, pathDir, null,
							false, AndroidUtils.getImgFormatByUrl(imageList.get(1)
									.getThumbimg()), false, true);
					holder.iv_zone_item_img2.setTag(R.id.topic_list_item_img_tag,
							imageList);
				} else {
					holder.iv_zone_item_img2.setVisibility(View.INVISIBLE);
				}
				if (imageList.size() >= 3 && !TextUtils.isEmpty(imageList
						.get(2).getThumbimg())) {
					holder.iv_zone_item_img3.setVisibility(View.VISIBLE);
					mBmpCache.getBmpFromCache(holder.iv_zone_item_img3, imageList
							.get(2).getThumbimg(), 117, 117, 0, 0, pathDir, null,
							false, AndroidUtils.getImgFormatByUrl(imageList.get(2)
									.getThumbimg()), false, true);
					holder.iv_zone_item_img3.setTag(R.id.topic_list_item_img_tag,
							imageList);
				} else {
					holder.iv_zone_item_img3.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.layout_zone_item_img.setVisibility(View.GONE);
			}
			// 收藏图标
			int isCollection = item.getIscollect();
			// Icon follows the stored collect state, which setCollectionData changes after a
			// successful request.
			if (isCollection == COLLECTED) {
				holder.iv_zone_item_collection.setBackgroundResource(R.drawable.collection_press);
			} else {
				holder.iv_zone_item_collection.setBackgroundResource(R.drawable.collection_icon);
			}
			// 赞图标
			int isLike = item.getIspraise();
			// Icon follows the stored praise state, which setLikeData changes after a successful
			// request.
			if (isLike == LIKED) {
				holder.iv_zone_item_like.setBackgroundResource(R.drawable.like_press);
			} else {
				holder.iv_zone_item_like.setBackgroundResource(R.drawable.like_icon);
			}
			// 赞数量
			holder.tv_zone_item_like.setText(item.getPraisenum() + "");
			// 评论数量
			holder.tv_zone_item_comment.setText(item.getCommentnum() + "");
			// Only the first three comments are drawn, each in a fixed slot with its own avatar
			// and text view.
			List<PostComment> commentList = item.getComment();
			// 评论内容
			if (commentList != null && commentList.size() > 0) {
				// The comment block is shown when at least one comment exists; each slot below
				// then decides its own visibility.
				holder.layout_zone_item_comm.setVisibility(View.VISIBLE);
				PostComment comment = commentList.get(0);
				// A null first comment hides slot 1 only; slots 2 and 3 are still checked on their
				// own.
				if (comment != null) {
					holder.layout_topic_item1.setVisibility(View.VISIBLE);
					// Comment avatars are requested at 21 by 21.
					mBmpCache.getBmpFromCache(holder.iv_topic_item_profile1,
							comment.getUser().getUserHead(), 21, 21, 0, 0,
							pathDir, null, true, AndroidUtils
									.getImgFormatByUrl(comment.getUser()
											.getUserHead()), false, true);
					// A reply to someone reads author nickname, the post_info_comment string, the
					// target's nickname and a colon, followed by the comment text.
					if (comment.getTouser() != null) {
						String content = comment.getUser().getNickName()
								+ activity.getString(R.string.post_info_comment)
								+ comment.getTouser().getNickName() + ":";
						// The spans assume the connector string is two characters. For author
						// "Amy", target "Bob" and a two-character connector, the prefix is 9
						// chars: replyHintLen is 3 and length is 9.
						final int replyHintLen = comment.getUser()
								.getNickName().length();
						final int length = content.length();
						content += comment.getContent();
						SpannableString contentSpann = new SpannableString(content);
						// The whole prefix [0,length) is first given the username color; the span
						// that follows recolors the two connector characters [replyHintLen,
						// replyHintLen+2) with the content color.
						contentSpann.setSpan(new ForegroundColorSpan(activity
								.getResources().getColor(
										R.color.comment_list_username)), 0,
								length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(
										new ForegroundColorSpan(
												activity.getResources()
														.getColor(
																R.color.comment_list_content)),
										replyHintLen, replyHintLen + 2,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// The comment text after the prefix gets the content color.
						contentSpann.setSpan(
										new ForegroundColorSpan(
												activity.getResources()
														.getColor(
																R.color.comment_list_content)),
										length, content.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// In the example, [0,3) opens Amy's page, [5,9) opens Bob's page, and
						// [9,end) starts a reply to this comment in slot 0.
						contentSpann.setSpan(new CommentClickableSpan(comment
								.getUser().getUserId()), 0, replyHintLen,
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(new CommentClickableSpan(comment
								.getTouser().getUserId()), replyHintLen + 2,
								length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(new CommentClickableSpan(position,
								0), length, content.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						// Smiley spans are added on top of the color and click spans already set
						// on the text.
						CharSequence commentCon = parser.setSmileySpans(contentSpann);
						holder.tv_topic_item_comment1.setText(commentCon);
						// Without LinkMovementMethod the TextView would not deliver taps to the
						// ClickableSpans.
						holder.tv_topic_item_comment1
								.setMovementMethod(LinkMovementMethod.getInstance());
					} else {
						// Plain comment: "nickname:" then the text. The whole prefix, colon
						// included, links to the author's page.
						String content = comment.getUser().getNickName() + ":";
						final int length = content.length();
						content += comment.getContent();
						SpannableString contentSpann = new SpannableString(content);
						contentSpann.setSpan(new ForegroundColorSpan(activity
								.getResources().getColor(
										R.color.comment_list_username)), 0,
								length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(
										new ForegroundColorSpan(
												activity.getResources()
														.getColor(
																R.color.comment_list_content)),
										length, content.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(new CommentClickableSpan(comment
								.getUser().getUserId()), 0, length,
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(new CommentClickableSpan(position,
								0), length, content.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						CharSequence commentCon = parser.setSmileySpans(contentSpann);
						holder.tv_topic_item_comment1.setText(commentCon);
						holder.tv_topic_item_comment1
								.setMovementMethod(LinkMovementMethod.getInstance());
					}
				} else {
					holder.layout_topic_item1.setVisibility(View.GONE);
				}
				// Slot 2 needs both a second entry and a non-null one; otherwise it is hidden.
				if (commentList.size() >= 2 && commentList.get(1) != null) {
					PostComment comment2 = commentList.get(1);
					holder.layout_topic_item2.setVisibility(View.VISIBLE);
					mBmpCache.getBmpFromCache(holder.iv_topic_item_profile2,
							comment2.getUser().getUserHead(), 21, 21, 0, 0,
							pathDir, null, true, AndroidUtils
									.getImgFormatByUrl(comment2.getUser()
											.getUserHead()), false, true);
					if (comment2.getTouser() != null) {
						String content = comment2.getUser().getNickName()
								+ activity.getString(R.string.post_info_comment)
								+ comment2.getTouser().getNickName() + ":";
						final int replyHintLen = comment2.getUser()
								.getNickName().length();
						final int length = content.length();
						content += comment2.getContent();
						SpannableString contentSpann = new SpannableString(content);
						contentSpann.setSpan(new ForegroundColorSpan(activity
								.getResources().getColor(
										R.color.comment_list_username)), 0,
								length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(
										new ForegroundColorSpan(
												activity.getResources()
														.getColor(
																R.color.comment_list_content)),
										replyHintLen, replyHintLen + 2,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(
										new ForegroundColorSpan(
												activity.getResources()
														.getColor(
																R.color.comment_list_content)),
										length, content.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(new CommentClickableSpan(comment2
								.getUser().getUserId()), 0, replyHintLen,
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						// Here the target link ends at length - 1, so it covers the target
						// nickname without the trailing colon.
						contentSpann.setSpan(new CommentClickableSpan(comment2
								.getTouser().getUserId()), replyHintLen + 2,
								length - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						// The comment index 1 lets the span fetch this same comment again when
						// tapped.
						contentSpann.setSpan(new CommentClickableSpan(position,
								1), length, content.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						CharSequence commentCon = parser.setSmileySpans(contentSpann);
						holder.tv_topic_item_comment2.setText(commentCon);
						holder.tv_topic_item_comment2
								.setMovementMethod(LinkMovementMethod.getInstance());
					} else {
						String content = comment2.getUser().getNickName() + ":";
						final int length = content.length();
						content += comment2.getContent();
						SpannableString contentSpann = new SpannableString(content);
						contentSpann.setSpan(new ForegroundColorSpan(activity
								.getResources().getColor(
										R.color.comment_list_username)), 0,
								length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(
										new ForegroundColorSpan(
												activity.getResources()
														.getColor(
																R.color.comment_list_content)),
										length, content.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(new CommentClickableSpan(comment2
								.getUser().getUserId()), 0, length,
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(new CommentClickableSpan(position,
								1), length, content.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						CharSequence commentCon = parser.setSmileySpans(contentSpann);
						holder.tv_topic_item_comment2.setText(commentCon);
						holder.tv_topic_item_comment2
								.setMovementMethod(LinkMovementMethod.getInstance());
					}
				} else {
					holder.layout_topic_item2.setVisibility(View.GONE);
				}
				// Slot 3 follows the same rules as slot 2, using index 2.
				if (commentList.size() >= 3 && commentList.get(2) != null) {
					PostComment comment3 = commentList.get(2);
					holder.layout_topic_item3.setVisibility(View.VISIBLE);
					mBmpCache.getBmpFromCache(holder.iv_topic_item_profile3,
							comment3.getUser().getUserHead(), 21, 21, 0, 0,
							pathDir, null, true, AndroidUtils
									.getImgFormatByUrl(comment3.getUser()
											.getUserHead()), false, true);
					if (comment3.getTouser() != null) {
						String content = comment3.getUser().getNickName()
								+ activity.getString(R.string.post_info_comment)
								+ comment3.getTouser().getNickName() + ":";
						final int replyHintLen = comment3.getUser()
								.getNickName().length();
						final int length = content.length();
						content += comment3.getContent();
						SpannableString contentSpann = new SpannableString(content);
						contentSpann.setSpan(new ForegroundColorSpan(activity
								.getResources().getColor(
										R.color.comment_list_username)), 0,
								length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(
										new ForegroundColorSpan(
												activity.getResources()
														.getColor(
																R.color.comment_list_content)),
										replyHintLen, replyHintLen + 2,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(
										new ForegroundColorSpan(
												activity.getResources()
														.getColor(
																R.color.comment_list_content)),
										length, content.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(new CommentClickableSpan(comment3
								.getUser().getUserId()), 0, replyHintLen,
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						// The target link covers the target nickname only, stopping before the
						// colon.
						contentSpann.setSpan(new CommentClickableSpan(comment3
								.getTouser().getUserId()), replyHintLen + 2,
								length - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(new CommentClickableSpan(position,
								2), length, content.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						CharSequence commentCon = parser.setSmileySpans(contentSpann);
						holder.tv_topic_item_comment3.setText(commentCon);
						holder.tv_topic_item_comment3
								.setMovementMethod(LinkMovementMethod.getInstance());
					} else {
						String content = comment3.getUser().getNickName() + ":";
						final int length = content.length();
						content += comment3.getContent();
						SpannableString contentSpann = new SpannableString(content);
						contentSpann.setSpan(new ForegroundColorSpan(activity
								.getResources().getColor(
										R.color.comment_list_username)), 0,
								length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(
								new ForegroundColorSpan(activity.getResources()
										.getColor(R.color.comment_list_content)),
								length, content.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(new CommentClickableSpan(comment3
								.getUser().getUserId()), 0, length,
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(new CommentClickableSpan(position,
								2), length, content.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						CharSequence commentCon = parser.setSmileySpans(contentSpann);
						holder.tv_topic_item_comment3.setText(commentCon);
						holder.tv_topic_item_comment3
								.setMovementMethod(LinkMovementMethod.getInstance());
					}
				} else {
					holder.layout_topic_item3.setVisibility(View.GONE);
				}
			} else {
				// No comments, or a null list, hides the whole comment block.
				holder.layout_zone_item_comm.setVisibility(View.GONE);
			}
			// Positions are rewritten on every bind, so listeners attached to reused views always
			// resolve to the row now shown.
			holder.tv_zone_item_tab.setTag(position);
			holder.layout_zone_item_share.setTag(position);
			holder.layout_zone_item_collection.setTag(position);
			holder.layout_zone_item_like.setTag(position);
			holder.layout_zone_item_comment.setTag(position);
			holder.layout_topic_item1.setTag(position);
			holder.layout_topic_item2.setTag(position);
			holder.layout_topic_item3.setTag(position);
			// 标签点击事件
			holder.tv_zone_item_tab.setOnClickListener(tabClick);
			// 图片点击事件
			holder.iv_zone_item_img1.setOnClickListener(imageClick);
			holder.iv_zone_item_img2.setOnClickListener(imageClick);
			holder.iv_zone_item_img3.setOnClickListener(imageClick);
			// 分享点击事件
			holder.layout_zone_item_share.setOnClickListener(shareClick);
			// 收藏点击事件
			holder.layout_zone_item_collection.setOnClickListener(collectionClick);
			// 点赞点击事件
			holder.layout_zone_item_like.setOnClickListener(likeClick);
			// 评论点击事件
			holder.layout_zone_item_comment.setOnClickListener(commentClick);
			// 回复点击事件
			holder.layout_topic_item1.setOnClickListener(replyClick);
			holder.layout_topic_item2.setOnClickListener(replyClick);
			holder.layout_topic_item3.setOnClickListener(replyClick);
			// Kept in the Holder for parentClick, which reads it from convertView's tag.
			holder.position = position;
			convertView.setOnClickListener(parentClick);
		}
		return convertView;
	}

	/**
	 * Cached child views of one row, plus the position it was last bound to.
	 */
	class Holder {
		MyImageView iv_zone_item_profile;
		TextView tv_zone_item_username;
		/**用户权限图标*/
		ImageView iv_zone_item_authority_icon;
		/**用户等级*/
		TextView tv_zone_item_level;
		TextView tv_zone_item_time;
		/**帖子置顶*/
		TextView tv_zone_item_top;
		TextView tv_zone_item_tab;
		/**帖子内容*/
		TextView tv_zone_item_content;
		LinearLayout layout_zone_item_img;
		MyImageView iv_zone_item_img1;
		MyImageView iv_zone_item_img2;
		MyImageView iv_zone_item_img3;
		LinearLayout layout_zone_item_share;
		LinearLayout layout_zone_item_collection;
		ImageView iv_zone_item_collection;
		LinearLayout layout_zone_item_like;
		ImageView iv_zone_item_like;
		TextView tv_zone_item_like;
		LinearLayout layout_zone_item_comment;
		TextView tv_zone_item_comment;
		LinearLayout layout_zone_item_comm;
		LinearLayout layout_topic_item1;
		MyImageView iv_topic_item_profile1;
		TextView tv_topic_item_comment1;
		LinearLayout layout_topic_item2;
		MyImageView iv_topic_item_profile2;
		TextView tv_topic_item_comment2;
		LinearLayout layout_topic_item3;
		MyImageView iv_topic_item_profile3;
		TextView tv_topic_item_comment3;
		/**
		 * Set at the end of each non-null bind; read only by parentClick.
		 */
		int position;
	}

	/** 帖子收藏 */
	private void setCollectionData(String url, final int position,
			final int type) {
		// Sends the collect toggle; the two callbacks run on the response or when there is no
		// connection.
		NetUtils.setDataLoad(activity, url, new DealJsonCallBack() {
			@Override
			public void onCallBack(String jsonString) {
				// Reset before anything else so every response path, including a parse failure,
				// re-enables collect taps.
				doCollection = true;
				if (!TextUtils.isEmpty(jsonString)) {
					try {
						JSONObject obj = new JSONObject(jsonString);
						// A "result" of 1 means success; the position captured at tap time is then
						// used as is to update data, so it relies on the list keeping its order
						// until the response arrives.
						if (1 == obj.optInt("result")) {
							if (type == 1) {
								data.get(position).setIscollect(1);
								notifyDataSetChanged();
							} else {
								data.get(position).setIscollect(0);
								notifyDataSetChanged();
							}
						} else {
							// On failure, the numeric "msg" code is turned into display text by
							// NetUtils.dealHostErrorCode.
							Toast.makeText(
									activity,
									NetUtils.dealHostErrorCode(obj
											.optInt("msg")),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// Any exception, such as bad JSON or an index outside data, ends in a
						// generic retry toast.
						Toast.makeText(activity, "请稍候再试", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					// An empty or null response shows a network toast and leaves the state
					// unchanged.
					Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT).show();
				}
			}
		}, new DataLoadListener() {

			@Override
			public void noConnect() {
				// With no connection, only the gate is reset; no toast is shown here.
				doCollection = true;
			}
		}, true);
	}

	/** 帖子点赞 */
	private void setLikeData(String url, final int position, final int type) {
		NetUtils.setDataLoad(activity, url, new DealJsonCallBack() {

			@Override
			public void onCallBack(String jsonString) {
				// Reset first, as in setCollectionData, so any outcome re-enables like taps.
				doLike = true;
				if (!TextUtils.isEmpty(jsonString)) {
					try {
						JSONObject obj = new JSONObject(jsonString);
						if (1 == obj.optInt("result")) {
							if (type == 1) {
								// The count is changed locally rather than re-read: a topic with 5
								// likes shows 6 after liking and 4 after unliking.
								data.get(position).setIspraise(1);
								data.get(position).setPraisenum(
										data.get(position).getPraisenum() + 1);
								notifyDataSetChanged();
							} else {
								data.get(position).setIspraise(0);
								data.get(position).setPraisenum(
										data.get(position).getPraisenum() - 1);
								notifyDataSetChanged();
							}
						} else {
							// Server-side failure shows the text mapped from the "msg" code.
							Toast.makeText(
									activity,
									NetUtils.dealHostErrorCode(obj
											.optInt("msg")),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(activity, "请稍候再试", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(activity, "网络不给力", Toast.LENGTH_SHORT).show();
				}
			}
		}, new DataLoadListener() {

			@Override
			public void noConnect() {
				// Only re-enables like taps when there is no connection.
				doLike = true;
			}
		}, true);
	}

	/**
	 * 进入相应用户个人主页
	 */
	private void toUserPage(String userid) {
		// Hides the keyboard before leaving; the target screen reads the id from the "toUserId"
		// extra.
		activity.hideKeyboard();
		Intent toUserPageIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("toUserId", userid);
		toUserPageIntent.putExtras(bundle);
		toUserPageIntent.setClass(activity, OtherUserActivity.class);
		activity.startActivity(toUserPageIntent);
	}

	/**
	 * Span with two modes: the one-argument constructor links to a user's page, while the (pos,
	 * commentPos) constructor starts a reply to comment commentPos of row pos.
	 */
	class CommentClickableSpan extends ClickableSpan {
		String userid;
		/**
		 * -1 marks the user-link mode; onClick checks it to pick the branch.
		 */
		int pos = -1;
		int commentPos = -1;

		public CommentClickableSpan(int pos, int commentPos) {
			this.pos = pos;
			this.commentPos = commentPos;
		}

		public CommentClickableSpan(String userid) {
			this.userid = userid;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Not calling super leaves out ClickableSpan's link color and underline, so the text
			// keeps the colors set by the ForegroundColorSpans.
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			// Spans built from a user id leave pos at -1 and go straight to that user's page.
			if (pos == -1) {
				toUserPage(userid);
			} else {
				// Same guard as replyClick: with comment input already open, a tap only hides the
				// keyboard.
				if (activity.isDoComment()) {
					activity.hideKeyboard();
				} else {
					Topic topic = data.get(pos);
					// Re-reads the comment from data when tapped, so it uses whatever comment is
					// at that index of that row now.
					PostComment comment = topic.getComment().get(commentPos);
					activity.showInputLayout(pos, topic.getPost_id(), comment
							.getUser().getNickName(), comment.getUser()
							.getUserId(), comment.getPostCommentId());
				}
			}
		}
	}
}
