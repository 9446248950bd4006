/*
 * Collects a new six-digit payment password through the et_transparent input field, while six
 * TextViews show one asterisk per typed digit. A TextWatcher on the field keeps those boxes in
 * step with the text. Once the text reaches six characters, it opens the confirm-new-password
 * page, passing on the old password from the launching Intent together with the typed new one.
 * onResume resets the boxes and the field each time the page is shown and opens the soft keyboard
 * after a short delay. Tapping any box refocuses the field and shows the keyboard again.
 */
package com.app.choumei.hairstyle.view.my.account;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.view.BaseActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改支付密码设置密码
 */
public class ChangePayPwdSetNewActivity extends BaseActivity {

	private LinearLayout layout_back;
	private TextView tv_title;

	private TextView tv_set_pay_pwd1;
	private TextView tv_set_pay_pwd2;
	private TextView tv_set_pay_pwd3;
	private TextView tv_set_pay_pwd4;
	private TextView tv_set_pay_pwd5;
	private TextView tv_set_pay_pwd6;
	/**
	 * Holds the six boxes in display order, so list index i mirrors character i of et_transparent;
	 * filled in init and emptied in onDestroy.
	 */
	private ArrayList<TextView> textViewList;
	private EditText et_transparent;
	private String authcode;
	/**
	 * Old password received from the launching Intent in getCenterView; forwarded unchanged to the
	 * confirm page.
	 */
	private String oldpassword;

	@Override
	protected View getTopView() {
		View topView = getLayoutInflater().inflate(R.layout.view_title, null);
		initTile(topView);
		return topView;
	}
	
	/**
	 * 功能介绍：初始化自定义顶部标题栏
	 */
	private void initTile(View topView) {
		layout_back = (LinearLayout) topView.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) topView.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(
				R.string.set_pay_password_title));
	}

	@Override
	protected View getCenterView() {
		View centerView = getLayoutInflater().inflate(
				R.layout.activity_set_pay_pwd, null);
		init(centerView);
		Intent intent = getIntent();
		if(null != intent){
		    oldpassword = intent.getStringExtra("oldpassword");
		}
		setListener();
		return centerView;
	}
	/**
	 * 添加事件监听
	 */
	private void setListener() {
		et_transparent.addTextChangedListener(
				new TextWatcher() {
					// Start offset of the last edit, recorded in onTextChanged and used by
					// afterTextChanged to pick which box to update.
					private int index = 0; //光标位置
					private String beforeStr = null;
					/*
					 *当文本改变的的时候会调用该方法 
					 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
					 */
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						index = start;
					}
					/*
					 * 当文本改变之前调用该方法
					 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
					 */
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						// Snapshot of the text before the edit, so afterTextChanged can tell by
						// comparing lengths whether a digit was added or removed.
						beforeStr = s.toString();
					}
					/*
					 * 当文本改变完成之后调用该方法
					 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
					 */
					@Override
					public void afterTextChanged(Editable s) {
						String afterStr = s.toString();
						// Example: with "12" typed, entering 3 reports start 2, so the third box
						// gets "*"; deleting that 3 again reports start 2, so the third box is
						// cleared.
						if (beforeStr.length() < afterStr.length()) { //添加
							textViewList.get(index).setText("*");
						} else if(beforeStr.length() > afterStr.length()){
							
							textViewList.get(index).setText("");
						} else { //相等，清空
							
							// Equal lengths, such as one character replaced by another, clear the
							// box at the edit position instead of marking it.
							textViewList.get(index).setText("");
						}
						
						// Only the exact length six triggers navigation; onResume clears the boxes
						// and the field whenever this page is shown again.
						if(afterStr.length() == 6){
							//跳转到确认新密码
							UmengCountUtils.onEvent(ChangePayPwdSetNewActivity.this, "U4-0-0_W_4-2-1-1-1");
							Intent intent = new Intent();
							intent.putExtra("oldpassword", oldpassword);
							intent.putExtra("newpassword", et_transparent.getText().toString());
							PageManage.toPageKeepOldPageState(PageDataKey.changePayPwdConfirmNew, intent);
						}
					}
				});
	}

	/**
	 * 初始化组件
	 */
	private void init(View centerView) {
		if (null == textViewList) {
			textViewList = new ArrayList<TextView>();
		}

		tv_set_pay_pwd1 = (TextView) centerView
				.findViewById(R.id.tv_set_pay_pwd1);
		tv_set_pay_pwd2 = (TextView) centerView
				.findViewById(R.id.tv_set_pay_pwd2);
		tv_set_pay_pwd3 = (TextView) centerView
				.findViewById(R.id.tv_set_pay_pwd3);
		tv_set_pay_pwd4 = (TextView) centerView
				.findViewById(R.id.tv_set_pay_pwd4);
		tv_set_pay_pwd5 = (TextView) centerView
				.findViewById(R.id.tv_set_pay_pwd5);
		tv_set_pay_pwd6 = (TextView) centerView
				.findViewById(R.id.tv_set_pay_pwd6);
		textViewList.add(tv_set_pay_pwd1);
		textViewList.add(tv_set_pay_pwd2);
		textViewList.add(tv_set_pay_pwd3);
		textViewList.add(tv_set_pay_pwd4);
		textViewList.add(tv_set_pay_pwd5);
		textViewList.add(tv_set_pay_pwd6);
		tv_set_pay_pwd1.setOnClickListener(this);
		tv_set_pay_pwd2.setOnClickListener(this);
		tv_set_pay_pwd3.setOnClickListener(this);
		tv_set_pay_pwd4.setOnClickListener(this);
		tv_set_pay_pwd5.setOnClickListener(this);
		tv_set_pay_pwd6.setOnClickListener(this);
		
		TextView tv_marked_words = (TextView) centerView.findViewById(R.id.tv_marked_words);
		tv_marked_words.setText(getString(R.string.set_new_pwd_makred_words));

		et_transparent = (EditText) centerView
				.findViewById(R.id.et_transparent);
		// Hides the field's cursor; progress is shown by the six boxes instead.
		et_transparent.setCursorVisible(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting both the boxes and the field here means that a user coming back to this page
		// starts the new password over.
		clearData();
		et_transparent.setText("");
		getFocusavle(et_transparent);
		// The keyboard is requested 300 ms later on a one-shot Timer, which cancels itself after
		// its single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				showSoftInput(et_transparent);
				timer.cancel();
			}
		}, 300);

	}

	/**
	 * 清空密码
	 */
	private void clearData() {
		tv_set_pay_pwd1.setText("");
		tv_set_pay_pwd2.setText("");
		tv_set_pay_pwd3.setText("");
		tv_set_pay_pwd4.setText("");
		tv_set_pay_pwd5.setText("");
		tv_set_pay_pwd6.setText("");
	}

	/**
	 * 功能介绍：弹出软件盘
	 */
	private void showSoftInput(EditText et) {
		InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		m.showSoftInput(et, InputMethodManager.SHOW_FORCED);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != textViewList) {
			// Drops the references to the six boxes when the activity is destroyed.
			textViewList.clear();
			textViewList = null;
		}
	}
	
	/**
	 * 获取焦点
	 */
	private void getFocusavle(EditText et){
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		et.requestFocus();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back: //返回键
			PageManage.goBack();
			break;
		case R.id.tv_set_pay_pwd1:
		case R.id.tv_set_pay_pwd2:
		case R.id.tv_set_pay_pwd3:
		case R.id.tv_set_pay_pwd4:
		case R.id.tv_set_pay_pwd5:
		case R.id.tv_set_pay_pwd6:
			// Tapping any box refocuses the input field and shows the keyboard at once, without
			// the delay used in onResume.
			getFocusavle(et_transparent);
			showSoftInput(et_transparent);
			break;
		default:
			break;
		}
	}
}
