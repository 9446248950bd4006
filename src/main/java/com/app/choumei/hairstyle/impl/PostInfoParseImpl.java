/*
 * Turns a single post-detail response into a list holding at most one PostInfo, built from the
 * "data" object with its author and the optional "main" sections of text and images. When "main"
 * is present, getList builds one ImageInfoEntity per section, each with its own image list, and
 * attaches them to the post. It also records in the hasMain field whether "main" was seen.
 * getOther reports that field, so getOther gives a meaningful answer only after getList has run on
 * the same instance.
 */
package com.app.choumei.hairstyle.impl;

import android.text.TextUtils;
import android.util.Log;

import com.app.choumei.hairstyle.bean.ImageEntity;
import com.app.choumei.hairstyle.bean.ImageInfoEntity;
import com.app.choumei.hairstyle.bean.PostInfo;
import com.app.choumei.hairstyle.bean.User;
import com.app.choumei.hairstyle.inject.IParseJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostInfoParseImpl implements IParseJson {
    /**
     * Starts as "false" and is set to "true" by getList when a response has a "main" key; no code
     * in this class sets it back to "false".
     */
    private String hasMain = "false";

    @Override
    public <T> List<?> getList(String json) {
        List<PostInfo> list = new ArrayList<PostInfo>();
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObj = new JSONObject(json);
                if (jsonObj != null) {
                    // getJSONObject throws when "data" is missing or is not an object, and the
                    // catch below then returns the list still empty.
                    JSONObject jo = jsonObj.getJSONObject("data");
                    String postId = jo.optString("post_id");
                    User user = null;
                    // The author is built only when "user" is an object; otherwise the PostInfo
                    // gets a null user. A missing "isofficial" reads as 0.
                    if (jo.optJSONObject("user") != null) {
                        String userId = jo.getJSONObject("user").optString("user_id");
                        String userName = jo.getJSONObject("user").optString("nickname");
                        String userhead = jo.getJSONObject("user").optString("img");
                        String userGrade = jo.getJSONObject("user").optString("grade");
                        int isOfficial = jo.getJSONObject("user").optInt("isofficial");
                        user = new User(userId, userName, userhead, userGrade, isOfficial);
                    }
                    String postName = jo.optString("name");
                    String postReadNum = jo.optString("readnum");
                    String postCommentNum = jo.optString("commentnum");
                    String postAddTime = jo.optString("add_time");
                    String postUpdateTime = jo.optString("update_time");
                    String desc = jo.optString("desc");
                    String shareUrl = jo.optString("shareurl");
                    String collect = jo.optString("iscollect");
                    String praise = jo.optString("ispraise");
                    String praiseNum = jo.optString("praisenum");
                    String postTag = jo.optString("post_tag");
                    String postTagId = jo.optString("post_tag_id");
                    PostInfo postInfo = new PostInfo(postId, user, postName, postReadNum,
                            postCommentNum, postAddTime, postUpdateTime,
                            desc, shareUrl, collect, praise, praiseNum, postTagId, postTag);
                    // The flag is raised on the key alone, even when "main" is not an array and no
                    // sections are parsed.
                    if (jo.has("main")) {
                        hasMain = "true";
                        JSONArray infoArray = jo.optJSONArray("main");
                        if (infoArray != null) {
                            List<ImageInfoEntity> imageInfoList = new ArrayList<ImageInfoEntity>();
                            for (int i = 0; i < infoArray.length(); i++) {
                                ImageInfoEntity imageInfo = new ImageInfoEntity();
                                // A section that is not an object leaves infoObj null. The
                                // NullPointerException on the next line is caught below before the
                                // post is added, so the result is empty.
                                JSONObject infoObj = infoArray.optJSONObject(i);
                                String content = infoObj.optString("content");
                                imageInfo.setContent(content);

                                // Without "imginfo", setList is not called for the section. With
                                // the key present, a non-array or empty value still yields an
                                // empty list.
                                if (infoObj.has("imginfo")) {
                                    JSONArray imageArray = infoObj.optJSONArray("imginfo");
                                    List<ImageEntity> imageList = new ArrayList<ImageEntity>();
                                    if (imageArray != null && imageArray.length() > 0) {
                                        for (int j = 0; j < imageArray.length(); j++) {
                                            JSONObject imgObj = imageArray.optJSONObject(j);
                                            String imgUrl = imgObj.optString("img");
                                            String width = imgObj.optString("width");
                                            String height = imgObj.optString("height");
                                            ImageEntity image = new ImageEntity(imgUrl, width, height);
                                            imageList.add(image);

                                        }
                                    }

                                    imageInfo.setList(imageList);
                                }

                                imageInfoList.add(imageInfo);
                            }
                            postInfo.setImgInfo(imageInfoList);
                        }
                    }
                    // The post is added only after every section has parsed, so any failure above
                    // leaves the list empty.
                    list.add(postInfo);
                }
            }
        } catch (Exception e) {
            Log.e("PostIndexParseImpl", e.toString());
        }
        return list;
    }

    @Override
    public String getOther(String json) {
        return hasMain;
    }
}
