/*
 * Serializable, mutable record of one wearable hairstyle: its category, two image references, its
 * placement on the model picture and its grid index, all filled through setters.
 */
package com.app.choumei.hairstyle.bean;

import java.io.Serializable;

/**
 * 一款可试戴的发型。pTry为试戴图（透明发型图），pShow为列表展示图，positionX/positionY为发型在
 * 模特图（409x497）上的左上角坐标。内置发型的id以"female"/"male"开头，发型包中的发型id为分类id。
 * oneKeyChangeIndex为一键百变九宫格中的序号。
 */
public class HairstyleVO implements Serializable {

	/**
	 * A fixed serialVersionUID keeps already serialized objects readable after compatible class
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String categoryID;
	private String pShow;
	private String pTry;
	/**
	 * Coordinates are kept as strings; callers must parse them before doing any layout arithmetic.
	 */
	private String positionX;
	private String positionY;
	/**
	 * Stays 0 unless setOneKeyChangeIndex is called, so 0 is also the value for hairstyles never
	 * placed in the grid.
	 */
	private int oneKeyChangeIndex;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public String getpShow() {
		return pShow;
	}

	public void setpShow(String pShow) {
		this.pShow = pShow;
	}

	public String getpTry() {
		return pTry;
	}

	public void setpTry(String pTry) {
		this.pTry = pTry;
	}

	public String getPositionX() {
		return positionX;
	}

	public void setPositionX(String positionX) {
		this.positionX = positionX;
	}

	public String getPositionY() {
		return positionY;
	}

	public void setPositionY(String positionY) {
		this.positionY = positionY;
	}

	public int getOneKeyChangeIndex() {
		return oneKeyChangeIndex;
	}

	public void setOneKeyChangeIndex(int oneKeyChangeIndex) {
		this.oneKeyChangeIndex = oneKeyChangeIndex;
	}
}
