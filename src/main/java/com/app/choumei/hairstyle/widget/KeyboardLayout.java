package com.app.choumei.hairstyle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 页面根布局：窗口因软键盘弹起或收起而改变高度时通知监听者。
 * States passed to onKeyBoardStateChange: -1 first layout, -2 keyboard hidden, -3 keyboard shown.
 * The activity must resize with the keyboard (windowSoftInputMode adjustResize) for this to fire.
 */
public class KeyboardLayout extends RelativeLayout {

	private static final int KEYBOARD_STATE_INIT = -1;
	private static final int KEYBOARD_STATE_HIDE = -2;
	private static final int KEYBOARD_STATE_SHOW = -3;

	private onKybdsChangeListener mListener;

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener == null) {
			return;
		}
		if (oldh == 0) {
			mListener.onKeyBoardStateChange(KEYBOARD_STATE_INIT);
		} else if (h < oldh) {
			// 高度变小：软键盘弹起
			mListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
		} else if (h > oldh) {
			// 高度变大：软键盘收起
			mListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
		}
	}

	/**
	 * 软键盘状态变化的回调
	 */
	public interface onKybdsChangeListener {
		void onKeyBoardStateChange(int state);
	}
}
