/*
 * Screen where the user types a code and redeems it as a coupon. The title bar and body come from
 * the getTopView and getCenterView overrides, and the body reuses the password-setting layout with
 * the password field hidden and the code field shown. A text watcher enables the submit button
 * only while the trimmed input is non-empty. A click on the button sends a usecoupon request with
 * the user id and the trimmed code. onSucceed then shows the server's message and leaves the
 * screen, and onErrorResult shows the error message in a toast.
 */
package com.app.choumei.hairstyle.view.my;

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

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.view.BaseActivity;

import org.json.JSONObject;

/**
 * @Description 激活码
 */
public class ActivationCodeActivity extends BaseActivity {
	private LinearLayout layout_back;
	private TextView tv_title;
	private EditText et_set_password,et_code;
	private Button btn_setpwd_register_next;
	
	@Override
	protected View getTopView() {
		View view = getLayoutInflater().inflate(R.layout.view_title, null);
		initTitle(view);
		return view;
	}

	@Override
	protected View getCenterView() {
		// init must run before setListener, because the watcher uses et_code and the button, which
		// init looks up.
		View view=getLayoutInflater().inflate(R.layout.activity_set_password, null);
		init(view);
		setListener();
		return view;
	}
	
	private void initTitle(View view){
		layout_back=(LinearLayout) view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title=(TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(R.string.activation_code_title);
	}

	private void init(View view){
		et_set_password=(EditText) view.findViewById(R.id.et_set_password);
		et_set_password.setVisibility(View.GONE);
		et_code=(EditText) view.findViewById(R.id.et_code);
		et_code.setVisibility(View.VISIBLE);
		et_code.setHint(getString(R.string.activation_code_hint));
		btn_setpwd_register_next=(Button) view.findViewById(R.id.btn_setpwd_register_next);
		btn_setpwd_register_next.setText(getString(R.string.chang_nickname_commit));
		btn_setpwd_register_next.setOnClickListener(this);
		// The button starts unclickable with the grey background, the same state the watcher sets
		// for empty text, so nothing can be submitted before the user types.
		btn_setpwd_register_next.setClickable(false);
		btn_setpwd_register_next.setBackgroundResource(R.drawable.btn_no_checkable);
	}
	
	private void setListener() {
        et_code.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty and keeps the button disabled, since the code
                // is trimmed before sending.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    btn_setpwd_register_next.setBackgroundResource(R.drawable.btn_no_checkable);
                    btn_setpwd_register_next.setClickable(false);
                } else {
                    btn_setpwd_register_next.setBackgroundResource(R.drawable.btn_login);
                    btn_setpwd_register_next.setClickable(true);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
	@Override
	public void onClick(View v) {
		// The base class sees every click first, and only the two ids below are handled here.
		super.onClick(v);
		switch (v.getId()) {
		 case R.id.layout_back: {
			PageManage.goBack();
		} break;
		case R.id.btn_setpwd_register_next: {
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-7-1");
			// Passing true ends up as the "_@isShowLoading" request parameter.
			requestUseCoupon(true);
		} break;
		
		default:
			break;
		}
	}
	/**
	 * 用户使用优惠码接口
	 * */
	private void requestUseCoupon(boolean isShowLoading){
		RequestEntity entity=new RequestEntity(EBusinessType.usecoupon, this);
		entity.setUrlCut("Event/");
		MyBean bean=entity.getRequestParam();
		bean.put("user_id", LocalBusiness.getInstance().getUserId(this));
		// The code is trimmed, which matches the watcher's emptiness check, so typing " AB12 "
		// sends "AB12".
		bean.put("codeno", et_code.getText().toString().trim());
		bean.put("_@isShowLoading", isShowLoading);
		// The reply is handled in onSucceed, which dispatches on the usecoupon business type, or
		// in onErrorResult.
		PortBusiness.getInstance().startBusiness(entity, null);
	}

	@Override
	public void onSucceed(EBusinessType businessType, boolean isCache, JSONObject json, Object object) {
		super.onSucceed(businessType, isCache, json, object);
		// Only usecoupon results are acted on, and other business types are left to the base
		// class.
		switch(businessType){
		case usecoupon:{
			setBackUseCouponData(json);
		}break;
		default:
			break;
		}
	}
	/**
	 * 接收用户用优惠码后的返回数据
	 * */
	private void setBackUseCouponData(JSONObject json){
		// A null response shows no toast and keeps the screen open.
		if(json!=null){
			double money=json.optDouble("money");
			String msg=json.optString("msg");
			// optString yields an empty string when "msg" is absent, so the toast may be blank,
			// but the page is still closed.
			DialogUtils.showToast(this, msg);
			PageManage.goBack();
		}
	}
	
	@Override
	public void onErrorResult(EBusinessType businessType, String code, String msg, Object object) {
		super.onErrorResult(businessType, code, msg, object);
		// Every failed request shows its message, whatever the business type.
		DialogUtils.showToast(this, msg);
	}

}
