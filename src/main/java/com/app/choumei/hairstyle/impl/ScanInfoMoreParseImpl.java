/*
 * Parses a page of child comments into ScanInfoChildCommentEntity objects, each with its optional
 * author and the user it replies to. Nothing is read unless "result" is "1". A failure partway
 * through the array keeps the comments already added and logs the error.
 */
package com.app.choumei.hairstyle.impl;

import android.util.Log;

import com.app.choumei.hairstyle.bean.ScanInfoChildCommentEntity;
import com.app.choumei.hairstyle.bean.User;
import com.app.choumei.hairstyle.inject.IParseJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanInfoMoreParseImpl implements IParseJson {

    @Override
    public <T> List<?> getList(String json) {
        List<ScanInfoChildCommentEntity> childList = new ArrayList<ScanInfoChildCommentEntity>();
        try {
            JSONObject jsonObj = new JSONObject(json);
            String result = jsonObj.optString("result");
            // A missing "result" reads as an empty string and fails the equals check, so nothing
            // is parsed and an empty list comes back.
            if (result != null && result.equals("1")) {
                JSONArray array = jsonObj.optJSONArray("data");
                if (array != null && array.length() > 0) {
                    for (int j = 0; j < array.length(); j++) {
                        // A non-object element leaves childObj null. The NullPointerException is
                        // caught below, and the comments parsed before it are still returned.
                        JSONObject childObj = array.optJSONObject(j);
                        String g_childcomment_id = childObj.optString("group_childcomment_id");
                        String g_comment_id = childObj.optString("group_comment_id");
                        String child_content = childObj.optString("content");
                        String child_add_time = childObj.optString("add_time");
                        ScanInfoChildCommentEntity childComment = new ScanInfoChildCommentEntity(g_childcomment_id, g_comment_id, child_content, child_add_time);
                        // The user is attached only when "user" is an object. A missing key or
                        // null leaves the comment without one.
                        if (childObj.optJSONObject("user") != null) {
                            JSONObject userObj = childObj.optJSONObject("user");
                            String userId = userObj.optString("user_id");
                            String nickname = userObj.optString("nickname");
                            String userHead = userObj.optString("img");
                            String grade = userObj.optString("grade");
                            User user = new User(userId, nickname, userHead, grade);
                            childComment.setUser(user);
                        }

                        // The same rule applies to the reply target: it is set only when "touser"
                        // is an object. Neither user here reads "isofficial".
                        if (childObj.optJSONObject("touser") != null) {
                            JSONObject touserObj = childObj.optJSONObject("touser");
                            String userId = touserObj.optString("user_id");
                            String nickname = touserObj.optString("nickname");
                            String userHead = touserObj.optString("img");
                            String grade = touserObj.optString("grade");
                            User toUser = new User(userId, nickname, userHead, grade);
                            childComment.setToUser(toUser);
                        }
                        childList.add(childComment);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ScanInfoMoreParseImpl", e.toString());
        }
        return childList;
    }

    @Override
    public String getOther(String json) {
        // Returns null regardless of its argument.
        return null;
    }

}
