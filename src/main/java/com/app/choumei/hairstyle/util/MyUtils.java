/*
 * Small formatting and validation helpers for display text: currency amounts, ticket passwords,
 * product spec lists, a weighted input length and a comment pattern. The methods are static and
 * share no state apart from one length constant.
 */
package com.app.choumei.hairstyle.util;

import android.content.Context;
import android.text.TextUtils;

import com.app.choumei.hairstyle.R;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUtils {
	private static final int ChOUMEI_TICKET_PWD_LEN = 8;
	
	public static String getMoneyStyle(Double moneyNum){
		// Formats with the currency pattern of Locale.CHINA, so the result carries that locale's
		// currency symbol.
		NumberFormat format = NumberFormat.getCurrencyInstance(Locale.CHINA);
		String money = format.format(moneyNum);
		return money;
	}
	public static String getMoneyStyle(int moneyNum){
		NumberFormat format = NumberFormat.getCurrencyInstance(Locale.CHINA);
		String money = format.format(moneyNum);
		return money;
	}
	
	/**
	 * 
	* @Title: getChoumeiTicketPwdStyle
	* @param pwd 8位密码
	* @return  8位密码前4位后4位以空格隔开
	 */
	public static String getChoumeiTicketPwdStyle(String pwd){
		// Only a password of exactly 8 chars is split, e.g. "12345678" becomes "1234 5678"; other
		// lengths come back unchanged, and a null pwd throws NullPointerException.
		if(pwd.length() == ChOUMEI_TICKET_PWD_LEN){
			String styledPwd = pwd.substring(0, 4) + " "
					+ pwd.substring(4, pwd.length());
			return styledPwd;
		}
		return pwd;
	}
	
	
	 /**
	 * 
	* @Title:      getStandard
	* @param       jsonArray 规格参数json格式原始数据
	* @param       requiresKey 是否需要键
	* @return      java.lang.String
	* @Description 获取规格
	 */
    public static String getStandard(Context ctx, JSONArray jsonArray, Boolean requiresKey) {
        StringBuffer stringBuffer = new StringBuffer();
        // A null or empty array returns the R.string.not text instead of an empty string.
        int length = jsonArray == null || jsonArray.length() == 0 ? 0 : jsonArray.length();
        if (length == 0) {
            return ctx.getString(R.string.not);
        }
        for (int i = 0; i < length; i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String title = jsonObject.optString("formats_name");
                String content = jsonObject.optString("format_name");
                // The IllegalArgumentException is not caught by the JSONException handler below,
                // so one incomplete entry aborts the whole call.
                if (TextUtils.isEmpty(content) || TextUtils.isEmpty(title)) {
                    throw new IllegalArgumentException("JSON parsing parameters exceptions");
                }
                if (requiresKey) {
                    // Keyed form gives "title:content;" plus four spaces for each entry.
                    stringBuffer.append(title + ":" + content + ";" + "    ");
                } else {
                    stringBuffer.append(content + "、");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The unkeyed form drops the trailing "、", so entries "红" and "蓝" give "红、蓝".
        return requiresKey ? stringBuffer.toString() : stringBuffer.toString().substring(0, stringBuffer.length() - 1);
    }
	
    /**
     * 
    * @Title:      calculateLength
    * @param       etstring
    * @return      int
    * @Description 计算输入框字数
     */
	public static int calculateLength(String etstring) {
		char[] ch = etstring.toCharArray();
		int varlength = 0;
		for (int i = 0; i < ch.length; i++) {
			// Every char at or above 0x80 counts 2 and every other char counts 1, so "ab中" gives
			// 4; counting is per UTF-16 unit.
			if ((ch[i] >= 0x2E80 && ch[i] <= 0xFE4F)
					|| (ch[i] >= 0xA13F && ch[i] <= 0xAA40)
					|| ch[i] >= 0x80) {

				varlength = varlength + 2;
			} else {
				varlength++;
			}
		}
		return varlength;
	}
	
	/**
	 * 
	* @Title:      getRex
	* @return      String
	* @Description 获取编辑评论的正则
	 */
	public static String getRex() {
		// Matches a whole string of one or more ASCII letters, digits, underscores or CJK
		// ideographs from U+4E00 to U+9FA5.
		return "^[a-zA-Z0-9_\u4e00-\u9fa5]+$";
	}
}
