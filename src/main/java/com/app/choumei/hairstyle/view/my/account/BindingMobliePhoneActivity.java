/*
 * Binds a mobile number to the logged-in user: the user types a number, requests an SMS code, then
 * submits the number with the code. Clicks go through onClick, which sends a get-code or bind
 * request; the replies come back through onSucceed or onErrorResult, keyed by EBusinessType. A
 * successful get-code reply starts a countdown driven by handler messages with what 0, and the
 * second field holds the seconds left. Text watchers on both inputs lock and unlock the two
 * buttons, and they use handler.hasMessages(0) to tell whether a countdown is running.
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
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.util.UserPreference;
import com.app.choumei.hairstyle.view.BaseActivity;

import org.json.JSONObject;

/**
 * 新绑定手机页面
 *
 */
public class BindingMobliePhoneActivity extends BaseActivity {
	private EditText et_new_phone_number,et_sms_checking_code;
	private TextView tv_get_checking_code;
	private Button btn_new_binding_commit;
	private String phoneNumber;
	private String bindingPhoneNumber;
	private LinearLayout layout_back;
	private TextView tv_title;
	private ImageView iv_clc_new_phone_number,iv_clc_checking_code;
	/**
	 * Countdown length in seconds; second is reset to it whenever a countdown starts or is
	 * cancelled.
	 */
	private final int MAX_SECOND = 60;
	private int second = 60;

	/**
	 * Each tick decrements second and reposts itself while second is still zero or more. After a
	 * success sets second to 60, the ticks show 59 down to 0; the tick after that sees -1, unlocks
	 * the button and resets second, about 61 seconds after the success.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			second--;
			if (second >= 0) {
				tv_get_checking_code.setText("重新获取(" + second + ")");
				// Keeping one message pending is what makes handler.hasMessages(0) true for the
				// whole countdown.
				handler.sendEmptyMessageDelayed(0, 1000);
			}else{
				tv_get_checking_code.setClickable(true);
				tv_get_checking_code.setBackgroundResource(R.drawable.btn_sms_check);
				tv_get_checking_code.setText("重新发送");
				second = MAX_SECOND;
			}
			return false;
		}
	});

	/**
	 * Supplies the title bar; its back layout is routed to onClick, where PageManage.goBack
	 * handles it.
	 */
	@Override
	protected View getTopView() {
		View view = getLayoutInflater().inflate(R.layout.view_title, null);
		initTile(view);
		return view;
	}

	private void initTile(View view) {
		layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(
				R.string.binding_mobile_phone_title));
	}

	/**
	 * init must run before setListener, because the watchers read the fields that init assigns.
	 */
	@Override
	protected View getCenterView() {
		View view = getLayoutInflater().inflate(
				R.layout.activity_new_binding_mobliephone, null);
		init(view);
		setListener();
		return view;
	}

	private void setListener(){
		et_new_phone_number.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable s) {
				setClearButVisibility(et_new_phone_number, iv_clc_new_phone_number);
				// The commit button unlocks only when both fields are non-empty; the code field's
				// watcher repeats this check, so an edit to either field updates the button.
				if(!TextUtils.isEmpty(et_new_phone_number.getText().toString()) && !TextUtils.isEmpty(et_sms_checking_code.getText().toString())){
					btn_new_binding_commit.setClickable(true);
					btn_new_binding_commit.setBackgroundResource(R.drawable.btn_login);
				}else {
					btn_new_binding_commit.setClickable(false);
					btn_new_binding_commit.setBackgroundResource(R.drawable.btn_no_checkable);
				}

				// Get-code follows the phone field and stays locked while the countdown runs. The
				// number format is checked on click, not here.
				if (!TextUtils.isEmpty(s.toString()) && !handler.hasMessages(0)) {

					tv_get_checking_code.setClickable(true);
					tv_get_checking_code.setBackgroundResource(R.drawable.btn_sms_check);
				}else{
					tv_get_checking_code.setClickable(false);
					tv_get_checking_code.setBackgroundResource(R.drawable.get_sms_shape_pressed);
				}
			}
		});

		et_sms_checking_code.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			public void afterTextChanged(Editable s) {
				setClearButVisibility(et_sms_checking_code, iv_clc_checking_code);
				if(!TextUtils.isEmpty(et_new_phone_number.getText().toString()) && !TextUtils.isEmpty(et_sms_checking_code.getText().toString())){
					btn_new_binding_commit.setClickable(true);
					btn_new_binding_commit.setBackgroundResource(R.drawable.btn_login);
				}else {
					btn_new_binding_commit.setClickable(false);
					btn_new_binding_commit.setBackgroundResource(R.drawable.btn_no_checkable);
				}
			}
		});
	}

	/**
	 * 设置输入框内容删除按钮的显示与隐藏
	 * @param et
	 * @param clcButton
	 */
	protected void setClearButVisibility(EditText et, ImageView clcButton) {
		// A clear icon is shown only while its field has text; tapping it empties the field, which
		// fires the watcher again and hides the icon.
		if(!TextUtils.isEmpty(et.getText().toString())){
			clcButton.setVisibility(View.VISIBLE);
		}else {
			clcButton.setVisibility(View.GONE);
		}
	}

	private void init(View view) {
		et_new_phone_number = (EditText) view
				.findViewById(R.id.et_new_phone_number);
		et_sms_checking_code = (EditText) view
				.findViewById(R.id.et_sms_checking_code);
		tv_get_checking_code = (TextView) view
				.findViewById(R.id.tv_get_checking_code);
		tv_get_checking_code.setOnClickListener(this);
		// Locked at start because the phone field is empty; the phone watcher unlocks it once text
		// is typed.
		tv_get_checking_code.setClickable(false);
		tv_get_checking_code.setBackgroundResource(R.drawable.get_sms_shape_pressed);
		((TextView)view.findViewById(R.id.tv_binding_new_mark_words)).setVisibility(View.GONE);
		TextView top_back = (TextView) view.findViewById(R.id.tv_top_back);
		top_back.setVisibility(View.VISIBLE);
		btn_new_binding_commit = (Button) view
				.findViewById(R.id.btn_new_binding_commit);
		btn_new_binding_commit.setText(getResources().getString(
				R.string.binding_commit));
		btn_new_binding_commit.setOnClickListener(this);
		// Stays locked until both watchers see text in both fields.
		btn_new_binding_commit.setClickable(false);
		btn_new_binding_commit.setBackgroundResource(R.drawable.btn_no_checkable);
		iv_clc_new_phone_number = (ImageView) view.findViewById(R.id.iv_clc_new_phone_number);
		iv_clc_new_phone_number.setOnClickListener(this);
		iv_clc_checking_code=(ImageView)view.findViewById(R.id.iv_clc_checking_code);
		iv_clc_checking_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Read on every click. The number saved on bind success is the one sent with the bind
		// request.
		phoneNumber = et_new_phone_number.getText().toString();
		switch (v.getId()) {
		case R.id.iv_clc_new_phone_number:
			et_new_phone_number.setText("");
			break;
		case R.id.tv_get_checking_code:
			// matches needs the whole string to fit: "13812345678" is 11 digits with second digit
			// 3 and passes, while "12812345678" or a 10-digit entry shows the toast and sends
			// nothing.
			if (!phoneNumber.matches("1[3-9][0-9]{9}")) {
				DialogUtils.showToast(BindingMobliePhoneActivity.this, "请输入正确的手机号");
				return;
			}
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-2-2-2");
			requestGetAuthcode(false, phoneNumber);
			break;
		case R.id.iv_clc_checking_code:
			et_sms_checking_code.setText("");
			break;
		case R.id.btn_new_binding_commit:
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-2-2-2-1");
			String authcode = et_sms_checking_code.getText().toString();
			// The number format is not checked before binding; the only gate is the watcher
			// requiring both fields non-empty.
			requestBindPhone(false, phoneNumber, authcode);
			break;
		case R.id.layout_back:
			PageManage.goBack();
			break;
		default:
			break;
		}
	}

	/**
	 * Both callers pass showLoading false. The reply arrives in onSucceed or onErrorResult as
	 * EBusinessType.bindphone.
	 */
	private void requestBindPhone(boolean showLoading, String mobilephone, String authcode) {
		RequestEntity request = new RequestEntity(
				EBusinessType.bindphone, this);

		request.setUrlCut("Person/");
		MyBean requestParam = request.getRequestParam();
		requestParam.put("user_id", LocalBusiness.getInstance().getUserId(
				this));
		requestParam.put("mobilephone", mobilephone);
		requestParam.put("authcode", authcode);
		// Read by setFeedbackBindPhone when the reply arrives, so a later edit to the field does
		// not change what is saved.
		bindingPhoneNumber = mobilephone;
		requestParam.put("_@isShowLoading", showLoading);
		PortBusiness.getInstance().startBusiness(request, null);
	}

	/**
	 * 获取验证码
	 * @param showLoading
	 * @param mobilephone
	 */
	private void requestGetAuthcode(boolean showLoading, String mobilephone) {
		// The phone number sent here has already passed the format check in onClick; a success
		// reply starts the countdown in setFeedbackGetAuthcode.
		RequestEntity request = new RequestEntity(
				EBusinessType.getauthcode, this);

		request.setUrlCut("Person/");
		MyBean requestParam = request.getRequestParam();
		requestParam.put("user_id", LocalBusiness.getInstance().getUserId(
				this));
		requestParam.put("mobilephone", mobilephone);
		requestParam.put("isreg", 2);
		requestParam.put("_@isShowLoading", showLoading);
		PortBusiness.getInstance().startBusiness(request, null);
	}

	/*
	 * * (non-Javadoc)
	 * @see
	 * com.app.choumei.hairstyle.view.BaseActivity#onSucceed(com.app.choumei
	 * .hairstyle.business.EBusinessType, boolean, org.json.JSONObject,
	 * java.lang.Object)
	 */
	@Override
	public void onSucceed(EBusinessType businessType, boolean isCache,
			JSONObject reponse, Object caches) {
		super.onSucceed(businessType, isCache, reponse, caches);
		// Calls the base class first, then hands the response to the handler for the request type;
		// any other type is ignored.
		switch (businessType) {
		case getauthcode:
			setFeedbackGetAuthcode(reponse);
			break;
		case bindphone:
			setFeedbackBindPhone(reponse);
			break;
		default:
			break;
		}
	}

	/*
	 * * (non-Javadoc)
	 * 
	 * @see
	 * com.app.choumei.hairstyle.view.BaseActivity#onErrorResult(com.app.choumei
	 * .hairstyle.business.EBusinessType, java.lang.String, java.lang.String,
	 * java.lang.Object)
	 */
	@Override
	public void onErrorResult(EBusinessType businessType, String statuscode,
			String errorinfo, Object caches) {
		super.onErrorResult(businessType, statuscode, errorinfo, caches);
		switch (businessType) {
		// A failed code request only shows the message; the button keeps its state from before the
		// click.
		case getauthcode:
			DialogUtils.showToast(BindingMobliePhoneActivity.this, errorinfo);
			break;
		case bindphone:
			DialogUtils.showToast(BindingMobliePhoneActivity.this, errorinfo);
			// A failed bind cancels any running countdown and unlocks get-code straight away, so
			// the user can ask for a new code without waiting.
			tv_get_checking_code.setBackgroundResource(R.drawable.btn_sms_check);
			tv_get_checking_code.setText("重新发送");
			tv_get_checking_code.setClickable(true);
			handler.removeMessages(0);
			second = MAX_SECOND;
			break;
		default:
			break;
		}
	}

	/**
	 * 设置获取验证码成功后的逻辑
	 * @param json
	 */
	private void setFeedbackGetAuthcode(JSONObject json) {
		// A null response changes nothing: no countdown starts and the button stays as it was.
		if (json != null) {
			// Removing pending ticks first keeps a single chain running; with two chains, second
			// would drop twice per second.
			handler.removeMessages(0);
			second = MAX_SECOND;
			// Shows the full 60 at once; the first tick, one second later, shows 59.
			tv_get_checking_code.setText("重新获取(" + second + ")");
			tv_get_checking_code.setBackgroundResource(R.drawable.get_sms_shape_pressed);
			tv_get_checking_code.setClickable(false);
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	/**
	 * 设置绑定手机号成功后的逻辑
	 * @param json
	 */
	private void setFeedbackBindPhone(JSONObject json) {
		// Only a non-null reply saves the number and closes the page; with null the user stays
		// here with no message.
		if (json != null) {
			UserPreference.setMobilephone(BindingMobliePhoneActivity.this, bindingPhoneNumber);
			DialogUtils.showToast(BindingMobliePhoneActivity.this, getResources()
					.getString(R.string.binding_succeed));
			PageManage.goBack();
		}
	}

	@Override
	protected void onDestroy() {
		// Drops pending ticks so the handler does not update this page's views after it is
		// destroyed.
		handler.removeMessages(0);
		super.onDestroy();
	}
}
