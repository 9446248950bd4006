/*
 * Shows the steps for confirming an SMS verification code before the user sets a payment password.
 * getCenterView loads the stored phone number, inflates the layout and wires the views, and
 * onResume shows the number masked. Tapping the get-code text requests a code, and a successful
 * reply starts a one-second countdown driven by the handler field, which shares the second counter
 * with the error path. The commit button checks locally that the code has six characters, asks the
 * server to verify it, and on success forwards the typed code to the set-password page as the
 * "authcode" extra.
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
 * 验证码设置支付密码
 */
public class SetPayPwdAuthcode extends BaseActivity{
	private final String AUTHCODE_ERR = "验证码错误";
	private LinearLayout layout_back;
	private TextView tv_title;
	private String phoneNumber;
	private TextView tv_set_pay_pwd_2;//脱敏显示的手机号
	private EditText et_set_pay_pwd_authcode;
	private ImageView iv_set_pay_pwd;
	private TextView tv_set_pay_pwd_authcode;//验证码获取
	private Button btn_set_pay_pwd_commit;
	
	/**
	 * Countdown length the handler restores once a countdown ends; second starts at the same value
	 * and is the live counter that each tick decrements.
	 */
	private final int MAX_SECOND = 60;
	private int second = 60;
	
	@Override
	protected View getTopView() {
		View topView = getLayoutInflater().inflate(R.layout.view_title, null);
		initTile(topView);
		return topView;
	}
	
	private void initTile(View topView){
		layout_back = (LinearLayout) topView.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) topView.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.set_pay_password_title));
	}
	
	@Override
	protected View getCenterView() {
		phoneNumber = UserPreference.getMobilephone(this);
		View centerView = getLayoutInflater().inflate(R.layout.activity_set_pay_pwd_authcode, null);
		init(centerView);
		setListener();
		return centerView;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the first three and the last characters from index 7 on, e.g. 13812345678 becomes
		// 138****5678; phoneNumber must be non-null and at least 7 characters long or substring
		// throws.
		tv_set_pay_pwd_2.setText(phoneNumber.substring(0, 3)+"****"+phoneNumber.substring(7,phoneNumber.length()));
	}

	@Override
	protected void onDestroy() {
		// Drops any pending countdown tick so the callback does not update views after the
		// activity is destroyed.
		handler.removeMessages(0);
		super.onDestroy();
	}

	private void setListener() {
		et_set_pay_pwd_authcode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including the programmatic clear from the clear icon, so
				// the clear icon and commit button always follow whether the field is empty.
				if(!TextUtils.isEmpty(et_set_pay_pwd_authcode.getText().toString())){
					iv_set_pay_pwd.setVisibility(View.VISIBLE);
					btn_set_pay_pwd_commit.setClickable(true);
					btn_set_pay_pwd_commit.setBackgroundResource(R.drawable.btn_login);
				}else {
					iv_set_pay_pwd.setVisibility(View.GONE);
					btn_set_pay_pwd_commit.setClickable(false);
					btn_set_pay_pwd_commit.setBackgroundResource(R.drawable.btn_no_checkable);
				}
			}
		});
	
	}
	
	private void init(View centerView) {
		tv_set_pay_pwd_2 = (TextView) centerView.findViewById(R.id.tv_set_pay_pwd_2);
		et_set_pay_pwd_authcode = (EditText) centerView.findViewById(R.id.et_set_pay_pwd_authcode);
		iv_set_pay_pwd = (ImageView) centerView.findViewById(R.id.iv_set_pay_pwd);
		iv_set_pay_pwd.setOnClickListener(this);
		tv_set_pay_pwd_authcode = (TextView) centerView.findViewById(R.id.tv_set_pay_pwd_authcode);
		tv_set_pay_pwd_authcode.setOnClickListener(this);
		btn_set_pay_pwd_commit = (Button) centerView.findViewById(R.id.btn_set_pay_pwd_commit);
		btn_set_pay_pwd_commit.setOnClickListener(this);
		// Must come after setOnClickListener, because setting a click listener makes the view
		// clickable again; the button stays disabled until the text watcher sees input.
		btn_set_pay_pwd_commit.setClickable(false);
		btn_set_pay_pwd_commit.setBackgroundResource(R.drawable.btn_no_checkable);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			PageManage.goBack();
			break;
		case R.id.tv_set_pay_pwd_authcode:
			UmengCountUtils.onEvent(this, "U4-0-0_DP_2-6-13-1-1");
			requestGetActhcode(true);
			break;
		case R.id.iv_set_pay_pwd:
			et_set_pay_pwd_authcode.setText("");
			break;
		case R.id.btn_set_pay_pwd_commit:
			String authcode = et_set_pay_pwd_authcode.getText().toString();
			checkPwdAuthcode(authcode);
			// The local length check has already shown its toast, so a code that is not six
			// characters ends here without any server call.
			if(authcode.length() != 6)break;
			UmengCountUtils.onEvent(this, "U4-0-0_DP_2-6-13-1-2");
			requestCheckAuthcode(true, authcode);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 验证支付密码验证码
	 * @param authcode
	 */
	private void checkPwdAuthcode(String authcode) {
		if(authcode.length() != 6)DialogUtils.showToast(this, AUTHCODE_ERR);
	}
	
	/**
	 * 认证验证码
	 */
	private void requestCheckAuthcode(boolean isShowLoading,String authcode) {
		RequestEntity requestEntity = new RequestEntity(EBusinessType.checkauthcode, this);
		requestEntity.setUrlCut("Person/");
		MyBean param = requestEntity.getRequestParam();
		param.put("user_id", LocalBusiness.getInstance().getUserId(this));
		param.put("authcode", authcode);
		// The server gets isreg 1 for verifying here and 3 when requesting a code.
		param.put("isreg", 1); 
		param.put("_@isShowLoading", isShowLoading);
		PortBusiness.getInstance().startBusiness(requestEntity, null);
	}

	/**
	 * 请求验证码
	 */
	private void requestGetActhcode(boolean isShowLoading) {
		RequestEntity requestEntity = new RequestEntity(EBusinessType.getauthcode, this);
		requestEntity.setUrlCut("Person/");
		MyBean param = requestEntity.getRequestParam();
		param.put("user_id", LocalBusiness.getInstance().getUserId(this));
		param.put("mobilephone", UserPreference.getMobilephone(this));
		param.put("isreg", 3);
		param.put("_@isShowLoading", isShowLoading);
		PortBusiness.getInstance().startBusiness(requestEntity, null);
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
			DialogUtils.showToast(this, "验证码错误，请重新输入");
			// Ends any running countdown at once: the resend button is enabled again, the pending
			// tick is removed, and second goes back to 60 so the next countdown starts from the
			// full value.
			tv_set_pay_pwd_authcode.setBackgroundResource(R.drawable.btn_sms_check);
			tv_set_pay_pwd_authcode.setText("重新发送");
			tv_set_pay_pwd_authcode.setClickable(true);
			handler.removeMessages(0);
			second = 60;
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onSucceed(EBusinessType businessType, boolean isCache,
			JSONObject json, Object session) {
		super.onSucceed(businessType, isCache, json, session);
		switch (businessType) {
		case getauthcode:
			setFeedbackGetCodeData(json);
			break;
		case checkauthcode:
			setFeedbackCheckAuthcode(json);
			break;
		default:
			break;
		}
	}
	
	private void setFeedbackGetCodeData(JSONObject json){
		if (null == json)return;
	    // Disables the resend text and shows the starting count, e.g. "(60)"; the first tick is
	    // posted one second later.
	    tv_set_pay_pwd_authcode.setBackgroundResource(R.drawable.get_sms_shape_pressed);
		tv_set_pay_pwd_authcode.setText("重新获取("+second+")" );
		tv_set_pay_pwd_authcode.setClickable(false);
		handler.sendEmptyMessageDelayed(0, 1000);
	}
	
	private void setFeedbackCheckAuthcode(JSONObject json){
		if (null == json)return;
		Intent intent = new Intent();
		// The code is read from the field when the response arrives, so it is whatever the field
		// holds at that moment.
		intent.putExtra("authcode", et_set_pay_pwd_authcode.getText().toString());
		PageManage.toPageKeepOldPageState(PageDataKey.setPayPassword, intent);
	}

	/**
	 * Created when the activity object is constructed, so it is bound to the looper of the thread
	 * that creates the activity. The single message code 0 is the countdown tick, and it is also
	 * what onDestroy and the verify-error path remove.
	 */
	private Handler handler = new Handler(new Handler.Callback(){
		
		@Override
		public boolean handleMessage(Message msg) {
			// Counts down from 60: each tick decrements and shows the new value and reposts
			// itself. After "(0)" is shown, the next tick reaches -1, enables the resend text and
			// resets second to MAX_SECOND without reposting, so a full run takes 61 ticks.
			second -- ;
			if(second < 0){
				tv_set_pay_pwd_authcode.setClickable(true);
				tv_set_pay_pwd_authcode.setBackgroundResource(R.drawable.btn_sms_check);
				tv_set_pay_pwd_authcode.setText("重新发送");
				second = MAX_SECOND;
			}else{
				tv_set_pay_pwd_authcode.setText("重新获取(" + second + ")");
				handler.sendEmptyMessageDelayed(0, 1000);
			}
			// Returning false lets the Handler's own handleMessage run as well, which Handler does
			// by default when the callback does not consume the message.
			return false;
		}
	});
}
