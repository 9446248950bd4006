/*
 * Lets a user who already holds a phone number and auth code choose a new password. Each of the
 * two text watchers re-checks both fields on every edit and keeps canFinish and the finish
 * button's background in step. A tap then sends a changepwd request only when neither field is
 * empty and the two texts match. A successful response saves the returned user, sets the push
 * alias, goes back to the my page and starts a message request.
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

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.util.UserPreference;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONObject;

public class SetNewPasswordActivity extends BaseActivity {

	private EditText et_new_pw;
	private EditText et_new_pw_confirm;
	private Button btn_new_pw_finish;
	
	private LinearLayout layout_back;
	private TextView tv_title;
	
	private String mobilephone = "";
	private String authcode = "";
	
	/**
	 * True only while both password fields hold text; onClick reads it so that taps on the
	 * greyed-out button do nothing.
	 */
	private boolean canFinish = false;
	
	@Override
	protected View getTopView() {
		View view = getLayoutInflater().inflate(R.layout.view_title, null);
		initTitle(view);
		return view;
	}

	@Override
	protected View getCenterView() {
		View view = getLayoutInflater().inflate(R.layout.activity_set_new_password, null);
		// Here init runs before initData, so the watchers are attached before mobilephone and
		// authcode are read.
		init(view);
		initData();
		return view;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			PageManage.goBack();
			break;
		case R.id.btn_new_pw_finish:
			// The analytics event is logged on every tap, even when canFinish is false and nothing
			// else happens.
			UmengCountUtils.onEvent(SetNewPasswordActivity.this, "U4-0-0_DL_1-5-1");
			if(canFinish) {
				validReuqest();
			}
			break;
		}
	}
	
	private void initTitle(View view) {
		layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(R.string.set_new_password);
	}
	
	private void init(View view) {
		et_new_pw = (EditText) view.findViewById(R.id.et_new_pw);
		et_new_pw.addTextChangedListener(newPWWatcher);
		et_new_pw_confirm = (EditText) view.findViewById(R.id.et_new_pw_confirm);
		et_new_pw_confirm.addTextChangedListener(newPWConfirmWatcher);
		btn_new_pw_finish = (Button) view.findViewById(R.id.btn_new_pw_finish);
		btn_new_pw_finish.setOnClickListener(this);
		btn_new_pw_finish.setBackgroundResource(R.drawable.btn_no_checkable);
	}
	
	private void initData() {
		// These values come from selfData and are sent unchanged in request; they start as empty
		// strings before this runs.
		mobilephone = selfData.getString("mobilephone");
		authcode = selfData.getString("authcode");
	}
	
	/**
	 * 密码输入框
	 */
	private TextWatcher newPWWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only the edited field arrives as s, so the other field is read directly; typing "a"
			// while the confirm field is empty still leaves canFinish false.
			setFinishClickable(s.toString(), et_new_pw_confirm.getText().toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	};
	
	/**
	 * 确认密码输入框
	 */
	private TextWatcher newPWConfirmWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			setFinishClickable(et_new_pw.getText().toString(), s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	};
	
	/**
	 * 判断完成是否可以点击
	 * @param newPw
	 * @param newPwConfirm
	 */
	private void setFinishClickable(String newPw, String newPwConfirm) {
		if(TextUtils.isEmpty(newPw) || TextUtils.isEmpty(newPwConfirm)) {
			canFinish = false;
			btn_new_pw_finish.setBackgroundResource(R.drawable.btn_no_checkable);
		} else {
			canFinish = true;
			btn_new_pw_finish.setBackgroundResource(R.drawable.btn_login);
		}
	}
	
	private void validReuqest() {
		String newPw = et_new_pw.getText().toString();
		String newPwConfirm = et_new_pw_confirm.getText().toString();
		// A mismatch shows a toast and sends nothing; both fields keep their text for correction.
		if(!TextUtils.equals(newPw, newPwConfirm)) {
			DialogUtils.showToast(SetNewPasswordActivity.this, R.string.msg_set_new_password_error);
		} else {
			request();
		}
	}
	
	private void request() {
		// The changepwd type is what routes the reply to the matching case in onSucceed or
		// onErrorResult.
		RequestEntity entity = new RequestEntity(EBusinessType.changepwd, this);
		entity.setUrlCut("Userlogin/");
		MyBean bean = entity.getRequestParam();
		bean.put("mobilephone", mobilephone);
		bean.put("authcode", authcode);
		// The password is read from the field again at send time rather than taken from
		// validReuqest.
		bean.put("password", et_new_pw.getText().toString());
		PortBusiness.getInstance().startBusiness(entity, null);
	}
	
	/**
	 * 存储用户信息
	 * @param response
	 */
	private void setUserData(JSONObject response) {
		// With a null response nothing is saved and the page stays open, though the success toast
		// has already been shown.
		if(response == null) {
			return;
		}
		// With no "user" object there is no save and no navigation; optString gives "" and optInt
		// gives 0 for missing keys.
		JSONObject user = response.optJSONObject("user");
		if(user != null) {
			UserPreference.saveUser(this, user.optString("user_id"), user.optString("uatoken"), user.optString("nickname"), user.optString("img"), user.optString("grade"), user.optString("mobilephone"), user.optString("username"), 
					user.optInt("sex"), user.optInt("hair_type"), user.optString("area"), user.optString("birthday"), user.optInt("money"), user.optInt("growth"));
			// The alias uses the user id read back through LocalBusiness, so saveUser must run
			// first for it to hold the new id.
			MiPushClient.setAlias(this, LocalBusiness.getInstance().getUserId(this), null);
			PageManage.goBack2PageDataKey(PageDataKey.my);
			LocalBusiness.getInstance().requestMsg(this, null);
		}
	}
	
	@Override
	public void onSucceed(EBusinessType eBusinessType, boolean isCache, JSONObject response, Object session) {
		super.onSucceed(eBusinessType, isCache, response, session);
		switch(eBusinessType) {
		case changepwd:
			// The toast comes before setUserData, so it shows even when the response carries no
			// user.
			DialogUtils.showToast(SetNewPasswordActivity.this, R.string.msg_set_new_password_success);
			setUserData(response);
			break;
		}
	}
	
	@Override
	public void onErrorResult(EBusinessType eBusinessType, String code, String error, Object session) {
		super.onErrorResult(eBusinessType, code, error, session);
		switch(eBusinessType) {
		case changepwd:
			// The error text from the callback is shown as given.
			DialogUtils.showToast(SetNewPasswordActivity.this, error);
			break;
		}
	}

}
