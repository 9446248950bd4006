/*
 * Takes the password step of registration. After at least six characters it writes mobilephone,
 * authcode, the password and login_type 0 into the inputInfo page data, then opens that page while
 * keeping this one. The Next button acts only when canSetPassword is true. That needs non-empty
 * text and isPasswordCheck set, and the text watcher and the iv_set_password_check toggle both
 * update it through setPasswordButton.
 */
package com.app.choumei.hairstyle.view.login;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.DataManage;
import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.view.BaseActivity;

public class SetPasswordActivity extends BaseActivity {

	private LinearLayout layout_back;
	private TextView tv_title;
	
	
	private EditText et_set_password;
	private Button btn_setpwd_register_next;
	
	
	private boolean canSetPassword = false;
	/**
	 * Starts true; while it is false the Next button stays disabled whatever is typed.
	 */
	private boolean isPasswordCheck = true;
	
	
	private String mobilephone = "";
	private String authcode = "";
	
	@Override
	protected View getTopView() {
		View view = getLayoutInflater().inflate(R.layout.view_title, null);
		initTitle(view);
		return view;
	}

	@Override
	protected View getCenterView() {
		View view = getLayoutInflater().inflate(R.layout.activity_set_password, null);
		// initData runs before init here, so phone and code are set before the watcher is
		// attached.
		initData();
		init(view);
		return view;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()) {
		case R.id.iv_set_password_check:
			setCheck();
			break;
		case R.id.layout_back:
			PageManage.goBack();
			break;
		case R.id.btn_setpwd_register_next:
			if(canSetPassword) {
				// Length is checked only on tap: "12345" shows the under-six toast, while "123456"
				// goes on.
				if(et_set_password.getText().toString().length() >=6) {
					// The existing inputInfo bean is looked up and filled in place, so the next
					// page reads these values from it.
					MyBean bean = DataManage.LookupPageData(PageDataKey.inputInfo);
					bean.put("mobilephone", mobilephone);
					bean.put("authcode", authcode);
					bean.put("password", et_set_password.getText().toString());
					bean.put("login_type", 0);
					PageManage.toPageKeepOldPageState(PageDataKey.inputInfo);
				} else {
					DialogUtils.showToast(SetPasswordActivity.this, R.string.password_length_under_6);
				}
				
			}
			break;
		}
	}
	
	private void initTitle(View view) {
		layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(R.string.register);
	}
	
	private void init(View view) {
		et_set_password = (EditText) view.findViewById(R.id.et_set_password);
		et_set_password.addTextChangedListener(passwordWatcher);
		btn_setpwd_register_next = (Button) view.findViewById(R.id.btn_setpwd_register_next);
		btn_setpwd_register_next.setOnClickListener(this);
		btn_setpwd_register_next.setBackgroundResource(R.drawable.btn_no_checkable);
	}
	
	
	private void initData() {
		mobilephone = selfData.getString("mobilephone");
		authcode = selfData.getString("authcode");
	}
	
	/**
	 * Turning the check off disables the button at once; turning it on re-enables only if the
	 * field has text, so an empty field stays disabled.
	 */
	private void setCheck() {
		if(isPasswordCheck) {
			isPasswordCheck = false;
			setPasswordButton(false);
		} else {
			isPasswordCheck = true;
			if(!TextUtils.isEmpty(et_set_password.getText().toString())) {
				setPasswordButton(true);
			}
		}
	}
	
	private TextWatcher passwordWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Empty text always disables; with the check off, non-empty text leaves the button as
			// it is, which is already disabled.
			if(TextUtils.isEmpty(s)) {
				setPasswordButton(false);
			} else {
				if(isPasswordCheck) {
					setPasswordButton(true);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * The one place that sets canSetPassword together with the button background, so the two
	 * cannot drift apart.
	 */
	private void setPasswordButton(boolean isClickable) {
		if(isClickable) {
			canSetPassword = true;
			btn_setpwd_register_next.setBackgroundResource(R.drawable.btn_login);
		} else {
			canSetPassword = false;
			btn_setpwd_register_next.setBackgroundResource(R.drawable.btn_no_checkable);
		}
	}
}
