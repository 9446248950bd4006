/*
 * Loads comment data for one URL: the fetch runs off the main thread, and its reply is parsed on
 * the main thread in onPostExecute. parseComment fills commentList and parseTop fills topList;
 * each maps JSON fields into entity beans and attaches a User only where the nested value is a
 * JSON object. The two lists are fields handed to the handler as msg.obj, so the receiver gets
 * these same list objects.
 */
package com.app.choumei.hairstyle.inject;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.app.choumei.hairstyle.bean.ScanInfoChildCommentEntity;
import com.app.choumei.hairstyle.bean.ScanInfoCommentEntity;
import com.app.choumei.hairstyle.bean.ScanInfoTopEntity;
import com.app.choumei.hairstyle.bean.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the comment JSON for the URL in params[0] and reports through the handler: what 1 with
 * the top list, what 2 with the comment list, and what 15 when result is not "1" or the reply
 * does not parse.
 */
public class ScanInfoCommentTask extends AsyncTask<String, Void, String> {

    private Handler handler;

    public ScanInfoCommentTask(Handler h) {
        handler = h;
    }

    @Override
    protected String doInBackground(String... params) {
        // Stays empty when the fetch throws, and an empty or null reply makes onPostExecute send
        // nothing at all, not even what 15.
        String httpReturn = "";
        try {
            httpReturn = HttpUtils_2.getServerMessage(params[0]);
        } catch (Exception e) {
            Log.e("ScanInfoCommentTask", "doInBackground error:" + e.toString());
        }
        return httpReturn;
    }

    @Override
    protected void onPostExecute(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObj = new JSONObject(json);

                // optString turns a numeric 1 into "1", so both "result":1 and "result":"1" count
                // as success; a missing key yields an empty string and leads to what 15.
                String result = jsonObj.optString("result");
                if (result != null && result.equals("1")) {

                    // A missing or non-array comment key gives null, which parseComment treats as
                    // an empty list.
                    JSONArray array = jsonObj.optJSONArray("comment");
                    // Both arrays are parsed before any message goes out. An exception in either
                    // parse means the handler gets only what 15.
                    parseComment(array);

                    JSONArray topArray = jsonObj.optJSONArray("top");
                    parseTop(topArray);

                    // Both messages go to the same handler in order, so its queue sees what 1
                    // before what 2.
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = topList;
                    msg.sendToTarget();

                    Message msg2 = handler.obtainMessage();
                    msg2.what = 2;
                    msg2.obj = commentList;
                    msg2.sendToTarget();
                }
                else{
                    Message msg = handler.obtainMessage();
                    msg.what = 15;
                    msg.sendToTarget();
                }
            }
        } catch (Exception e) {
            // Also reached when the reply is not valid JSON or an array element is not an object.
            Log.e("ScanInfoCommentTask", "onPostExecute error:" + e.toString());
            Message msg = handler.obtainMessage();
            msg.what = 15;
            msg.sendToTarget();
        }
    }

    /**
     * Filled once per task instance; an AsyncTask runs only once, so the list is never cleared.
     */
    List<ScanInfoTopEntity> topList = new ArrayList<ScanInfoTopEntity>();

    /**
     * Builds one ScanInfoTopEntity per element, with the same fields as a comment but without
     * hasmore, isfit or children.
     */
    private void parseTop(JSONArray array) {

        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject returns null for an element that is not an object; the next
                // optString call then throws NullPointerException, which onPostExecute turns into
                // what 15.
                JSONObject mainObj = array.optJSONObject(i);

                String group_comment_id = mainObj.optString("group_comment_id");
                String group_id = mainObj.optString("group_id");
                String content = mainObj.optString("content");
                String img = mainObj.optString("img");
                // Width and height are kept as strings exactly as sent; optString gives an empty
                // string for a missing key.
                String width = mainObj.optString("width");
                String height = mainObj.optString("height");
                String fit = mainObj.optString("fit");
                String notfit = mainObj.optString("notfit");
                String add_time = mainObj.optString("add_time");

                ScanInfoTopEntity tmpEntity = new ScanInfoTopEntity(group_comment_id, group_id, content, img,
                        width, height, fit, notfit, add_time);
                // Only a "user" value that is an object is read.
                if (mainObj.optJSONObject("user") != null) {
                    JSONObject userObj = mainObj.optJSONObject("user");
                    String user_id = userObj.optString("user_id");
                    String nickname = userObj.optString("nickname");
                    String u_img = userObj.optString("img");
                    String grade = userObj.optString("grade");

                    User tmpUser = new User(user_id, nickname, u_img, grade);
                    tmpEntity.setUser(tmpUser);
                }
                topList.add(tmpEntity);
            }
        }
    }

    /**
     * Sent as the obj of what 2; each entry carries its own child list.
     */
    List<ScanInfoCommentEntity> commentList = new ArrayList<ScanInfoCommentEntity>();

    /**
     * Walks each comment and builds its entity from the top-level fields, then attaches the
     * optional user. It then parses the childcomment array into child entities, each with an
     * optional user and touser.
     */
    private void parseComment(JSONArray array) {

        if (array != null && array.length() > 0) {

            for (int i = 0; i < array.length(); i++) {
                JSONObject mainObj = array.optJSONObject(i);

                String gcid = mainObj.optString("group_comment_id");
                String gid = mainObj.optString("group_id");
                String content = mainObj.optString("content");
                String img = mainObj.optString("img");
                String width = mainObj.optString("width");
                String height = mainObj.optString("height");
                String fit = mainObj.optString("fit");
                String notfit = mainObj.optString("notfit");
                String addTime = mainObj.optString("add_time");
                String isFit = mainObj.optString("isfit");
                // A missing or non-numeric hasmore becomes 0.
                int hasmore = mainObj.optInt("hasmore");

                ScanInfoCommentEntity tmpEntity = new ScanInfoCommentEntity(gcid, gid, content, img, width, height,
                        fit, notfit, addTime, hasmore, isFit);

                if (mainObj.optJSONObject("user") != null) {
                    JSONObject userObj = mainObj.optJSONObject("user");
                    String user_id = userObj.optString("user_id");
                    String nickname = userObj.optString("nickname");
                    String u_img = userObj.optString("img");
                    String grade = userObj.optString("grade");

                    User tmpUser = new User(user_id, nickname, u_img, grade);
                    tmpEntity.setUser(tmpUser);
                }

                // Created for every comment, so an entry with no childcomment array gets an empty
                // list rather than null.
                List<ScanInfoChildCommentEntity> tmpChildList = new ArrayList<ScanInfoChildCommentEntity>();
                JSONArray childCommentArray = mainObj.optJSONArray("childcomment");
                if (childCommentArray != null && childCommentArray.length() > 0) {
                    for (int j = 0; j < childCommentArray.length(); j++) {
                        // Same null case as the top list: a non-object child element throws
                        // NullPointerException, and the whole reply ends as what 15.
                        JSONObject childObj = childCommentArray.optJSONObject(j);

                        String g_childcomment_id = childObj.optString("group_childcomment_id");
                        String g_comment_id = childObj.optString("group_comment_id");
                        String child_content = childObj.optString("content");
                        String child_add_time = childObj.optString("add_time");

                        ScanInfoChildCommentEntity childEntity = new ScanInfoChildCommentEntity(g_childcomment_id,
                                g_comment_id, child_content, child_add_time);

                        String childUserStr = childObj.optString("user");
                        String childToUserStr = childObj.optString("touser");

                        if (childObj.optJSONObject("user") != null) {
                            JSONObject childuserObj = childObj.optJSONObject("user");
                            String id = childuserObj.optString("user_id");
                            String nickname = childuserObj.optString("nickname");
                            String userimg = childuserObj.optString("img");
                            String usergrade = childuserObj.optString("grade");

                            User childUser = new User(id, nickname, userimg, usergrade);
                            childEntity.setUser(childUser);
                        }
                        
                        // touser is read like user; a child comment that has only one of them gets
                        // only that User set.
                        if (childObj.optJSONObject("touser") != null) {
                            JSONObject touserObj = childObj.optJSONObject("touser");
                            String id = touserObj.optString("user_id");
                            String nickname = touserObj.optString("nickname");
                            String userimg = touserObj.optString("img");
                            String usergrade = touserObj.optString("grade");

                            User tmpToUser = new User(id, nickname, userimg, usergrade);
                            childEntity.setToUser(tmpToUser);
                        }
                        tmpChildList.add(childEntity);
                    }
                }
                tmpEntity.setList(tmpChildList);
                // Entities are appended in array order, so list positions match the order in the
                // reply.
                commentList.add(tmpEntity);
            }
        }
    }

}
