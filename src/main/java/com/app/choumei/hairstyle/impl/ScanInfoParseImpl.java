/*
 * Parses a gallery-group response into a list holding at most one ScanInfoEntity, reading its
 * fields from the top level rather than from a wrapper object. The group gets a category list from
 * "special" and a picture list from "data", and each list is set only when its key exists. A parse
 * failure returns null rather than an empty list, so callers must check for null.
 */
package com.app.choumei.hairstyle.impl;

import android.text.TextUtils;
import android.util.Log;

import com.app.choumei.hairstyle.bean.PosterDetailImageEntity;
import com.app.choumei.hairstyle.bean.ScanInfoEntity;
import com.app.choumei.hairstyle.bean.SpecialEntity;
import com.app.choumei.hairstyle.inject.IParseJson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanInfoParseImpl implements IParseJson {

    @Override
    public <T> List<?> getList(String json) {
        List<ScanInfoEntity> list = new ArrayList<ScanInfoEntity>();
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObj = new JSONObject(json);
                if (jsonObj != null) {
                    String result = jsonObj.optString("result");
                    // Only "1" passes. Any other result, or a missing one, returns an empty list,
                    // not null.
                    if (result != null && result.equals("1")) {
                        String gourpId = jsonObj.optString("group_id");
                        String name = jsonObj.optString("name");
                        String addTIme = jsonObj.optString("add_time");
                        String isCollect = jsonObj.optString("iscollect");
                        String isPraise = jsonObj.optString("ispraise");
                        String shareUrl = jsonObj.optString("shareurl");
                        ScanInfoEntity hsie = new ScanInfoEntity(gourpId, name, addTIme, isCollect, isPraise, shareUrl);
                        // setSepcialList is not called when the key is absent. With the key
                        // present, a non-array or empty value still gives an empty list.
                        if (jsonObj.has("special")) {
                            JSONArray specialArray = jsonObj.optJSONArray("special");
                            List<SpecialEntity> sList = new ArrayList<SpecialEntity>();
                            if (specialArray != null && specialArray.length() > 0) {
                                for (int i = 0; i < specialArray.length(); i++) {
                                    // A non-object element makes sObj null. The resulting
                                    // exception sends control to the catch, which discards
                                    // everything.
                                    JSONObject sObj = specialArray.optJSONObject(i);
                                    String cid = sObj.optString("category_id");
                                    String sName = sObj.optString("name");
                                    String sImg = sObj.optString("img");
                                    SpecialEntity se = new SpecialEntity(cid, sName, sImg);
                                    sList.add(se);
                                }
                            }
                            hsie.setSepcialList(sList);
                        }
                        if (jsonObj.has("data")) {
                            JSONArray dataArray = jsonObj.optJSONArray("data");
                            List<PosterDetailImageEntity> pList = new ArrayList<PosterDetailImageEntity>();
                            if (dataArray != null && dataArray.length() > 0) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject dObj = dataArray.optJSONObject(i);
                                    String pid = dObj.optString("photos_id");
                                    String pName = dObj.optString("name");
                                    String pImg = dObj.optString("img");
                                    String pDesc = dObj.optString("intro");
                                    String pShareUrl = dObj.optString("shareurl");
                                    String pWidth = dObj.optString("width");
                                    String pHeight = dObj.optString("height");
                                    // The arguments go as id, image, name, intro, width, height,
                                    // share URL, which differs from the order the values are read
                                    // in; keep them in step with the constructor.
                                    PosterDetailImageEntity pdie = new PosterDetailImageEntity(pid, pImg, pName, pDesc, pWidth, pHeight, pShareUrl);
                                    pList.add(pdie);
                                }
                            }
                            hsie.setPosterList(pList);
                        }
                        list.add(hsie);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ScanIndexParseImpl", e.toString());
            // This replaces even a partly built list, so the caller sees null for any malformed
            // input.
            list = null;
        }
        return list;
    }

    @Override
    public String getOther(String json) {
        // Returns an empty string regardless of its argument.
        return "";
    }

}
