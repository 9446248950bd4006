/*
 * Holds one user's id, nickname, head image, level and two int flags as Serializable fields with
 * accessors. Its constructors fill growing subsets of these fields, and any field a constructor
 * skips stays null or 0.
 */
package com.app.choumei.hairstyle.bean;

import java.io.Serializable;

/**
 * 类描述：用户实体类
 */
public class User implements Serializable {

	/**
	 * Fixed stream version: changing it makes users serialized under the old value fail to read
	 * back with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String userId;
	private String nickName;
	private String userHead;
	private String userLevel;
	/**
	 * Starts at 0 and changes only through the five-argument constructor or setIsofficial.
	 */
	private int isofficial = 0;//是否是官方用户

	/**
	 * Separate from isofficial, with its own accessors; setting one leaves the other unchanged. No
	 * constructor sets it, so it stays 0 until setIsOfficialUser is called.
	 */
	private int isOfficialUser;

	public User() {

	}

	/**
	 * Leaves userLevel null and both int flags at 0.
	 */
	public User(String userId, String nickName, String userHead) {
		this.userId = userId;
		this.nickName = nickName;
		this.userHead = userHead;
	}

	public User(String userId, String nickName, String userHead,
			String userLevel) {
		super();
		this.userId = userId;
		this.nickName = nickName;
		this.userHead = userHead;
		this.userLevel = userLevel;
	}

	/**
	 * The isOfficial parameter goes into isofficial, not into isOfficialUser.
	 */
	public User(String userId, String nickName, String userHead,
			String userLevel, int isOfficial) {
		super();
		this.userId = userId;
		this.nickName = nickName;
		this.userHead = userHead;
		this.userLevel = userLevel;
		this.isofficial = isOfficial;
	}

	public int getIsOfficialUser() {
		return isOfficialUser;
	}

	public void setIsOfficialUser(int isOfficialUser) {
		this.isOfficialUser = isOfficialUser;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public int getIsofficial() {
		return isofficial;
	}

	public void setIsofficial(int isofficial) {
		this.isofficial = isofficial;
	}

}
