/*
 * Runs the first registration step: the user types a phone number, requests an SMS auth code,
 * types the code and has it checked before moving on to the set-password page. Two text watchers
 * keep the canGetValid and canNext flags and the button backgrounds in step with the fields, and
 * onClick sends a request only when the matching flag is true. Replies come back through onSucceed
 * and onErrorResult, switched on the EBusinessType. A sent code starts a one-second countdown on a
 * lazily created Handler, and a passed check stores the phone and code in the setPassword page
 * data before navigating.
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

public class RegisterActivity extends BaseActivity {
	private LinearLayout layout_back;
	private TextView tv_title;
	private EditText et_register_phone;
	private Button btn_register_get_valid;
	private EditText et_register_input_valid;
	private Button btn_register_next;

	/**
	 * Seconds left before another code can be requested; it is reset to 60 when a countdown
	 * starts, when it ends and when a request fails.
	 */
	private int canGetValidTime = 60;
	/**
	 * Created only on the first successful code request; setting it to null also tells any queued
	 * tick to do nothing.
	 */
	private Handler handler;
	/**
	 * Both flags start false, so neither request can be sent until text has been typed.
	 */
	private boolean canGetValid = false;
	private boolean canNext = false;
	// Counts down the resend delay once per second until the code can be requested again
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Trace: from 60 the first tick shows "(59)", and after 60 ticks the count reaches 0,
			// which re-enables the button, restores 60 and stops reposting.
			if (handler != null) {
				canGetValidTime--;
				btn_register_get_valid.setText(getString(R.string.register_get_valid_again) + "(" + canGetValidTime
						+ ")");
				if (canGetValidTime == 0) {
					canGetValid = true;
					btn_register_get_valid.setBackgroundResource(R.drawable.btn_forgetpw_get_valid);
					canGetValidTime = 60;
					btn_register_get_valid.setText(R.string.register_get_valid_again);
				} else {
					// Each tick forces the flag back to false, so typing in the phone field during
					// a countdown opens the button only until the next tick.
					canGetValid = false;
					btn_register_get_valid.setBackgroundResource(R.drawable.btn_register_get_valid_press);
					handler.postDelayed(this, 1000L);
				}
			}
		}
	};
	private TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only emptiness is checked, so any non-empty phone text enables the code request.
			if (TextUtils.isEmpty(s)) {
				canGetValid = false;
				btn_register_get_valid.setBackgroundResource(R.drawable.btn_register_get_valid_press);
			} else {
				canGetValid = true;
				btn_register_get_valid.setBackgroundResource(R.drawable.btn_forgetpw_get_valid);
			}
			// Next is re-evaluated with the new phone text and the current code field.
			setNextButtonClickable(s.toString(), et_register_input_valid.getText().toString());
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
			// Same check as the phone watcher, with the roles of the two fields swapped.
			setNextButtonClickable(et_register_phone.getText().toString(), s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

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
		View view = getLayoutInflater().inflate(R.layout.activity_register, null);
		init(view);
		return view;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A tick that is already posted still runs, but it exits at its null check once handler is
		// cleared.
		runnable = null;
		handler = null;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			PageManage.goBack();
			break;
		case R.id.btn_register_get_valid:
			if (canGetValid) {
				request();
			}
			break;
		case R.id.btn_register_next:
			if (canNext) {
				valid();
			}
			break;
		default:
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
		et_register_phone = (EditText) view.findViewById(R.id.et_register_phone);
		et_register_phone.addTextChangedListener(phoneWatcher);

		btn_register_get_valid = (Button) view.findViewById(R.id.btn_register_get_valid);
		btn_register_get_valid.setOnClickListener(this);
		et_register_input_valid = (EditText) view.findViewById(R.id.et_register_input_valid);
		et_register_input_valid.addTextChangedListener(validWatcher);
		btn_register_next = (Button) view.findViewById(R.id.btn_register_next);
		btn_register_next.setOnClickListener(this);
		// Both buttons start with their disabled look, matching the false flags.
		btn_register_next.setBackgroundResource(R.drawable.btn_no_checkable);
		btn_register_get_valid.setBackgroundResource(R.drawable.btn_register_get_valid_press);
	}

	private void setNextButtonClickable(String phone, String valid) {
		// Next is enabled only when both fields are non-empty, so a typed phone with an empty code
		// leaves it disabled.
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(valid)) {
			canNext = false;
			btn_register_next.setBackgroundResource(R.drawable.btn_no_checkable);

		} else {
			canNext = true;
			btn_register_next.setBackgroundResource(R.drawable.btn_login);
		}
	}

	private void request() {
		RequestEntity entity = new RequestEntity(EBusinessType.getauthcode, this);
		// Both requests use this URL segment and send isreg as 1, and the activity is passed to
		// each RequestEntity.
		entity.setUrlCut("Userlogin/");

		MyBean param = entity.getRequestParam();
		param.put("mobilephone", et_register_phone.getText().toString());
		param.put("isreg", 1);

		PortBusiness business = PortBusiness.getInstance();
		business.startBusiness(entity, null);
	}

	private void valid() {
		RequestEntity entity = new RequestEntity(EBusinessType.checkauthcode, this);
		entity.setUrlCut("Userlogin/");
		MyBean param = entity.getRequestParam();
		param.put("mobilephone", et_register_phone.getText().toString());
		// The phone and code are read from the fields at click time.
		param.put("authcode", et_register_input_valid.getText().toString());
		param.put("isreg", 1);
		PortBusiness business = PortBusiness.getInstance();
		business.startBusiness(entity, null);
	}

	@Override
	public void onSucceed(EBusinessType type, boolean isCache, JSONObject object, Object session) {
		super.onSucceed(type, isCache, object, session);
		switch (type) {
		case checkauthcode:
			// The fields are read again when the reply arrives, so setPassword gets whatever they
			// hold at that moment.
			MyBean data = DataManage.LookupPageData(PageDataKey.setPassword);
			data.put("mobilephone", et_register_phone.getText().toString());
			data.put("authcode", et_register_input_valid.getText().toString());
			PageManage.toPageKeepOldPageState(PageDataKey.setPassword);
			break;
		case getauthcode:
			// The handler is recreated here because a failed request sets it to null.
			if (handler == null) {
				handler = new Handler();
			}
			// Removing pending ticks first keeps a second success from running two countdowns at
			// once.
			handler.removeCallbacks(runnable);
			canGetValidTime = 60;
			DialogUtils.showToast(this, R.string.msg_athout_code_send);
			// The first tick comes one second later and shows 59.
			handler.postDelayed(runnable, 1000);
			break;
		default:
			break;
		}
	}

	@Override
	public void onErrorResult(EBusinessType type, String code, String info, Object session) {
		super.onErrorResult(type, code, info, session);
		switch (type) {
		case checkauthcode:
			DialogUtils.showToast(this, info);
			break;
		case getauthcode:
			DialogUtils.showToast(this, info);
			// A failed request returns the button to its enabled state with the first-time label
			// rather than the "again" label.
			canGetValid = true;
			btn_register_get_valid.setBackgroundResource(R.drawable.btn_forgetpw_get_valid);
			canGetValidTime = 60;
			btn_register_get_valid.setText(R.string.register_get_valid);
			if (handler != null) {
				handler.removeCallbacks(runnable);
			}
			// With the handler gone, any tick already in flight stops, and the next success
			// creates a new handler.
			handler = null;
			break;
		default:
			break;
		}
	}
}
