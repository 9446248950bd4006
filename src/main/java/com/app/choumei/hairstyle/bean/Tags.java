/*
 * Mutable post tag with an id, a display name and an add time, all strings.
 */
package com.app.choumei.hairstyle.bean;

/**
 * 类描述：帖子标签（热门标签）
 */
public class Tags {
	private String post_tag_id;
	private String name;
	private String add_time;

	public String getPost_tag_id() {
		return post_tag_id;
	}

	public void setPost_tag_id(String post_tag_id) {
		this.post_tag_id = post_tag_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
}
