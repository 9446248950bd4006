/*
 * Static Android helpers that pick a compression format from a URL suffix, turn a Unix-seconds
 * timestamp string into a relative or dated label, convert between dp and px, read pixels or
 * bounds from bitmaps, and recycle bitmaps held by an activity's views. The three time helpers
 * share one pattern: the seconds elapsed since the timestamp are bucketed by minute, hour and day,
 * and any parse failure yields an empty string. recycleAllView walks the view tree through
 * getAllChildViews and reaches bitmaps through drawableToBitmap, so it expects those drawables to
 * be BitmapDrawable.
 */
package com.app.choumei.hairstyle.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.app.choumei.hairstyle.widget.ChangeSingleMultiTouchImageView;
import com.app.choumei.hairstyle.widget.MyImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 将一些与Android依赖较高的工具实现放入此类中
 * 
 */
public class AndroidUtils {
	/**
	 * 由后缀获取图片格式
	 * @param url
	 * @return CompressFormat.JPEG or CompressFormat.PNG
	 */
	public static CompressFormat getImgFormatByUrl(String url) {
		// Takes the text after the last dot, so "a/b.JPG" gives "jpg"; with no dot, lastIndexOf
		// returns -1 and the whole lowercased string is compared.
		String sub = url.substring(url.lastIndexOf(".") + 1).toLowerCase();
		if ("jpg".equals(sub) || "jpeg".equals(sub)) {
			return CompressFormat.JPEG;
		} else if ("png".equals(sub)) {
			return CompressFormat.PNG;
		}
		// Any other suffix, such as gif or webp, gives null, which callers must handle.
		return null;
	}

	/**
	 * 根据当前时间算出指定时间的时间差
	 * @param time
	 * @return
	 */
	public static String calTime(String time) {
		try {
			String str = "";
			// 此处为了获得需要展示的时间
			int curtime = (int) (System.currentTimeMillis() / 1000);
			// time is Unix seconds; e.g. a timestamp 7300 seconds old falls in the hour branch and
			// prints 2小时前, while non-numeric input throws and the catch returns "".
			int timetemp = curtime - Integer.parseInt(time);
			int timeday = timetemp / 86400;
			if (timetemp < 86400) {
				if (timetemp < 3600) {
					// Negative differences, from timestamps in the future, also land here.
					if (timetemp < 60) {
						str = "刚刚";
					} else {
						int m = timetemp / 60;
						str = m + "分钟前";
					}
				} else {
					int h = timetemp / 3600;
					str = h + "小时前";
				}
			} else {
				// From 30 whole days on, the count is replaced by a fixed label; e.g. 2,700,000
				// seconds is 31 days.
				if (timeday >= 30) {
					str = "一个月前";
				} else {
					str = timeday + "天前";
				}
			}

			return str;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 根据当前时间算出指定时间的时间差
	 * @param time
	 * @return
	 */
	public static String calTimeInDay(String time) {
		try {
			String str = "";
			// 此处为了获得需要展示的时间
			int curtime = (int) (System.currentTimeMillis() / 1000);
			int timetemp = curtime - Integer.parseInt(time);
			int timeday = timetemp / 86400;
			if (timetemp < 86400) {
				if (timetemp < 3600) {
					if (timetemp < 60) {
						str = "刚刚";
					} else {
						int m = timetemp / 60;
						str = m + "分钟前";
					}
				} else {
					int h = timetemp / 3600;
					str = h + "小时前";
				}
			} else {
				// Past one day the absolute local date and minute are shown; the seconds are
				// widened to long before multiplying by 1000 so the millisecond value cannot
				// overflow int.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
				Date d = new Date(Long.parseLong(time) * 1000);
				str = sdf.format(d);
			}

			return str;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 根据当前时间算出指定时间的时间
	 * @param time
	 * @return
	 */
	public static String calTimeInDate(String time) {
		try {
			String str = "";
			// 此处为了获得需要展示的时间
			int curtime = (int) (System.currentTimeMillis() / 1000);
			int timetemp = curtime - Integer.parseInt(time);
			int timeday = timetemp / 86400;
			// Under 24 elapsed hours counts as today even if the calendar day has changed; no
			// calendar boundary is checked.
			if (timetemp < 86400) {
				str = "今天";
			} else {
				// timeday is whole days, so 86400 to 172799 seconds gives 1 and the yesterday
				// label, while 2 or more shows month.day.
				if (timeday > 1) {
					SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
					Date d = new Date(Long.parseLong(time) * 1000);
					str = sdf.format(d);
				} else {
					str = "昨天";
				}
			}

			return str;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 将dip或dp值转换为px值
	 * @param dip
	 * @param context
	 * @return
	 */
	public static int dipTopx(float dip, Context context) {
		// applyDimension multiplies by the display density and the cast truncates; 1.5dp at
		// density 1.5 gives 2.25, then 2.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * 将dip或dp值转换为px值
	 * @param dip
	 * @param res
	 * @return
	 */
	public static int dipTopxWithResource(float dip, Resources res) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, res.getDisplayMetrics());
	}

	/**
	 * 将px值转换为dip或dp值
	 * @param px
	 * @param context
	 * @return
	 */
	public static float pxTodip(int px, Context context) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Reverse of dipTopx without truncation: 3px at density 1.5 gives 2.0.
		return px / scale;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Only BitmapDrawable is handled; any other drawable type throws ClassCastException.
		return ((BitmapDrawable) drawable).getBitmap();
	}

	public static int[] drawableToIntArray(Drawable drawable) {
		Bitmap bitmap = drawableToBitmap(drawable);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Row-major ARGB buffer sized width times height, read with a stride equal to the width.
		int[] pixs = new int[width * height];
		bitmap.getPixels(pixs, 0, width, 0, 0, width, height);
		return pixs;
	}

	public static int[] bitmapToIntArray(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixs = new int[width * height];
		bitmap.getPixels(pixs, 0, width, 0, 0, width, height);
		return pixs;
	}

	public static int getBitmapOfWidth(Resources res, int id) {
		int width = 0;
		try {
			android.graphics.BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode reads the size without allocating pixels; exceptions are
			// swallowed and 0 is returned.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, id, options);
			width = options.outWidth;
		} catch (Exception e) {
		}
		return width;
	}

	public static int getBitmapOfHeight(Resources res, int id) {
		int height = 0;
		try {
			android.graphics.BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, id, options);
			height = options.outHeight;
		} catch (Exception e) {
		}
		return height;
	}

	/**
	 * 回收全部view
	 * @param context Activity
	 */
	public static void recycleAllView(Activity context) {
		View view = context.getWindow().getDecorView();
		List<View> allChildViews = getAllChildViews(view);
		for (View childView : allChildViews) {
			// MyImageView bitmaps come from the image drawable, ChangeSingleMultiTouchImageView
			// bitmaps from the background; other views are skipped.
			if (childView instanceof MyImageView) {
				Drawable drawable = ((MyImageView) childView).getDrawable();
				if (drawable != null) {
					Bitmap bitmap = AndroidUtils.drawableToBitmap(drawable);
					// The isRecycled check keeps a bitmap shared by several views from being
					// recycled twice.
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
						System.gc();
					}
				}
			} else if (childView instanceof ChangeSingleMultiTouchImageView) {
				Drawable drawable = childView.getBackground();
				if (drawable != null) {
					Bitmap bitmap = AndroidUtils.drawableToBitmap(drawable);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
						System.gc();
					}
				}
			}
		}
	}

	/**
	 * 获取一组view下的所有View
	 * @param view
	 * @return
	 */
	private static List<View> getAllChildViews(View view) {
		List<View> allchildren = new ArrayList<View>();
		if (view instanceof ViewGroup) {
			ViewGroup vp = (ViewGroup) view;
			// Depth-first pre-order: each child is added before its descendants, and the root
			// itself is never included.
			for (int i = 0; i < vp.getChildCount(); i++) {
				View viewchild = vp.getChildAt(i);
				allchildren.add(viewchild);
				allchildren.addAll(getAllChildViews(viewchild));
			}
			return allchildren;
		} else {
			// Non-group views return an empty list, ending the recursion.
			return allchildren;
		}
	}

}
