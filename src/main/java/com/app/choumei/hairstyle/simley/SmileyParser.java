/*
 * Built once per init: a map from each smiley code to its drawable id, one regex alternating every
 * quoted code, and two pixel sizes from the screen density. replace copies the text into a
 * SpannableStringBuilder and covers each match with an ImageSpan of the chosen size. The code
 * characters stay in the text under the span. getInstance returns null until init has run.
 */
package com.app.choumei.hairstyle.simley;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;

/**
 * 表情解析：把文字中的表情代码（如"[f000]"）显示成表情图片。
 * 共140个表情，代码为"[f000]"到"[f139]"，对应图片资源drawable/f000到drawable/f139；
 * mSmileyTexts[140]是表情面板上的删除键"[del]"，对应drawable/f_del。
 * 表情以代码文字发送和保存，只在显示时替换成图片，原有的其他span（点击、颜色）保留。
 * 使用前要先调用init（MainActivity启动时调用）。
 */
public class SmileyParser {
	/**
	 * 表情个数（每页20个，共7页）
	 */
	public static final int SMILEY_COUNT = 140;
	/**
	 * 表情面板删除键的代码
	 */
	public static final String DELETE_TEXT = "[del]";

	/**
	 * The 140 codes plus the delete code give 141 entries, the same 141 keys that mSmileyToRes
	 * holds.
	 */
	public static String[] mSmileyTexts = new String[SMILEY_COUNT + 1];

	static {
		for (int i = 0; i < SMILEY_COUNT; i++) {
			mSmileyTexts[i] = "[" + drawableName(i) + "]";
		}
		mSmileyTexts[SMILEY_COUNT] = DELETE_TEXT;
	}

	// 正文、表情面板中的表情边长（dp）
	private static final int ADD_SIZE_DP = 24;
	// 列表中（评论、消息）的表情边长（dp）
	private static final int SET_SIZE_DP = 18;

	private static SmileyParser sInstance;

	private final Resources mResources;
	private final Pattern mPattern;
	private final HashMap<String, Integer> mSmileyToRes;
	private final int mAddSize;
	private final int mSetSize;

	private SmileyParser(Context context, DisplayMetrics dm) {
		mResources = context.getResources();
		String packageName = context.getPackageName();
		mSmileyToRes = new HashMap<String, Integer>();
		for (int i = 0; i < SMILEY_COUNT; i++) {
			// getIdentifier gives 0 when no drawable has that name, and replace skips such codes.
			mSmileyToRes.put(mSmileyTexts[i], mResources.getIdentifier(
					drawableName(i), "drawable", packageName));
		}
		mSmileyToRes.put(DELETE_TEXT,
				mResources.getIdentifier("f_del", "drawable", packageName));
		StringBuilder patternString = new StringBuilder();
		for (String s : mSmileyTexts) {
			if (patternString.length() > 0) {
				patternString.append('|');
			}
			// Quoting is needed because '[' and ']' are regex metacharacters.
			patternString.append(Pattern.quote(s));
		}
		mPattern = Pattern.compile(patternString.toString());
		// Converts dp to px, rounded to the nearest pixel. For example, 24 dp at density 2.75
		// gives (int)(66 + 0.5) = 66.
		mAddSize = (int) (ADD_SIZE_DP * dm.density + 0.5f);
		mSetSize = (int) (SET_SIZE_DP * dm.density + 0.5f);
	}

	private static String drawableName(int index) {
		// Zero-padded to three digits, so 7 gives "f007".
		return String.format("f%03d", index);
	}

	public static void init(Context context, DisplayMetrics dm) {
		sInstance = new SmileyParser(context, dm);
	}

	public static SmileyParser getInstance() {
		return sInstance;
	}

	/**
	 * 是否为表情代码（包括删除键）
	 */
	boolean isSmileyText(String text) {
		return mSmileyToRes.containsKey(text);
	}

	/**
	 * 把表情代码替换成正文大小的表情图片（正文、表情面板、输入框）
	 */
	public CharSequence addSmileySpans(CharSequence text) {
		return replace(text, mAddSize);
	}

	/**
	 * 把表情代码替换成列表中使用的小一些的表情图片（评论、消息列表）
	 */
	public CharSequence setSmileySpans(CharSequence text) {
		return replace(text, mSetSize);
	}

	private CharSequence replace(CharSequence text, int size) {
		if (text == null) {
			return null;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			// The pattern is built from the map's own keys, so every match is found in the map and
			// get never returns null here.
			int resId = mSmileyToRes.get(matcher.group());
			if (resId == 0) {
				continue;
			}
			Drawable drawable = mResources.getDrawable(resId);
			// ImageSpan draws at these bounds, so the smiley is a size-by-size square.
			drawable.setBounds(0, 0, size, size);
			// EXCLUSIVE_EXCLUSIVE keeps text typed right beside a code out of its span.
			builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
					matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
