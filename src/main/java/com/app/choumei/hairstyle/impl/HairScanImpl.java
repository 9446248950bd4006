/*
 * Parses a hairstyle poster list response. Each element of the "data" array becomes a
 * PosterEntity, with its fields read as strings. The top-level brief, name and leftpage values are
 * stored in public fields as a side effect, for the caller to read after getList returns.
 */
package com.app.choumei.hairstyle.impl;

import android.util.Log;

import com.app.choumei.hairstyle.bean.PosterEntity;
import com.app.choumei.hairstyle.inject.IParseJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HairScanImpl implements IParseJson {

	public int leftPage = 1;
	public String name = "";
	public String briefInfo = "";
	@Override
	public <T> List<PosterEntity> getList(String json) {
		ArrayList<PosterEntity> list = new ArrayList<PosterEntity>();
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray posters = obj.optJSONArray("data");
			briefInfo =obj.optString("brief");
			name =obj.optString("name");
			// optInt yields 0 when "leftpage" is missing or not numeric, so the initial 1 only
			// survives until the first parse.
			leftPage =obj.optInt("leftpage");
			// A missing "data" array leaves posters null, and the resulting exception is caught
			// below; the caller then gets an empty list, but brief, name and leftPage are already
			// updated.
			for (int i = 0; i < posters.length(); i++) {
				JSONObject one = (JSONObject) posters.optJSONObject(i);
				PosterEntity mEntity = new PosterEntity(
						one.optString("group_id"), one.optString("name"),
						one.optString("img"), one.optString("width"),
						one.optString("height"), one.optString("readnum"),
						one.optString("praisenum"),
						one.optString("commentnum"), one.optString("add_time"));
				list.add(mEntity);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("HairScanImpl", e.getMessage());
		}
		return list;
	}

	@Override
	public String getOther(String json) {
		return null;
	}

}
