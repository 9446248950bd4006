package com.app.choumei.hairstyle.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.app.choumei.hairstyle.widget.MultiTouchController.PointInfo;
import com.app.choumei.hairstyle.widget.MultiTouchController.PositionAndScale;

import java.math.BigDecimal;

/**
 * Custom view that shows one draggable, scalable and rotatable image and hands touch handling to
 * MultiTouchController, which calls back through the MultiTouchObjectCanvas methods below.
 */
public class SingleMultiTouchImageView extends View implements MultiTouchController.MultiTouchObjectCanvas<SingleMultiTouchImageView.Img> {
	

	
	/** 可拖动、缩放、旋转的单张图片 */
	public final class Img {
		/**
		 * Holds the drawable and its placement. minX..maxY is the unrotated bounding box, derived
		 * from the center and scale in setPos.
		 */
		private Drawable drawable;	// resource to the drawable

		private boolean firstLoad;
		
		public boolean isFirstLoad() {
			return firstLoad;
		}

		public void setFirstLoad(boolean firstLoad) {
			this.firstLoad = firstLoad;
		}

		private int width, height;	// width and height of the drawable
		
		private int displayWidth;		   //显示图片的屏幕宽度
		private int displayHeight;		   //显示图片的屏幕高度
		
		private int drawableX;			  //图片初始的x坐标
		private int drawableY;			  //图片初始的y坐标

		private float minX, maxX;
		private float minY, maxY;

		private float centerX, centerY;			// coords of image center in scene
		private float scaleX, scaleY;		// scaling
		private float angle;					// image rotation

		private int mStatusBarHeight;                  //通知栏的高度
		
		public static final int DEFAULT_MODEL_WIDTH = 409;     //默认model图片的宽度
		public static final int DEFAULT_MODEL_HEIGHT = 497;     //默认model图片的高度
		private static final float SCREEN_MARGIN = 100;   ///编辑区距四边的边距
		/**
		 * x and y must be decimal integer strings, or Integer.parseInt throws
		 * NumberFormatException.
		 */
		public Img(Drawable drawable, Resources res,String x,String y , int statusBarHeight) {
			this.drawable = drawable;
			firstLoad = true;
			drawableX = Integer.parseInt(x);
			drawableY = Integer.parseInt(y);
			mStatusBarHeight = statusBarHeight;
			//得到该屏幕的配置信息(多大)
			getMetrics(res);
			width = drawable.getIntrinsicWidth();
			height = drawable.getIntrinsicHeight();
		}

		//得到当前屏幕的宽和高(竖屏下宽为短边，高为长边; 横屏下 宽为长边，高为短边)
		private void getMetrics(Resources res) {
			//得到该屏幕的配置信息(多大)
			DisplayMetrics dm = res.getDisplayMetrics();
			//当前屏幕的宽
			displayWidth = res.getConfiguration().orientation ==
					Configuration.ORIENTATION_LANDSCAPE ? Math.max(dm.widthPixels, dm.heightPixels) :
					Math.min(dm.widthPixels, dm.heightPixels);
			//当前屏幕的高
			displayHeight = res.getConfiguration().orientation ==
					Configuration.ORIENTATION_LANDSCAPE ? Math.min(dm.widthPixels, dm.heightPixels)
					: Math.max(dm.widthPixels, dm.heightPixels);
		}

		/**
		 * Placement is computed only while firstLoad is true. Later calls refresh the screen size
		 * and re-check the stored center and scale against it.
		 */
		public void load(Resources res) {
			//横竖屏切换时， 在发生改变时进行计算
			//得到当前屏幕的宽和高
			getMetrics(res);

			// Example: 720x1280 gives 720/409-0.7 = 1.06 and 1280/497-0.7 = 1.88 after rounding.
			// The smaller, 1.06, is used for both axes.
			float scaleTimesX = displayWidth / (float)(DEFAULT_MODEL_WIDTH) - 0.7f;
			float scaleTimesY = displayHeight / (float)(DEFAULT_MODEL_HEIGHT) - 0.7f;
			
			//取2位小数 四舍五入
			BigDecimal b  =  new  BigDecimal(scaleTimesX);
			scaleTimesX = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			BigDecimal c = new BigDecimal(scaleTimesY);
			scaleTimesY = c.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			float tempScale =0.0f;
			float tempScaleY = 0.0f;
			float tempCenterX = 0.0f;
			float tempCenterY = 0.0f;
			if (firstLoad) {
				// 确定初始的放大倍数和显示初始位置，只需要计算一次
				//缩放的横向和纵向选择一个的倍数小的进行缩放.
				if (scaleTimesY > scaleTimesX) {
						tempScale = scaleTimesX;	
				}else{
						tempScale = scaleTimesY;	
				}
				// X center uses the scale before the per-resolution change below; only the Y
				// center uses the adjusted scale.
				tempCenterX = ((width * tempScale) / 2 + drawableX * tempScale) ;
				
				//针对部分分辨率微调缩放倍数和中心点位置
				if (displayWidth == 480
						&& displayHeight == 800) {
					tempScale += 0.24f;
					tempCenterX += 72;
					tempCenterY = ((height * tempScale) / 2 + drawableY * tempScale)   +  mStatusBarHeight - 36;
				}else if(displayWidth == 540
						&& displayHeight == 960){
					tempScale += 0.26f;
					tempCenterX += 50;
					tempCenterY = ((height * tempScale) / 2 + drawableY * tempScale)   +  mStatusBarHeight - 10;
				}else if(displayWidth == 720
						&& displayHeight == 1280){
						tempCenterX -= 8;
					tempCenterY = ((height * tempScale) / 2 + drawableY * tempScale)   + 20;
				}else if(displayWidth == 1080
						&& displayHeight == 1920){
					tempScale -= 0.4f;
					tempCenterX -= 150;
					tempCenterY = ((height * tempScale) / 2 + drawableY * tempScale)   +  mStatusBarHeight - 30;
				}else if(displayHeight == 854){
					tempCenterY = ((height * tempScale) / 2 + drawableY * tempScale);
				}else if(displayHeight == 480){
					tempCenterY = ((height * tempScale) / 2 + drawableY * tempScale)   +  mStatusBarHeight - 8;
				}else if(displayWidth == 720
						&& displayHeight < 1280){
					tempScale -= 0.1f;
					tempCenterY = ((height * tempScale) / 2 + drawableY * tempScale)   +  10;
				}
				else{
				tempCenterY = ((height * tempScale) / 2 + drawableY * tempScale)   +  mStatusBarHeight - 17;
				}
				tempScaleY = tempScale;
				
				firstLoad = false;
			} else {
				//非首次加载时沿用当前的位置和缩放
				tempCenterX = centerX;
				tempCenterY = centerY;
				tempScale = scaleX;
				tempScaleY = scaleY;
			}
			
			
			// If the new box fails the margin test, setPos leaves the old fields as they were.
			setPos(tempCenterX
					, tempCenterY, 
					tempScale, tempScaleY, 
					angle);

			invalidate();
		}

		public int dip2px(Resources context,float dpValue) {  
		       final float scale = context.getDisplayMetrics().density;  
		       // Adding 0.5 rounds to the nearest pixel, e.g. 3dp at density 1.5 gives 5.
		       return (int) (dpValue * scale + 0.5f);  
		      }  
		
		public void unload() {
			drawable = null;
		}

		/**
		 * Set position and scale of image according to specified touch
		 * positions
		 *
		 * @param newImgPosAndScale
		 *            New object position and scale
		 * @return True if position was legal, else false
		 */
		public boolean setPos(PositionAndScale newImgPosAndScale) {
			// With anisotropic scaling off, the single uniform scale is applied to both axes.
			return setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(),
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ?
							newImgPosAndScale.getScaleX() : newImgPosAndScale.getScale(),
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ?
							newImgPosAndScale.getScaleY() : newImgPosAndScale.getScale(),
					newImgPosAndScale.getAngle());
		}

		/**
		 * Set position and scaling of image
		 *
		 * @param centerX
		 *            New center coords in scene
		 * @param centerY
		 *            New center coords in scene
		 * @param scaleX
		 *            New scale value. No scaling if 1.0
		 * @param scaleY
		 *            New scale value. No scaling if 1.0
		 * @param angle
		 *            New angle. No rotation if 0.0
		 * @return True if position/angle was legal, else false
		 */
		private boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
				
			// width / 2 is integer division, so an odd width of 409 gives 204 before scaling.
			float ws = (width / 2) * scaleX;
			float hs = (height / 2) * scaleY;
			
			float newMinX = (centerX - ws);
			float newMinY = (centerY - hs);
			float newMaxX = centerX + ws;
			float newMaxY = centerY + hs;
			
			// Rejects any box with less than 100 px on screen on one side. On rejection no field
			// changes and false is returned.
			if( (newMinX > displayWidth - SCREEN_MARGIN)
				|| (newMaxX < SCREEN_MARGIN)
				|| (newMinY > displayHeight - SCREEN_MARGIN)
				|| (newMaxY < SCREEN_MARGIN) ) return false;
			
			this.centerX = centerX;
			this.centerY = centerY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.angle = angle;
			this.minX = newMinX;
			this.minY = newMinY;
			this.maxX = newMaxX;
			this.maxY = newMaxY;
			return true;
		}

		/**
		 * Check if image was hit by this touch
		 *
		 * @param scrnX
		 *            X coord on screen
		 * @param scrnY
		 *            Y coord on screen
		 * @return True if images was hit, else false
		 */
		public boolean containsPoint(float scrnX, float scrnY) {
			// Tests the unrotated box, so a rotated image is still hit over its original
			// rectangle.
			return scrnX >= minX && scrnX <= maxX && scrnY >= minY && scrnY <= maxY;
		}

		/** Draw the image to the screen */
		public void draw(Canvas canvas) {
			canvas.save();
			float dx =  (maxX + minX)/2, dy = (maxY + minY)/2;
			drawable.setBounds((int)minX, (int)minY, (int)maxX, (int)maxY);
			// Rotates about the box center; angle is in radians.
			canvas.translate(dx, dy);
			canvas.rotate(angle * 180 / 3.1415927f); // rotate takes degrees, not radians
			canvas.translate(-dx, -dy);
			// Catches a failing draw so onDraw still restores the canvas.
			try {
				drawable.draw(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
			canvas.restore();
		}
		
		public Drawable getDrawable() {
			return drawable;
		}

		public void setDrawable(Drawable drawable) {
			this.drawable = drawable;
		}
		
		public int getWidth() {
			return width;
		}
		
		public int getHeight() {
			return height;
		}

		
		// 只读取如下属性
		public float getCenterX() {
			return centerX;
		}
		public float getCenterY() {
			return centerY;
		}
		public float getScaleX() {
			return scaleX;
		}
		public float getScaleY() {
			return scaleY;
		}
		public float getAngle() {
			return angle;
		}
		public float getMinX() {
			return minX;
		}
		public float getMaxX() {
			return maxX;
		}
		public float getMinY() {
			return minY;
		}
		public float getMaxY() {
			return maxY;
		}
		
		
		
	} // end of inner class Img
	

	////////////////////////////////   类自身的实现  //////////////////////////////////////////////////////////////
	
	private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(this);

	private Img mImage; // Replace with array if you need multiple images

	private static final int UI_MODE_ROTATE = 1, UI_MODE_ANISOTROPIC_SCALE = 2;	// UI mode flags
	private int mUIMode = UI_MODE_ROTATE;

	private boolean mShowDebugInfo = true;	// Whether or not to show multitouch debug info on-screen


	public SingleMultiTouchImageView(Context context) {
		super(context);
		init(context);
	}
	
	public SingleMultiTouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SingleMultiTouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public Img getmImage() {
		return mImage;
	}

	/**
	 * Drops the old drawable reference, then places the new image at once because a new Img starts
	 * with firstLoad true.
	 */
	public void setmImage(Drawable drawable , String x ,String y , int statusBarHeight) {
		if(mImage != null){
			mImage.unload();
		}
		mImage = new Img(drawable,this.getResources(),x,y,statusBarHeight);

		mImage.load(this.getResources());
	}
	
	/**
	 * Clearing firstLoad makes load keep the existing center and scale and only re-check them
	 * against the current screen, e.g. after rotation.
	 */
	public void setLoadAgain(Img img) {
		mImage = img;
		mImage.setFirstLoad(false);
		mImage.load(this.getResources());
		
	}

	private PointInfo currTouchPoint = new PointInfo();

	private Paint mLinePaintTouchPointCircle = new Paint();
	private void drawMultitouchDebugMarks(Canvas canvas) {
		if (currTouchPoint.isDown()) {
			float[] xs = currTouchPoint.getXs();
			float[] ys = currTouchPoint.getYs();
			float[] pressures = currTouchPoint.getPressures();
			// Marks at most two touches; radius grows with pressure, e.g. 0.5 gives 90 px.
			int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);
			for (int i = 0; i < numPoints; i++)
				canvas.drawCircle(xs[i], ys[i], 50 + pressures[i] * 80, mLinePaintTouchPointCircle);
			if (numPoints == 2)
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1], mLinePaintTouchPointCircle);
		}
	}

	// General initialization code for constructors
	public void init(Context context) {
		mLinePaintTouchPointCircle.setColor(Color.GREEN);
		mLinePaintTouchPointCircle.setStrokeWidth(5);
		mLinePaintTouchPointCircle.setStyle(Style.STROKE);
		mLinePaintTouchPointCircle.setAntiAlias(true);

		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mImage != null){
			mImage.draw(canvas);
		}
		if (mShowDebugInfo) drawMultitouchDebugMarks(canvas);
	}
	
	@Override
	/** Return the image at the touched point, or null */
	public Img getDraggableObjectAtPoint(PointInfo touchPoint) {
		float x = touchPoint.getX(), y = touchPoint.getY();
		// 由于只支持单一obj的旋转和拉伸或是拖动，所以此处就不是for循环来迭代了
		if(mImage != null){
			// Only one image exists, so a miss returns null and no drag starts.
			return mImage.containsPoint(x, y) ? mImage : null;
		}else{
			return null;
		}
	}
	
	@Override
	/** Get the current position and scale of the selected image. */
	public void getPositionAndScale(Img img, PositionAndScale objPosAndScaleOut) {
		// Flags tell the controller which values apply. The uniform scale is reported as the mean
		// of the X and Y scales.
		objPosAndScaleOut.set(
				img.getCenterX(), img.getCenterY(), 
				(mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0, (img.getScaleX() + img.getScaleY()) / 2, 
				(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, img.getScaleX(), img.getScaleY(), 
				(mUIMode & UI_MODE_ROTATE) != 0, img.getAngle());
	}

	@Override
	/** Change how the selected image is scaled, rotated, and dragged according to current state of multitouch. */
	public boolean setPositionAndScale(Img img, PositionAndScale newObjPosAndScale, PointInfo touchPoint) {
		// Stores the touch for the debug marks; redraws only when the move was accepted.
		currTouchPoint.set(touchPoint);
		boolean ok = img.setPos(newObjPosAndScale);
		if (ok) invalidate();
		return ok;
}

	@Override
	/** Called when selection changes */
	public void selectObject(Img img, PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		invalidate();
	}

	@Override
	public boolean pointInObjectGrabArea(PointInfo touchPoint, Img obj) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return multiTouchController.onTouchEvent(event);
	}

}
