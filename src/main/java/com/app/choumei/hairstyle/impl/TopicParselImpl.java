/*
 * Parses a topic-list page into Topic objects, one per element of "data" when "result" is 1. For
 * each topic it reads counters, flags, a time, the tag, an optional image list, the poster and an
 * optional list of preview comments. Each comment carries its own author and reply target. Only
 * JSONException is caught, so other failures, such as a non-object element, reach the caller
 * instead of producing a partial list.
 */
package com.app.choumei.hairstyle.impl;

import com.app.choumei.hairstyle.bean.PostComment;
import com.app.choumei.hairstyle.bean.Topic;
import com.app.choumei.hairstyle.bean.TopicImage;
import com.app.choumei.hairstyle.bean.User;
import com.app.choumei.hairstyle.inject.IParseJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 晒单话题列表页数据处理类
 */
public class TopicParselImpl implements IParseJson {


    @Override
    public <T> List<?> getList(String json) {
        List<Topic> list = new ArrayList<Topic>();

        try {
            JSONObject data = new JSONObject(json);
            if (data != null) {
                // optInt turns a missing result into 0 and also accepts "1" as a string, so only a
                // result equal to 1 proceeds.
                int result = data.optInt("result");
                if (result == 1) {
                    JSONArray dataList = data.optJSONArray("data");
                    if (dataList != null && dataList.length() > 0) {
                        for (int i = 0; i < dataList.length(); i++) {
                            JSONObject item = dataList.optJSONObject(i);
                            Topic topic = new Topic();
                            topic.setPost_id(item.optString("post_id"));
                            topic.setName(item.optString("name"));
                            topic.setPraisenum(item.optInt("praisenum"));
                            topic.setCommentnum(item.optInt("commentnum"));
                            // When the key exists, the update time wins over the add time and is
                            // stored in the same field; update_time 1500 with add_time 1000 stores
                            // 1500. A present but non-numeric update_time reads as 0 and does not
                            // fall back to the add time.
                            if (item.has("update_time")) {
                                topic.setAdd_time(item.optLong("update_time"));
                            } else {
                                topic.setAdd_time(item.optLong("add_time"));
                            }
                            // ismine is set only when it is sent, so a missing key leaves whatever
                            // value the Topic already holds.
                            if (item.has("ismine")) {
                                topic.setIsmine(item.optInt("ismine"));
                            }
                            topic.setPost_tag_id(item.optString("post_tag_id"));
                            topic.setIstop(item.optInt("istop"));
                            JSONArray imageList = item.optJSONArray("images");
                            // setImages is called only for a non-empty array, so a topic without
                            // images gets no empty list from this code.
                            if (imageList != null && imageList.length() > 0) {
                                List<TopicImage> images = new ArrayList<TopicImage>();
                                for (int j = 0; j < imageList.length(); j++) {
                                    // A non-object image entry leaves imageItem null and throws a
                                    // NullPointerException, which the JSONException handler does
                                    // not catch.
                                    JSONObject imageItem = imageList.optJSONObject(j);
                                    TopicImage tImage = new TopicImage();
                                    tImage.setImg(imageItem.optString("img"));
                                    tImage.setThumbimg(imageItem.optString("thumbimg"));
                                    tImage.setWidth(imageItem.optInt("width"));
                                    tImage.setHeight(imageItem.optInt("height"));
                                    tImage.setThumbwidht(imageItem.optInt("thumbwidht"));
                                    tImage.setThumbheight(imageItem.optInt("thumbheight"));
                                    images.add(tImage);
                                }
                                topic.setImages(images);
                            }
                            topic.setShareurl(item.optString("shareurl"));
                            JSONObject userData = item.optJSONObject("user");
                            // The poster's User also gets the official flag; the comment users
                            // below do not read it.
                            if (userData != null) {
                                User user = new User();
                                user.setUserId(userData.optString("user_id"));
                                user.setNickName(userData.optString("nickname"));
                                user.setUserHead(userData.optString("img"));
                                user.setUserLevel(userData.optString("grade"));
                                user.setIsofficial(userData.optInt("isofficial"));
                                topic.setUser(user);
                            }
                            topic.setIscollect(item.optInt("iscollect"));
                            topic.setIspraise(item.optInt("ispraise"));
                            topic.setPost_tag(item.optString("post_tag"));
                            JSONArray commentList = item.optJSONArray("comment");
                            // Comments, like images, are attached only when the array is
                            // non-empty.
                            if (commentList != null && commentList.length() > 0) {
                                List<PostComment> postList = new ArrayList<PostComment>();
                                for (int k = 0; k < commentList.length(); k++) {
                                    // A non-object comment leaves commentItem null, and the
                                    // NullPointerException that follows escapes the JSONException
                                    // handler.
                                    JSONObject commentItem = commentList.optJSONObject(k);
                                    PostComment post = new PostComment();
                                    post.setPostCommentId(commentItem.optString("post_comment_id"));
                                    post.setContent(commentItem.optString("content"));
                                    post.setPostId(commentItem.optString("post_id"));
                                    post.setAddTime(commentItem.optString("add_time"));
                                    // The author and the reply target are each set only when their
                                    // key holds an object, so either may stay unset on a comment.
                                    JSONObject postUser = commentItem.optJSONObject("user");
                                    if (postUser != null) {
                                        User user = new User();
                                        user.setUserId(postUser.optString("user_id"));
                                        user.setNickName(postUser.optString("nickname"));
                                        user.setUserHead(postUser.optString("img"));
                                        user.setUserLevel(postUser.optString("grade"));
                                        post.setUser(user);
                                    }
                                    JSONObject touser = commentItem.optJSONObject("touser");
                                    if (touser != null) {
                                        User user = new User();
                                        user.setUserId(touser.optString("user_id"));
                                        user.setNickName(touser.optString("nickname"));
                                        user.setUserHead(touser.optString("img"));
                                        user.setUserLevel(touser.optString("grade"));
                                        post.setTouser(user);
                                    }
                                    postList.add(post);
                                }
                                topic.setComment(postList);
                            }
                            list.add(topic);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public String getOther(String json) {

        // Returns an empty string regardless of its argument.
        return "";
    }

}
