/*
 * Second step of setting a consumption payment password. The first password and an auth code
 * arrive as intent extras. Six digits are typed into a hidden EditText, and a TextWatcher mirrors
 * them as asterisks in six TextViews; the commit button is enabled only when the text is exactly
 * six characters. On commit, a mismatch with the first entry clears the input and shows a toast,
 * while a match sends a setcostpwd request. Success hides the keyboard, stores the
 * has-cost-password flag, pops two pages and finishes. onResume and clearData depend on the views
 * that init binds from getCenterView.
 */
package com.app.choumei.hairstyle.view.my.account;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.UserPreference;
import com.app.choumei.hairstyle.view.BaseActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 确认设置消费支付密码
 */
public class ConfirmSetPayPwdActivity extends BaseActivity {
	// 标题View控件
	private LinearLayout layout_back;
	private TextView tv_title;
	// 获得输入的支付密码
	private EditText et_transparent;
	// 初次输入支付密码
	private String lastPayPwd;
	/**
	 * Auth code from the "authcode" extra, sent unchanged as a request parameter; it is null if
	 * the extra is absent.
	 */
	private String authcode;

	private Button btn_confirm_pay_pwd_commit;
	/**
	 * Holds boxes 1 to 6 in order, so list index 0 to 5 matches the character position in
	 * et_transparent; the watcher indexes it with the edit's start offset.
	 */
	private ArrayList<TextView> textViewList;
	private TextView tv_set_pay_pwd1, tv_set_pay_pwd2, tv_set_pay_pwd3,
			tv_set_pay_pwd4, tv_set_pay_pwd5, tv_set_pay_pwd6;

	@Override
	protected View getTopView() {
		View titleView = getLayoutInflater()
				.inflate(R.layout.view_title, null);
		initTile(titleView);
		return titleView;
	}

	/**
	 * 获得控件，并设置相关属性
	 */
	private void initTile(View titleView) {
		layout_back = (LinearLayout) titleView.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) titleView.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(
				R.string.set_pay_password_title));
	}

	@Override
	protected View getCenterView() {
		View centerView = getLayoutInflater().inflate(
				R.layout.activity_set_pay_pwd, null);
		// 接收第一次输入的支付密码和验证码
		Intent intent = getIntent();
		if (intent != null) {
			// Without a "payPwd" extra this stays null, and checkInputPayPwd then always fails
			// because String.equals(null) returns false.
			lastPayPwd = intent.getStringExtra("payPwd");
			authcode = intent.getStringExtra("authcode");
		}
		init(centerView);
		setListener();
		return centerView;
	}

	private void setListener() {
		et_transparent.addTextChangedListener(new TextWatcher() {
			private int index;// 发生变化的字符位置
			private String beforeStr = null; // 输入内容触发OnTextChanged方法前原始字符串

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The start of the changed range. When typing at the end this is the old length,
				// so entering the third digit gives start 2 and marks the third box.
				index = start;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeStr = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				String afterStr = s.toString();
				// 比较前后字符长度，更新对应位置的显示
				if (beforeStr.length() < afterStr.length()) {
					textViewList.get(index).setText("*");
				} else if (beforeStr.length() > afterStr.length()) {
					textViewList.get(index).setText("");
				} else {
					// Equal lengths mean a replacement or a setText("") on empty text; the box at
					// the start position is blanked.
					textViewList.get(index).setText("");
				}
				// 输入满6位时才可提交
				if (afterStr.length() == 6) {
					btn_confirm_pay_pwd_commit.setClickable(true);
					btn_confirm_pay_pwd_commit
							.setBackgroundResource(R.drawable.btn_login);
				} else {
					btn_confirm_pay_pwd_commit.setClickable(false);
					btn_confirm_pay_pwd_commit
							.setBackgroundResource(R.drawable.btn_no_checkable);
				}
			}
		});
	}

	private void init(View centerView) {
		// Created lazily here and released to null in onDestroy.
		if (textViewList == null) {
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
		btn_confirm_pay_pwd_commit = (Button) centerView
				.findViewById(R.id.btn_confirm_pay_pwd_commit);
		btn_confirm_pay_pwd_commit.setOnClickListener(this);
		btn_confirm_pay_pwd_commit.setVisibility(View.VISIBLE);
		btn_confirm_pay_pwd_commit.setClickable(false);
		btn_confirm_pay_pwd_commit
				.setBackgroundResource(R.drawable.btn_no_checkable);

		et_transparent = (EditText) centerView
				.findViewById(R.id.et_transparent);
		et_transparent.setCursorVisible(false); // 屏蔽系统提供的光标，由六个输入框显示
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume starts from empty boxes. Setting "" also fires the watcher, which blanks
		// box 0 and disables the commit button because the length is 0.
		clearData();
		et_transparent.setText("");
		getFocusavle(et_transparent);
		// 自动弹出软键盘
		final Timer timer = new Timer();
		// The task runs once, 300 ms later, on the Timer's own thread rather than the UI thread,
		// then cancels the timer so that thread ends.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				showSoftInput(et_transparent);
				timer.cancel();
			}

		}, 300);
	}

	private void clearData() {
		et_transparent.setText("");
		tv_set_pay_pwd1.setText("");
		tv_set_pay_pwd2.setText("");
		tv_set_pay_pwd3.setText("");
		tv_set_pay_pwd4.setText("");
		tv_set_pay_pwd5.setText("");
		tv_set_pay_pwd6.setText("");
	}

	private void showSoftInput(EditText editText) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED asks the keyboard to open even though the user did not tap the EditText
		// itself.
		inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is emptied and dropped, so the watcher must not fire after destruction.
		if (textViewList != null) {
			textViewList.clear();
			textViewList = null;
		}
	}

	private void getFocusavle(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			PageManage.goBack();
			break;
		case R.id.tv_set_pay_pwd1:
		case R.id.tv_set_pay_pwd2:
		case R.id.tv_set_pay_pwd3:
		case R.id.tv_set_pay_pwd4:
		case R.id.tv_set_pay_pwd5:
		case R.id.tv_set_pay_pwd6:
			// The boxes only display input, so tapping any of them refocuses the hidden field and
			// reopens the keyboard.
			getFocusavle(et_transparent);
			showSoftInput(et_transparent);
			break;
		case R.id.btn_confirm_pay_pwd_commit:
			// 两次密码一致时提交设置消费密码请求
			String confirmPwd = et_transparent.getText().toString();
			// A match is needed before sending; on a mismatch checkInputPayPwd has already cleared
			// the input and shown a toast.
			boolean isEquals = checkInputPayPwd(confirmPwd);
			if (isEquals) {
				requestSetPayPwd(true, confirmPwd);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 验证确认的密码是否与初次输入的密码一致
	 */
	private boolean checkInputPayPwd(String confirmPwd) {
		boolean isSucces = false;
		// On a mismatch clearData resets the field, which through the watcher disables the commit
		// button until six digits are entered again.
		if (!confirmPwd.equals(lastPayPwd)) {
			clearData();
			DialogUtils.showToast(this,
					getString(R.string.msg_set_new_password_error));
		} else {
			isSucces = true;
		}
		return isSucces;
	}

	/**
	 * 设置消费专用密码
	 * 
	 * @param isShowLoading
	 * @param password
	 */
	private void requestSetPayPwd(boolean isShowLoading, String password) {
		RequestEntity requestEntity = new RequestEntity(
				EBusinessType.setcostpwd, this);
		// "Person/" is set as the URL segment for the setcostpwd business type.
		requestEntity.setUrlCut("Person/");
		MyBean mb = requestEntity.getRequestParam();
		mb.put("user_id", LocalBusiness.getInstance().getUserId(this));
		mb.put("password", password);
		mb.put("authcode", authcode);
		// The only caller passes true here.
		mb.put("_@isShowLoading", isShowLoading);
		// The activity was given to the RequestEntity, and the reply comes back through its
		// onSucceed or onErrorResult overrides below.
		PortBusiness.getInstance().startBusiness(requestEntity, null);
	}

	@Override
	public void onSucceed(EBusinessType businessType, boolean isCache,
			JSONObject response, Object session) {
		super.onSucceed(businessType, isCache, response, session);
		switch (businessType) {
		// Only setcostpwd is handled; the default branch ignores other business types.
		case setcostpwd:
			setFeedbackCostPwdData(response);
			break;

		default:
			break;
		}
	}

	private void setFeedbackCostPwdData(JSONObject response) {
		if (response != null) {
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard was forced open in onResume, so it is hidden explicitly before the page
			// closes.
			imm.hideSoftInputFromWindow(et_transparent.getWindowToken(), 0);
			// 记录已设置消费密码
			UserPreference.setHasCostPwd(this, 1);
			// 清理对应的回退页面
			PageManage.popTobPage();
			// Called twice, matching the two back pages to be cleared, before finish() closes this
			// activity itself.
			PageManage.popTobPage();
			finish();
		}
	}

	@Override
	public void onErrorResult(EBusinessType businessType, String errorCode,
			String errorInfo, Object session) {
		super.onErrorResult(businessType, errorCode, errorInfo, session);
		// errorInfo is shown for any business type, and the typed digits stay in place.
		DialogUtils.showToast(this, errorInfo);
	}
}
