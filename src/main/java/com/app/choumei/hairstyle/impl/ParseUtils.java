/*
 * Static parsers for the single-item responses returned after publishing: a scan comment, a reply
 * to it, and a post comment in two variants. Each parser needs non-empty JSON whose "result" means
 * success before it reads "data"; otherwise it returns null. Exceptions are logged and also end in
 * null. The variant that takes a Context additionally toasts the server's "msg" when the result is
 * not a success.
 */
package com.app.choumei.hairstyle.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.app.choumei.hairstyle.bean.PostComment;
import com.app.choumei.hairstyle.bean.ScanInfoChildCommentEntity;
import com.app.choumei.hairstyle.bean.ScanInfoCommentEntity;
import com.app.choumei.hairstyle.bean.User;

import org.json.JSONObject;

public class ParseUtils {
	/**
	 * 获取发布选图评论实体类
	 */
	public static ScanInfoCommentEntity getSCEntity(String json, String gid) {
		ScanInfoCommentEntity entity = null;
		try {
			if (!TextUtils.isEmpty(json)) {
				JSONObject jsonObj = new JSONObject(json);
				if (jsonObj != null) {
					String result = jsonObj.optString("result");
					// optString turns a numeric 1 into "1", so both "1" and 1 pass, while 1.0
					// becomes "1.0" and fails.
					if (result != null && result.equals("1")) {
						JSONObject dataObj = jsonObj.optJSONObject("data");
						if (dataObj != null) {
							String content = dataObj.optString("content");                // 评论内容
							String gcid = dataObj.optString("group_comment_id");          // 评论id
							String img = dataObj.optString("img");                        // 用户选择的图片
							String imgWidth = dataObj.optString("width");                 // 图片宽度
							String imgHeight = dataObj.optString("height");               // 图片高度
							String fit = dataObj.optString("fit");                        // 合适人数
							String notfit = dataObj.optString("notfit");                  // 不合适人数
							String addTime = dataObj.optString("add_time");               // 发表时间
							// A freshly published comment starts with no fit vote of its own and
							// no child comments, so these are fixed rather than read.
							String isFit = "0";
							int hasMore = 0;                         //是否有更多子评论
							
							entity = new ScanInfoCommentEntity(gcid, gid,content, img,
									imgWidth, imgHeight, fit, notfit, addTime,hasMore,isFit);
							
							// Any present value makes optString non-empty, including JSON null or
							// a plain string; in those cases optJSONObject returns null, the next
							// call throws, and the catch turns the whole result into null.
							if (!TextUtils.isEmpty(dataObj.optString("user"))) {
								JSONObject userObj = dataObj.optJSONObject("user");// 用户
								String userId = userObj.optString("user_id");
								String nickname = userObj.optString("nickname");
								String userHead = userObj.optString("img");
								String grade = userObj.optString("grade");
								User user = new User(userId, nickname, userHead, grade);
								entity.setUser(user);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("ParseUtils", e.toString());
			// Drops an entity that was already built, so a failure while reading "user" returns
			// null rather than a comment without a user.
			entity = null;
		}
		return entity;
	}
	
	/**
	 * 获取评论的回复实体类
	 */
	public static ScanInfoChildCommentEntity getSCCEntity(String json) {
		ScanInfoChildCommentEntity entity = null;
		try {
			if (!TextUtils.isEmpty(json)) {
				JSONObject jsonObj = new JSONObject(json);
				if (jsonObj != null) {
					String result = jsonObj.optString("result");
					if (result != null && result.equals("1")) {
						JSONObject dataObj = jsonObj.optJSONObject("data");
						if (dataObj != null) {                              
							String g_childcomment_id = dataObj.optString("group_childcomment_id");    // 回复评论的id
							String g_comment_id = dataObj.optString("group_comment_id");
							String child_content = dataObj.optString("content");   // 回复评论的内容
							String child_add_time = dataObj.optString("add_time"); // 评论的发布时间
							
							entity = new ScanInfoChildCommentEntity(g_childcomment_id,
									g_comment_id, child_content,child_add_time);
							
							if (!TextUtils.isEmpty(dataObj.optString("user"))) {
								JSONObject userObj = dataObj.optJSONObject("user");// 用户
								String userId = userObj.optString("user_id");
								String nickname = userObj.optString("nickname");
								String userHead = userObj.optString("img");
								String grade = userObj.optString("grade");
								User user = new User(userId, nickname, userHead, grade);
								entity.setUser(user);
							}
							
							// Unlike "user", "touser" is checked with optJSONObject, so a
							// non-object value is simply skipped.
							if (dataObj.optJSONObject("touser") != null) {
								JSONObject touserObj = dataObj.optJSONObject("touser");// 被回复评论的用户
								String userId = touserObj.optString("user_id");
								String nickname = touserObj.optString("nickname");
								String userHead = touserObj.optString("img");
								String grade = touserObj.optString("grade");
								User toUser = new User(userId, nickname, userHead, grade);
								entity.setToUser(toUser);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("ParseUtils", e.toString());
			entity = null;
		}
		return entity;
	}
	/**
	 * 解析发布帖子评论或评论回复的返回数据
	 */
	public static PostComment getPCEntity(String json){
		PostComment comment = null;
		try {
			if (!TextUtils.isEmpty(json)) {
				JSONObject jsonObj = new JSONObject(json);
				if (jsonObj.optString("result").equals("1")) {
					// getJSONObject throws when "data" is missing; the catch logs it and null is
					// returned because comment is only assigned after all fields are read.
					JSONObject jo = jsonObj.getJSONObject("data");
					String postCommentId = jo.optString("post_comment_id");    // 回复评论的id
					String content = jo.optString("content");                // 回复评论的内容
					String postId = jo.optString("post_id");                 // 帖子id
					String addTime = jo.optString("add_time");               // 评论的时间
					User user = null;
					if(jo.optJSONObject("user") != null){
						String userId = jo.getJSONObject("user").optString("user_id");
						String userName = jo.getJSONObject("user").optString("nickname");
						String userhead = jo.getJSONObject("user").optString("img");
						String userLevel = jo.getJSONObject("user").optString("grade");
						int isOffic = jo.getJSONObject("user").optInt("isofficial");
						user = new User(userId, userName, userhead, userLevel, isOffic);  // 用户信息
					}
					User toUser = null;             // 被回复评论的用户
					if(jo.has("touser") && jo.optJSONObject("touser") != null){
						String rUserId = jo.optJSONObject("touser").optString("user_id");
						String rUserName = jo.optJSONObject("touser").optString("nickname");
						String rUserhead = jo.optJSONObject("touser").optString("img");
						String rUserLevel = jo.optJSONObject("touser").optString("grade");
						int isofficial = jo.optJSONObject("touser").optInt("isofficial");
						toUser = new User(rUserId, rUserName, rUserhead,rUserLevel,isofficial); // 被回复评论的用户
					}
					comment = new PostComment(postCommentId, content, postId,addTime,  user, toUser);
				}
			}          
		}catch (Exception e) {
			Log.e("PostIndexParseImpl", e.toString());
		}
		return comment;
	}
	/**
	 * 解析发布帖子评论或评论回复的返回数据，失败时提示错误信息
	 */
	public static PostComment getPCEntity(Context context,String json){
		PostComment comment = null;
		try {
			if (!TextUtils.isEmpty(json)) {
				JSONObject jsonObj = new JSONObject(json);
				// optInt accepts both the number 1 and the string "1".
				if (jsonObj != null && jsonObj.optInt("result") == 1) {
					JSONObject jo = jsonObj.getJSONObject("data");
					String postCommentId = jo.optString("post_comment_id");    // 回复评论的id
					String content = jo.optString("content");                // 回复评论的内容
					String postId = jo.optString("post_id");                 // 帖子id
					String addTime = jo.optString("add_time");               // 评论的时间
					User user = null;
					if(jo.optJSONObject("user") != null){
						String userId = jo.getJSONObject("user").optString("user_id");
						String userName = jo.getJSONObject("user").optString("nickname");
						String userhead = jo.getJSONObject("user").optString("img");
						String userLevel = jo.getJSONObject("user").optString("grade");
						int isOffic = jo.getJSONObject("user").optInt("isofficial");
						user = new User(userId, userName, userhead, userLevel, isOffic);  // 用户信息
					}
					PostComment rComment = null;
					// A null or non-object value is skipped and leaves rComment null.
					if(jo.optJSONObject("touser") != null){
						// In this variant "touser" is read as the replied-to comment (id, content,
						// time and its author), wrapped in a PostComment, rather than as a bare
						// user.
						JSONObject replyObj = jo.getJSONObject("touser");
						String rCommentId = replyObj.optString("post_comment_id");
						String rContent = replyObj.optString("content");
						String rAddTime = replyObj.optString("add_time");
						User rUser = null;
						if(replyObj.optJSONObject("user") != null){
							String rUserId = replyObj.optJSONObject("user").optString("user_id");
							String rUserName = replyObj.optJSONObject("user").optString("nickname");
							String rUserhead = replyObj.optJSONObject("user").optString("img");
							String rUserLevel = replyObj.optJSONObject("user").optString("grade");
							int rIsOffic = replyObj.optJSONObject("user").optInt("isofficial");
							rUser = new User(rUserId, rUserName, rUserhead, rUserLevel, rIsOffic);  // 用户信息
						}
						rComment = new PostComment(rCommentId, rContent, rAddTime, rUser);
					}
					comment = new PostComment(postCommentId, content, postId,addTime,  user, rComment);
				} else {
					// Shown only for a parsed response whose result is not 1; empty input or a
					// parse error returns null silently.
					Toast.makeText(context, jsonObj.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}          
		}catch (Exception e) {
			Log.e("PostIndexParseImpl", e.toString());
		}
		return comment;
	}
}
