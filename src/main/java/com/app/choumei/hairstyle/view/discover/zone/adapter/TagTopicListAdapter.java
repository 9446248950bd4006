/*
 * Drives the topic list on the tag topic screen by binding each Topic into an item_topic row. A
 * row shows the author header, up to three thumbnails, collect and like state, counts, and up to
 * three comment previews. Rows keep their adapter position in view tags, so a small set of shared
 * click listeners can look the Topic back up in the data list. Collect and like taps send a
 * request through NetUtils.setDataLoad, and a successful reply updates the Topic and calls
 * notifyDataSetChanged. The doCollection and doLike flags block a second request until the
 * callback or noConnect resets them. Comment, reply and span taps are handed to the activity's
 * showInputLayout, and profile taps open OtherUserActivity.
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
import com.app.choumei.hairstyle.simley.SmileyParser;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.util.Util;
import com.app.choumei.hairstyle.view.discover.zone.OtherUserActivity;
import com.app.choumei.hairstyle.view.discover.zone.TagTopicActivity;
import com.app.choumei.hairstyle.view.discover.zone.ZoneBigImageActivity;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class TagTopicListAdapter extends BaseAdapter {

	/**
	 * Host screen; it supplies the Context, urlHead, hideKeyboard, isDoComment, showInputLayout,
	 * shareContent and itemClick that the listeners rely on.
	 */
	private TagTopicActivity activity;
	/**
	 * Backing list indexed by adapter position; every position stored in a view tag or span
	 * indexes into it, so replacing its contents changes which Topic a later tap resolves to.
	 */
	private LinkedList<Topic> data;
	/**
	 * Loads avatars and thumbnails into views through getBmpFromCache, always with pathDir as the
	 * directory argument.
	 */
	private ImageBmpCache mBmpCache;
	/**
	 * Set in the constructor to UrlConst.HeadPortraitDir plus "/topic/"; passed to every image
	 * load and to ZoneBigImageActivity as "filePath".
	 */
	private String pathDir = "";
	/**
	 * True while no collect request is in flight; collectionClick sets it false before calling
	 * setCollectionData, and only that request's callback or noConnect sets it back.
	 */
	private boolean doCollection = true;
	/**
	 * Value of Topic.iscollect that marks a collected topic; also the type that setCollectionData
	 * treats as "collect".
	 */
	private final static int COLLECTED = 1;
	/**
	 * Same in-flight guard as doCollection, but for like requests sent by setLikeData.
	 */
	private boolean doLike = true;
	/**
	 * Value of Topic.ispraise that marks a liked topic; also the type that setLikeData treats as
	 * "like".
	 */
	private final static int LIKED = 1;

	public TagTopicListAdapter(TagTopicActivity activity) {
		this.activity = activity;
		this.data = new LinkedList<Topic>();
		this.mBmpCache = new ImageBmpCache();
		this.pathDir = UrlConst.HeadPortraitDir +"/topic/" ;
	}

	@Override
	public int getCount() {
		// Row count equals the list size, so an empty list shows no rows.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// The list is a LinkedList, so get walks the list and takes time proportional to position.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable across addItemTop or setItem.
		return position;
	}

	/**
	 * Replaces one Topic in place; the list does not redraw until notifyDataSetChanged is called.
	 */
	public void setItem(int position, Topic item) {
		data.set(position, item);
	}

	/**
	 * Appends in order without notifying; the caller must call notifyDataSetChanged.
	 */
	public void addItemLast(List<Topic> datas) {
		data.addAll(datas);
	}

	/**
	 * Clears the list and copies datas in order, so it replaces the contents rather than
	 * prepending; an empty argument leaves the list empty. No notify happens here.
	 */
	public void addItemTop(List<Topic> datas) {
		data.clear();
		for (Topic info : datas) {
			data.add(info);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Inflates and runs findViewById only for new rows; recycled rows reuse the Holder stored
		// in the view tag.
		if (convertView == null) {
			holder = new Holder();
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
			// parentClick later reads this Holder back from the row tag to get the bound position.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Clears the avatar first so a recycled row does not show the previous author's picture
		// while the new one loads.
		holder.iv_zone_item_profile.setImageBitmap(null);
		Topic item = data.get(position);
		// A null Topic skips all binding, so a recycled row keeps what it last showed, apart from
		// the cleared avatar.
		if (item != null) {
			User topicUser = item.getUser();
			if (topicUser != null) {
				// profileClick reads this user id string from the tag to open that user's page.
				holder.iv_zone_item_profile.setTag(topicUser.getUserId());
				holder.iv_zone_item_profile.setOnClickListener(profileClick);
				// An avatar load is started only for a non-empty head URL at 100x100; otherwise
				// the image stays cleared.
				if (!TextUtils.isEmpty(topicUser.getUserHead())) {
					mBmpCache.getBmpFromCache(holder.iv_zone_item_profile,
							topicUser.getUserHead(), 100, 100, 0, 0, pathDir,
							null, true, AndroidUtils.getImgFormatByUrl(topicUser.getUserHead()), false,true);
				}
				holder.tv_zone_item_username.setText(topicUser.getNickName());
				holder.tv_zone_item_level.setText(topicUser.getUserLevel());
				// Fresh params on every bind, so a margin set for one author never carries over to
				// a recycled row.
				LinearLayout.LayoutParams levelParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				int isOfficial = topicUser.getIsofficial();// 是否是官方认证用户
				// Official authors show the badge with no margin. Other authors hide the badge and
				// get a negative left margin of 52.5 times the density. For example, density 2.0
				// gives -105 px, which pulls the level text left.
				if (isOfficial == 1) {
					holder.iv_zone_item_authority_icon.setVisibility(View.VISIBLE);
					levelParams.setMargins(0, 0, 0, 0);
				} else {
					holder.iv_zone_item_authority_icon.setVisibility(View.GONE);
					levelParams.setMargins(
							(int) (-52.5 * Util.getDensity(activity)), 0, 0, 0);
				}
				holder.tv_zone_item_level.setLayoutParams(levelParams);
			}
			// add_time is turned into a string because calTimeInDay takes a String.
			holder.tv_zone_item_time.setText(AndroidUtils.calTimeInDay(item.getAdd_time()+""));
			int isTop = item.getIstop();// 是否置顶
			// An istop of 1 shows the pinned label; any other value hides it.
			if (isTop == 1) {
				holder.tv_zone_item_top.setVisibility(View.VISIBLE);
			} else {
				holder.tv_zone_item_top.setVisibility(View.GONE);
			}
			holder.tv_zone_item_tab.setText(item.getPost_tag());
			// Converts smiley codes in the topic name into image spans before display.
			CharSequence con = parser.setSmileySpans(item.getName());
			holder.tv_zone_item_content.setText(con);
			List<TopicImage> imageList = item.getImages();
			// Up to three thumbnails are shown at 117x117. A slot becomes visible only when that
			// index exists and its thumbnail URL is non-empty. Otherwise the slot is INVISIBLE,
			// which keeps its space in the row. For example, with two images, slot 3 is invisible.
			if (imageList != null && imageList.size() > 0) {
				holder.layout_zone_item_img.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(imageList.get(0).getThumbimg())) {
					holder.iv_zone_item_img1.setVisibility(View.VISIBLE);
					mBmpCache.getBmpFromCache(holder.iv_zone_item_img1, imageList
							.get(0).getThumbimg(), 117, 117, 0, 0, pathDir,
							null, false, AndroidUtils.getImgFormatByUrl(imageList.get(0).getThumbimg()), false,true);
					// The whole image list is stored under topic_list_item_img_tag so imageClick
					// can pass every image to the full-screen viewer.
					holder.iv_zone_item_img1.setTag(R.id.topic_list_item_img_tag, imageList);
				} else {
					holder.iv_zone_item_img1.setVisibility(View.INVISIBLE);
				}
				if (imageList.size() >= 2
						&& !TextUtils.isEmpty(imageList.get(1).getThumbimg())) {
					holder.iv_zone_item_img2.setVisibility(View.VISIBLE);
					mBmpCache.getBmpFromCache(holder.iv_zone_item_img2, imageList
							.get(1).getThumbimg(), 117, 117, 0, 0, pathDir,
							null, false, AndroidUtils.getImgFormatByUrl(imageList.get(1).getThumbimg()), false,true);
					holder.iv_zone_item_img2.setTag(R.id.topic_list_item_img_tag, imageList);
				} else {
					holder.iv_zone_item_img2.setVisibility(View.INVISIBLE);
				}
				if (imageList.size() >= 3 && !TextUtils.isEmpty(imageList.get(2).getThumbimg())) {
					holder.iv_zone_item_img3.setVisibility(View.VISIBLE);
					mBmpCache.getBmpFromCache(holder.iv_zone_item_img3, imageList
							.get(2).getThumbimg(), 117, 117, 0, 0, pathDir,
							null, false, AndroidUtils.getImgFormatByUrl(imageList.get(2).getThumbimg()), false,true);
					holder.iv_zone_item_img3.setTag(R.id.topic_list_item_img_tag, imageList);
				} else {
					holder.iv_zone_item_img3.setVisibility(View.INVISIBLE);
				}
			} else {
				// With no images, the whole block is GONE, which removes its space.
				holder.layout_zone_item_img.setVisibility(View.GONE);
			}
			//收藏状态
			int isCollection = item.getIscollect();// 是否收藏
			// Collected topics get the pressed icon; any other iscollect value gets the normal
			// icon.
			if (isCollection == COLLECTED) {
				holder.iv_zone_item_collection
						.setBackgroundResource(R.drawable.collection_press);
			} else {
				holder.iv_zone_item_collection
						.setBackgroundResource(R.drawable.collection_icon);
			}
			//点赞状态
			int isLike = item.getIspraise();
			// Liked topics get the pressed icon; any other ispraise value gets the normal icon.
			if(isLike== LIKED){
				holder.iv_zone_item_like
				.setBackgroundResource(R.drawable.like_press);
			}else{
				holder.iv_zone_item_like
				.setBackgroundResource(R.drawable.like_icon);
			}
			// Concatenation with "" turns the numeric counts into text.
			holder.tv_zone_item_like.setText(item.getPraisenum() + "");
			holder.tv_zone_item_comment.setText(item.getCommentnum() + "");
			List<PostComment> commentList = item.getComment();
			// Up to the first three comments are previewed, each in its own fixed slot. The block
			// is hidden when the list is null or empty.
			if (commentList != null && commentList.size() > 0) {
				holder.layout_zone_item_comm.setVisibility(View.VISIBLE);
				PostComment comment = commentList.get(0);
				if (comment != null) {
					holder.layout_topic_item1.setVisibility(View.VISIBLE);
					// Comment avatars load at 21x21 straight from the comment user's head URL.
					mBmpCache.getBmpFromCache(holder.iv_topic_item_profile1,
							comment.getUser().getUserHead(), 21, 21, 0, 0,
							pathDir, null, true, AndroidUtils.getImgFormatByUrl(comment.getUser().getUserHead()), false,true);
					// A reply builds the text "commenter + post_info_comment + target + ':' +
					// body". Here replyHintLen is the commenter name's length, and length is the
					// length of everything before the body.
					if (comment.getTouser() != null) {
						String content = comment.getUser().getNickName() + activity.getString(R.string.post_info_comment) + comment.getTouser().getNickName() + ":";
						int replyHintLen = comment.getUser().getNickName().length();
						int length = content.length();
						content += comment.getContent();
						SpannableString contentSpann = new SpannableString(content);
						// Colours the whole prefix in the username colour, then recolours the two
						// characters after the commenter's name and the body in the content
						// colour. Assuming a two-character post_info_comment, with commenter "Amy"
						// and target "Bo" the prefix is 8 characters long. The spans then cover
						// 0-8, 3-5 and 8-end.
						contentSpann.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.comment_list_username)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.comment_list_content)), replyHintLen, replyHintLen + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.comment_list_content)), length, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Three tap targets: the commenter's name opens that user, the target's
						// name opens that user, and the body opens a reply to comment index 0 of
						// this row. In the "Amy"/"Bo" example these cover 0-3, 5-8 and 8-end.
						contentSpann.setSpan(new CommentClickableSpan(comment.getUser().getUserId()), 0, replyHintLen,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(new CommentClickableSpan(comment.getTouser().getUserId()), replyHintLen + 2, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(new CommentClickableSpan(position, 0), length, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						// Smileys are parsed after the spans are set, and LinkMovementMethod is
						// what lets the TextView dispatch taps to the ClickableSpans.
						CharSequence commentCon = parser.setSmileySpans(contentSpann);
						holder.tv_topic_item_comment1.setText(commentCon);
						holder.tv_topic_item_comment1.setMovementMethod(LinkMovementMethod.getInstance());

					} else {
						// Without a reply target the text is "commenter:" plus the body. Tapping
						// the name and colon opens the commenter; tapping the body replies to
						// comment index 0.
						String content = comment.getUser().getNickName() + ":";
						int length = content.length();
						content += comment.getContent();
						SpannableString contentSpann = new SpannableString(content);
						contentSpann.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.comment_list_username)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.comment_list_content)), length, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(new CommentClickableSpan(comment.getUser().getUserId()), 0, length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						contentSpann.setSpan(new CommentClickableSpan(position, 0), length, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						CharSequence commentCon = parser.setSmileySpans(contentSpann);
						holder.tv_topic_item_comment1.setText(commentCon);
						holder.tv_topic_item_comment1.setMovementMethod(LinkMovementMethod.getInstance());
					}
				} else {
					holder.layout_topic_item1.setVisibility(View.GONE);
				}
				// Slot 2 runs only when a second comment exists and is non-null; it uses comment
				// index 1 for body taps.
				if (commentList.size() >= 2) {
					if (commentList.get(1) != null) {
						PostComment comment2 = commentList.get(1);
						holder.layout_topic_item2.setVisibility(View.VISIBLE);
						mBmpCache.getBmpFromCache(holder.iv_topic_item_profile2,
								comment2.getUser().getUserHead(), 21, 21, 0, 0,
								pathDir, null, true, AndroidUtils.getImgFormatByUrl(comment2.getUser().getUserHead()), false,true);
						if (comment2.getTouser() != null) {
							String content = comment2.getUser().getNickName() + activity.getString(R.string.post_info_comment) + comment2.getTouser().getNickName() + ":";
							int replyHintLen = comment2.getUser().getNickName().length();
							int length = content.length();
							content += comment2.getContent();
							SpannableString contentSpann = new SpannableString(content);
							contentSpann.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.comment_list_username)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							contentSpann.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.comment_list_content)), replyHintLen, replyHintLen + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							contentSpann.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.comment_list_content)), length, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							contentSpann.setSpan(new CommentClickableSpan(comment2.getUser().getUserId()), 0, replyHintLen,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							contentSpann.setSpan(new CommentClickableSpan(comment2.getTouser().getUserId()), replyHintLen + 2, length - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							contentSpann.setSpan(new CommentClickableSpan(position, 1), length, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							CharSequence commentCon = parser.setSmileySpans(contentSpann);
							holder.tv_topic_item_comment2.setText(commentCon);
							holder.tv_topic_item_comment2.setMovementMethod(LinkMovementMethod.getInstance());
						} else {
							String content = comment2.getUser().getNickName() + ":";
							int length = content.length();
							content += comment2.getContent();
							SpannableString contentSpann = new SpannableString(content);
							contentSpann.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.comment_list_username)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							contentSpann.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.comment_list_content)), length, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							contentSpann.setSpan(new CommentClickableSpan(comment2.getUser().getUserId()), 0, length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							contentSpann.setSpan(new CommentClickableSpan(position, 1), length, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							CharSequence commentCon = parser.setSmileySpans(contentSpann);
							holder.tv_topic_item_comment2.setText(commentCon);
							holder.tv_topic_item_comment2.setMovementMethod(LinkMovementMethod.getInstance());
						}
					} else {
						holder.layout_topic_item2.setVisibility(View.GONE);
					}
				} else {
					holder.layout_topic_item2.setVisibility(View.GONE);
				}
				// Slot 3 mirrors slot 2 for comment index 2.
				if (commentList.size() >= 3) {
					if (commentList.get(2) != null) {
						PostComment comment3 = commentList.get(2);
						holder.layout_topic_item3.setVisibility(View.VISIBLE);
						mBmpCache.getBmpFromCache(holder.iv_topic_item_profile3,
								comment3.getUser().getUserHead(), 21, 21, 0, 0,
								pathDir, null, true, AndroidUtils.getImgFormatByUrl(comment3.getUser().getUserHead()), false,true);
						if (comment3.getTouser() != null) {
							String content = comment3.getUser().getNickName() + activity.getString(R.string.post_info_comment) + comment3.getTouser().getNickName() + ":";
							int replyHintLen = comment3.getUser().getNickName().length();
							int length = content.length();
							content += comment3.getContent();
							SpannableString contentSpann = new SpannableString(content);
							contentSpann.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.comment_list_username)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							contentSpann.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.comment_list_content)), replyHintLen, replyHintLen + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							contentSpann.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.comment_list_content)), length, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							contentSpann.setSpan(new CommentClickableSpan(comment3.getUser().getUserId()), 0, replyHintLen,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							contentSpann.setSpan(new CommentClickableSpan(comment3.getTouser().getUserId()), replyHintLen + 2, length - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							contentSpann.setSpan(new CommentClickableSpan(position, 2), length, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							CharSequence commentCon = parser.setSmileySpans(contentSpann);
							holder.tv_topic_item_comment3.setText(commentCon);
							holder.tv_topic_item_comment3.setMovementMethod(LinkMovementMethod.getInstance());
						} else {
							String content = comment3.getUser().getNickName() + ":";
							int length = content.length();
							content += comment3.getContent();
							SpannableString contentSpann = new SpannableString(content);
							contentSpann.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.comment_list_username)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							contentSpann.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.comment_list_content)), length, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							contentSpann.setSpan(new CommentClickableSpan(comment3.getUser().getUserId()), 0, length,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							contentSpann.setSpan(new CommentClickableSpan(position, 2), length, content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							CharSequence commentCon = parser.setSmileySpans(contentSpann);
							holder.tv_topic_item_comment3.setText(commentCon);
							holder.tv_topic_item_comment3.setMovementMethod(LinkMovementMethod.getInstance());
						}
					} else {
						holder.layout_topic_item3.setVisibility(View.GONE);
					}
				} else {
					holder.layout_topic_item3.setVisibility(View.GONE);
				}
			} else {
				// With no comments, the whole preview block is GONE.
				holder.layout_zone_item_comm.setVisibility(View.GONE);
			}

			// The listeners are shared single instances, so each tappable view carries its row
			// position in its tag for the listener to look up the Topic.
			holder.layout_zone_item_share.setTag(position);
			holder.layout_zone_item_collection.setTag(position);
			holder.layout_zone_item_like.setTag(position);
			holder.layout_zone_item_comment.setTag(position);
			holder.layout_topic_item1.setTag(position);
			holder.layout_topic_item2.setTag(position);
			holder.layout_topic_item3.setTag(position);
			holder.iv_zone_item_img1.setOnClickListener(imageClick);
			holder.iv_zone_item_img2.setOnClickListener(imageClick);
			holder.iv_zone_item_img3.setOnClickListener(imageClick);

			holder.layout_zone_item_share.setOnClickListener(shareClick);
			holder.layout_zone_item_collection.setOnClickListener(collectionClick);
			holder.layout_zone_item_like.setOnClickListener(likeClick);
			holder.layout_zone_item_comment.setOnClickListener(commentClick);
			holder.layout_topic_item1.setOnClickListener(replyClick);
			holder.layout_topic_item2.setOnClickListener(replyClick);
			holder.layout_topic_item3.setOnClickListener(replyClick);
			// Records the bound position on the Holder; parentClick reads it when the whole row is
			// tapped.
			holder.position = position;
			convertView.setOnClickListener(parentClick);
		}
		return convertView;
	}

	// 收藏和取消收藏
	private void setCollectionData(String url, final int position,
			final int type) {
		NetUtils.setDataLoad(activity, url, new NetUtils.DealJsonCallBack() {
					@Override
					public void onCallBack(String jsonString) {
						// The guard is reset first so that success, a server error, a parse
						// failure or an empty reply all re-enable collect taps.
						doCollection = true;
						if (!TextUtils.isEmpty(jsonString)) {
							try {
								JSONObject obj = new JSONObject(jsonString);
								// A result of 1 means success and flips iscollect to match the
								// request. Any other result shows a toast with the text
								// dealHostErrorCode gives for the msg code. A Toast duration of 0
								// is LENGTH_SHORT.
								if (1 == obj.optInt("result")) {
									// 收藏成功
									if (type == 1) {
										((Topic) data.get(position)).setIscollect(1);
										notifyDataSetChanged();
									} else {
										// 取消收藏
										((Topic) data.get(position)).setIscollect(0);
										notifyDataSetChanged();
									}
								} else {
									Toast.makeText(activity,NetUtils.dealHostErrorCode(obj.optInt("msg")), 0).show();
								}
							} catch (Exception e) {
								// Any exception while parsing or updating ends in a short "try
								// again later" toast.
								Toast.makeText(activity, "请稍候再试", 0).show();
							}
						} else {
							// An empty reply shows a short toast about the network.
							Toast.makeText(activity, "网络不给力", 0).show();
						}
					}
				}, new NetUtils.DataLoadListener() {
					@Override
					public void noConnect() {
						// With no connection the callback does not run, so the guard must be reset
						// here or collect taps would stay blocked.
						doCollection = true;
					}
				}, true);
	}
	
	
	//点赞和取消点赞
	private void setLikeData(String url, final int position,
			final int type) {
		NetUtils.setDataLoad(activity, url, new NetUtils.DealJsonCallBack() {
					@Override
					public void onCallBack(String jsonString) {
						doLike = true;
						if (!TextUtils.isEmpty(jsonString)) {
							try {
								JSONObject obj = new JSONObject(jsonString);
								if (1 == obj.optInt("result")) {
									// 点赞成功
									if (type == 1) {
										((Topic) data.get(position)).setIspraise(1);
										((Topic) data.get(position)).setPraisenum(((Topic) data.get(position)).getPraisenum()+1);
										notifyDataSetChanged();
									} else {
										// 取消点赞
										((Topic) data.get(position)).setIspraise(0);
										((Topic) data.get(position)).setPraisenum(((Topic) data.get(position)).getPraisenum()-1);
										notifyDataSetChanged();
									}
								} else {
									Toast.makeText(activity,NetUtils.dealHostErrorCode(obj.optInt("msg")), 0).show();
								}
							} catch (Exception e) {
								Toast.makeText(activity, "请稍候再试", 0).show();
							}
						} else {
							Toast.makeText(activity, "网络不给力", 0).show();
						}
					}
				}, new NetUtils.DataLoadListener() {
					@Override
					public void noConnect() {
						// Re-enables like taps when no connection was available.
						doLike = true;
					}
				}, true);
	}
	//收藏
	private OnClickListener collectionClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			activity.hideKeyboard();
			if (doCollection) {
				if (!LocalBusiness.getInstance().isLogin(activity)) {
					Util.showLoginDialog(activity, 19);
					return;
				} else {
					Topic topic = (Topic) data.get((Integer) v.getTag());
					// Cleared before the request so repeated taps cannot start a second collect
					// call for any row.
					doCollection = false;
					if (topic.getIscollect() == 1) {
						setCollectionData(activity.urlHead
								+ "Mcmnewtopic/collecttopic?type=" + 0
								+ "&post_id=" + topic.getPost_id() + "&user_id="
								+ LocalBusiness.getInstance().getUserId(activity)
								, (Integer) v.getTag(), 0);
					} else {
						setCollectionData(activity.urlHead
								+ "Mcmnewtopic/collecttopic?type=" + 1
								+ "&post_id=" + topic.getPost_id() + "&user_id="
								+ LocalBusiness.getInstance().getUserId(activity)
								, (Integer) v.getTag(), COLLECTED);
					}
				}
			}
		}
	};
	//点赞
	private OnClickListener likeClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			activity.hideKeyboard();
			if (doLike) {
				if (!LocalBusiness.getInstance().isLogin(activity)) {
					Util.showLoginDialog(activity, 19);
					return;
				} else {
					Topic topic = (Topic) data.get((Integer) v.getTag());
					// Cleared before the request; setLikeData's callback or noConnect sets it
					// back.
					doLike = false;
					if (topic.getIspraise() == 1) {
						setLikeData(activity.urlHead
								+ "Mcmnewtopic/topicpraise?type=" + 0
								+ "&post_id=" + topic.getPost_id() + "&user_id="
								+ LocalBusiness.getInstance().getUserId(activity)
								, (Integer) v.getTag(), 0);
					} else {
						setLikeData(activity.urlHead
								+ "Mcmnewtopic/topicpraise?type=" + 1
								+ "&post_id=" + topic.getPost_id() + "&user_id="
								+ LocalBusiness.getInstance().getUserId(activity)
								, (Integer) v.getTag(), LIKED);
					}
				}
			}
		}
	};
	
	
	/**
	 * The tag holds the author's user id, set during binding.
	 */
	private OnClickListener profileClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			toUserPage((String) v.getTag());
		}
	};

	/**
	 * Shares the topic name and share URL through the activity after hiding the keyboard.
	 */
	private OnClickListener shareClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			activity.hideKeyboard();
			Topic topic = (Topic) data.get((Integer) v.getTag());
			activity.shareContent(topic.getName(), topic.getShareurl());
		}
	};

	/**
	 * Opens input for a comment on the topic itself: empty nickname and empty comment id,
	 * addressed to the topic author's user id.
	 */
	private OnClickListener commentClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Topic topic = (Topic) data.get((Integer) v.getTag());
			activity.showInputLayout((Integer) v.getTag(), topic.getPost_id(), "", topic.getUser().getUserId(), "");
		}
	};

	/**
	 * While the activity reports a comment in progress, a tap only hides the keyboard. Otherwise
	 * the tapped slot's view id picks comment index 0, 1 or 2, and input opens as a reply to that
	 * comment.
	 */
	private OnClickListener replyClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (activity.isDoComment()) {
				activity.hideKeyboard();
			} else {
				Topic topic = (Topic) data.get((Integer) v.getTag());
				PostComment comment = null;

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
				}
				activity.showInputLayout((Integer) v.getTag(), topic.getPost_id(), comment.getUser().getNickName(), comment.getUser().getUserId(), comment.getPostCommentId());
			}
		}
	};

	/**
	 * Opens ZoneBigImageActivity with the directory, the full image list from the tag and the
	 * tapped slot's index (0, 1 or 2) as the starting image.
	 */
	private OnClickListener imageClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
	     activity.hideKeyboard();
     @SuppressWarnings("unchecked")
		ArrayList<TopicImage> image = (ArrayList<TopicImage>) v.getTag(R.id.topic_list_item_img_tag);
			Intent mIntent = new Intent(activity, ZoneBigImageActivity.class);
			Bundle bundle = new Bundle();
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
			}
			mIntent.putExtras(bundle);
			activity.startActivity(mIntent);
		}
	};

	/**
	 * Whole-row tap: the row's tag is the Holder, and its last bound position goes to the
	 * activity's itemClick.
	 */
	private OnClickListener parentClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Holder holder = (Holder) v.getTag();
			activity.itemClick(holder.position);
		}
	};

	/**
	 * Span used in comment previews, with two modes. The userid constructor leaves pos at -1, so a
	 * tap opens that user's page. The (pos, commentPos) constructor replies to comment commentPos
	 * of row pos.
	 */
	class CommentClickableSpan extends ClickableSpan {

		// pos:评论条目所在列表的位置，commentPos:评论所在的位置
		int pos = -1;
		/**
		 * Stays -1 in the user-link mode and is only read in reply mode.
		 */
		int commentPos = -1;
		String userid;

		public CommentClickableSpan(int pos, int commentPos) {
			this.pos = pos;
			this.commentPos = commentPos;
		}

		public CommentClickableSpan(String userid) {
			this.userid = userid;
		}

		/**
		 * Does not call super, so ClickableSpan's default link colour and underline are never
		 * applied. The text keeps the ForegroundColorSpan colours and shows no underline.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			// pos -1 marks the user-link mode.
			if (pos == -1) {
				toUserPage(userid);
			} else {
				// Same rule as replyClick: a tap while a comment is in progress only hides the
				// keyboard. Otherwise the tap opens a reply to the stored comment.
				if (activity.isDoComment()) {
					activity.hideKeyboard();
				} else {
					Topic topic = (Topic) data.get(pos);
					PostComment comment = topic.getComment().get(commentPos);
					activity.showInputLayout(pos, topic.getPost_id(), comment.getUser().getNickName(), comment.getUser().getUserId(), comment.getPostCommentId());
				}
			}
		}
	}

	/**
	 * Hides the keyboard and opens OtherUserActivity with the user id in the "toUserId" extra.
	 */
	private void toUserPage(String userid) {
		activity.hideKeyboard();
		Intent toUserPageIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("toUserId", userid);
		toUserPageIntent.putExtras(bundle);
		toUserPageIntent.setClass(activity, OtherUserActivity.class);
		activity.startActivity(toUserPageIntent);
	}

	// 处理评论中的表情
	private SmileyParser parser = SmileyParser.getInstance();

	/**
	 * Row views looked up once per inflated row and reused when the row is recycled; position is
	 * the row most recently bound into them.
	 */
	class Holder {

		int position;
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
		LinearLayout layout_zone_item_collection;
		ImageView iv_zone_item_collection;
		LinearLayout layout_zone_item_share;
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
	}
}
