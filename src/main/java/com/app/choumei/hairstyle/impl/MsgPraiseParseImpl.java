/*
 * Parses a list of praise notifications into MessagePraiseEntity objects. It reads the same flat
 * fields as the comment-message parser, plus optional reply content, replying user, and post with
 * its image info and author. An absent nested object leaves its setters uncalled. Any exception is
 * swallowed and the entities built so far are returned.
 */
package com.app.choumei.hairstyle.impl;

import com.app.choumei.hairstyle.bean.MessagePraiseEntity;
import com.app.choumei.hairstyle.inject.IParseJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgPraiseParseImpl implements IParseJson {
	@Override
	public <T> List<?> getList(String json) {
		ArrayList<MessagePraiseEntity> list = new ArrayList<MessagePraiseEntity>();
		try {
			// A missing or non-array "data" throws here and the caller gets an empty list.
			JSONArray array = new JSONObject(json).getJSONArray("data");

			for (int i = 0; i < array.length(); i++) {

				// A non-object element yields null, so the next call throws and the list stops at
				// the previous element.
				JSONObject one = (JSONObject) array.optJSONObject(i);
				MessagePraiseEntity mEntity = new MessagePraiseEntity();
				mEntity.setMessage_id(one.optString("message_id"));
				mEntity.setIsRead(one.optString("isread"));
				mEntity.setAdd_time(one.optString("add_time"));
				mEntity.setmType(one.optString("mtype"));
				mEntity.setAppid(one.optString("appid"));
				mEntity.setChildappid(one.optString("childappid"));

				// 回复内容
				JSONObject replyContent = one.optJSONObject("content");
				if (replyContent != null) {
					mEntity.setReplyCmtId(replyContent
							.optString("recomment_id"));
					mEntity.setReplyCmtContent(replyContent
							.optString("content"));
				}
				// 回复用户
				JSONObject replyUser = one.optJSONObject("user");
				if (replyUser != null) {
					mEntity.setReply_user_id(replyUser.optString("user_id"));
					mEntity.setReply_user_img(replyUser.optString("img"));
					mEntity.setReply_user_nickname(replyUser
							.optString("nickname"));
					mEntity.setReply_user_level(replyUser.optString("grade"));
				}
				// 帖子内容
				JSONObject post = one.optJSONObject("post");
				if (post != null) {
					mEntity.setPost_id(post.optString("post_id"));
					mEntity.setPost_content(post.optString("content"));
					mEntity.setPost_userid(post.optString("user_id"));
					JSONObject imgInfo = post.optJSONObject("imginfo");
					if (imgInfo != null) {
						mEntity.setPost_img(imgInfo.optString("img"));
						mEntity.setPost_img_wid(imgInfo.optString("width"));
						mEntity.setPost_img_hei(imgInfo.optString("height"));
					}
					// post_user
					JSONObject post_user = post.optJSONObject("user");
					if (post_user != null) {
						mEntity.setPost_user_img(post_user.optString("img"));
						mEntity.setPost_user_nickname(post_user
								.optString("nickname"));
						mEntity.setPost_userlevel(post_user.optString("grade"));
						// Replaces the post user id taken from post.user_id whenever post.user is
						// present.
						mEntity.setPost_userid(post_user.optString("user_id"));
					}
				}
				list.add(mEntity);
			}

		} catch (Exception e) {
		}
		return list;
	}

	@Override
	public String getOther(String json) {
		return null;
	}

}
