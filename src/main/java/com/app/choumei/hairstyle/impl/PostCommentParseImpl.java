/*
 * Parses one page of post comments into PostComment objects, each with an optional author and an
 * optional replied-to user. The "leftpage" flag is kept in a field and returned by getOther.
 * getOther therefore reflects the most recent getList call on the same instance.
 */
package com.app.choumei.hairstyle.impl;

import android.text.TextUtils;
import android.util.Log;

import com.app.choumei.hairstyle.bean.PostComment;
import com.app.choumei.hairstyle.bean.User;
import com.app.choumei.hairstyle.inject.IParseJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostCommentParseImpl implements IParseJson {
	/**
	 * Not reset per call: a response without "leftpage" leaves the value from an earlier page, or
	 * "0" if none had it.
	 */
	private String leftPage = "0";	//是否有下一页

	@Override
	public <T> List<?> getList(String json) {
		List<PostComment> list = new ArrayList<PostComment>();
		try {
			if (!TextUtils.isEmpty(json)) {
				JSONObject jsonObj = new JSONObject(json);
				if (jsonObj.optString("result").equals("1")) {
					if (jsonObj.has("leftpage")) {
						leftPage = jsonObj.optString("leftpage");
					}
					JSONArray array = jsonObj.optJSONArray("data");
					// A missing "data" array makes array null; the exception is caught and null is
					// returned.
					int cou = array.length();
					for (int i = 0; i < cou; i++) {
						// A non-object element throws ClassCastException; the whole result becomes
						// null rather than a partial list.
						JSONObject jo = (JSONObject) array.get(i);
						String postCommentId = jo.optString("post_comment_id");    // 回复评论的id
						String content = jo.optString("content");                // 回复评论的内容
						String postId = jo.optString("post_id");                 // 帖子id
						String addTime = jo.optString("add_time");               // 评论的时间
						User user = null;
						if(jo.optJSONObject("user") != null){
							String userId = jo.optJSONObject("user").optString("user_id");
							String userName = jo.optJSONObject("user").optString("nickname");
							String userhead = jo.optJSONObject("user").optString("img");
							String userLevel = jo.optJSONObject("user").optString("grade");
							int isofficial = jo.optJSONObject("user").optInt("isofficial");
							user = new User(userId, userName, userhead, userLevel, isofficial);  // 用户信息
						}
						User toUser = null;
					
						if(jo.has("touser") && jo.optJSONObject("touser") != null){
							String rUserId = jo.optJSONObject("touser").optString("user_id");
							String rUserName = jo.optJSONObject("touser").optString("nickname");
							String rUserhead = jo.optJSONObject("touser").optString("img");
							String rUserLevel = jo.optJSONObject("touser").optString("grade");
							int isofficial = jo.optJSONObject("touser").optInt("isofficial");
							toUser = new User(rUserId, rUserName, rUserhead,rUserLevel,isofficial);   // 被回复评论的用户
						}
						PostComment comment = new PostComment(postCommentId, content, postId,addTime,  user, toUser);
						list.add(comment);
					}
					return list;
				}
			}
		} catch (Exception e) {
			Log.e("PostIndexParseImpl", e.toString());
			list = null;
		}
		// Reached with an empty list for empty input or a result other than "1", and with null
		// after an exception, so callers must handle both.
		return list;
	}

	@Override
	public String getOther(String json) {
		return leftPage;
	}

}
