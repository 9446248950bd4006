/*
 * Lets a signed-in user set a login password using only a new-password field and a confirmation
 * field, since the old-password row is hidden. getCenterView binds the form and attaches text
 * watchers that enable the submit button only while both fields hold text. A submit click runs
 * checkPassword and, if it passes, sends a modifyinfo request. onSucceed sends a modifyinfo reply
 * to feedbackSetLoginPwd, which records that the user now has a password and leaves the page.
 * onErrorResult shows the server's error text as a toast.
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
import android.widget.RelativeLayout;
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

import org.json.JSONObject;

public class SetLoginPwd extends BaseActivity{
	private LinearLayout layout_back;
	private TextView tv_title;

	private RelativeLayout layout_old_password;
	private EditText et_new_password;
	private ImageView iv_new_password;
	private EditText et_affirm_new_password;
	private ImageView iv_affirm_new_password;
	private Button btn_chang_login_password;

	@Override
	protected View getTopView() {
		View topView = this.getLayoutInflater().inflate(
				R.layout.view_title,
				null);
		// initTile registers this activity as the back layout's click listener, so back clicks
		// arrive in onClick under R.id.layout_back.
		initTile(topView);
		return topView;
	}

	private void initTile(View topView) {
		layout_back = (LinearLayout) topView
				.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) topView.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.set_login_password));
	}
	
	@Override
	protected View getCenterView() {
		View centerView = this.getLayoutInflater().inflate(
				R.layout.activity_chang_login_password,
				null);
		// init must run before setListener, because the watchers read fields that init assigns;
		// swapping the two calls would dereference null fields.
		init(centerView);
		setListener();
		return centerView;
	}
	
	/**
	 * Both watchers apply the same rule and re-read both fields, because an edit to either one can
	 * change the outcome. For example, new "abc" with an empty confirmation disables the button,
	 * and typing "a" into the confirmation enables it.
	 */
	private void setListener() {
		et_new_password.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			public void afterTextChanged(Editable s) {
				setDeleteImagVisible(et_new_password,iv_new_password);
				if(TextUtils.isEmpty(et_new_password.getText().toString()) || TextUtils.isEmpty(et_affirm_new_password.getText().toString())) {
					// Making the button unclickable and swapping its background keeps the button's
					// behaviour and look in step.
					btn_chang_login_password.setClickable(false);
					btn_chang_login_password.setBackgroundResource(R.drawable.btn_no_checkable);
				} else {
					btn_chang_login_password.setClickable(true);
					btn_chang_login_password.setBackgroundResource(R.drawable.btn_login);
				}
			}
		});
		
		et_affirm_new_password.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			public void afterTextChanged(Editable s) {
				setDeleteImagVisible(et_affirm_new_password,iv_affirm_new_password);
				if(TextUtils.isEmpty(et_new_password.getText().toString()) || TextUtils.isEmpty(et_affirm_new_password.getText().toString())) {
					btn_chang_login_password.setClickable(false);
					btn_chang_login_password.setBackgroundResource(R.drawable.btn_no_checkable);
				} else {
					btn_chang_login_password.setClickable(true);
					btn_chang_login_password.setBackgroundResource(R.drawable.btn_login);
				}
			}
		});
	}
	
	/**
	 * The clear icon is VISIBLE only while its field has text and GONE when the field is empty, so
	 * it takes no layout space then.
	 */
	private void setDeleteImagVisible(EditText et,ImageView iv) {
		if(!TextUtils.isEmpty(et.getText().toString())) {
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}
	}
	
	private void init(View centerView) {
		layout_old_password = (RelativeLayout) centerView.findViewById(R.id.layout_old_password);
		// The old-password row and its divider line are both hidden, so only the new and
		// confirmation fields remain.
		layout_old_password.setVisibility(View.GONE);
		ImageView tv_my_line = (ImageView) centerView.findViewById(R.id.tv_my_line);
		tv_my_line.setVisibility(View.GONE);
		
		et_new_password = (EditText)centerView.findViewById(R.id.et_new_password);
		iv_new_password = (ImageView)centerView.findViewById(R.id.iv_new_password);
		iv_new_password.setOnClickListener(this);
		et_affirm_new_password = (EditText)centerView.findViewById(R.id.et_affirm_new_password);
		iv_affirm_new_password = (ImageView)centerView.findViewById(R.id.iv_affirm_new_password);
		iv_affirm_new_password.setOnClickListener(this);
		btn_chang_login_password = (Button) centerView.findViewById(R.id.btn_chang_login_password);
		btn_chang_login_password.setText(getString(R.string.commit_succeed_submit));
		btn_chang_login_password.setOnClickListener(this);
		// The button starts disabled to match the empty fields, and the watchers then keep it
		// updated.
		btn_chang_login_password.setClickable(false);
		btn_chang_login_password.setBackgroundResource(R.drawable.btn_no_checkable);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()) {
		case R.id.iv_new_password :
			// Setting empty text fires that field's afterTextChanged, which hides the icon and
			// disables the button.
			et_new_password.setText("");
			break;
		case R.id.iv_affirm_new_password :
			et_affirm_new_password.setText("");
			break;
		case R.id.btn_chang_login_password :
			setLoginPwdCommit();
			break;
		case R.id.layout_back :
			PageManage.goBack();
			break;
		}
	}
	
	private void setLoginPwdCommit() {
		String new_pwd = et_new_password.getText().toString();
		String affirm_new_pwd = et_affirm_new_password.getText().toString();
		// The request is sent only when validation passes, and always with isShowLoading false.
		if(checkPassword(new_pwd, affirm_new_pwd)) {
			requestSetLoginPwd(false, new_pwd, affirm_new_pwd);
		}
	}
	
	/**
	 * Rules are checked in order: the new password's length must be 6 to 12 inclusive, then the
	 * two entries must match, then there must be no spaces. Because equality is checked first,
	 * testing the confirmation for spaces covers both fields. For example, "abc12" fails on length
	 * only. "abc 123" typed into both fields passes the first two checks, hits the space check,
	 * and both fields are cleared with focus returned to the first.
	 */
	private boolean checkPassword(String new_pwd,String affirm_new_pwd) {
		boolean result = false;
		if(new_pwd.length()<6 || new_pwd.length()>12){
			DialogUtils.showToast(SetLoginPwd.this, getResources().getString(
					R.string.set_new_pw));
		}else if(!new_pwd.equals(affirm_new_pwd)){
			DialogUtils.showToast(SetLoginPwd.this, getResources().getString(
					R.string.msg_set_new_password_error));
		}else if(affirm_new_pwd.contains(" ")){
			DialogUtils.showToast(SetLoginPwd.this, getResources().getString(R.string.contains_null));
			et_new_password.setText("");
			et_affirm_new_password.setText("");
			et_new_password.setFocusable(true);
			et_new_password.setFocusableInTouchMode(true);
			et_new_password.requestFocus();
		}else{
			result = true;
		}
		return result;
	}
	
	/**
	 *	@Title: requestSetLoginPwd 
	 *	@Description: 请求设置登录密码
	 *	@param @param isShowLoading 是否显示等待框
	 *	@param @param new_pwd 新密码
	 *	@param @param aaffirm_new_pwd 确认密码
	 */
	
	private void requestSetLoginPwd(boolean isShowLoading,String new_pwd,String aaffirm_new_pwd) {
		RequestEntity requestEntity = new RequestEntity(EBusinessType.modifyinfo, this);
		// The request carries the Person/ URL segment and the modifyinfo business type, which
		// onSucceed matches on.
		requestEntity.setUrlCut("Person/");
		MyBean mBean = requestEntity.getRequestParam();
		mBean.put("user_id",LocalBusiness.getInstance().getUserId(this));
		// Only the confirmation value is sent, which equals the new password once checkPassword
		// has passed.
		mBean.put("password", aaffirm_new_pwd);
		mBean.put("_@isShowLoading", isShowLoading);
		PortBusiness.getInstance().startBusiness(requestEntity, null);
	}
	
	public void onSucceed(EBusinessType requestBusinessName,
			boolean isCache, JSONObject data, Object session) {
		super.onSucceed(requestBusinessName, isCache, data, session);
		// Only modifyinfo replies get extra handling here; any other type is left to the
		// superclass.
		switch(requestBusinessName) {
		case modifyinfo :
			feedbackSetLoginPwd(data);
			break;
		}
	}
	
	/**
	 *	@Title: feedbackSetLoginPwd 
	 *	@Description: 设置登录密码请求反馈 
	 *	@param @param data
	 */
	
	private void feedbackSetLoginPwd(JSONObject data) {
		// A null payload does nothing: no flag is stored, no toast is shown and the page stays
		// open.
		if(data != null) {
			// Stores 1 as the user's has-password flag before leaving the page.
			UserPreference.setHasPwd(this, 1);
			DialogUtils.showToast(this, getResources().getString(R.string.commit_succeed));
			PageManage.goBack();
		}
	}
	
	public void onErrorResult(EBusinessType methodType, String errorNo,
			String errorInfo, Object session) {
		super.onErrorResult(methodType, errorNo, errorInfo, session);
		// The error text is shown as a toast for any request type, after the superclass has
		// handled the error.
		DialogUtils.showToast(SetLoginPwd.this, errorInfo);
	}

}
