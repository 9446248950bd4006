/*
 * Parses a list of comment-reply notifications into MessageCommentEntity objects. Each element's
 * flat fields are copied first. Then five optional nested objects are read when present: the reply
 * content, the replying user, the replied-to user, the replied-to comment, and the post with its
 * image info and author. An absent nested object just leaves its setters uncalled. Any exception
 * is swallowed, so the caller gets the entities built before the failure.
 */
package com.app.choumei.hairstyle.impl;

import com.app.choumei.hairstyle.bean.MessageCommentEntity;
import com.app.choumei.hairstyle.inject.IParseJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgCommentParseImpl implements IParseJson {

	@Override
	public <T> List<?> getList(String json) {
		ArrayList<MessageCommentEntity> list = new ArrayList<MessageCommentEntity>();
		try {
			// getJSONArray throws when "data" is missing or not an array; that is caught and an
			// empty list is returned.
			JSONArray array = new JSONObject(json).getJSONArray("data");

			for (int i = 0; i < array.length(); i++) {

				// A non-object element yields null here, and the next optString call throws,
				// ending the loop with only the earlier entities kept.
				JSONObject one = (JSONObject) array.optJSONObject(i);
				MessageCommentEntity mEntity = new MessageCommentEntity();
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
				// 被回复用户
				JSONObject touser = one.optJSONObject("touser");
				if (touser != null) {
					mEntity.setTouser_id(touser.optString("user_id"));
					mEntity.setTouser_nickname(touser.optString("nickname"));
					mEntity.setTouser_img(touser.optString("img"));
					mEntity.setTouser_level(touser.optString("grade"));
				}
				// 被回复评论
				JSONObject touser_comment = one.optJSONObject("recomment");
				if (touser_comment != null) {
					mEntity.setReplyed_cmt_id(touser_comment
							.optString("recomment_id"));
					mEntity.setReplyed_cmt_content(touser_comment
							.optString("content"));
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
						// This overwrites the post user id set from post.user_id above, so when
						// post.user is present its user_id wins.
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
