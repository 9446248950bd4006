/*
 * Wallet screen built on BaseActivity's top and center view hooks. The top view is a title bar
 * with a back button handled in onClick. The center view shows the bound phone number and account
 * balance, both read from UserPreference once, while the center view is built.
 */
package com.app.choumei.hairstyle.view.my.wallet;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.util.MyUtils;
import com.app.choumei.hairstyle.util.UserPreference;
import com.app.choumei.hairstyle.view.BaseActivity;

/**
 * Function:我的钱包
 */
public class MyWalletActivity extends BaseActivity{
	
	//已绑定手机号码
	private final String IS_BINDING = "当前绑定手机号码：";
	//未绑定手机号码
	private final String NO_BINDING = "当前未绑定手机号";
	
	private LinearLayout layout_back;
	private TextView tv_title;
	
	private TextView tv_binding_state;
	private TextView tv_total_money;    //账户余额

	@Override
	protected View getTopView() {
		View view = getLayoutInflater().inflate(R.layout.view_title, null);
		initTile(view);
		
		return view;
	}

	private void initTile(View view) {
		layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
		// This activity is the listener, so the click is routed to onClick below.
		layout_back.setOnClickListener(this);
		
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.my_wallet_title));
	}

	@Override
	protected View getCenterView() {
		View view = getLayoutInflater().inflate(R.layout.activity_my_wallet, null);
		init(view);
		// Must run after init, because it writes to the views init looks up.
		setData();
		
		return view;
	}

	private void init(View view) {
		tv_binding_state = (TextView) view.findViewById(R.id.tv_binding_state);
		tv_total_money = (TextView) view.findViewById(R.id.tv_total_money);
	}
	
	/**
	 * mobilephone="null"时是未绑定手机号
	 */
	private void setData() {
		// TextUtils.isEmpty is true for both null and "", so both reach the unbound label, as does
		// the literal "null".
		String mobilephone = UserPreference.getMobilephone(this);
		if (!TextUtils.isEmpty(mobilephone)) {
			if (!"null".equals(mobilephone)) {
				tv_binding_state.setText(IS_BINDING+mobilephone);
			}else {
				tv_binding_state.setText(NO_BINDING);
			}
		}else {
			tv_binding_state.setText(NO_BINDING);
		}
		
		// The stored integer goes through MyUtils.getMoneyStyle for display rather than being
		// shown raw.
		int money = UserPreference.getMoney(this);
		tv_total_money.setText(MyUtils.getMoneyStyle(money));
		
	}

	@Override
	public void onClick(View v) {
		// The base class gets the click first; only the back layout is handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			PageManage.goBack();
			
			break;
		}
	}

}
