package com.app.choumei.hairstyle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.app.choumei.hairstyle.widget.MultiTouchController.PointInfo;
import com.app.choumei.hairstyle.widget.MultiTouchController.PositionAndScale;

/**
 * 调整照片位置的画布：照片先按比例缩放居中放满，之后可单指拖动、双指缩放和旋转，
 * 让脸对准上面的遮罩。Touches anywhere on the view move the photo.
 */
public class CameraMultiTouchImageView extends View implements
		MultiTouchController.MultiTouchObjectCanvas<Drawable> {

	/** 缩放范围（相对于初始的适配缩放） */
	private static final float MIN_SCALE = 0.2f;
	private static final float MAX_SCALE = 5f;

	private MultiTouchController<Drawable> multiTouchController = new MultiTouchController<Drawable>(this);

	private Drawable mImage;
	private boolean needFit;

	private float centerX, centerY;
	private float scale = 1f;
	private float fitScale = 1f;
	private float angle;

	public CameraMultiTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置要调整的照片
	 */
	public void setmImage(Drawable drawable) {
		mImage = drawable;
		needFit = true;
		if (getWidth() > 0 && getHeight() > 0) {
			fit();
		}
		invalidate();
	}

	/** 按比例缩放到放得下并居中，不旋转 */
	private void fit() {
		needFit = false;
		if (mImage == null) {
			return;
		}
		int dw = mImage.getIntrinsicWidth();
		int dh = mImage.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			dw = getWidth();
			dh = getHeight();
		}
		fitScale = Math.min(getWidth() / (float) dw, getHeight() / (float) dh);
		scale = fitScale;
		angle = 0;
		centerX = getWidth() / 2f;
		centerY = getHeight() / 2f;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (needFit && w > 0 && h > 0) {
			fit();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mImage == null) {
			return;
		}
		int dw = mImage.getIntrinsicWidth();
		int dh = mImage.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			dw = getWidth();
			dh = getHeight();
		}
		canvas.save();
		canvas.translate(centerX, centerY);
		canvas.rotate((float) Math.toDegrees(angle));
		canvas.scale(scale, scale);
		mImage.setBounds(-dw / 2, -dh / 2, dw - dw / 2, dh - dh / 2);
		try {
			mImage.draw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return multiTouchController.onTouchEvent(event);
	}

	@Override
	public Drawable getDraggableObjectAtPoint(PointInfo touchPoint) {
		return mImage;
	}

	@Override
	public void getPositionAndScale(Drawable obj, PositionAndScale objPosAndScaleOut) {
		objPosAndScaleOut.set(centerX, centerY, true, scale, false, scale, scale, true, angle);
	}

	@Override
	public boolean setPositionAndScale(Drawable obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint) {
		// 缩放超出范围时停在边界上，位置和角度照常更新
		float newScale = Math.max(fitScale * MIN_SCALE,
				Math.min(fitScale * MAX_SCALE, newObjPosAndScale.getScale()));
		centerX = newObjPosAndScale.getXOff();
		centerY = newObjPosAndScale.getYOff();
		scale = newScale;
		angle = newObjPosAndScale.getAngle();
		invalidate();
		return true;
	}

	@Override
	public void selectObject(Drawable obj, PointInfo touchPoint) {
		invalidate();
	}

	@Override
	public boolean pointInObjectGrabArea(PointInfo touchPoint, Drawable obj) {
		return false;
	}
}
