package com.app.choumei.hairstyle.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 换发型页面上可拖动、缩放、旋转的发型图。
 * It places and moves the hair exactly as SingleMultiTouchImageView does (relative to the built-in
 * 409x497 model); ChangeHairActivity keeps its Img (ChangeSingleMultiTouchImageView.Img) to put the
 * hair back with setLoadAgain after the page returns.
 */
public class ChangeSingleMultiTouchImageView extends SingleMultiTouchImageView {

	public ChangeSingleMultiTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
