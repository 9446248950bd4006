/*
 * Builds a ranking list from a response. The caller's own entry from "myself" comes first, flagged
 * true, followed by one entry per "data" element, flagged false.
 */
package com.app.choumei.hairstyle.impl;

import com.app.choumei.hairstyle.bean.RankEntity;
import com.app.choumei.hairstyle.inject.IParseJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankParseImpl implements IParseJson {

	@Override
	public <T> List<?> getList(String json) {
		ArrayList<RankEntity> list = new ArrayList<RankEntity>();
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject my = obj.optJSONObject("myself");
			if(my != null){
				JSONObject	user = my.optJSONObject("user");
				// A missing user is replaced by an empty object so its fields read as empty
				// strings instead of failing. A missing score or rank reads as 0.
				if(user == null) user = new JSONObject();
				RankEntity mEntity = new RankEntity(true,my.optInt("score"),my.optInt("rank"),user.optString("user_id"),user.optString("nickname"),user.optString("img"),user.optString("grade"),my.optString("post_id"));
				list.add(mEntity);
			}
			JSONArray rankArray = obj.optJSONArray("data");
			if(rankArray != null){
			for(int i =0 ;i < rankArray.length() ;i++){
				JSONObject one = rankArray.optJSONObject(i);
				JSONObject user = one.optJSONObject("user");
				if(user == null) user = new JSONObject();
				RankEntity mEntity = new RankEntity(false,one.optInt("score"),one.optInt("rank"),user.optString("user_id"),user.optString("nickname"),user.optString("img"),user.optString("grade"),one.optString("post_id"));
				list.add(mEntity);
			}
			}
		} catch (Exception e) {
			// Entries added before a failing element, such as a non-object in "data", are kept in
			// the returned list.
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public String getOther(String json) {
		return null;
	}

}
