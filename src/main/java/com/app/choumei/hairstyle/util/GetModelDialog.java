/*
 * Keeps one lazily created instance and at most one bottom-sheet Dialog at a time.
 * showGetModelDialog closes any earlier dialog, then builds a full-width, title-less dialog at the
 * bottom of the screen. It wires the three option buttons to the caller's listeners and the cancel
 * button to closeDialog. A touch outside the sheet also dismisses it.
 */
package com.app.choumei.hairstyle.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.app.choumei.hairstyle.R;

/**
 * 选择试发型模特照片的底部对话框（dialog_get_model）：拍照、从相册选择、系统模特、取消
 */
public class GetModelDialog {
	private static GetModelDialog instance;
	private Dialog dialog;

	private GetModelDialog() {
	}

	public static GetModelDialog getInstance(Context context) {
		if (instance == null) {
			instance = new GetModelDialog();
		}
		return instance;
	}

	/**
	 * 显示对话框。三个按钮的点击交给调用方处理（调用方负责closeDialog），"取消"直接关闭。
	 */
	public void showGetModelDialog(Context context, View.OnClickListener cameraListener,
			View.OnClickListener galleryListener, View.OnClickListener modelListener) {
		// Dismisses a dialog left from an earlier call, so two sheets never stack and the old
		// reference is dropped.
		closeDialog();
		dialog = new Dialog(context);
		// requestWindowFeature must run before setContentView, otherwise Dialog throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_get_model);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// The window attributes are read, changed and set back; only the width changes, to
		// MATCH_PARENT, so the sheet spans the screen.
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
		dialog.findViewById(R.id.btn_take_photo).setOnClickListener(cameraListener);
		dialog.findViewById(R.id.btn_choose_photo).setOnClickListener(galleryListener);
		dialog.findViewById(R.id.btn_model).setOnClickListener(modelListener);
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
		dialog.show();
	}

	public void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
