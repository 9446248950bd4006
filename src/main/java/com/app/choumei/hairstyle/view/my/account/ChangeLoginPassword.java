/*
 * Screen where the signed-in user changes their login password by typing the old password, a new
 * one and a confirmation. Inflating the center view looks up every widget in init and only then
 * attaches the text watchers, which enable the submit button once all three fields have text and
 * show each field's clear icon. Tapping submit runs checkPassword and, if it passes, sends a
 * changepwd request with the user id and both passwords. The result comes back through onSucceed,
 * which shows a toast and goes back, or through onErrorResult, which shows the server message.
 */
package com.app.choumei.hairstyle.view.my.account;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.view.BaseActivity;

import org.json.JSONObject;

/**
 * 修改登录密码
 */
public class ChangeLoginPassword extends BaseActivity {
	private EditText et_old_password, et_new_password, et_affirm_new_password;
	private ImageView iv_old_password, iv_new_password, iv_affirm_new_password;
	private Button btn_chang_login_password;

	private LinearLayout layout_back;
	private TextView tv_title;
	@Override
	protected View getTopView() {
		View view = getLayoutInflater().inflate(R.layout.view_title, null);
		initTile(view);
		return view;
	}
	
	/**
	 * Binds the shared title bar: the back area is routed to onClick, and the title text comes
	 * from a string resource.
	 */
	private void initTile(View view) {
		layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);

		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.change_login_password_title));

	}
	
	@Override
	protected View getCenterView() {
		View view = getLayoutInflater().inflate(R.layout.activity_chang_login_password, null);
		init(view);
		// Must follow init, since the watchers read the EditText, ImageView and Button fields that
		// init assigns.
		setListener();
		return view;
	}

	/**
	 * 为editview监听文字改变，控制控件显示
	 */
	private void setListener() {
		et_old_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Any edit, including a clear from the icon or from checkPassword, refreshes this
			// field's clear icon and re-checks all three fields. The button is enabled only when
			// none is empty.
			@Override
			public void afterTextChanged(Editable s) {
				setDeleteImagVisible(et_old_password, iv_old_password);
				if (!TextUtils.isEmpty(et_old_password.getText().toString())
						&& !TextUtils.isEmpty(et_new_password.getText().toString())
						&& !TextUtils.isEmpty(et_affirm_new_password.getText().toString())) {
					btn_chang_login_password.setClickable(true);
					btn_chang_login_password.setBackgroundResource(R.drawable.btn_login);
				} else {
					btn_chang_login_password.setClickable(false);
					btn_chang_login_password.setBackgroundResource(R.drawable.btn_no_checkable);
				}
			}
		});

		et_new_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same rule as the old-password watcher; each field needs its own watcher so that
				// editing any one of them re-evaluates the button.
				setDeleteImagVisible(et_new_password, iv_new_password);
				if (!TextUtils.isEmpty(et_old_password.getText().toString())
						&& !TextUtils.isEmpty(et_new_password.getText().toString())
						&& !TextUtils.isEmpty(et_affirm_new_password.getText().toString())) {
					btn_chang_login_password.setClickable(true);
					btn_chang_login_password.setBackgroundResource(R.drawable.btn_login);
				} else {
					btn_chang_login_password.setClickable(false);
					btn_chang_login_password.setBackgroundResource(R.drawable.btn_no_checkable);
				}
			}
		});

		et_affirm_new_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setDeleteImagVisible(et_affirm_new_password, iv_affirm_new_password);
				if (!TextUtils.isEmpty(et_old_password.getText().toString())
						&& !TextUtils.isEmpty(et_new_password.getText().toString())
						&& !TextUtils.isEmpty(et_affirm_new_password.getText().toString())) {
					btn_chang_login_password.setClickable(true);
					btn_chang_login_password.setBackgroundResource(R.drawable.btn_login);
				} else {
					btn_chang_login_password.setClickable(false);
					btn_chang_login_password.setBackgroundResource(R.drawable.btn_no_checkable);
				}
			}
		});
	}

	/**
	 * 根据输入内容控制删除按钮显示
	 * @param et_old_phone2
	 * @param iv_cancle2
	 */
	private void setDeleteImagVisible(EditText et_old_phone2, ImageView iv_cancle2) {
		// Shows the clear icon only while the field has text; an empty field hides it with GONE,
		// so it takes up no space.
		if (!TextUtils.isEmpty(et_old_phone2.getText().toString())) {
			iv_cancle2.setVisibility(View.VISIBLE);
		} else {
			iv_cancle2.setVisibility(View.GONE);
		}

	}

	/**
	 * 初始化控件
	 * @param view
	 */
	private void init(View view) {
		et_old_password = (EditText) view.findViewById(R.id.et_old_password);
		iv_old_password = (ImageView) view.findViewById(R.id.iv_old_password);
		iv_old_password.setOnClickListener(this);

		et_new_password = (EditText) view.findViewById(R.id.et_new_password);
		iv_new_password = (ImageView) view.findViewById(R.id.iv_new_password);
		iv_new_password.setOnClickListener(this);

		et_affirm_new_password = (EditText) view.findViewById(R.id.et_affirm_new_password);
		iv_affirm_new_password = (ImageView) view.findViewById(R.id.iv_affirm_new_password);
		iv_affirm_new_password.setOnClickListener(this);

		btn_chang_login_password = (Button) view.findViewById(R.id.btn_chang_login_password);
		btn_chang_login_password.setOnClickListener(this);
		// Comes after setOnClickListener because that call makes a view clickable again; in the
		// other order the button would start out clickable while all fields are empty.
		btn_chang_login_password.setClickable(false);
		btn_chang_login_password.setBackgroundResource(R.drawable.btn_no_checkable);

	}

	@Override
	public void onClick(View v) {
		// The base class gets the click first; the switch below handles only this screen's view
		// ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_old_password:
			et_old_password.setText("");
			break;
		case R.id.iv_new_password:
			et_new_password.setText("");
			break;
		case R.id.iv_affirm_new_password:
			et_affirm_new_password.setText("");
			break;
		case R.id.btn_chang_login_password:
			// The analytics event is logged before validation, so it counts taps that
			// checkPassword later rejects.
			UmengCountUtils.onEvent(ChangeLoginPassword.this, "U4-0-0_W_4-2-3-1-1");
			changeLoginPasswordCommit();
			break;
		case R.id.layout_back:
			PageManage.goBack();
			break;
		default:
			break;
		}

	}

	/**
	 * 验证数据并提交数据
	 */
	private void changeLoginPasswordCommit() {
		// Reading the confirmation field as the new password works because checkPassword only
		// passes when it equals the new-password field.
		String newPassword = et_affirm_new_password.getText().toString();
		String oldPassword = et_old_password.getText().toString();
		if (checkPassword()) {
			requestChangePwd(false, newPassword, oldPassword);
		}
	}

	private boolean checkPassword() {
		boolean b = false;
		String oldPassword = et_old_password.getText().toString();
		String newPassword = et_new_password.getText().toString();
		String affirmPassword = et_affirm_new_password.getText().toString();

		// The checks run in order and only the first failure is shown. Lengths from 6 to 12
		// inclusive pass; for example "abc12" (5 characters) fails here and "abc123" passes.
		if (oldPassword.length() < 6 || oldPassword.length() > 12) {
			DialogUtils.showToast(this, getResources().getString(R.string.old_password_err_msg));
		} else if (newPassword.length() < 6 || newPassword.length() > 12) {
			DialogUtils.showToast(this, getResources().getString(R.string.set_new_pw));
		} else if (!newPassword.equals(affirmPassword)) {
			DialogUtils.showToast(this, getResources().getString(R.string.msg_set_new_password_error));
		} else if (affirmPassword.contains(" ")) {
			DialogUtils.showToast(this, getResources().getString(R.string.contains_null));
			et_old_password.setText("");
			et_new_password.setText("");
			et_affirm_new_password.setText("");
			et_old_password.setFocusable(true);
			et_old_password.setFocusableInTouchMode(true);
			et_old_password.requestFocus();
		} else {
			b = true;
		}
		return b;
	}

	private void requestChangePwd(boolean isShowLoading, String password, String oldPassword) {
		// Request parameters are sent under the Person/ path; the plain-text passwords go in as
		// typed, with no trimming.
		RequestEntity entity = new RequestEntity(EBusinessType.changepwd, this);
		entity.setUrlCut("Person/");
		MyBean rp = entity.getRequestParam();
		rp.put("user_id", LocalBusiness.getInstance().getUserId(this));
		rp.put("password", password);
		rp.put("oldpassword", oldPassword);
		// The value false is passed through under this key, as given by the only caller.
		rp.put("_@isShowLoading", isShowLoading);
		PortBusiness.getInstance().startBusiness(entity, null);

	}

	@Override
	public void onSucceed(EBusinessType eType, boolean isCache, JSONObject resultObj, Object back) {
		super.onSucceed(eType, isCache, resultObj, back);
		switch (eType) {
		// Only the changepwd result is handled here; other business types fall through with no
		// action.
		case changepwd:
			setFeedBackChangePwdData(resultObj);
			break;
		default:
			break;
		}
	}

	/**
	 * 成功修改密码并退到上级页面
	 * @param resultObj
	 */
	private void setFeedBackChangePwdData(JSONObject resultObj) {
		// A null result gives no toast and keeps the user on this screen.
		if (resultObj != null) {
			DialogUtils.showToast(this, getResources().getString(R.string.commit_succeed));
			PageManage.goBack();
		}
	}

	@Override
	public void onErrorResult(EBusinessType eType, String code, String msg, Object back) {
		super.onErrorResult(eType, code, msg, back);
		// The server's message is shown as is for every failed request type, after the base class
		// has handled the error.
		DialogUtils.showToast(this, msg);
	}

}
