/*
 * Helpers for the hairstyle pages. loadHairsFromAsset turns asset file names into HairstyleVO
 * records, and two methods show an error Crouton built by the shared createFailView. The rest
 * format a timestamp and decode a raw resource.
 */
package com.app.choumei.hairstyle.util;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.HairstyleVO;
import com.app.choumei.hairstyle.crouton.Crouton;

/**
 * 试发型等页面用到的工具方法
 */
public class Tools {

	/**
	 * 读取assets/hairs/下的内置发型。每款发型有两个文件：试戴图"&lt;id&gt;-&lt;x&gt;-&lt;y&gt;.png"（透明发型图，
	 * x、y为发型在409x497模特图上的左上角坐标）和展示图"&lt;id&gt;-show.png"；id以"male"（男款）或
	 * "female"（女款）开头，如female01。没有展示图时用试戴图展示。
	 * 男款的分类id为Integer.MAX_VALUE-1，女款为Integer.MAX_VALUE。
	 */
	public static List<HairstyleVO> loadHairsFromAsset(Context context, boolean male) {
		List<HairstyleVO> hairs = new ArrayList<HairstyleVO>();
		// Matching is by prefix, and "female01" does not start with "male", so the male and female
		// sets never overlap.
		String prefix = male ? "male" : "female";
		String categoryId = String.valueOf(male ? Integer.MAX_VALUE - 1 : Integer.MAX_VALUE);
		String[] files;
		try {
			files = context.getAssets().list(UrlConst.ASSET_HAIRS_PREFIX);
		} catch (IOException e) {
			e.printStackTrace();
			return hairs;
		}
		if (files == null) {
			return hairs;
		}
		Arrays.sort(files);
		Map<String, HairstyleVO> hairById = new LinkedHashMap<String, HairstyleVO>();
		Map<String, String> showById = new LinkedHashMap<String, String>();
		for (String file : files) {
			if (!file.startsWith(prefix) || file.indexOf('.') < 0) {
				continue;
			}
			// Example: "female01-120-35.png" splits into female01, 120 and 35 and becomes a try-on
			// entry at (120, 35). "female01-show.png" splits into two parts and is recorded as its
			// show image. Names with any other part count are skipped.
			String[] parts = file.substring(0, file.lastIndexOf('.')).split("-");
			if (parts.length == 2 && "show".equals(parts[1])) {
				showById.put(parts[0], file);
			} else if (parts.length == 3) {
				HairstyleVO vo = new HairstyleVO();
				vo.setId(parts[0]);
				vo.setCategoryID(categoryId);
				vo.setpTry(file);
				// The try-on image also serves as the show image until a matching show file
				// replaces it in the second pass.
				vo.setpShow(file);
				vo.setPositionX(parts[1]);
				vo.setPositionY(parts[2]);
				// A later try-on file with the same id replaces the earlier one, while the map
				// keeps the first position.
				hairById.put(parts[0], vo);
			}
		}
		// Pairing runs after every name has been read, so it does not depend on whether a show
		// file sorts before or after its try-on file.
		for (HairstyleVO vo : hairById.values()) {
			String show = showById.get(vo.getId());
			if (show != null) {
				vo.setpShow(show);
			}
			hairs.add(vo);
		}
		return hairs;
	}

	/**
	 * 在页面顶部显示失败提示（fail_crouton_custom_view）。context必须是Activity。
	 */
	public static void showFailCustomViewCrouton(Context context, int textResId) {
		// The cast throws ClassCastException when the context is not an Activity.
		Activity activity = (Activity) context;
		Crouton.make(activity, createFailView(activity, textResId)).show();
	}

	/**
	 * 在id为viewGroupResId的ViewGroup中显示失败提示（fail_crouton_custom_view）。context必须是Activity。
	 */
	public static void showFailCustomViewInCroutonBelow(Context context, int textResId,
			int viewGroupResId) {
		Activity activity = (Activity) context;
		Crouton.make(activity, createFailView(activity, textResId), viewGroupResId).show();
	}

	private static View createFailView(Activity activity, int textResId) {
		// Inflated without a parent, so the root layout params from the XML are not applied.
		View view = LayoutInflater.from(activity).inflate(R.layout.fail_crouton_custom_view, null);
		TextView message = (TextView) view.findViewById(R.id.message);
		message.setText(textResId);
		return view;
	}

	/**
	 * 时间（毫秒）格式化为"yyyy-MM-dd HH:mm"，用作列表的最后刷新时间
	 */
	public static String timeToString(long time) {
		// A new SimpleDateFormat is made on each call because the class is not thread-safe;
		// Locale.CHINA fixes the output regardless of the device locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date(time));
	}

	/**
	 * 读取图片资源（保留透明度）
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		// The stream is closed in finally, even when decoding throws.
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}
}
