package com.app.choumei.hairstyle.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that keeps the bitmap it was given (setMyBitmap) so the page can recycle it, knows
 * the real size of the picture it will show (setImageWidth/setImageHeight: its height then follows
 * the picture's aspect ratio when the layout leaves the height open) and tells a listener when
 * ImageBmpCache has loaded its picture.
 */
public class MyImageView extends ImageView {

	/** setMyBitmap 设置的图片，recycleBitmap 回收它 */
	public Bitmap bitmap;

	/** 图片的实际宽高（来自接口数据），0 表示未知 */
	private int imageWidth;
	private int imageHeight;

	private onLoadImageListener mOnLoadImageListener;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 显示并保存图片；传 null 时清空图片（不回收）
	 */
	public void setMyBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		setImageBitmap(bitmap);
	}

	/**
	 * 回收 setMyBitmap 设置的图片
	 */
	public void recycleBitmap() {
		if (bitmap != null) {
			Bitmap old = bitmap;
			bitmap = null;
			setImageDrawable(null);
			if (!old.isRecycled()) {
				old.recycle();
			}
		}
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
		requestLayout();
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
		requestLayout();
	}

	public void setOnLoadImageListener(onLoadImageListener listener) {
		mOnLoadImageListener = listener;
	}

	/**
	 * ImageBmpCache 加载完成后调用
	 */
	void onImageLoaded(Bitmap bitmap) {
		if (mOnLoadImageListener != null) {
			mOnLoadImageListener.onLoad(bitmap);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 已知图片宽高且高度不固定时，按图片比例算出高度
		if (imageWidth > 0 && imageHeight > 0
				&& MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int width = getMeasuredWidth();
			int height = (int) ((long) width * imageHeight / imageWidth);
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(width, height);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 图片已被别处回收时不画，避免 "trying to use a recycled bitmap"
		Drawable d = getDrawable();
		if (d instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			if (b != null && b.isRecycled()) {
				return;
			}
		}
		super.onDraw(canvas);
	}

	/**
	 * 图片加载完成的回调
	 */
	public interface onLoadImageListener {
		void onLoad(Bitmap bitmap);
	}
}
