/*
 * Confirms the currently bound phone number with an SMS code before moving on to bind a new one.
 * getCenterView inflates the layout, wires the listeners and reads the stored number, which
 * onResume masks for display. Requesting a code sends a request, and a successful reply starts a
 * one-second handler countdown that blocks resending. Submitting the typed code sends a check
 * request; success opens the new-number page with that code, and failure resets the countdown.
 */
package com.app.choumei.hairstyle.view.my.account;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.util.UserPreference;
import com.app.choumei.hairstyle.view.BaseActivity;

import org.json.JSONObject;

/**
 * 发型设计 更换绑定分手机号Activity
 */
public class ChangeMobliePhone extends BaseActivity {

	/** title_view */
	private LinearLayout layout_back;
	private TextView tv_title;
	/** center_view */
	private TextView tv_chang_binding_2;
	private EditText et_sms_checking_code;
	private TextView tv_get_sms;
	private Button btn_check_commit;
	private ImageView iv_get_sms;

	/** 验证码重新发送 有效时间 */
	private final int MAX_SECOND = 60;
	/**
	 * Seconds left before a resend is allowed. The handler, the success path and the error path
	 * all share it, and it returns to MAX_SECOND when the countdown ends or a check fails.
	 */
	private int second = 60;
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The decrement comes before the check. The label therefore reads 60 at once, then 59
			// down to 0, and resets one tick after showing 0, about 61 seconds in total.
			second--;
			if (second >= 0) {
				tv_get_sms.setText("重新获取(" + second + ")");
				// Each tick schedules the next one, so the countdown runs until second drops below
				// zero.
				handler.sendEmptyMessageDelayed(0, 1000);
			} else {
				tv_get_sms.setClickable(true);
				tv_get_sms.setBackgroundResource(R.drawable.btn_sms_check);
				tv_get_sms.setText("重新发送");
				second = MAX_SECOND;
			}
			return false;
		}
	});
	
	private String mobilephone;
	private String authcode;
	@Override
	protected View getTopView() {
		View titleView = getLayoutInflater().inflate(R.layout.view_title, null);
		
		initTile(titleView);
		
		return titleView;
	}
	private void initTile(View titleView) {
		layout_back = (LinearLayout) titleView.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) titleView.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.safe_check));
	}

	@Override
	protected View getCenterView() {
		View centerView = getLayoutInflater().inflate(
				R.layout.activity_change_has_binding, null);
		
		init(centerView);
		
		setListener();
		
		// onResume masks this value and requestGetAuthcode sends it, so both need it set here
		// first.
		mobilephone = UserPreference.getMobilephone(this);
		
		return centerView;
	}
	
	private void setListener() {
		et_sms_checking_code.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Commit and the clear icon are enabled only while the field holds text. Deleting
				// the last character disables them again.
				if (!TextUtils.isEmpty(et_sms_checking_code.getText().toString())) {
					btn_check_commit.setClickable(true);
					btn_check_commit.setBackgroundResource(R.drawable.btn_login);
					iv_get_sms.setVisibility(View.VISIBLE);
				} else {
					btn_check_commit.setClickable(false);
					btn_check_commit.setBackgroundResource(R.drawable.btn_no_checkable);
					iv_get_sms.setVisibility(View.GONE);
				}
			}
		});
	}
	private void init(View centerView) {
		tv_chang_binding_2 = (TextView) centerView.findViewById(R.id.tv_chang_binding_2);
		tv_get_sms = (TextView) centerView.findViewById(R.id.tv_get_sms);
		tv_get_sms.setOnClickListener(this);
		btn_check_commit = (Button) centerView.findViewById(R.id.btn_check_commit);
		btn_check_commit.setOnClickListener(this);
		// Commit starts disabled until the text watcher sees input.
		btn_check_commit.setClickable(false);
		btn_check_commit.setBackgroundResource(R.drawable.btn_no_checkable);
		et_sms_checking_code = (EditText) centerView.findViewById(R.id.et_sms_checking_code);
		iv_get_sms = (ImageView) centerView.findViewById(R.id.iv_get_sms);
		iv_get_sms.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Keeps the first three characters and everything from index 7 on, replacing indices 3 to
		// 6 with four asterisks. For example, 13812345678 becomes 138****5678. The stored number
		// must have at least seven characters, or substring throws.
		tv_chang_binding_2.setText(new StringBuilder(mobilephone.substring(0, 3)).append("****").append(mobilephone.substring(7, mobilephone.length())).toString());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_get_sms:
			// 获取验证码
			requestGetAuthcode(true);
			break;
		case R.id.iv_get_sms:
			// 清除获取到的验证码
			et_sms_checking_code.setText("");
			break;
		case R.id.btn_check_commit:
			// 提交验证码
			UmengCountUtils.onEvent(this, "U4-0-0_DP_2-6-13-1-3");
			// Kept in a field so setFeedbackCheckedData can forward the same code once the check
			// succeeds.
			authcode = et_sms_checking_code.getText().toString();
			requestCheckAuthcode(true, authcode);
			break;
		case R.id.layout_back:
			// 返回上一个界面
			PageManage.goBack();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 验证码验证
	 * @param isShowLoading
	 * @param authcode
	 */
	private void requestCheckAuthcode(boolean isShowLoading, String authcode) {
		// The reply arrives through onSucceed or onErrorResult, routed by
		// EBusinessType.checkauthcode, and no session object is passed.
		RequestEntity request = new RequestEntity(EBusinessType.checkauthcode, this);
		request.setUrlCut("Person/");
		MyBean params = request.getRequestParam();
		params.put("user_id", LocalBusiness.getInstance().getUserId(this)); // 登录用户id
		params.put("authcode", authcode); // 验证码
		params.put("_@isShowLoading", isShowLoading);
		PortBusiness.getInstance().startBusiness(request, null);
	}
	
	/**
	 * 验证码获取
	 * @param isShowLoading
	 */
	private void requestGetAuthcode(boolean isShowLoading) {
		// The reply is routed back by EBusinessType.getauthcode, with mobilephone as the number to
		// text.
		RequestEntity request = new RequestEntity(EBusinessType.getauthcode, this);
		request.setUrlCut("Person/");
		MyBean params = request.getRequestParam();
		params.put("user_id", LocalBusiness.getInstance().getUserId(this)); // 登录用户id
		params.put("mobilephone", mobilephone); // 分手机号
		params.put("isreg", 0); // 是否为注册短信（0 否 1是）
		params.put("_@isShowLoading", isShowLoading);
		PortBusiness.getInstance().startBusiness(request, null);
	}
	
	@Override
	public void onSucceed(EBusinessType businessType, boolean isCache,
			JSONObject response, Object session) {
		super.onSucceed(businessType, isCache, response, session);
		// Each request type has its own handler. Other types fall through to the base class only.
		switch (businessType) {
		case getauthcode:
			setFeedbackGetData(response);
			break;
		case checkauthcode:
			setFeedbackCheckedData(response);
			break;
		default:
			break;
		}
	}
	
	private void setFeedbackCheckedData(JSONObject response) {
		// A null response is ignored, so no navigation happens.
		if (response != null) {
			Intent in = new Intent();
			in.putExtra("oldauthcode", authcode);
			// The code that was checked travels to the next page under the extra "oldauthcode".
			PageManage.toPageKeepOldPageState(PageDataKey.bindingNewMobliePhone, in);
		}
	}
	
	private void setFeedbackGetData(JSONObject response) {
		if (response != null) {
			tv_get_sms.setBackgroundResource(R.drawable.get_sms_shape_pressed);
			// Shows the starting count at once, 60 on a first request, and the handler updates it
			// after one second. Disabling the control stops a second request while the countdown
			// runs.
			tv_get_sms.setText("重新获取(" + second + ")");
			tv_get_sms.setClickable(false);
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}
	
	@Override
	public void onErrorResult(EBusinessType businessType, String errorCode,
			String errorInfo, Object session) {
		super.onErrorResult(businessType, errorCode, errorInfo, session);
		switch (businessType) {
		case getauthcode:
			DialogUtils.showToast(this, errorInfo);
			break;
		case checkauthcode:
			// A failed check ends the countdown so the user can request a fresh code right away.
			DialogUtils.showToast(this, "验证码错误，请重新输入");
			
			tv_get_sms.setBackgroundResource(R.drawable.btn_sms_check);
			tv_get_sms.setText("重新发送");
			tv_get_sms.setClickable(true);
			// Without removing the pending tick, the reset count would keep decreasing while the
			// control looks clickable again.
			handler.removeMessages(0);
			second = MAX_SECOND;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops any pending tick so the handler does not update views after the activity is
		// destroyed.
		handler.removeMessages(0);
		super.onDestroy();
	}
}
