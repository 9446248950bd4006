/*
 * Draws a drawable through an image matrix built from two parts. baseMatrix fits the picture
 * centred in the view and is rebuilt when the drawable or the size changes. suppMatrix holds the
 * user's zoom and pan and is cleared at the same time. Every change goes through applyMatrix,
 * which first corrects suppMatrix so the picture stays centred or edge-to-edge, then draws base
 * followed by supp. Touches feed a ScaleGestureDetector for pinches and a GestureDetector for
 * taps, double taps and drags, and the parent is told whether it may intercept according to the
 * current zoom.
 */
package com.app.choumei.hairstyle.imagehandle;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import java.util.List;

/**
 * 可缩放的大图：图片按比例居中放满；双指缩放（1 到 3 倍）、双击放大或还原、放大后可拖动。
 * A single tap shows or hides the given views (the page's title and bottom bars) and then counts
 * as a click. While the picture is zoomed the pager does not take the drag, until the picture's
 * edge is reached.
 */
public class PhotoView extends ImageView {

	/**
	 * Scales are relative to the fitted size held by baseMatrix, so 1 means fitted.
	 */
	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Reused for every update, so gestures allocate no Matrix. It also keeps the last drawn
	 * position, which onScroll reads.
	 */
	private final Matrix drawMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	/**
	 * Shared by every getDisplayRect call, so each call overwrites the rect the previous call
	 * returned.
	 */
	private final RectF displayRect = new RectF();

	/**
	 * Views that a single tap shows or hides. May be null, in which case a tap only clicks.
	 */
	private List<View> hiddenViews;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;

	public PhotoView(Context context, List<View> hiddenViews) {
		super(context);
		this.hiddenViews = hiddenViews;
		// setImageMatrix only has an effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		gestureDetector = new GestureDetector(context, gestureListener);
		scaleDetector = new ScaleGestureDetector(context, scaleListener);
	}

	/**
	 * 还原到未缩放的状态
	 */
	public void reset() {
		suppMatrix.reset();
		applyMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	private void updateBaseMatrix() {
		Drawable d = getDrawable();
		// The super constructor can call setImageDrawable before the fields exist.
		if (baseMatrix == null || d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			return;
		}
		// Example: a 1000x500 drawable in a 500x800 view is scaled by 0.5 to 500x250 and moved
		// down (800-250)/2 = 275 to centre it.
		baseMatrix.setRectToRect(new RectF(0, 0, dw, dh),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		// The old zoom was relative to the old fit, so it is dropped.
		suppMatrix.reset();
		applyMatrix();
	}

	/**
	 * Reads only the x scale. suppMatrix is only reset, translated, or scaled with equal x and y
	 * factors, so the two scales always agree.
	 */
	private float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	private RectF getDisplayRect(Matrix matrix) {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(displayRect);
		return displayRect;
	}

	/** 图片小于 View 时居中，大于时不留空白 */
	private void checkBounds() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		RectF rect = getDisplayRect(drawMatrix);
		if (rect == null) {
			return;
		}
		float dx = 0, dy = 0;
		int viewW = getWidth();
		int viewH = getHeight();
		// Example: a picture 400 wide in a 500-wide view with left at 30 gets dx = (500-400)/2 -
		// 30 = 20, which centres it. A picture 1000 wide with left at 10 gets dx = -10, which
		// closes the gap on the left.
		if (rect.width() <= viewW) {
			dx = (viewW - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < viewW) {
			dx = viewW - rect.right;
		}
		if (rect.height() <= viewH) {
			dy = (viewH - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < viewH) {
			dy = viewH - rect.bottom;
		}
		// The correction goes into suppMatrix, so reset clears it along with the zoom.
		suppMatrix.postTranslate(dx, dy);
	}

	private void applyMatrix() {
		// checkBounds changes suppMatrix, so it must run before the drawn matrix is rebuilt from
		// it.
		checkBounds();
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}

	private void zoomTo(float scale, float focusX, float focusY) {
		// Turns the absolute target scale into the relative factor postScale needs. For example,
		// going from 1.5 to 2 uses a factor of 2/1.5 ≈ 1.33 about the focus point.
		float factor = scale / getScale();
		suppMatrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Decided once per gesture. When the picture is zoomed, the pager may not intercept, so a
		// drag pans the picture. At fitted size, the pager can page.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			requestParentDisallow(getScale() > MIN_SCALE);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to this view. super is never called,
		// so clicks only come from performClick below.
		return true;
	}

	private void requestParentDisallow(boolean disallow) {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	private void toggleHiddenViews() {
		if (hiddenViews == null || hiddenViews.isEmpty()) {
			return;
		}
		// The first view's state decides for all of them, so the views end up shown or hidden
		// together.
		int visibility = hiddenViews.get(0).getVisibility() == VISIBLE ? INVISIBLE : VISIBLE;
		for (View v : hiddenViews) {
			if (v != null) {
				v.setVisibility(visibility);
			}
		}
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			toggleHiddenViews();
			performClick();
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Below 2x, zooms to 2x at the tap point. At or above 2x, for example after pinching
			// to 3x, goes back to fitted.
			if (getScale() < DOUBLE_TAP_SCALE) {
				zoomTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
			} else {
				reset();
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Nothing to pan while a pinch is running or at fitted size.
			if (scaleDetector.isInProgress() || getScale() <= MIN_SCALE) {
				return false;
			}
			// Copied because applyMatrix's checkBounds refills the shared rect.
			RectF before = new RectF(getDisplayRect(drawMatrix));
			suppMatrix.postTranslate(-distanceX, -distanceY);
			applyMatrix();
			RectF after = getDisplayRect(drawMatrix);
			// 横向已到边缘、拖不动时交给 ViewPager 翻页
			if (after != null && Math.abs(after.left - before.left) < 1 && Math.abs(distanceX) > Math.abs(distanceY)) {
				requestParentDisallow(false);
			}
			return true;
		}
	};

	private final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scale = getScale();
			// The product is clamped to 1..3. For example, 2.8 × 1.2 = 3.36 becomes 3.
			float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
			// When the clamped target equals the current scale, pinching further at a limit does
			// nothing.
			if (target != scale) {
				zoomTo(target, detector.getFocusX(), detector.getFocusY());
			}
			// Set on every scale step, even at scale 1, so the pager cannot take over during a
			// pinch.
			requestParentDisallow(true);
			return true;
		}
	};
}
