/*
 * Immutable leaderboard row fixed by the constructor. It holds an own-row flag, numeric score and
 * rank, and the user's id, nickname, avatar, grade and post id as strings.
 */
package com.app.choumei.hairstyle.bean;

/**
 * 类描述：排行榜中的一行。ifMe为true时是当前用户自己的排名（myself）。
 */
public class RankEntity {
	private boolean ifMe;
	private int score;
	/**
	 * Rank is stored as given; the class never derives it from score or checks that the two agree.
	 */
	private int rank;
	private String user_id;
	private String nickname;
	private String img;
	private String grade;
	private String post_id;

	public RankEntity(boolean ifMe, int score, int rank, String user_id,
			String nickname, String img, String grade, String post_id) {
		this.ifMe = ifMe;
		this.score = score;
		this.rank = rank;
		this.user_id = user_id;
		this.nickname = nickname;
		this.img = img;
		this.grade = grade;
		this.post_id = post_id;
	}

	public boolean isIfMe() {
		return ifMe;
	}

	public int getScore() {
		return score;
	}

	public int getRank() {
		return rank;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getImg() {
		return img;
	}

	public String getGrade() {
		return grade;
	}

	public String getPost_id() {
		return post_id;
	}
}
