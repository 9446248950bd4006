/*
 * Turns a tag-list response into Tags objects, one per element of "data", each with its id, name
 * and add time, once "result" reads as 1.
 */
package com.app.choumei.hairstyle.impl;

import com.app.choumei.hairstyle.bean.Tags;
import com.app.choumei.hairstyle.inject.IParseJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 晒单话题标签列表数据处理类
 */
public class TagsParselImpl implements IParseJson {


    @Override
    public <T> List<?> getList(String json) {
        List<Tags> list = new ArrayList<Tags>();

        try {
            JSONObject data = new JSONObject(json);
            // optInt also accepts a numeric string, so both 1 and "1" pass. A missing result reads
            // as 0 and yields an empty list.
            if (data != null && data.optInt("result") == 1) {
                JSONArray dataList = data.optJSONArray("data");
                if (dataList != null && dataList.length() > 0) {
                    for (int i = 0; i < dataList.length(); i++) {
                        // Only JSONException is caught. A non-object element makes item null, and
                        // the NullPointerException from the next lines reaches the caller.
                        JSONObject item = dataList.optJSONObject(i);
                        Tags tags = new Tags();
                        tags.setPost_tag_id(item.optString("post_tag_id"));
                        tags.setName(item.optString("name"));
                        tags.setAdd_time(item.optString("add_time"));
                        list.add(tags);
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

        return null;
    }

}
