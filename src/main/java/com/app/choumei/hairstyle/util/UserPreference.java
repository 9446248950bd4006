/*
 * Stores one user's profile fields, two password flags and two first-run flags in a private
 * SharedPreferences file, using static get and set methods keyed by the public string constants.
 * Every method first calls instance, which lazily caches a single SharedPreferences handle in a
 * static field, so callers need no setup step. Each setter writes one key and commits right away.
 * saveUser writes the whole profile in one commit, and clearUser overwrites it with empty strings
 * and zeros. Getters return null, 0 or false when their key has never been written.
 */
package com.app.choumei.hairstyle.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class UserPreference {
	public static final String START = "start";
	public static final String FIRST_IN_GPS = "first_in_gps";
	
	public static final String FIND_HAIR_LAST_TIME = "find_hair_last_time";
	public static final String FIND_NEW_HAIR_LAST_TIME = "find_new_hair_last_time";
	
	/**
	 * Every key in this class lives in this one file; changing the name leaves previously saved
	 * values unreachable.
	 */
	private static final String CHOUMEI_USER = "choumei_user";// 存放用户数据的文件
																// choumei_user
	/**
	 * 基本用户信息
	 */
	public static final String USER_ID = "userId";
	public static final String AGENT = "agent";
	public static final String NICKNAME = "nickname";
	public static final String IMG = "img";
	public static final String GRADE = "grade";
	public static final String MOBILEPHONE = "mobilephone";
	public static final String USERNAME = "username";
	public static final String SEX = "sex";
	public static final String HAIR_TYPE = "hair_type";
	public static final String AREA = "area";
	public static final String BIRTHDAY = "birthday";
	public static final String MONEY = "money";
	public static final String COSTGRADE = "costgrade";

	/**
	 * 是否设置过密码
	 */
	public static final String HASPWD = "haspwd";
	
	/**
	 * 是否设置过支付密码
	 */
	public static final String HASCOSTPWD = "hascostpwd";

	/**
	 * Filled once by instance and then reused by every later call from any Activity, because the
	 * field is static.
	 */
	private static SharedPreferences preference = null;

	/**
	 * 设置偏好文件
	 * 
	 * @param context
	 */
	public static void instance(Context context) {
		// Only the first call opens the file, so the first Context passed decides which handle is
		// kept and later Contexts are ignored. A null context on that first call throws.
		if (preference == null) {
			preference = context.getSharedPreferences(CHOUMEI_USER,
					Context.MODE_PRIVATE);
		}
	}

	/**
	 * 保存用户数据
	 * 
	 * @param context
	 * @param userId
	 * @param agent
	 * @param nickname
	 * @param img
	 * @param grade
	 * @param mobilephone
	 * @param username
	 * @param sex
	 * @param hairType
	 * @param area
	 * @param birthday
	 * @param money
	 * @param costgrade
	 */
	public static void saveUser(Context context, String userId, String agent,
			String nickname, String img, String grade, String mobilephone,
			String username, int sex, int hairType, String area,
			String birthday, int money, int costgrade) {
		// One editor and a single commit write all thirteen profile fields together. HASPWD and
		// HASCOSTPWD are not touched here, so they keep whatever setHasPwd and setHasCostPwd last
		// stored.
		instance(context);
		Editor ed = preference.edit();
		ed.putString(USER_ID, userId);
		ed.putString(AGENT, agent);
		ed.putString(NICKNAME, nickname);
		ed.putString(IMG, img);
		ed.putString(GRADE, grade);
		ed.putString(MOBILEPHONE, mobilephone);
		ed.putString(USERNAME, username);
		ed.putInt(SEX, sex);
		ed.putInt(HAIR_TYPE, hairType);
		ed.putString(AREA, area);
		ed.putString(BIRTHDAY, birthday);
		ed.putInt(MONEY, money);
		ed.putInt(COSTGRADE, costgrade);
		// commit writes on the calling thread and returns a success flag, which is discarded here.
		ed.commit();
	}

	/**
	 * 清除用户数据
	 * 
	 * @param context
	 */
	public static void clearUser(Context context) {
		// The keys are overwritten rather than removed, so afterwards the String getters return ""
		// instead of null, while the int getters return 0 either way. START and FIRST_IN_GPS are
		// left as they were.
		instance(context);
		Editor ed = preference.edit();
		ed.putString(USER_ID, "");
		ed.putString(AGENT, "");
		ed.putString(NICKNAME, "");
		ed.putString(IMG, "");
		ed.putString(GRADE, "");
		ed.putString(MOBILEPHONE, "");
		ed.putString(USERNAME, "");
		ed.putInt(SEX, 0);
		ed.putInt(HAIR_TYPE, 0);
		ed.putString(AREA, "");
		ed.putString(BIRTHDAY, "");
		ed.putInt(MONEY, 0);
		ed.putInt(COSTGRADE, 0);
		ed.putInt(HASPWD, 0);
		ed.putInt(HASPWD, 0);
		ed.putInt(HASCOSTPWD, 0);
		ed.commit();
	}

	/**
	 * 是否启动过
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getStartState(Context context) {
		instance(context);
		// Gives false both for a fresh install and after setStartState(context, false); it is true
		// only once a true value has been committed. A non-boolean stored under START makes
		// getBoolean throw ClassCastException.
		boolean s = false;
		if (preference.contains(START)) {
			s = preference.getBoolean(START, false);
		}
		return s;
	}

	/**
	 * 启动状态设置
	 * 
	 * @param context
	 * @param bool
	 */
	public static void setStartState(Context context, boolean bool) {
		instance(context);
		Editor ed = preference.edit();
		// Written as a boolean, which is the type getStartState reads back.
		ed.putBoolean(START, bool);
		ed.commit();
	}

	/**
	 * 获取首次进入GPS状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getFirstInGPS(Context context) {
		instance(context);
		boolean s = false;
		// Follows the same contains-then-read pattern as getStartState, so a missing key gives
		// false.
		if (preference.contains(FIRST_IN_GPS)) {
			s = preference.getBoolean(FIRST_IN_GPS, false);
		}
		return s;
	}

	/**
	 * 首次进入GPS状态设置
	 * 
	 * @param context
	 * @param bool
	 */
	public static void setFirstInGPS(Context context, boolean bool) {
		instance(context);
		Editor ed = preference.edit();
		ed.putBoolean(FIRST_IN_GPS, bool);
		ed.commit();
	}
	
	/**
	 * 获取是否设置的密码
	 * 
	 * @param context
	 * @return
	 */
	public static int getHasPwd(Context context) {
		// The flag is an int, not a boolean. It is 0 when the key was never written and after
		// clearUser; otherwise it is whatever setHasPwd last stored.
		instance(context);
		int s = 0;
		if (preference.contains(HASPWD)) {
			s = preference.getInt(HASPWD, 0);
		}
		return s;
	}
	
	/**
	 * 获取是否设置的支付密码
	 * 
	 * @param context
	 * @return
	 */
	public static int getHasCostPwd(Context context) {
		instance(context);
		int s = 0;
		// Read the same way as HASPWD, so 0 covers both an unwritten key and a cleared one.
		if (preference.contains(HASCOSTPWD)) {
			s = preference.getInt(HASCOSTPWD, 0);
		}
		return s;
	}

	/**
	 * 设置是否设置密码
	 * 
	 * @param context
	 * @param hasPwd
	 */
	public static void setHasPwd(Context context, int hasPwd) {
		instance(context);
		Editor ed = preference.edit();
		ed.putInt(HASPWD, hasPwd);
		ed.commit();
	}
	
	/**
	 * 设置是否设置支付密码
	 * 
	 * @param context
	 * @param hascostpwd
	 */
	public static void setHasCostPwd(Context context, int hascostpwd) {
		instance(context);
		Editor ed = preference.edit();
		ed.putInt(HASCOSTPWD, hascostpwd);
		ed.commit();
	}

	/**
	 * 获取用户ID
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserId(Context context) {
		instance(context);
		// Null only when the key has never been written or was removed. After clearUser the value
		// is "", so "no user" can show up as either value.
		String s = null;
		if (preference.contains(USER_ID)) {
			s = preference.getString(USER_ID, null);
		}
		return s;
	}

	/**
	 * 用户ID设置
	 * 
	 * @param context
	 * @param userId
	 */
	public static void setUserId(Context context, String userId) {
		instance(context);
		Editor ed = preference.edit();
		// Under SharedPreferences, putString with a null value removes the key, so
		// setUserId(context, null) makes getUserId return null again. Other profile fields keep
		// their old values, unlike with saveUser.
		ed.putString(USER_ID, userId);
		ed.commit();
	}

	/**
	 * 获取agent
	 * 
	 * @param context
	 * @return
	 */
	public static String getAgent(Context context) {
		instance(context);
		String s = null;
		// Like every String getter here, this returns null for an unwritten key and "" after
		// clearUser.
		if (preference.contains(AGENT)) {
			s = preference.getString(AGENT, null);
		}
		return s;
	}

	/**
	 * 设置agent
	 * 
	 * @param context
	 * @param agent
	 */
	public static void setAgent(Context context, String agent) {
		instance(context);
		Editor ed = preference.edit();
		ed.putString(AGENT, agent);
		ed.commit();
	}

	/**
	 * 获取用户昵称
	 * 
	 * @param context
	 * @return
	 */
	public static String getNickname(Context context) {
		instance(context);
		String s = null;
		if (preference.contains(NICKNAME)) {
			s = preference.getString(NICKNAME, null);
		}
		return s;
	}

	/**
	 * 设置用户昵称
	 * 
	 * @param context
	 * @param nickname
	 */
	public static void setNickname(Context context, String nickname) {
		instance(context);
		Editor ed = preference.edit();
		ed.putString(NICKNAME, nickname);
		ed.commit();
	}

	/**
	 * 获取用户头像地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getImg(Context context) {
		instance(context);
		String s = null;
		if (preference.contains(IMG)) {
			s = preference.getString(IMG, null);
		}
		return s;
	}

	/**
	 * 设置用户头像地址
	 * 
	 * @param context
	 * @param img
	 */
	public static void setImg(Context context, String img) {
		instance(context);
		Editor ed = preference.edit();
		ed.putString(IMG, img);
		ed.commit();
	}

	/**
	 * 获取用户等级
	 * 
	 * @param context
	 * @return
	 */
	public static String getGrade(Context context) {
		instance(context);
		String s = null;
		if (preference.contains(GRADE)) {
			s = preference.getString(GRADE, null);
		}
		return s;
	}

	/**
	 * 设置用户等级
	 * 
	 * @param context
	 * @param grade
	 */
	public static void setGrade(Context context, String grade) {
		instance(context);
		Editor ed = preference.edit();
		ed.putString(GRADE, grade);
		ed.commit();
	}

	/**
	 * 获取用户手机号
	 * 
	 * @param context
	 * @return
	 */
	public static String getMobilephone(Context context) {
		instance(context);
		String s = null;
		if (preference.contains(MOBILEPHONE)) {
			s = preference.getString(MOBILEPHONE, null);
		}
		return s;
	}

	/**
	 * 设置用户手机号
	 * 
	 * @param context
	 * @param mobilephone
	 */
	public static void setMobilephone(Context context, String mobilephone) {
		instance(context);
		Editor ed = preference.edit();
		ed.putString(MOBILEPHONE, mobilephone);
		ed.commit();
	}

	/**
	 * 获取用户名
	 * 
	 * @param context
	 * @return
	 */
	public static String getUsername(Context context) {
		instance(context);
		String s = null;
		if (preference.contains(USERNAME)) {
			s = preference.getString(USERNAME, null);
		}
		return s;
	}

	/**
	 * 设置用户名
	 * 
	 * @param context
	 * @param username
	 */
	public static void setUsername(Context context, String username) {
		instance(context);
		Editor ed = preference.edit();
		ed.putString(USERNAME, username);
		ed.commit();
	}

	/**
	 * 获取用户性别
	 * 
	 * @param context
	 * @return
	 */
	public static int getSex(Context context) {
		instance(context);
		// A stored 0 cannot be told apart from an unset or cleared value, because all three give
		// 0.
		int s = 0;
		if (preference.contains(SEX)) {
			s = preference.getInt(SEX, 0);
		}
		return s;
	}

	/**
	 * 设置用户性别
	 * 
	 * @param context
	 * @param sex
	 */
	public static void setSex(Context context, int sex) {
		instance(context);
		Editor ed = preference.edit();
		// The value must stay an int, since getSex reads it with getInt and a different stored
		// type would throw.
		ed.putInt(SEX, sex);
		ed.commit();
	}

	/**
	 * 获取用户头发类型
	 * 
	 * @param context
	 * @return
	 */
	public static int getHairType(Context context) {
		instance(context);
		int s = 0;
		if (preference.contains(HAIR_TYPE)) {
			s = preference.getInt(HAIR_TYPE, 0);
		}
		return s;
	}

	/**
	 * 设置用户头发类型
	 * 
	 * @param context
	 * @param hairType
	 */
	public static void setHairType(Context context, int hairType) {
		instance(context);
		Editor ed = preference.edit();
		ed.putInt(HAIR_TYPE, hairType);
		ed.commit();
	}

	/**
	 * 获取用户所在区域
	 * 
	 * @param context
	 * @return
	 */
	public static String getArea(Context context) {
		instance(context);
		String s = null;
		if (preference.contains(AREA)) {
			s = preference.getString(AREA, null);
		}
		return s;
	}

	/**
	 * 设置用户所在区域
	 * 
	 * @param context
	 * @param area
	 */
	public static void setArea(Context context, String area) {
		instance(context);
		Editor ed = preference.edit();
		ed.putString(AREA, area);
		ed.commit();
	}

	/**
	 * 获取用户生日
	 * 
	 * @param context
	 * @return
	 */
	public static String getBirthday(Context context) {
		instance(context);
		String s = null;
		if (preference.contains(BIRTHDAY)) {
			s = preference.getString(BIRTHDAY, null);
		}
		return s;
	}

	/**
	 * 设置用户生日
	 * 
	 * @param context
	 * @param birthday
	 */
	public static void setBirthday(Context context, String birthday) {
		instance(context);
		Editor ed = preference.edit();
		ed.putString(BIRTHDAY, birthday);
		ed.commit();
	}

	/**
	 * 获取用户余额
	 * 
	 * @param context
	 * @return
	 */
	public static int getMoney(Context context) {
		instance(context);
		// The balance is kept as an int, and an absent key reads as 0, the same as a zero balance.
		int s = 0;
		if (preference.contains(MONEY)) {
			s = preference.getInt(MONEY, 0);
		}
		return s;
	}

	/**
	 * 设置用户余额
	 * 
	 * @param context
	 * @param money
	 */
	public static void setMoney(Context context, int money) {
		instance(context);
		Editor ed = preference.edit();
		ed.putInt(MONEY, money);
		ed.commit();
	}

	/**
	 * 获取用户消费等级
	 * 
	 * @param context
	 * @return
	 */
	public static int getCostgrade(Context context) {
		instance(context);
		int s = 0;
		if (preference.contains(COSTGRADE)) {
			// Follows the same int pattern as getMoney: 0 when absent or cleared.
			s = preference.getInt(COSTGRADE, 0);
		}
		return s;
	}

	/**
	 * 设置用户消费等级
	 * 
	 * @param context
	 * @param costgrade
	 */
	public static void setCostgrade(Context context, int costgrade) {
		instance(context);
		Editor ed = preference.edit();
		ed.putInt(COSTGRADE, costgrade);
		ed.commit();
	}
}
