/*
 * Runs a forgot-password screen: the user enters a phone number, requests a verification code,
 * then has the code checked before moving to the set-new-password page. Text watchers on the two
 * fields set the canGetValid and canValid flags, and onClick checks them before sending
 * getauthcode or checkauthcode requests through PortBusiness. A successful code request starts a
 * Handler-driven countdown from 60 that ticks once per second, and isGettingValid blocks further
 * requests until it ends. Errors and cancels reset these flags. A successful check stores the
 * phone and code in the setNewPassword page data and navigates there.
 */
package com.app.choumei.hairstyle.view.login;

import android.os.Handler;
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
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.view.BaseActivity;

import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {
	private LinearLayout layout_back;
	private TextView tv_title;
	private Button btn_forgetpw_get_valid;
	private EditText et_forgetpw_input_phone_num;
	private EditText et_forgetpw_input_valid;
	private Button btn_forgetpw_valid;
	
	/**
	 * Follows whether the phone field is non-empty, and each countdown tick forces it false;
	 * onClick requires it true and isGettingValid false.
	 */
	private boolean canGetValid = false;
	private boolean canValid = false;
	/**
	 * Seconds left in the countdown; set back to 60 when it reaches zero or the code request
	 * fails.
	 */
	private int canGetValidTime = 60;
	/**
	 * True from the tap that sends a code request until the countdown ends, the request fails or
	 * it is cancelled, so repeated taps send no duplicate request even if the phone text is edited
	 * meanwhile.
	 */
	private boolean isGettingValid = false;
	
	/**
	 * Created lazily on the first successful code request; cleared in onDestroy and on a code
	 * request error.
	 */
	private Handler handler;
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// A cleared handler makes a pending run do nothing and not repost, which stops the
			// loop. Example: the first run, one second after success, shows (59); the sixtieth run
			// reaches 0, replaces the text with the plain label, re-enables requests and restores
			// 60 without reposting.
			if (handler != null) {
				canGetValidTime--;
				btn_forgetpw_get_valid.setText(getString(R.string.register_get_valid_again) + "(" + canGetValidTime + ")");
				if (canGetValidTime == 0) {
					canGetValid = true;
					isGettingValid = false;
					btn_forgetpw_get_valid.setBackgroundResource(R.drawable.btn_forgetpw_get_valid);
					canGetValidTime = 60;
					btn_forgetpw_get_valid.setText(R.string.register_get_valid_again);
				} else {
					canGetValid = false;
					btn_forgetpw_get_valid.setBackgroundResource(R.drawable.btn_register_get_valid_press);
					handler.postDelayed(this, 1000);
				}
			}
		}
	};
	@Override
	protected View getTopView() {
		View view = getLayoutInflater().inflate(R.layout.view_title, null);
		initTitle(view);
		return view;
	}
	@Override
	protected View getCenterView() {
		View view = getLayoutInflater().inflate(R.layout.activity_forget_password, null);
		init(view);
		return view;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A run already queued still executes, but it finds handler null and returns without
		// touching the views.
		runnable = null;
		handler = null;
	};
	/* (non-Javadoc)
	 * @see com.app.choumei.hairstyle.view.BaseActivity#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_forgetpw_get_valid: 
			// isGettingValid is set before the request goes out, so a second tap before the
			// response is ignored.
			if (canGetValid && !isGettingValid) {
				isGettingValid = true;
				request();
			}
			break;
		case R.id.btn_forgetpw_valid:
			if (canValid) {
				valid();
			}
			break;
		case R.id.layout_back:
			PageManage.goBack();
			break;
		default:
			break;
		}
	}
	private void initTitle(View v) {
		layout_back = (LinearLayout) v.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) v.findViewById(R.id.tv_title);
		tv_title.setText(R.string.login_get_pw);
	}
	private void init(View v) {
		btn_forgetpw_get_valid = (Button) v.findViewById(R.id.btn_forgetpw_get_valid);
		btn_forgetpw_get_valid.setOnClickListener(this);
		et_forgetpw_input_phone_num = (EditText) v.findViewById(R.id.et_forgetpw_input_phone_num);
		et_forgetpw_input_phone_num.addTextChangedListener(phoneWatcher);
		et_forgetpw_input_valid = (EditText) v.findViewById(R.id.et_forgetpw_input_valid);
		et_forgetpw_input_valid.addTextChangedListener(validWatcher);
		btn_forgetpw_valid = (Button) v.findViewById(R.id.btn_forgetpw_valid);
		btn_forgetpw_valid.setOnClickListener(this);
		
		// Both buttons start with the background the code button uses when it cannot be used,
		// matching the initial false flags. The check button moves to its own drawables on the
		// first edit, through setValidClickable.
		btn_forgetpw_get_valid.setBackgroundResource(R.drawable.btn_register_get_valid_press);
		btn_forgetpw_valid.setBackgroundResource(R.drawable.btn_register_get_valid_press);
	}
	private TextWatcher phoneWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any non-empty text enables the code button; the number's format and length are not
			// checked.
			if (TextUtils.isEmpty(s)) {
				canGetValid = false;
				btn_forgetpw_get_valid.setBackgroundResource(R.drawable.btn_register_get_valid_press);
			} else {
				canGetValid = true;
				btn_forgetpw_get_valid.setBackgroundResource(R.drawable.btn_forgetpw_get_valid);
			}
			// Each watcher passes its own fresh text plus the other field's current text, so the
			// check button reflects both fields after every edit.
			setValidClickable(s.toString(), et_forgetpw_input_valid.getText().toString());
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private TextWatcher validWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			setValidClickable(et_forgetpw_input_phone_num.getText().toString(), s.toString());
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * canValid ends up true only when both strings are non-empty.
	 */
	private void setValidClickable(String username, String valid) {
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(valid)) {
			canValid = false;
			btn_forgetpw_valid.setBackgroundResource(R.drawable.btn_no_checkable);
		} else {
			canValid = true;
			btn_forgetpw_valid.setBackgroundResource(R.drawable.btn_login);
		}
	}
	
	/**
	 * The countdown does not start here; it starts only when onSucceed receives the getauthcode
	 * response.
	 */
	private void request() {
		RequestEntity entity = new RequestEntity(EBusinessType.getauthcode, this);
		entity.setUrlCut("Userlogin/");
		MyBean mb = entity.getRequestParam();
		mb.put("mobilephone", et_forgetpw_input_phone_num.getText().toString());
		mb.put("isreg", 0);
		PortBusiness.getInstance().startBusiness(entity, null);
	}
	
	/**
	 * onSucceed reads the same two fields again to pass them on, so text edited while this request
	 * is pending is what gets forwarded.
	 */
	private void valid() {
		RequestEntity entity = new RequestEntity(EBusinessType.checkauthcode, this);
		entity.setUrlCut("Userlogin/");
		MyBean mb = entity.getRequestParam();
		mb.put("mobilephone", et_forgetpw_input_phone_num.getText().toString());
		mb.put("authcode", et_forgetpw_input_valid.getText().toString());
		mb.put("isreg", 0);
		PortBusiness.getInstance().startBusiness(entity, null);
	}

	/* (non-Javadoc)
	 * @see com.app.choumei.hairstyle.view.BaseActivity#onSucceed(com.app.choumei.hairstyle.business.EBusinessType, boolean, org.json.JSONObject, java.lang.Object)
	 */
	@Override
	public void onSucceed(EBusinessType type, boolean isCache,
			JSONObject dataI, Object object) {
		super.onSucceed(type, isCache, dataI, object);
		switch (type) {
		case getauthcode: 
			// An error nulls the handler, so a new one is made here. Each success posts the
			// runnable once, one second ahead, and the runnable then reposts itself.
			if (handler == null) {
				handler = new Handler();
			}
			handler.postDelayed(runnable, 1000);
			break;
		case checkauthcode:
			// The next page gets phone and code through the shared setNewPassword page data. This
			// page's state is kept, so going back returns here.
			MyBean mybean = DataManage.LookupPageData(PageDataKey.setNewPassword);
			mybean.put("mobilephone", et_forgetpw_input_phone_num.getText().toString());
			mybean.put("authcode", et_forgetpw_input_valid.getText().toString());
			PageManage.toPageKeepOldPageState(PageDataKey.setNewPassword);
			break;
		default:
			break;
		}
	}
	@Override
	public void onCancel(EBusinessType type, Object object) {
		super.onCancel(type, object);
		// Only a cancelled code request releases the lock; no countdown exists to stop, since it
		// starts only on success.
		if (type == EBusinessType.getauthcode) {
			isGettingValid = false;
		}
	}
	/* (non-Javadoc)
	 * @see com.app.choumei.hairstyle.view.BaseActivity#onErrorResult(com.app.choumei.hairstyle.business.EBusinessType, java.lang.String, java.lang.String, java.lang.Object)
	 */
	@Override
	public void onErrorResult(EBusinessType type, String code, String msg,
			Object object) {
		super.onErrorResult(type, code, msg, object);
		switch (type) {
		case getauthcode:
			DialogUtils.showToast(this, msg);
			// Undoes everything the countdown sets: flags, background, the 60-second count and the
			// label. Nulling handler stops any pending run at its null check, and the next success
			// creates a fresh Handler.
			canGetValid = true;
			isGettingValid = false;
			btn_forgetpw_get_valid.setBackgroundResource(R.drawable.btn_forgetpw_get_valid);
			canGetValidTime = 60;
			btn_forgetpw_get_valid.setText(R.string.login_forgetpw_get_valid);
			handler = null;
			break;
		case checkauthcode:
			// A fixed message is shown here instead of the msg passed in.
			DialogUtils.showToast(this, R.string.msg_phone_valid_faild);
			break;
		default:
			break;
		}
	}
}
