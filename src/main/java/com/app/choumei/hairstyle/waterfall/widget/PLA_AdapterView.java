/*
 * Abstract base for the waterfall list: subclasses supply the adapter storage, and the base only
 * keeps one click listener and forwards row clicks to it, playing the click sound first.
 */
package com.app.choumei.hairstyle.waterfall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 瀑布流（Pinterest-like）列表的基类：持有 adapter，并把行的点击交给 OnItemClickListener。
 * Positions count every row the list shows, header rows included.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ViewGroup {

	/**
	 * At most one listener; setOnItemClickListener replaces it, and null turns clicks off.
	 */
	private OnItemClickListener mOnItemClickListener;

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * 调用点击监听
	 *
	 * @return 有监听时返回 true
	 */
	public boolean performItemClick(View view, int position, long id) {
		// Without a listener no sound plays and false is returned, so the caller can treat the
		// click as unhandled.
		if (mOnItemClickListener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
			mOnItemClickListener.onItemClick(this, view, position, id);
			return true;
		}
		return false;
	}

	/**
	 * 行点击的回调
	 */
	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}
}
