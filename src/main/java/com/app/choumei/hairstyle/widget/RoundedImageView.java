/*
 * An ImageView that clips its image, and optionally its background, to a rounded rectangle or
 * ellipse the size of the view, then strokes a border along that shape. draw (for the background)
 * and onDraw both rebuild clipPath from the current size before clipping. onDraw draws the border
 * after the image, so the border lies over the image edge. With no corner radius and no oval,
 * nothing is clipped, but a border of positive width is still drawn.
 */
package com.app.choumei.hairstyle.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.app.choumei.hairstyle.R;

/**
 * 圆角（或圆形）图片，可带描边。
 * XML attributes (styleable RoundedImageView): android:scaleType, corner_radius, border_width,
 * border_color, mutate_background (the background is clipped too) and oval (an ellipse instead of
 * rounded corners).
 */
public class RoundedImageView extends ImageView {

	private float cornerRadius;
	private float borderWidth;
	private int borderColor = Color.BLACK;
	private boolean mutateBackground;
	private boolean oval;

	/**
	 * Shared by draw and onDraw; buildPath resets and refills it on each call.
	 */
	private final Path clipPath = new Path();
	/**
	 * Also shared: it holds the clip bounds in buildPath and the inset border bounds in onDraw.
	 */
	private final RectF rect = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		cornerRadius = a.getDimensionPixelSize(R.styleable.RoundedImageView_corner_radius, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.RoundedImageView_border_color, Color.BLACK);
		mutateBackground = a.getBoolean(R.styleable.RoundedImageView_mutate_background, false);
		oval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
		a.recycle();
		init();
	}

	private void init() {
		borderPaint.setStyle(Paint.Style.STROKE);
		// 有圆角时需要软件绘制才能可靠地 clipPath
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	private void buildPath() {
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		if (oval) {
			clipPath.addOval(rect, Path.Direction.CW);
		} else {
			clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		}
	}

	private boolean isShaped() {
		return oval || cornerRadius > 0;
	}

	@Override
	public void draw(Canvas canvas) {
		// draw covers both background and content, so clipping here trims the background too.
		// onDraw then clips the image again.
		if (mutateBackground && isShaped()) {
			// 背景也裁成同样的形状
			buildPath();
			int save = canvas.save();
			canvas.clipPath(clipPath);
			super.draw(canvas);
			canvas.restoreToCount(save);
		} else {
			super.draw(canvas);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isShaped()) {
			buildPath();
			int save = canvas.save();
			canvas.clipPath(clipPath);
			super.onDraw(canvas);
			canvas.restoreToCount(save);
		} else {
			super.onDraw(canvas);
		}
		if (borderWidth > 0) {
			float half = borderWidth / 2;
			// Inset by half the stroke so the whole stroke stays inside the view: a width of 4
			// gives a rect from 2 to size - 2.
			rect.set(half, half, getWidth() - half, getHeight() - half);
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			if (oval) {
				canvas.drawOval(rect, borderPaint);
			} else {
				// The radius shrinks by the same inset so the stroke follows the clipped curve.
				// Radius 10 with border 4 gives 8, and it never goes below 0.
				float r = Math.max(0, cornerRadius - half);
				canvas.drawRoundRect(rect, r, r, borderPaint);
			}
		}
	}
}
