package com.app.choumei.hairstyle.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;

import com.app.choumei.hairstyle.R;

/**
 * 从底部弹出的选择框：最多三个选项和一个取消按钮。
 * Options that were not set are hidden; tapping an option closes the box and then calls its
 * listener.
 */
public class MyDialog {

	private Context mContext;
	private AlertDialog dlg;

	private String firstText, secondText, thirdText;
	private MyButtonListener firstListener, secondListener, thirdListener;

	public MyDialog(Context context) {
		mContext = context;
	}

	public void setFirstButton(String text, MyButtonListener listener) {
		firstText = text;
		firstListener = listener;
	}

	public void setSecondButton(String text, MyButtonListener listener) {
		secondText = text;
		secondListener = listener;
	}

	public void setThirdButton(String text, MyButtonListener listener) {
		thirdText = text;
		thirdListener = listener;
	}

	public void showMyDialog() {
		dlg = new AlertDialog.Builder(mContext).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.my_dialog);
		window.setWindowAnimations(R.style.share_menu_style);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		initButton((Button) window.findViewById(R.id.btn_first), firstText, firstListener);
		initButton((Button) window.findViewById(R.id.btn_second), secondText, secondListener);
		initButton((Button) window.findViewById(R.id.btn_third), thirdText, thirdListener);
		window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	private void initButton(Button button, String text, final MyButtonListener listener) {
		if (text == null) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setVisibility(View.VISIBLE);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if (listener != null) {
					listener.myButtonListener();
				}
			}
		});
	}

	/**
	 * 选项点击的回调
	 */
	public interface MyButtonListener {
		void myButtonListener();
	}
}
