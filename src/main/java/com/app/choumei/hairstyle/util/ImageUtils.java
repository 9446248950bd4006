/*
 * Decodes bitmaps under a size limit in two passes. A bounds-only decode reads the image size, and
 * calculateInSampleSize picks a power-of-two subsampling factor that keeps the result at or above
 * the requested size. scaleToFit then shrinks that result exactly to the limit. Other helpers
 * decode at a fixed sample size, render a View into a PNG file and crop a bitmap to a centred
 * circle.
 */
package com.app.choumei.hairstyle.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

/**
 * 图片解码（按需缩小以节省内存）、截图保存和简单处理
 */
public class ImageUtils {

	/**
	 * 解码本地图片，使其不超过reqWidth x reqHeight（保持宽高比）；某一边为0表示该边不限制，
	 * 都为0时按原图解码。文件不存在或无法解码时返回null。
	 */
	public static Bitmap getImage(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel memory
		// is allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A missing or undecodable file leaves the out sizes non-positive, so this check stops
		// before the real decode.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// Example: a 4000x3000 photo with reqWidth 1080 and reqHeight 0 gets sample size 2,
		// because 4000/4 = 1000 is below 1080. The decode gives 2000x1500, and scaleToFit brings
		// that to 1080x810.
		options.inSampleSize = calculateInSampleSize(options.outWidth,
				options.outHeight, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		return scaleToFit(bitmap, reqWidth, reqHeight);
	}

	/**
	 * 解码本地图片，使其宽度不超过reqWidth（保持宽高比）
	 */
	public static Bitmap getImage(String path, int reqWidth) {
		return getImage(path, reqWidth, 0);
	}

	/**
	 * 按给定的采样率解码本地图片（1为原图）
	 */
	public static Bitmap getImageBySample(String path, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 按给定的采样率解码图片资源（1为原图）
	 */
	public static Bitmap getImageBmpByRes(int resId, int inSampleSize,
			Resources res) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * 解码图片资源，使其宽度不超过reqWidth（保持宽高比）
	 */
	public static Bitmap getImageBmpByRes(int resId, Resources res, int reqWidth) {
		// Same two-pass decode as getImage(path, reqWidth), read from a resource instead of a
		// file.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options.outWidth,
				options.outHeight, reqWidth, 0);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
		return scaleToFit(bitmap, reqWidth, 0);
	}

	/**
	 * 从输入流解码图片；流为null或无法解码时返回null
	 */
	public static Bitmap getBitmap(InputStream is) {
		if (is == null) {
			return null;
		}
		// The stream is not closed here; it stays the caller's to close.
		return BitmapFactory.decodeStream(is);
	}

	/**
	 * 把view当前显示的内容画成图片，以PNG保存到filePath。view还没有尺寸或保存失败时返回false。
	 */
	public static boolean getViewCapture(View view, String filePath) {
		int width = view.getWidth();
		int height = view.getHeight();
		// Before layout the view has zero size, and createBitmap would throw on that, so false is
		// returned instead.
		if (width <= 0 || height <= 0) {
			return false;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		FileOutputStream fos = null;
		try {
			File file = new File(filePath);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value is ignored; ok reports whether encoding
			// succeeded.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
			// The capture bitmap is recycled on every path after the stream is closed, so only the
			// file remains.
			bitmap.recycle();
		}
	}

	public static void recycleBmp(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * 取图片中央的正方形裁成圆形（用于头像）
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Example: a 300x200 image gives size 200, left 50 and top 0, so the middle 200x200 square
		// is kept.
		int size = Math.min(width, height);
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps source pixels only where the circle already set alpha, which masks the
		// photo to the disc; the input bitmap is not changed.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect src = new Rect(left, top, left + size, top + size);
		Rect dst = new Rect(0, 0, size, size);
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/**
	 * 最大的2的幂采样率，使解码结果仍不小于要求的尺寸（0表示该边不限制）
	 */
	private static int calculateInSampleSize(int width, int height,
			int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 && reqHeight <= 0) {
			return inSampleSize;
		}
		// Doubles while one more halving still meets every set limit, so the result never falls
		// below the request. Example: 800x600 with both limits at 300 gives 2, because 400x300
		// passes and 200x150 fails.
		while ((reqWidth <= 0 || width / (inSampleSize * 2) >= reqWidth)
				&& (reqHeight <= 0 || height / (inSampleSize * 2) >= reqHeight)) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 按比例缩小，使图片不超过reqWidth x reqHeight（0表示该边不限制）
	 */
	private static Bitmap scaleToFit(Bitmap bitmap, int reqWidth, int reqHeight) {
		if (bitmap == null) {
			return null;
		}
		float scale = 1f;
		// The smaller of the two ratios is used, so both limits hold and the aspect ratio is kept.
		if (reqWidth > 0 && bitmap.getWidth() > reqWidth) {
			scale = Math.min(scale, (float) reqWidth / bitmap.getWidth());
		}
		if (reqHeight > 0 && bitmap.getHeight() > reqHeight) {
			scale = Math.min(scale, (float) reqHeight / bitmap.getHeight());
		}
		if (scale >= 1f) {
			return bitmap;
		}
		// Math.max(1, ...) keeps a very thin image from rounding to zero pixels, which
		// createScaledBitmap rejects.
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		// createScaledBitmap may return the same object. The source is recycled only when a new
		// bitmap was made, so the caller never gets a recycled one.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
