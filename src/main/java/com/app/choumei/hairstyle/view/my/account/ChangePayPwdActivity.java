/*
 * Screen where the user enters their current six-digit payment password before changing it.
 * Keystrokes go into a hidden EditText. Its watcher shows an asterisk in one of six boxes per
 * typed character and enables the commit button only at exactly six characters. Commit sends the
 * text with the user id as a confirmcostpwd request. A non-null success response opens the
 * set-new-password page with the old password as an extra, while an error clears the input and
 * shows a toast.
 */
package com.app.choumei.hairstyle.view.my.account;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.app.choumei.hairstyle.view.BaseActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ChangePayPwdActivity extends BaseActivity {

	private LinearLayout layout_back;
	
	private TextView tv_title;
	
	private TextView tv_set_pay_pwd1;
	private TextView tv_set_pay_pwd2;
	private TextView tv_set_pay_pwd3;
	private TextView tv_set_pay_pwd4;
	private TextView tv_set_pay_pwd5;
	private TextView tv_set_pay_pwd6;
	
	private EditText et_transparent;
	
	/**
	 * Boxes in digit order, so a text position from the watcher indexes straight into this list.
	 */
	private ArrayList<TextView> textViewList;
	
	private Button btn_confirm_pay_pwd_commit;
	
	/**
	 * Shown for every error result, whatever the error code or business type.
	 */
	private final String CONFIRMCOSTPWD_ERR = "支付密码输入错误，请重新输入";
	
	private String authcode;
	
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
		tv_title.setText(getResources().getString(R.string.change_pay_pwd_title));
	}

	@Override
	protected View getCenterView() {
		View view = getLayoutInflater().inflate(R.layout.activity_set_pay_pwd,
				null);
		init(view);
		setListener();
		return view;
	}
	
	private void setListener() {
		
		// beforeTextChanged saves the old text and onTextChanged saves the edit position, so
		// afterTextChanged can compare lengths. Example: typing a third digit gives before "12",
		// start 2, after "123", so box index 2 gets "*". Deleting that digit gives start 2 and a
		// shorter text, so box index 2 is blanked. An equal-length replacement also blanks the box
		// at the start position.
		et_transparent.addTextChangedListener(new TextWatcher() {
			private int index = 0;
			private String beforeStr = null;
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				index = start;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeStr = s.toString();
			}

			public void afterTextChanged(Editable s) {
				String afterStr = s.toString();
				if (beforeStr.length() < afterStr.length()) {
					TextView textView = textViewList.get(index);
					textView.setText("*");
				} else if (beforeStr.length() > afterStr.length()) {
					TextView textView = textViewList.get(index);
					textView.setText("");
				} else {
					TextView textView = textViewList.get(index);
					textView.setText("");
				}
				
				// Only an exact length of six enables the button. Any other length disables it and
				// restores the grey background.
				if(afterStr.length() == 6){
					btn_confirm_pay_pwd_commit.setClickable(true);
					btn_confirm_pay_pwd_commit.setBackgroundResource(R.drawable.btn_login);
				} else {
					btn_confirm_pay_pwd_commit.setClickable(false);
					btn_confirm_pay_pwd_commit.setBackgroundResource(R.drawable.btn_no_checkable);
				}
			}
		});
	}
	
	private void init(View view){
		// The list is created once here and released in onDestroy.
		if (textViewList == null)
			textViewList = new ArrayList<TextView>();
		
		tv_set_pay_pwd1 = (TextView) view.findViewById(R.id.tv_set_pay_pwd1);
		tv_set_pay_pwd2 = (TextView) view.findViewById(R.id.tv_set_pay_pwd2);
		tv_set_pay_pwd3 = (TextView) view.findViewById(R.id.tv_set_pay_pwd3);
		tv_set_pay_pwd4 = (TextView) view.findViewById(R.id.tv_set_pay_pwd4);
		tv_set_pay_pwd5 = (TextView) view.findViewById(R.id.tv_set_pay_pwd5);
		tv_set_pay_pwd6 = (TextView) view.findViewById(R.id.tv_set_pay_pwd6);
		textViewList.add(tv_set_pay_pwd1);
		textViewList.add(tv_set_pay_pwd2);
		textViewList.add(tv_set_pay_pwd3);
		textViewList.add(tv_set_pay_pwd4);
		textViewList.add(tv_set_pay_pwd5);
		textViewList.add(tv_set_pay_pwd6);
		
		tv_set_pay_pwd1.setOnClickListener(this);
		tv_set_pay_pwd2.setOnClickListener(this);
		tv_set_pay_pwd3.setOnClickListener(this);
		tv_set_pay_pwd4.setOnClickListener(this);
		tv_set_pay_pwd5.setOnClickListener(this);
		tv_set_pay_pwd6.setOnClickListener(this);
		
		TextView tv_marked_words = (TextView) view.findViewById(R.id.tv_marked_words);
		tv_marked_words.setText(getString(R.string.input_old_pay_pwd));
		
		btn_confirm_pay_pwd_commit = (Button) view.findViewById(R.id.btn_confirm_pay_pwd_commit);
		btn_confirm_pay_pwd_commit.setText(getString(R.string.check_change_pay_pwd));
		btn_confirm_pay_pwd_commit.setOnClickListener(this);
		btn_confirm_pay_pwd_commit.setVisibility(View.VISIBLE);
		
		// setOnClickListener above makes a view clickable, so disabling must come after it to keep
		// the button off until six characters are entered.
		btn_confirm_pay_pwd_commit.setClickable(false);
		btn_confirm_pay_pwd_commit.setBackgroundResource(R.drawable.btn_no_checkable);
		
		et_transparent = (EditText) view.findViewById(R.id.et_transparent);
		// The cursor is hidden because this field only collects input; the six boxes are what the
		// user sees.
		et_transparent.setCursorVisible(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume, including a return from the next page, starts with an empty field and
		// empty boxes.
		clearData();
		getFocusavle(et_transparent);
		// One-shot timer: after 300 ms it asks for the keyboard on the timer's background thread,
		// then cancels itself.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				showSoftInput(et_transparent);
				timer.cancel();
			}
		}, 300);
	}
	
	/** 清空已输入的密码 */
	private void clearData() {
		et_transparent.setText("");
		tv_set_pay_pwd1.setText("");
		tv_set_pay_pwd2.setText("");
		tv_set_pay_pwd3.setText("");
		tv_set_pay_pwd4.setText("");
		tv_set_pay_pwd5.setText("");
		tv_set_pay_pwd6.setText("");
	}

	/**
	 * @Title: showSoftInput
	 * @Description:显示软键盘
	 */
	private void showSoftInput(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED asks for the keyboard to be shown explicitly, not as an implicit request.
		imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the box references when the activity is destroyed.
		if(textViewList != null){
			textViewList.clear();
			textViewList = null;
		}
	}
	
	/**
	 * Makes the field focusable by touch and takes focus, so keyboard input goes into the hidden
	 * field.
	 */
	private void getFocusavle(EditText et_phone_num)  
	{  
		et_phone_num.setFocusable(true);  
		et_phone_num.setFocusableInTouchMode(true);  
		et_phone_num.requestFocus();  
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
			case R.id.layout_back:
				PageManage.goBack();
				break;
			// Tapping any box sends focus back to the hidden field and raises the keyboard,
			// because the boxes themselves accept no input.
			case R.id.tv_set_pay_pwd1:
			case R.id.tv_set_pay_pwd2:
			case R.id.tv_set_pay_pwd3:
			case R.id.tv_set_pay_pwd4:
			case R.id.tv_set_pay_pwd5:
			case R.id.tv_set_pay_pwd6:
				getFocusavle(et_transparent);
				showSoftInput(et_transparent);
				break;
			case R.id.btn_confirm_pay_pwd_commit:
				// The button is only clickable at six characters, so this is normally the full
				// six-character entry.
				String oldPwd = et_transparent.getText().toString();
				requestConfirmOldCostPwd(true, oldPwd);
				break;
		}
	}
	
	/**
	 * @Title: requestConfirmOldCostPwd
	 * @Description:验证老支付密码
	 */
	private void requestConfirmOldCostPwd(boolean isShowLoading, String oldPwd) {
		// Sends user_id, oldpassword and the _@isShowLoading flag with a null session. The outcome
		// comes back through onSucceed or onErrorResult.
		RequestEntity request = new RequestEntity(EBusinessType.confirmcostpwd, this);
		request.setUrlCut("Person/");
		MyBean mb = request.getRequestParam();
		mb.put("user_id", LocalBusiness.getInstance().getUserId(this));
		mb.put("oldpassword", oldPwd);
		mb.put("_@isShowLoading", isShowLoading);
		PortBusiness.getInstance().startBusiness(request, null);
	}
	
	@Override
	public void onSucceed(EBusinessType eBusinessType, boolean isCache,
			JSONObject json, Object session) {
		super.onSucceed(eBusinessType, isCache, json, session);
		// Only confirmcostpwd is handled here; other types are left to the base class.
		switch (eBusinessType) {
			case confirmcostpwd:
				setFeedbackConfirmCostPwdData(json);
				break;
		}
	}
	
	/**
	 * @Title: setFeedbackConfirmCostPwdData
	 * @Description:旧密码验证通过，跳转到设置新支付密码界面
	 */
	private void setFeedbackConfirmCostPwdData(JSONObject json) {
		// A null response does nothing. The old password is read again from the field, which still
		// holds it because it is cleared only on resume or on error.
		if (json != null) {
			Intent intent = new Intent();
			intent.putExtra("oldpassword", et_transparent.getText().toString());
			PageManage.toPageKeepOldPageState(PageDataKey.changePayPwdSetNew, intent);
		}
	}
	
	@Override
	public void onErrorResult(EBusinessType eBusinessType, String errorCode,
			String errorInfo, Object session) {
		super.onErrorResult(eBusinessType, errorCode, errorInfo, session);
		// Wipes the field and all six boxes so the user can retype from the start.
		clearData();
		DialogUtils.showToast(this, CONFIRMCOSTPWD_ERR);
	}
}
