/*
 * Cuts a list of categories into fixed-size pages and returns the one selected by a 1-based page
 * number. Out-of-range pages yield an empty result instead of an error.
 */
package com.app.choumei.hairstyle.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 把分类列表按每页pageSize个分页，currentPage从1开始
 */
public class Pager {
	private int currentPage;
	private int pageSize;
	private List<HairstyleCategory> list;

	public Pager(int currentPage, int pageSize, List<HairstyleCategory> list) {
		this.currentPage = currentPage;
		this.pageSize = pageSize;
		this.list = list;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * 当前页的分类；页码超出范围时为空列表
	 */
	public List<HairstyleCategory> getPagerList() {
		// A new list on every call; it holds the same category objects as the source list, not
		// copies.
		List<HairstyleCategory> pageList = new ArrayList<HairstyleCategory>();
		if (list == null) {
			return pageList;
		}
		// Example: page 2 with size 6 over 10 items gives start 6 and end min(12, 10) = 10, so
		// items 6 to 9.
		int start = (currentPage - 1) * pageSize;
		int end = Math.min(start + pageSize, list.size());
		// Math.max covers page numbers below 1. For page 0 with size 6, start is -6 and end is
		// min(0, size) = 0, so the loop adds nothing.
		for (int i = Math.max(start, 0); i < end; i++) {
			pageList.add(list.get(i));
		}
		return pageList;
	}
}
