/*
 * Binds a linked list of topics to the rows of a discussion-zone list, where each row shows the
 * author, post text with smileys, up to three image thumbnails, collect and like state with
 * counts, and up to three comments. The owning ChoumeiZoneActivity supplies the shared image
 * loader and the input-layout and navigation calls that the listeners use. getView tags views with
 * the row position or with data, so a few shared listeners can find the clicked topic in the list.
 * Collect and like clicks send a request, then update the topic in place and refresh the list when
 * the server answers with result 1.
 */
package com.app.choumei.hairstyle.view.discover.zone.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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

import cn.com.dorlavo.anaf.manage.PageManage;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.app.choumei.hairstyle.PageDataKey;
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
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.util.Util;
import com.app.choumei.hairstyle.view.discover.zone.ChoumeiZoneActivity;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 话题列表适配器
 */
public class TopicListAdapter extends BaseAdapter
{

    /**
     * Backing list for every row; positions used in view tags and network callbacks index straight
     * into it, so it must not be reordered while a row is on screen.
     */
    private LinkedList<Topic> data;
    /**
     * The same object as zone, held as a Context for inflation, resources and toasts; the level
     * margin code casts it back to Activity.
     */
    private Context context;
    private ChoumeiZoneActivity zone;

    private ImageBmpCache mBmpCache;
    private ImageLoader mImageLoader;
    /**
     * Folder path passed to the big-image page as "filePath", built once in the constructor from
     * UrlConst.HeadPortraitDir.
     */
    private String pathDir = "";
    /**
     * Gate that allows one collect request at a time: cleared when a request is sent, set again in
     * the response or no-connection callback.
     */
    private boolean doCollection = true;
    /**
     * Same gate as doCollection, for like requests.
     */
    private boolean doLike = true;

    /**
     * Turns smiley codes into image spans, for post bodies and for the already-coloured comment
     * text.
     */
    private SmileyParser parser;

    /**
     * Takes the activity's own image loader rather than making one, so this list shares its
     * request queue and cache with the rest of the screen.
     */
    public TopicListAdapter(ChoumeiZoneActivity zone)
    {
	super();
	this.zone = zone;
	this.context = zone;
	data = new LinkedList<Topic>();
	mBmpCache = new ImageBmpCache();
	pathDir = UrlConst.HeadPortraitDir + "/topic/";
	mImageLoader = zone.mImageLoader;
	parser = SmileyParser.getInstance();
    }

    @Override
    public int getCount()
    {
	// Counts every stored topic, including null entries, which getView skips when binding.
	return data.size();
    }

    @Override
    public Object getItem(int position)
    {
	// Returns null only when the list is empty; for a non-empty list a bad position still reaches
	// LinkedList.get and throws.
	if (data != null && data.size() > 0)
	{
	    return data.get(position);
	} else
	{
	    return null;
	}
    }

    @Override
    public long getItemId(int position)
    {
	return position;
    }

    /**
     * Appends a page after the current rows. Like the other mutators it does not call
     * notifyDataSetChanged, so the caller must do that before the list shows the change.
     */
    public void addItemLast(List<Topic> datas)
    {
	data.addAll(datas);
    }

    /**
     * Replaces the topic at an existing position; the list size stays the same.
     */
    public void setItem(int position, Topic item)
    {
	data.set(position, item);
    }

    /**
     * Clears the list and copies in the given topics in order, so the result holds exactly the new
     * list and nothing from before.
     */
    public void addItemTop(List<Topic> datas)
    {
	data.clear();
	for (Topic info : datas)
	{
	    data.add(info);
	}
    }

    /**
     * Binds one row in a fixed order: cancel old image requests, clear the avatar, fill the
     * header, text, images, collect and like state, counts and comments, then store the position
     * in the tags the click listeners read.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
	Holder holder;
	// A new row inflates item_topic once, looks up all its child views into a Holder and stores it
	// as the row tag; parentClick later reads that same tag back as a Holder.
	if (convertView == null)
	{
	    holder = new Holder();
	    convertView = LayoutInflater.from(context).inflate(R.layout.item_topic, null);
	    holder.iv_zone_item_profile = (MyImageView) convertView.findViewById(R.id.iv_zone_item_profile);
	    holder.tv_zone_item_username = (TextView) convertView.findViewById(R.id.tv_zone_item_username);
	    holder.iv_zone_item_authority_icon = (ImageView) convertView.findViewById(R.id.iv_zone_item_authority_icon);
	    holder.tv_zone_item_level = (TextView) convertView.findViewById(R.id.tv_zone_item_level);
	    holder.tv_zone_item_time = (TextView) convertView.findViewById(R.id.tv_zone_item_time);
	    holder.tv_zone_item_top = (TextView) convertView.findViewById(R.id.tv_zone_item_top);
	    holder.tv_zone_item_tab = (TextView) convertView.findViewById(R.id.tv_zone_item_tab);
	    holder.tv_zone_item_content = (TextView) convertView.findViewById(R.id.tv_zone_item_content);
	    holder.layout_zone_item_img = (LinearLayout) convertView.findViewById(R.id.layout_zone_item_img);
	    holder.iv_zone_item_img1 = (MyImageView) convertView.findViewById(R.id.iv_zone_item_img1);
	    holder.iv_zone_item_img2 = (MyImageView) convertView.findViewById(R.id.iv_zone_item_img2);
	    holder.iv_zone_item_img3 = (MyImageView) convertView.findViewById(R.id.iv_zone_item_img3);
	    holder.layout_zone_item_share = (LinearLayout) convertView.findViewById(R.id.layout_zone_item_share);
	    holder.layout_zone_item_collection = (LinearLayout) convertView.findViewById(R.id.layout_zone_item_collection);
	    holder.iv_zone_item_collection = (ImageView) convertView.findViewById(R.id.iv_zone_item_collection);
	    holder.layout_zone_item_like = (LinearLayout) convertView.findViewById(R.id.layout_zone_item_like);
	    holder.iv_zone_item_like = (ImageView) convertView.findViewById(R.id.iv_zone_item_like);
	    holder.tv_zone_item_like = (TextView) convertView.findViewById(R.id.tv_zone_item_like);
	    holder.layout_zone_item_comment = (LinearLayout) convertView.findViewById(R.id.layout_zone_item_comment);
	    holder.tv_zone_item_comment = (TextView) convertView.findViewById(R.id.tv_zone_item_comment);
	    holder.layout_zone_item_comm = (LinearLayout) convertView.findViewById(R.id.layout_zone_item_comm);
	    holder.layout_topic_item1 = (LinearLayout) convertView.findViewById(R.id.layout_topic_item1);
	    holder.iv_topic_item_profile1 = (MyImageView) convertView.findViewById(R.id.iv_topic_item_profile1);
	    holder.tv_topic_item_comment1 = (TextView) convertView.findViewById(R.id.tv_topic_item_comment1);
	    holder.layout_topic_item2 = (LinearLayout) convertView.findViewById(R.id.layout_topic_item2);
	    holder.iv_topic_item_profile2 = (MyImageView) convertView.findViewById(R.id.iv_topic_item_profile2);
	    holder.tv_topic_item_comment2 = (TextView) convertView.findViewById(R.id.tv_topic_item_comment2);
	    holder.layout_topic_item3 = (LinearLayout) convertView.findViewById(R.id.layout_topic_item3);
	    holder.iv_topic_item_profile3 = (MyImageView) convertView.findViewById(R.id.iv_topic_item_profile3);
	    holder.tv_topic_item_comment3 = (TextView) convertView.findViewById(R.id.tv_topic_item_comment3);
	    convertView.setTag(holder);
	} else
	{
	    // A recycled row reuses its Holder, so every view it holds still shows the previous topic
	    // until this method overwrites it.
	    holder = (Holder) convertView.getTag();
	}
	// Rows are recycled, so the old avatar is cleared before rebinding. Otherwise a row whose user
	// has no usable head URL would show the previous user's picture.
	// Requests still running for the row's previous topic are cancelled, so they cannot land here.
	for (ImageLoader.ImageContainer request : holder.requests)
	{
	    request.cancelRequest();
	}
	holder.requests.clear();
	holder.iv_zone_item_profile.setImageBitmap(null);
	// A null entry leaves the row unbound apart from the cleared avatar and cancelled requests.
	Topic item = data.get(position);
	if (item != null)
	{
	    // 头像
	    User topicUser = item.getUser();
	    if (topicUser != null)
	    {
		// profileClick reads this plain tag as a String user id, so only rows with a user get a
		// tag and a listener here.
		holder.iv_zone_item_profile.setTag(topicUser.getUserId());
		holder.iv_zone_item_profile.setOnClickListener(profileClick);
		// Only head URLs longer than five characters are requested; shorter or empty ones leave
		// the cleared avatar blank.
		if (!TextUtils.isEmpty(topicUser.getUserHead()) && topicUser.getUserHead().length() > 5)
		{
		    // The listener puts the default head picture on the view while loading and on error;
		    // the 100×100 limit caps the decoded bitmap size. The returned container goes into
		    // holder.requests so the next rebind can cancel it.
		    ImageListener listener = ImageLoader.getImageListener(holder.iv_zone_item_profile, R.drawable.headportrait_def, R.drawable.headportrait_def);
		    holder.requests.add(mImageLoader.get(topicUser.getUserHead(), listener, 100, 100));
		}

		holder.tv_zone_item_username.setText(topicUser.getNickName());

		holder.tv_zone_item_level.setText(topicUser.getUserLevel());
		// Fresh layout params are built on every bind, because both branches below set their own
		// left margin and a recycled row must not keep the other one.
		android.widget.LinearLayout.LayoutParams levelParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		int isOfficial = topicUser.getIsofficial();
		// isofficial 1 shows the authority badge with no margin. Any other value hides the badge
		// and shifts the level text left by 52.5 dp: at density 3.0 that is -157.5, which the int
		// cast truncates to -157 px.
		if (isOfficial == 1)
		{
		    holder.iv_zone_item_authority_icon.setVisibility(View.VISIBLE);
		    levelParams.setMargins(0, 0, 0, 0);
		} else
		{
		    holder.iv_zone_item_authority_icon.setVisibility(View.GONE);
		    levelParams.setMargins((int) (-52.5 * Util.getDensity((Activity) context)), 0, 0, 0);
		}
		holder.tv_zone_item_level.setLayoutParams(levelParams);
	    }
	    // 时间
	    holder.tv_zone_item_time.setText(AndroidUtils.calTimeInDay(item.getAdd_time() + ""));
	    // 是否置顶
	    int isTop = item.getIstop();
	    // Only the value 1 shows the pinned badge; any other value hides it with GONE.
	    if (isTop == 1)
	    {
		holder.tv_zone_item_top.setVisibility(View.VISIBLE);
	    } else
	    {
		holder.tv_zone_item_top.setVisibility(View.GONE);
	    }
	    // 帖子分类
	    holder.tv_zone_item_tab.setText(item.getPost_tag());
	    // 帖子正文
	    if(parser == null){
		parser = SmileyParser.getInstance();
	    }
	    // The post body goes through the smiley parser before display, so smiley codes are shown
	    // as images rather than raw text.
	    CharSequence convertContent = parser.setSmileySpans(item.getName());
	    holder.tv_zone_item_content.setText(convertContent);
	    // 帖子图片
	    List<TopicImage> imageList = item.getImages();
	    // A null or empty image list hides the whole image strip with GONE; otherwise each of the
	    // three slots is decided on its own below.
	    if (imageList != null && imageList.size() > 0)
	    {
		holder.layout_zone_item_img.setVisibility(View.VISIBLE);
		// 图片一
		if (!TextUtils.isEmpty(imageList.get(0).getThumbimg()))
		{
		    // The first slot is shown when its thumbnail string is non-empty, but the picture is
		    // only requested when that string is longer than five characters.
		    holder.iv_zone_item_img1.setVisibility(View.VISIBLE);
		    if (!TextUtils.isEmpty(imageList.get(0).getThumbimg()) && imageList.get(0).getThumbimg().length() > 5)
		    {
			ImageListener listener = ImageLoader.getImageListener(holder.iv_zone_item_img1, R.drawable.hairscan_loading, R.drawable.hairscan_loading);
			holder.requests.add(mImageLoader.get(imageList.get(0).getThumbimg(), listener, 117, 117));
		    }

		    // Every visible thumbnail carries the whole image list under a keyed tag, so
		    // imageClick can pass the full set and pick the start index from the view id.
		    holder.iv_zone_item_img1.setTag(R.id.topic_list_item_img_tag, imageList);
		} else
		{
		    // INVISIBLE rather than GONE keeps the slot's space, so the thumbnails that are shown
		    // stay in their column positions.
		    holder.iv_zone_item_img1.setVisibility(View.INVISIBLE);
		}
		// 图片二
		if (imageList.size() >= 2 && !TextUtils.isEmpty(imageList.get(1).getThumbimg()))
		{
		    // The size check keeps get(1) from throwing when there is only one image.
		    holder.iv_zone_item_img2.setVisibility(View.VISIBLE);
		    if (!TextUtils.isEmpty(imageList.get(1).getThumbimg()) && imageList.get(1).getThumbimg().length() > 5)
		    {
			ImageListener listener = ImageLoader.getImageListener(holder.iv_zone_item_img2, R.drawable.hairscan_loading, R.drawable.hairscan_loading);
			holder.requests.add(mImageLoader.get(imageList.get(1).getThumbimg(), listener, 117, 117));
		    }
		    holder.iv_zone_item_img2.setTag(R.id.topic_list_item_img_tag, imageList);
		} else
		{
		    holder.iv_zone_item_img2.setVisibility(View.INVISIBLE);
		}
		// 图片三
		if (imageList.size() >= 3 && !TextUtils.isEmpty(imageList.get(2).getThumbimg()))
		{
		    // Third slot; same rules as the first two, guarded by a size of at least 3.
		    holder.iv_zone_item_img3.setVisibility(View.VISIBLE);
		    if (!TextUtils.isEmpty(imageList.get(2).getThumbimg()) && imageList.get(2).getThumbimg().length() > 5)
		    {
			ImageListener listener = ImageLoader.getImageListener(holder.iv_zone_item_img3, R.drawable.hairscan_loading, R.drawable.hairscan_loading);
			holder.requests.add(mImageLoader.get(imageList.get(2).getThumbimg(), listener, 117, 117));
		    }
		    holder.iv_zone_item_img3.setTag(R.id.topic_list_item_img_tag, imageList);
		} else
		{
		    holder.iv_zone_item_img3.setVisibility(View.INVISIBLE);
		}
	    } else
	    {
		holder.layout_zone_item_img.setVisibility(View.GONE);
	    }
	    // 收藏
	    int isCollection = item.getIscollect();
	    // Only iscollect 1 shows the pressed icon; collectionClick uses the same test to choose
	    // between adding and removing.
	    if (isCollection == 1)
	    {
		holder.iv_zone_item_collection.setBackgroundResource(R.drawable.collection_press);
	    } else
	    {
		holder.iv_zone_item_collection.setBackgroundResource(R.drawable.collection_icon);
	    }
	    // 赞
	    int isLike = item.getIspraise();
	    // Same 1-or-other rule as collect; likeClick reads ispraise to choose the request type.
	    if (isLike == 1)
	    {
		holder.iv_zone_item_like.setBackgroundResource(R.drawable.like_press);
	    } else
	    {
		holder.iv_zone_item_like.setBackgroundResource(R.drawable.like_icon);
	    }
	    // 点赞数
	    holder.tv_zone_item_like.setText(item.getPraisenum() + "");
	    // 评论数
	    holder.tv_zone_item_comment.setText(item.getCommentnum() + "");
	    // 帖子评论
	    List<PostComment> commentList = item.getComment();
	    // Up to three comments are shown; a null or empty list hides the whole comment block.
	    if (commentList != null && commentList.size() > 0)
	    {
		holder.layout_zone_item_comm.setVisibility(View.VISIBLE);
		// 评论一
		PostComment comment = commentList.get(0);
		// A null first comment hides its row, while later rows are still checked one by one.
		if (comment != null)
		{
		    holder.layout_topic_item1.setVisibility(View.VISIBLE);
		    // Cleared before the request for the same reason as the main avatar: a recycled row
		    // must not keep another commenter's face.
		    holder.iv_topic_item_profile1.setImageBitmap(null);
		    // The comment's user is dereferenced without a check, so every shown comment must
		    // carry a user with a nickname.
		    if (!TextUtils.isEmpty(comment.getUser().getUserHead()) && comment.getUser().getUserHead().length() > 5)
		    {
			ImageListener listener = ImageLoader.getImageListener(holder.iv_topic_item_profile1, R.drawable.headportrait_def, R.drawable.headportrait_def);
			holder.requests.add(mImageLoader.get(comment.getUser().getUserHead(), listener, 50, 50));
		    }

		    // A comment with a target user is shown as "replier + reply word + target:" followed
		    // by the text; without one it is "replier:" followed by the text.
		    if (comment.getTouser() != null)
		    {
			// Example: replier "Ann", a two-character reply word and target "Bo" give a prefix of
			// 3 + 2 + 3 = 8 characters, so length is 8 and the comment text starts at index 8.
			String content = comment.getUser().getNickName() + context.getString(R.string.post_info_comment) + comment.getTouser().getNickName() + ":";
			// End of the replier's name in the prefix; with "Ann" it is 3, and the reply word is
			// taken to fill indices 3 to 5.
			int replyHintLen = comment.getUser().getNickName().length() ;
			int length = content.length(); 
			content = content + comment.getContent();
			// Spans are laid on the plain string first and the smiley parser runs over the
			// spannable afterwards, so the colours and click targets stay on the same characters.
			SpannableString contentSpann = new SpannableString(content);
			// Colours the whole prefix (0 to 8 in the example) as usernames; the next span
			// recolours the reply word at 3 to 5 with the content colour on top.
			contentSpann.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_list_username)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置文字的颜色  
			contentSpann.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_list_content)), replyHintLen, replyHintLen  + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置文字的颜色  
			// The comment text, from the end of the prefix to the end of the string, takes the
			// content colour.
			contentSpann.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_list_content)), length, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置文字的颜色 
			
			// Click targets in the example: 0–3 opens the replier's page, 5–8 the target's page,
			// and 8 to the end opens the reply box for this comment.
			contentSpann.setSpan(new CommentClickableSpan(comment.getUser().getUserId()), 0, replyHintLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			contentSpann.setSpan(new CommentClickableSpan(comment.getTouser().getUserId()), replyHintLen + 2, length , Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// (position, 0) switches the span into comment mode for comment index 0 of this topic;
			// rows two and three pass 1 and 2.
			contentSpann.setSpan(new CommentClickableSpan(position,0), length, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			CharSequence commentCon = parser.setSmileySpans(contentSpann);
			holder.tv_topic_item_comment1.setText(commentCon);
			// ClickableSpans only get taps when the TextView uses LinkMovementMethod.
			holder.tv_topic_item_comment1.setMovementMethod(LinkMovementMethod.getInstance());  
		    } else
		    {
			// Without a target user, the single prefix "nickname:" is both coloured as a username
			// and made into one link to that user's page.
			String content = comment.getUser().getNickName() + ":";
			int length = content.length(); 
			content += comment.getContent();
			SpannableString contentSpann = new SpannableString(content);
			contentSpann.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_list_username)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置文字的颜色  
			contentSpann.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_list_content)), length, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置文字的颜色  
			contentSpann.setSpan(new CommentClickableSpan(comment.getUser().getUserId()), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			contentSpann.setSpan(new CommentClickableSpan(position,0), length, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			CharSequence commentCon = parser.setSmileySpans(contentSpann);
			holder.tv_topic_item_comment1.setText(commentCon);
			holder.tv_topic_item_comment1.setMovementMethod(LinkMovementMethod.getInstance());  
		    }
		} else
		{
		    holder.layout_topic_item1.setVisibility(View.GONE);
		}
		// 评论二
		if (commentList.size() >= 2 && commentList.get(1) != null)
		{
		    // Second comment; the size check above keeps get(1) in range, and the layout is the
		    // same as the first apart from the comment index.
		    PostComment comment1 = commentList.get(1);
		    holder.layout_topic_item2.setVisibility(View.VISIBLE);
		    holder.iv_topic_item_profile2.setImageBitmap(null);
		    // As in the first comment, the user is dereferenced without a null check.
		    if (!TextUtils.isEmpty(comment1.getUser().getUserHead()) && comment1.getUser().getUserHead().length() > 5)
		    {
			ImageListener listener = ImageLoader.getImageListener(holder.iv_topic_item_profile2, R.drawable.headportrait_def, R.drawable.headportrait_def);
			holder.requests.add(mImageLoader.get(comment1.getUser().getUserHead(), listener, 50, 50));
		    }
		    
		    if (comment1.getTouser() != null)
		    {
			String content = comment1.getUser().getNickName() + context.getString(R.string.post_info_comment) + comment1.getTouser().getNickName() + ":";
			int replyHintLen = comment1.getUser().getNickName().length() ;
			int length = content.length(); 
			content = content + comment1.getContent();
			SpannableString contentSpann = new SpannableString(content);
			contentSpann.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_list_username)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置文字的颜色  
			contentSpann.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_list_content)), replyHintLen, replyHintLen  + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置文字的颜色  
			contentSpann.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_list_content)), length, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置文字的颜色 
			
			contentSpann.setSpan(new CommentClickableSpan(comment1.getUser().getUserId()), 0, replyHintLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// In this row the target-user link stops at length - 1, so the trailing colon is
			// outside the clickable part: in the "Ann"/"Bo" example it covers 5–7.
			contentSpann.setSpan(new CommentClickableSpan(comment1.getTouser().getUserId()), replyHintLen + 2, length -1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			contentSpann.setSpan(new CommentClickableSpan(position,1), length, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			CharSequence commentCon = parser.setSmileySpans(contentSpann);
			holder.tv_topic_item_comment2.setText(commentCon);
			holder.tv_topic_item_comment2.setMovementMethod(LinkMovementMethod.getInstance());  
		    } else
		    {
			String content = comment1.getUser().getNickName() + ":";
			int length = content.length(); 
			content += comment1.getContent();
			SpannableString contentSpann = new SpannableString(content);
			contentSpann.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_list_username)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置文字的颜色  
			contentSpann.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_list_content)), length, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置文字的颜色  
			contentSpann.setSpan(new CommentClickableSpan(comment1.getUser().getUserId()), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			contentSpann.setSpan(new CommentClickableSpan(position,1), length, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			CharSequence commentCon = parser.setSmileySpans(contentSpann);
			holder.tv_topic_item_comment2.setText(commentCon);
			holder.tv_topic_item_comment2.setMovementMethod(LinkMovementMethod.getInstance());  
		    }
		} else
		{
		    holder.layout_topic_item2.setVisibility(View.GONE);
		}
		// 评论三
		if (commentList.size() >= 3 && commentList.get(2) != null)
		{
		    // Third comment, bound like the second with comment index 2.
		    PostComment comment2 = commentList.get(2);
		    holder.layout_topic_item3.setVisibility(View.VISIBLE);
		    holder.iv_topic_item_profile3.setImageBitmap(null);
		    if (!TextUtils.isEmpty(comment2.getUser().getUserHead()) && comment2.getUser().getUserHead().length() > 5)
		    {
			// Only this avatar request is wrapped in a try; an exception is printed and the row
			// keeps its cleared avatar while the text is still bound.
			try
			{
			    ImageListener listener = ImageLoader.getImageListener(holder.iv_topic_item_profile3, R.drawable.headportrait_def, R.drawable.headportrait_def);
			    holder.requests.add(mImageLoader.get(comment2.getUser().getUserHead(), listener, 50, 50));
			} catch (Exception e)
			{
			    e.printStackTrace();
			}
		    }

		    if (comment2.getTouser() != null)
		    {
			String content = comment2.getUser().getNickName() + context.getString(R.string.post_info_comment) + comment2.getTouser().getNickName() + ":";
			int replyHintLen = comment2.getUser().getNickName().length() ;
			int length = content.length(); 
			content = content + comment2.getContent();
			SpannableString contentSpann = new SpannableString(content);
			contentSpann.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_list_username)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置文字的颜色  
			contentSpann.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_list_content)), replyHintLen, replyHintLen  + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置文字的颜色  
			contentSpann.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_list_content)), length, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置文字的颜色 
			
			contentSpann.setSpan(new CommentClickableSpan(comment2.getUser().getUserId()), 0, replyHintLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// Like the second row, the target-user link ends before the colon.
			contentSpann.setSpan(new CommentClickableSpan(comment2.getTouser().getUserId()), replyHintLen + 2, length -1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			contentSpann.setSpan(new CommentClickableSpan(position,2), length, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			CharSequence commentCon = parser.setSmileySpans(contentSpann);
			holder.tv_topic_item_comment3.setText(commentCon);
			holder.tv_topic_item_comment3.setMovementMethod(LinkMovementMethod.getInstance());  
		    } else
		    {
			String content = comment2.getUser().getNickName() + ":";
			int length = content.length(); 
			content += comment2.getContent();
			SpannableString contentSpann = new SpannableString(content);
			contentSpann.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_list_username)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置文字的颜色  
			contentSpann.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_list_content)), length, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置文字的颜色  
			contentSpann.setSpan(new CommentClickableSpan(comment2.getUser().getUserId()), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			contentSpann.setSpan(new CommentClickableSpan(position,2), length, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			CharSequence commentCon = parser.setSmileySpans(contentSpann);
			holder.tv_topic_item_comment3.setText(commentCon);
			holder.tv_topic_item_comment3.setMovementMethod(LinkMovementMethod.getInstance());  
		    }
		} else
		{
		    holder.layout_topic_item3.setVisibility(View.GONE);
		}
	    } else
	    {
		holder.layout_zone_item_comm.setVisibility(View.GONE);
	    }
	    // Each action view carries the row position as an Integer tag; the shared listeners turn
	    // it back into data.get(position).
	    holder.tv_zone_item_tab.setTag(position);
	    holder.layout_zone_item_share.setTag(position);
	    holder.layout_zone_item_collection.setTag(position);
	    holder.layout_zone_item_like.setTag(position);
	    holder.layout_zone_item_comment.setTag(position);
	    holder.layout_topic_item1.setTag(position);
	    holder.layout_topic_item2.setTag(position);
	    holder.layout_topic_item3.setTag(position);
	    holder.tv_zone_item_tab.setOnClickListener(tabClick);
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
	    // parentClick reads this through the row's Holder tag rather than a tag of its own,
	    // because the row view's tag slot already holds the Holder.
	    holder.position = position;
	    // Set on every bind so each row click goes to zone.itemClick with the row's current
	    // position.
	    convertView.setOnClickListener(parentClick);
	}
	return convertView;
    }

    // 头像点击
    private OnClickListener profileClick = new OnClickListener()
    {
	// Casts the plain tag to a String user id; only avatars whose topic has a user get this
	// listener and tag in getView.
	@Override
	public void onClick(View v)
	{
	    toUserPage((String)v.getTag());
	}
    };
    
    /**
     * Click span with two modes: built with a user id it opens that user's page; built with a
     * position and comment index it opens the reply box for that comment. pos stays -1 in user
     * mode, which onClick uses to tell the two apart.
     */
    class CommentClickableSpan extends ClickableSpan{
	
	String  userid;
	int pos = -1;
	int commentPos = -1;
	
	public CommentClickableSpan(int pos,int commentPos){
	    this.pos = pos;
	    this.commentPos = commentPos;
	}
	/**
	 * Leaves pos at -1, which makes onClick take the user-page branch.
	 */
	public CommentClickableSpan(String userid){
	    this.userid = userid;
	}
	/**
	 * Replaces the default link styling without calling super, so the text is not underlined and
	 * keeps the colours set by the ForegroundColorSpans instead of taking the link colour.
	 */
	@Override
	public void updateDrawState(TextPaint ds)
	{
	    ds.setUnderlineText(false);
	}
	@Override
	public void onClick(View widget){
	    if(pos == -1){
	      toUserPage(userid);
	    }else{
		// While the activity's input layout is visible, a tap on comment text only hides it; a
		// second tap opens the reply box.
		if (ChoumeiZoneActivity.layout1 != null && ChoumeiZoneActivity.layout1.getVisibility() == View.VISIBLE)
		{
		    zone.hideInputLayout();
		} else
		{
		    // Looks the topic up again by position at click time, so the reply box gets the
		    // comment now in the list.
		    Topic topic = data.get(pos);
		    PostComment comment = topic.getComment().get(commentPos);
		    zone.showInputLayout(pos, topic.getPost_id(), comment.getUser().getNickName(), comment.getUser().getUserId(), comment.getPostCommentId());
		}
	    }
	}
    }
    
    /**
     * Used by avatars and nickname spans: hides an open input layout first, then puts the id under
     * "toUserId" and hands the intent to PageManage with the otherUser page key.
     */
    private void toUserPage(String userid)
    {
	if (ChoumeiZoneActivity.layout1 != null && ChoumeiZoneActivity.layout1.getVisibility() == View.VISIBLE)
	{
	    zone.hideInputLayout();
	}
	Intent toUserPageIntent = new Intent();
	Bundle bundle = new Bundle();
	bundle.putString("toUserId", userid);
	toUserPageIntent.putExtras(bundle);
	PageManage.toPageKeepOldPageState(PageDataKey.otherUser, toUserPageIntent);
    }

    // 标签点击
    private OnClickListener tabClick = new OnClickListener()
    {

	// Opens the topic list for this post's tag, passing both the tag id and the tag text.
	@Override
	public void onClick(View v)
	{

	    Topic topic = data.get((Integer) v.getTag());
	    zone.toTabTopic(topic.getPost_tag_id(), topic.getPost_tag());
	}

    };
    // 分享点击
    private OnClickListener shareClick = new OnClickListener()
    {

	// Logs an analytics event, hides any open input box, then shares the topic's name and share
	// URL with its first thumbnail as the image, or an empty string when there are no images.
	@Override
	public void onClick(View v)
	{
	    UmengCountUtils.onEvent(zone, "U4-0-0_FX_3-1-4");
	    if (ChoumeiZoneActivity.layout1 != null && ChoumeiZoneActivity.layout1.getVisibility() == View.VISIBLE)
	    {
		zone.hideInputLayout();
	    }
	    Topic content = data.get((Integer) v.getTag());
	    String imgUrl = "";
	    if (content != null && content.getImages() != null && content.getImages().size() != 0)
	    {
		imgUrl = content.getImages().get(0).getThumbimg();
	    }
	    zone.shareContent(content.getName(), content.getShareurl(), imgUrl);
	}
    };
    // 收藏点击
    private OnClickListener collectionClick = new OnClickListener()
    {

	// The gate means taps while a collect request is pending do nothing. A logged-out user gets
	// the login dialog, and the gate stays open.
	@Override
	public void onClick(View v)
	{
	    UmengCountUtils.onEvent(zone, "U4-0-0_FX_3-1-5");
	    if (ChoumeiZoneActivity.layout1 != null && ChoumeiZoneActivity.layout1.getVisibility() == View.VISIBLE)
	    {
		zone.hideInputLayout();
	    }
	    if (doCollection)
	    {
		if (!LocalBusiness.getInstance().isLogin(context))
		{
		    Util.showLoginDialog(context, 19);
		} else
		{
		    // The request type is the inverse of the current state: iscollect 1 sends type=0 to
		    // remove the collect, anything else sends type=1 to add it. The same type is passed on
		    // so the callback knows which flag to store.
		    Topic topic = data.get((Integer) v.getTag());
		    doCollection = false;
		    if (topic.getIscollect() == 1)
		    {
			setCollectionData(UrlConst.getPortUrl() + "Mcmnewtopic/collecttopic?type=0&post_id=" + topic.getPost_id() + "&user_id=" + LocalBusiness.getInstance().getUserId(context), (Integer) v.getTag(), 0);
		    } else
		    {
			setCollectionData(UrlConst.getPortUrl() + "Mcmnewtopic/collecttopic?type=1&post_id=" + topic.getPost_id() + "&user_id=" + LocalBusiness.getInstance().getUserId(context), (Integer) v.getTag(), 1);
		    }
		}
	    }
	}
    };

    /**
     * Sends the collect request; the local flag changes only after a successful reply, so the icon
     * always follows the server rather than the tap.
     */
    private void setCollectionData(String url, final int position, final int type)
    {
	NetUtils.setDataLoad(context, url, new DealJsonCallBack()
	{
	    @Override
	    public void onCallBack(String jsonString)
	    {
		// The gate reopens before the response is checked, so an error reply or a parse failure
		// still lets the user try again.
		doCollection = true;
		if (!TextUtils.isEmpty(jsonString))
		{
		    try
		    {
			JSONObject obj = new JSONObject(jsonString);
			// Only result 1 is success; any other value shows the message mapped from the "msg"
			// code by NetUtils.dealHostErrorCode.
			if (1 == obj.optInt("result"))
			{
			    // Writes the new flag into the topic at the position captured when the user
			    // tapped, then notifyDataSetChanged redraws the icon through getView.
			    if (type == 1)
			    {
				data.get(position).setIscollect(1);
				notifyDataSetChanged();
			    } else
			    {
				data.get(position).setIscollect(0);
				notifyDataSetChanged();
			    }
			} else
			{
			    Toast.makeText(context, NetUtils.dealHostErrorCode(obj.optInt("msg")), Toast.LENGTH_SHORT).show();
			}
		    } catch (Exception e)
		    {
			// Covers invalid JSON and any other exception raised while handling the reply.
			Toast.makeText(context, "请稍候再试", Toast.LENGTH_SHORT).show();
		    }
		} else
		{
		    Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
		}
	    }
	}, new DataLoadListener()
	{
	    @Override
	    public void noConnect()
	    {
		// With no connection there is no response callback, so the gate has to reopen here too.
		doCollection = true;
	    }
	}, true);
    }

    // 赞点击
    private OnClickListener likeClick = new OnClickListener()
    {
	@Override
	public void onClick(View v)
	{
	    // Same flow as collect: analytics event, close the input box, then a gated and
	    // login-checked toggle request.
	    UmengCountUtils.onEvent(zone, "U4-0-0_FX_3-1-6");
	    if (ChoumeiZoneActivity.layout1 != null && ChoumeiZoneActivity.layout1.getVisibility() == View.VISIBLE)
	    {
		zone.hideInputLayout();
	    }
	    if (doLike)
	    {
		if (!LocalBusiness.getInstance().isLogin(context))
		{
		    Util.showLoginDialog(context, 19);
		} else
		{
		    Topic topic = data.get((Integer) v.getTag());
		    doLike = false;
		    // ispraise 1 sends type=0 to remove the like; anything else sends type=1 to add it.
		    if (topic.getIspraise() == 1)
		    {
			setLikeData(UrlConst.getPortUrl() + "Mcmnewtopic/topicpraise?type=0&post_id=" + topic.getPost_id() + "&user_id=" + LocalBusiness.getInstance().getUserId(context), (Integer) v.getTag(), 0);
		    } else
		    {
			setLikeData(UrlConst.getPortUrl() + "Mcmnewtopic/topicpraise?type=1&post_id=" + topic.getPost_id() + "&user_id=" + LocalBusiness.getInstance().getUserId(context), (Integer) v.getTag(), 1);
		    }
		}
	    }
	}
    };

    /**
     * Sends the like request and, when the server answers with result 1, updates both the flag and
     * the count shown under the icon.
     */
    private void setLikeData(String url, final int position, final int type)
    {
	NetUtils.setDataLoad(context, url, new DealJsonCallBack()
	{
	    @Override
	    public void onCallBack(String jsonString)
	    {
		// Reopened first so every reply, good or bad, allows a new tap.
		doLike = true;
		if (!TextUtils.isEmpty(jsonString))
		{
		    try
		    {
			JSONObject obj = new JSONObject(jsonString);
			if (1 == obj.optInt("result"))
			{
			    if (type == 1)
			    {
				data.get(position).setIspraise(1);
				// The count is changed locally instead of reloaded: 5 becomes 6 on a like.
				data.get(position).setPraisenum(data.get(position).getPraisenum() + 1);
				notifyDataSetChanged();
			    } else
			    {
				data.get(position).setIspraise(0);
				// On unlike, 5 becomes 4, but a count of 0 stays 0 so it never goes negative.
				if (data.get(position).getPraisenum() > 0)
				{
				    data.get(position).setPraisenum(data.get(position).getPraisenum() - 1);
				}
				notifyDataSetChanged();
			    }
			} else
			{
			    Toast.makeText(context, NetUtils.dealHostErrorCode(obj.optInt("msg")), Toast.LENGTH_SHORT).show();
			}
		    } catch (Exception e)
		    {
			Toast.makeText(context, "请稍候再试", Toast.LENGTH_SHORT).show();
		    }
		} else
		{
		    Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
		}
	    }
	}, new DataLoadListener()
	{
	    @Override
	    public void noConnect()
	    {
		doLike = true;
	    }
	}, true);
    }

    // 评论点击
    private OnClickListener commentClick = new OnClickListener()
    {
	@Override
	public void onClick(View v)
	{
	    // Opens the reply box for the topic itself: empty reply-to name and comment id, with the
	    // topic author's user id. Unlike the other handlers it does not check the input layout
	    // first, so the topic must have a user.
	    UmengCountUtils.onEvent(zone, "U4-0-0_FX_3-1-7");
	    Topic topic = data.get((Integer) v.getTag());
	    zone.showInputLayout((Integer) v.getTag(), topic.getPost_id(), "", topic.getUser().getUserId(), "");
	}
    };
    // 回复点击
    private OnClickListener replyClick = new OnClickListener()
    {
	@Override
	public void onClick(View v)
	{
	    // A tap on a comment row while the input layout is visible only closes it, as the comment
	    // spans do.
	    if (ChoumeiZoneActivity.layout1 != null && ChoumeiZoneActivity.layout1.getVisibility() == View.VISIBLE)
	    {
		zone.hideInputLayout();
	    } else
	    {
		PostComment comment = null;
		Topic topic = data.get((Integer) v.getTag());
		// Each of the three comment rows has its own view id, which picks comment index 0, 1 or 2;
		// getView shows a row only when that comment exists.
		switch (v.getId())
		{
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
		// Opens the reply box aimed at the chosen comment: its author's nickname and id, and the
		// comment id.
		zone.showInputLayout((Integer) v.getTag(), topic.getPost_id(), comment.getUser().getNickName(), comment.getUser().getUserId(), comment.getPostCommentId());
	    }
	}
    };

    // 话题图片点击
    private OnClickListener imageClick = new OnClickListener()
    {

	@Override
	public void onClick(View v)
	{
	    // Hides the input layout, then opens the big-image page anyway.
	    if (ChoumeiZoneActivity.layout1 != null && ChoumeiZoneActivity.layout1.getVisibility() == View.VISIBLE)
	    {
		zone.hideInputLayout();
	    }
	    // The tag holds the list returned by getImages(), so this cast needs that list to be an
	    // ArrayList.
	    ArrayList<TopicImage> image = (ArrayList<TopicImage>) v.getTag(R.id.topic_list_item_img_tag);
	    Intent mIntent = new Intent();
	    Bundle bundle = new Bundle();
	    bundle.putString("filePath", pathDir);
	    bundle.putParcelableArrayList("userImg", image);
	    // The view id gives the start index: thumbnail 1, 2 or 3 opens images 0, 1 or 2 of the
	    // same list.
	    switch (v.getId())
	    {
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
	    PageManage.toPageKeepOldPageState(PageDataKey.zoneBigImage, mIntent);
	}
    };

    // 帖子点击
    private OnClickListener parentClick = new OnClickListener()
    {
	@Override
	public void onClick(View v)
	{
	    // The row's tag is the Holder set in getView, and its position field was refreshed on the
	    // last bind.
	    Holder holder = (Holder) v.getTag();
	    zone.itemClick(holder.position);
	}
    };

    /**
     * Per-row cache of child views, so getView looks them up once per inflated row instead of on
     * every bind.
     */
    class Holder
    {
	MyImageView iv_zone_item_profile;
	/**
	 * Image requests started by the last bind; getView cancels and clears them before binding
	 * again, so a late bitmap cannot reach a reused row.
	 */
	List<ImageLoader.ImageContainer> requests = new ArrayList<ImageLoader.ImageContainer>();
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
	 * Row position from the latest bind, read by parentClick.
	 */
	int position;
    }
}
