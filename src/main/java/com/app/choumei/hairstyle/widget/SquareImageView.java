/*
 * An image view whose measured height is forced to its measured width, giving a square cell.
 */
package com.app.choumei.hairstyle.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 高度等于宽度的图片（发帖、评价的图片格子）
 */
public class SquareImageView extends MyImageView {

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width comes from MyImageView's own measure; whatever height it chose is discarded.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		setMeasuredDimension(width, width);
	}
}
