/*
 * Holds one diagnosis result as plain mutable fields, read and written through getter/setter pairs
 * with no logic between them. It implements Serializable, so a whole instance, its poster list
 * included, can be passed on as one serialized object.
 */
package com.app.choumei.hairstyle.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DiagnoseResultEntity implements Serializable {

	/**
	 * Fixed stream version: changing it makes instances serialized under the old value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 2483839763346461255L;
	String style;
	String explain;
	String suggest;
	String avoid;
	String image;
	/**
	 * Starts as an empty list, so getLists returns non-null until setLists(null) is called. The
	 * getter hands out this same list, so adding to its result changes the entity.
	 */
	ArrayList<PosterEntity> lists = new ArrayList<PosterEntity>();
    /**
     * bookUrl and bookCallBackUrl start as empty strings, while style, explain, suggest, avoid,
     * image and style_id start null and bookId starts at 0.
     */
    String bookUrl="";
    String style_id;
	int bookId;
	String bookCallBackUrl="";
    
    public String getStyle_id() {
        return style_id;
    }

    public void setStyle_id(String style_id) {
        this.style_id = style_id;
    }

    public String getBookCallBackUrl() {
        return bookCallBackUrl;
    }

    public void setBookCallBackUrl(String bookCallBackUrl) {
        this.bookCallBackUrl = bookCallBackUrl;
    }

    public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getBookUrl() {
		return bookUrl;
	}

	public void setBookUrl(String bookUrl) {
		this.bookUrl = bookUrl;
	}

	
	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public String getSuggest() {
		return suggest;
	}

	public void setSuggest(String suggest) {
		this.suggest = suggest;
	}

	public String getAvoid() {
		return avoid;
	}

	public void setAvoid(String avoid) {
		this.avoid = avoid;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public ArrayList<PosterEntity> getLists() {
		return lists;
	}

	/**
	 * Keeps the caller's list object itself without copying, so later changes to that list show
	 * through getLists.
	 */
	public void setLists(ArrayList<PosterEntity> lists) {
		this.lists = lists;
	}
	
	
	
}
