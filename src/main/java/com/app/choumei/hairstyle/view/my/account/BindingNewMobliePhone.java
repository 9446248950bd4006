/*
 * Runs the screen where a user binds a new mobile phone number: the user enters the number,
 * requests an SMS code, then submits the number with that code. Two text watchers enable the
 * submit button only while both fields are non-empty, and the send-code button only while the
 * number field has text and no countdown is running. A valid number starts a getauthcode request.
 * Its success starts a 60-step countdown driven by the handler. The bind request also sends the
 * old-phone code received in the launching intent. On success the number is saved to preferences
 * and the page closes; on failure the countdown is cancelled.
 */
package com.app.choumei.hairstyle.view.my.account;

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

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.UserPreference;
import com.app.choumei.hairstyle.view.BaseActivity;

import org.json.JSONObject;

public class BindingNewMobliePhone extends BaseActivity {

	//标题
	private LinearLayout layout_back;
	private TextView tv_title;

	private EditText et_new_phone_number;
	private ImageView iv_clc_new_phone_number;
	private EditText et_sms_checking_code;
	private Button btn_new_binding_commit;
	private ImageView iv_clc_checking_code;
	private TextView tv_get_checking_code;

	/**
	 * Filled from the launching intent's "oldauthcode" extra and forwarded unchanged in each bind
	 * request; it is null if the extra is absent.
	 */
	private String oldauthcode;
	private String phoneNumber;
	/**
	 * Set just before each bind request so that onSucceed saves the number that was actually
	 * submitted.
	 */
	private String bindingPhoneNumber;

	private final int MAX_SECOND=60;
	/**
	 * Countdown state shared by the handler, the code-request success path and the bind error
	 * path; each path that ends a countdown sets it back to 60.
	 */
	private int second=MAX_SECOND;
	/**
	 * Each what-0 message counts down one second and re-posts itself. After a successful code
	 * request the label shows (60), then (59) through (0), and one tick later second reaches -1
	 * and the button is reset, so the lockout lasts about 61 seconds.
	 */
	private Handler handler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			second--;
			if(second>=0){
				tv_get_checking_code.setText("重新获取("+second+")");
				handler.sendEmptyMessageDelayed(0, 1000);
			}else{
				tv_get_checking_code.setBackgroundResource(R.drawable.btn_sms_check);
				tv_get_checking_code.setText("重新发送");
				tv_get_checking_code.setClickable(true);
				// Resetting here lets the next code request start again from 60.
				second=MAX_SECOND;
			}
			// Returning false also hands the message to the Handler's own handleMessage, which
			// this plain Handler leaves empty.
			return false;
		}
	});

	/**
	 * 初始化头部view（标题上部分）
	 */
	@Override
	protected View getTopView() {
		View topView=getLayoutInflater().inflate(R.layout.view_title, null);
		initTile(topView);
		return topView;
	}
	/**
	 * 初始化标题
	 */
	private void initTile(View topView) {
		layout_back=(LinearLayout) topView.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title=(TextView) topView.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.binging_new_number));
	}

	@Override
	protected View getCenterView() {
		View centerView=getLayoutInflater().inflate(R.layout.activity_new_binding_mobliephone, null);
		init(centerView);
		setListener();
		//从上一页传过来的值(旧手机验证码)
		oldauthcode = getIntent().getStringExtra("oldauthcode");
		return centerView;
	}

	/**
	 * 监听器
	 */
	private void setListener() {
		et_new_phone_number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				setClearButVisibility(et_new_phone_number,iv_clc_new_phone_number);
				// The same both-fields check runs in the code watcher, so editing either field
				// re-evaluates the submit button.
				if(TextUtils.isEmpty(et_new_phone_number.getText().toString())||TextUtils.isEmpty(et_sms_checking_code.getText().toString())){
					btn_new_binding_commit.setClickable(false);
					btn_new_binding_commit.setBackgroundResource(R.drawable.btn_no_checkable);
				}else{
					btn_new_binding_commit.setClickable(true);
					btn_new_binding_commit.setBackgroundResource(R.drawable.btn_login);
				}
				//如果手机号清除按钮显示，则可以点击发送验证码
				if(!TextUtils.isEmpty(s.toString())&&!handler.hasMessages(0)){
					// This branch runs only when the number field has text and no tick is queued.
					// During a countdown hasMessages(0) is true, so editing the number cannot
					// re-enable sending early.
					tv_get_checking_code.setClickable(true);
					tv_get_checking_code.setBackgroundResource(R.drawable.btn_sms_check);
				}else{
					tv_get_checking_code.setClickable(false);
					tv_get_checking_code.setBackgroundResource(R.drawable.get_sms_shape_pressed);
				}
			}
		});
		et_sms_checking_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				setClearButVisibility(et_sms_checking_code,iv_clc_checking_code);
				// Mirrors the check in the number watcher, because the submit button depends on
				// both fields.
				if(TextUtils.isEmpty(et_new_phone_number.getText().toString())||TextUtils.isEmpty(et_sms_checking_code.getText().toString())){
					btn_new_binding_commit.setClickable(false);
					btn_new_binding_commit.setBackgroundResource(R.drawable.btn_no_checkable);
				}else{
					btn_new_binding_commit.setClickable(true);
					btn_new_binding_commit.setBackgroundResource(R.drawable.btn_login);
				}
			}
		});
	}

	/**
	 * 设置清除按钮显隐性
	 * @param mEditText
	 * @param mImageView
	 */
	protected void setClearButVisibility(EditText mEditText, ImageView mImageView) {
		// The clear icon is shown only while its field has text, so an empty field never offers a
		// clear action.
		if(!TextUtils.isEmpty(mEditText.getText().toString())){
			mImageView.setVisibility(View.VISIBLE);
		}else{
			mImageView.setVisibility(View.GONE);
		}	
	}

	/**
	 * 初始化
	 */
	private void init(View centerView) {
		et_new_phone_number=(EditText) centerView.findViewById(R.id.et_new_phone_number);
		et_sms_checking_code=(EditText) centerView.findViewById(R.id.et_sms_checking_code);
		tv_get_checking_code=(TextView) centerView.findViewById(R.id.tv_get_checking_code);
		tv_get_checking_code.setOnClickListener(this);
		// Starts disabled until the number watcher sees text.
		tv_get_checking_code.setClickable(false);
		tv_get_checking_code.setBackgroundResource(R.drawable.get_sms_shape_pressed);
		
		btn_new_binding_commit=(Button) centerView.findViewById(R.id.btn_new_binding_commit);
		btn_new_binding_commit.setOnClickListener(this);
		// Starts disabled until both watchers see non-empty fields.
		btn_new_binding_commit.setClickable(false);
		btn_new_binding_commit.setBackgroundResource(R.drawable.btn_no_checkable);

		iv_clc_new_phone_number=(ImageView) centerView.findViewById(R.id.iv_clc_new_phone_number);
		iv_clc_new_phone_number.setOnClickListener(this);
		iv_clc_checking_code=(ImageView) centerView.findViewById(R.id.iv_clc_checking_code);
		iv_clc_checking_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The field is read on every click, including the clear icons. After a successful bind,
		// the number saved is the one sent with the bind request.
		phoneNumber=et_new_phone_number.getText().toString();
		switch (v.getId()) {
		//清除新手机号码
		case R.id.iv_clc_new_phone_number:
			et_new_phone_number.setText("");
			break;
		//获取验证码（重新获取）
		case R.id.tv_get_checking_code:
			// String.matches requires the whole string to match: 11 digits, starting with 1 and
			// then a digit from 3 to 9. For example, "13812345678" passes and "12812345678" fails
			// on its second digit.
			if(phoneNumber.matches("1[3-9][0-9]{9}")){
				requestGetAuthcode(true,phoneNumber);
			}else{
				DialogUtils.showToast(BindingNewMobliePhone.this, "请输入正确的手机号");
			}
			break;
		//清除验证码
		case R.id.iv_clc_checking_code:
			et_sms_checking_code.setText("");
			break;
		//提交- 绑定新手机
		case R.id.btn_new_binding_commit:
			String authcode=et_sms_checking_code.getText().toString();
			// No format check is made here; the button is only clickable while both fields are
			// non-empty.
			requestBindNewPhone(true, phoneNumber,authcode);
			break;
		//返回上一页
		case R.id.layout_back:
			PageManage.goBack();
			break;
		default:
			break;
		}
	}

	/**
	 * 绑定新手机
	 * @param phoneNumber
	 * @param authcode
	 */
	private void requestBindNewPhone(boolean isShowLoading,String phoneNumber,String authcode) {
		RequestEntity request=new RequestEntity(EBusinessType.bindnewphone, this);
		request.setUrlCut("Person/");
		MyBean myBean=request.getRequestParam();
		myBean.put("user_id",LocalBusiness.getInstance().getUserId(this));
		myBean.put("mobilephone", phoneNumber);
		myBean.put("authcode", authcode);
		myBean.put("oldauthcode", oldauthcode);
		// Stored before the request starts, because the success callback receives only the
		// response and not this argument.
		bindingPhoneNumber=phoneNumber;
		myBean.put("_@isShowLoading", isShowLoading);
		PortBusiness.getInstance().startBusiness(request, null);
	}

	/**
	 * 获取验证码
	 * @param phoneNumber
	 */
	private void requestGetAuthcode(boolean isShowLoading,String phoneNumber) {
		RequestEntity request=new RequestEntity(EBusinessType.getauthcode, this);
		request.setUrlCut("Person/");
		MyBean myBean=request.getRequestParam();
		myBean.put("user_id",LocalBusiness.getInstance().getUserId(this));
		myBean.put("mobilephone", phoneNumber);
		myBean.put("isreg", 1);
		myBean.put("_@isShowLoading", isShowLoading);
		PortBusiness.getInstance().startBusiness(request, null);
	}
	@Override
	public void onSucceed(EBusinessType businessType, boolean isCache,
			JSONObject response, Object session) {
		super.onSucceed(businessType, isCache, response, session);
		switch (businessType) {
		//获取验证码
		case getauthcode:
			// A successful code request starts the countdown that locks the send button.
			setFeedbackGetAuthcode(response);
			break;
		//绑定新手机
		case bindnewphone:
			// After a successful bind, the stored number is saved and the page is left.
			setFeedbackBindnewPhone(response);
		default:
			break;
		}
	}
	@Override
	public void onErrorResult(EBusinessType businessType, String errorCode,
			String errorInfo, Object session) {
		super.onErrorResult(businessType, errorCode, errorInfo, session);
		switch (businessType) {
		case getauthcode:
			// The toast shows the error text passed to this callback. No countdown was started, so
			// the send button stays usable.
			DialogUtils.showToast(this,errorInfo);
			break;
		case bindnewphone:
			DialogUtils.showToast(this,"验证码错误，请重新输入");
			tv_get_checking_code.setBackgroundResource(R.drawable.btn_sms_check);
			tv_get_checking_code.setText("重新发送");
			tv_get_checking_code.setClickable(true);
			// Removing the queued tick stops the countdown, so the re-enabled button is not reset
			// again by a later tick.
			handler.removeMessages(0);
			second=60;
		default:
			break;
		}
	}
	/**
	 * 绑定新手机成功
	 * @param response
	 */
	private void setFeedbackBindnewPhone(JSONObject response) {
		// Saves the number captured in requestBindNewPhone, not the field's current text.
		UserPreference.setMobilephone(this, this.bindingPhoneNumber);
		PageManage.popTobPage();
		this.finish();
	}
	/**
	 * 获取验证码成功
	 * @param response
	 */
	private void setFeedbackGetAuthcode(JSONObject response) {
		// A null response leaves the button as it was and starts no countdown.
		if(response!=null){
			tv_get_checking_code.setBackgroundResource(R.drawable.get_sms_shape_pressed);
			// The label first shows the current value of second, normally 60, before the first
			// tick one second later.
			tv_get_checking_code.setText("重新获取("+second+")");
			tv_get_checking_code.setClickable(false);
			// This first delayed message begins the self-reposting countdown in the handler.
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		// Dropping the pending tick keeps the callback from updating the label after the activity
		// is destroyed.
		handler.removeMessages(0);
		super.onDestroy();
	}
}
