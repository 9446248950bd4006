/*
 * Image pair of a full picture and a thumbnail, each with its own size, that can cross between
 * pages through Android's Parcel. writeToParcel and the private Parcel constructor move six fields
 * in one fixed order. The public CREATOR is what the framework uses to rebuild instances.
 */
package com.app.choumei.hairstyle.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述：帖子/评价图片：原图img及宽高，缩略图thumbimg及宽高。
 * 大图浏览页通过Bundle.putParcelableArrayList接收图片列表，所以实现Parcelable。
 * thumbwidht沿用服务器字段的拼写。
 */
public class TopicImage implements Parcelable {
	private String img;
	private String thumbimg;
	private int width;
	private int height;
	private int thumbwidht;
	private int thumbheight;

	/**
	 * The no-argument constructor is for building instances field by field through the setters.
	 */
	public TopicImage() {
	}

	/**
	 * Must read in exactly the order writeToParcel writes: img, thumbimg, width, height,
	 * thumbwidht, thumbheight. A new field must go into the same position in both methods, or
	 * every later value shifts.
	 */
	private TopicImage(Parcel in) {
		img = in.readString();
		thumbimg = in.readString();
		width = in.readInt();
		height = in.readInt();
		thumbwidht = in.readInt();
		thumbheight = in.readInt();
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getThumbimg() {
		return thumbimg;
	}

	public void setThumbimg(String thumbimg) {
		this.thumbimg = thumbimg;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setThumbwidht(int thumbwidht) {
		this.thumbwidht = thumbwidht;
	}

	public void setThumbheight(int thumbheight) {
		this.thumbheight = thumbheight;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(img);
		dest.writeString(thumbimg);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(thumbwidht);
		dest.writeInt(thumbheight);
	}

	/**
	 * Android looks up a public static final field named CREATOR to unparcel this type, so its
	 * name and modifiers must stay.
	 */
	public static final Parcelable.Creator<TopicImage> CREATOR = new Parcelable.Creator<TopicImage>() {
		@Override
		public TopicImage createFromParcel(Parcel source) {
			return new TopicImage(source);
		}

		@Override
		public TopicImage[] newArray(int size) {
			// Only allocates an array of nulls of the requested size; the framework fills it.
			return new TopicImage[size];
		}
	};
}
