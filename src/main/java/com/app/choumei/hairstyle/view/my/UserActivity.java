/*
 * The personal-center screen. It builds the title and body views, shows either the logged-in panel
 * or the logged-out panel, and sends taps on each row to other pages. On every resume it checks
 * the login state. When logged in, it requests money, growth, ticket count and uncommented-order
 * count; the reply is stored in UserPreference and redrawn by setData. The account row instead
 * fetches full user info, saves it, and only then opens the account page. In onClick, isLogin
 * decides whether a row opens its own page or the login page.
 */
package com.app.choumei.hairstyle.view.my;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.util.MyUtils;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.util.UserPreference;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;

import org.json.JSONObject;

/**
 * 个人中心的类
 */
public class UserActivity extends BaseActivity {
	/**
	 * Rows that lead to other pages. init registers this activity as the click listener for all of
	 * them.
	 */
	private RelativeLayout layout_my_account, layout_my_coupon_code, layout_my_wallet, layout_my_collect,
			layout_my_more, layout_my_order, layout_my_consume, layout_activate_coupon_code, layout_choumei_ticket;
	private RelativeLayout layout_no_login_state, layout_login_state;
	private Button btn_login;
	private TextView tv_user_name, tv_vip_level, tv_my_wallet_money, tv_user_id_no, tv_not_comment_num,
			tv_user_id_num, tv_choumei_ticket_number;
	private MyImageView iv_user_head_icon;
	private ImageView my_consume_line;
	/**
	 * A snapshot taken by isLoginData during onResume. onClick reads this flag instead of asking
	 * LocalBusiness again, so it reflects the state at the last resume.
	 */
	private boolean isLogin;

	@Override
	protected View getTopView() {
		View view = getLayoutInflater().inflate(R.layout.view_title_my, null);
		return view;
	}

	/**
	 * init binds every view field that onResume and setData use, so this method must have run
	 * before the first onResume.
	 */
	@Override
	protected View getCenterView() {
		View view = getLayoutInflater().inflate(R.layout.activity_my, null);
		init(view);
		return view;
	}

	/**
	 * Builds a getGradeMoney request on the "Person/" path for the current user id. onSucceed
	 * hands the reply to setFeedbackGetGradeMoneyData.
	 */
	private void requestgetGradeMoney(boolean isShowLoading) {
		RequestEntity entity = new RequestEntity(EBusinessType.getGradeMoney, this);
		entity.setUrlCut("Person/");
		MyBean mMyBean = entity.getRequestParam();
		mMyBean.put("user_id", LocalBusiness.getInstance().getUserId(this));
		// Travels in the same parameter bean as the server fields. onResume passes false here,
		// while the account row's getInfo request passes true.
		mMyBean.put("_@isShowLoading", isShowLoading);
		PortBusiness.getInstance().startBusiness(entity, null);
	}

	/**
	 * Recomputes isLogin and swaps the two header panels. The coupon-code row, activation row and
	 * consume divider appear only when logged in.
	 */
	private void isLoginData() {
		// 判断是否登陆
		isLogin = LocalBusiness.getInstance().isLogin(UserActivity.this);
		if (isLogin) {
			layout_login_state.setVisibility(View.VISIBLE);
			layout_no_login_state.setVisibility(View.GONE);
			layout_my_coupon_code.setVisibility(View.VISIBLE);
			my_consume_line.setVisibility(View.VISIBLE);
			layout_activate_coupon_code.setVisibility(View.VISIBLE);
		} else {
			layout_login_state.setVisibility(View.GONE);
			layout_no_login_state.setVisibility(View.VISIBLE);
			layout_my_coupon_code.setVisibility(View.GONE);
			my_consume_line.setVisibility(View.GONE);
			layout_activate_coupon_code.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When logged out, the counters are reset to 0 and hidden, so values from an earlier
		// session are not left showing.
		if (LocalBusiness.getInstance().isLogin(UserActivity.this)) {
			requestgetGradeMoney(false);
			tv_choumei_ticket_number.setVisibility(View.VISIBLE);
			tv_my_wallet_money.setVisibility(View.VISIBLE);
		} else {
			setChoumeiTicket(0);
			setNotCommentNum(0);
			tv_choumei_ticket_number.setVisibility(View.GONE);
			tv_my_wallet_money.setVisibility(View.GONE);
			tv_not_comment_num.setVisibility(View.GONE);
		}
		// This runs after the request is only sent. Its reply arrives later through onSucceed and
		// calls setData again.
		isLoginData();
		setData();
	}

	/**
	 * Reads only from UserPreference, never from a reply. That lets it be called both on resume
	 * and after a reply has saved new values.
	 */
	private void setData() {
		String username = UserPreference.getNickname(this);
		String headIcon = UserPreference.getImg(this);
		// The stored cost grade is an int shown as plain text. For example, a stored growth of 350
		// is displayed as "350".
		String userGrade = String.valueOf(UserPreference.getCostgrade(this));
		int myWalletMoney = UserPreference.getMoney(this);
		tv_my_wallet_money.setText(MyUtils.getMoneyStyle(myWalletMoney));
		tv_user_name.setText(username);
		tv_vip_level.setText(userGrade);
		// A null or empty image address shows the default drawable. Otherwise the image is loaded
		// through the cache at 200x200, with the same default drawable passed in as the
		// placeholder.
		if (TextUtils.isEmpty(headIcon)) {
			iv_user_head_icon.setImageResource(R.drawable.morentouxiang);
		} else {
			// 获取图片存放路径
			String mSaveDir = UrlConst.HeadPortraitDir + "topic/";
			// 从缓存中获取图片
			ImageBmpCache mBmpCache = new ImageBmpCache();
			mBmpCache
					.getBmpFromCache(iv_user_head_icon, headIcon, 200, 200, 0, 0, mSaveDir,
							getResources().getDrawable(R.drawable.morentouxiang), true,
							AndroidUtils.getImgFormatByUrl(headIcon), false, true);
		}
		// 获取我的账号
		String my_account = UserPreference.getUsername(this);
		// The account name and its label are shown only together, and only when the stored name is
		// non-empty. Otherwise both are hidden.
		if (!TextUtils.isEmpty(my_account)) {
			tv_user_id_num.setVisibility(View.VISIBLE);
			tv_user_id_no.setVisibility(View.VISIBLE);
			// Underlines the account text by setting the paint's flags to the underline flag.
			tv_user_id_num.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tv_user_id_num.setText(my_account);
		} else {
			tv_user_id_num.setVisibility(View.GONE);
			tv_user_id_no.setVisibility(View.GONE);
		}
	}

	private void init(View view) {
		layout_my_account = (RelativeLayout) view.findViewById(R.id.layout_my_account);
		layout_my_account.setOnClickListener(this);
		layout_my_wallet = (RelativeLayout) view.findViewById(R.id.layout_my_wallet);
		layout_my_wallet.setOnClickListener(this);
		layout_my_consume = (RelativeLayout) view.findViewById(R.id.layout_my_consume);
		layout_my_consume.setOnClickListener(this);
		layout_my_collect = (RelativeLayout) view.findViewById(R.id.layout_my_collect);
		layout_my_collect.setOnClickListener(this);
		layout_my_more = (RelativeLayout) view.findViewById(R.id.layout_my_more);
		layout_my_more.setOnClickListener(this);
		layout_my_order = (RelativeLayout) view.findViewById(R.id.layout_my_order);
		layout_my_order.setOnClickListener(this);

		layout_no_login_state = (RelativeLayout) view.findViewById(R.id.layout_no_login_state);
		layout_login_state = (RelativeLayout) view.findViewById(R.id.layout_login_state);
		btn_login = (Button) view.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
		tv_vip_level = (TextView) view.findViewById(R.id.tv_vip_level);
		iv_user_head_icon = (MyImageView) view.findViewById(R.id.iv_user_head_icon);
		tv_my_wallet_money = (TextView) view.findViewById(R.id.tv_my_wallet_money);
		tv_user_id_num = (TextView) view.findViewById(R.id.tv_user_id_num);
		tv_user_id_no = (TextView) view.findViewById(R.id.tv_user_id_no);
		// Both start hidden and are revealed only when setData finds a non-empty account name.
		tv_user_id_num.setVisibility(View.GONE);
		tv_user_id_no.setVisibility(View.GONE);
		// 我的臭美券
		layout_choumei_ticket = (RelativeLayout) view.findViewById(R.id.layout_choumei_ticket);
		layout_choumei_ticket.setOnClickListener(this);
		layout_my_coupon_code = (RelativeLayout) view.findViewById(R.id.layout_my_coupon_code);
		layout_my_coupon_code.setOnClickListener(this);
		// 激活券
		layout_activate_coupon_code = (RelativeLayout) view.findViewById(R.id.layout_activate_coupon_code);
		layout_activate_coupon_code.setOnClickListener(this);
		// 我的臭美券数量
		tv_choumei_ticket_number = (TextView) view.findViewById(R.id.tv_choumei_ticket_number);
		// These two views are display-only and get no click listener.
		tv_not_comment_num = (TextView) view.findViewById(R.id.tv_not_comment_num);
		my_consume_line = (ImageView) view.findViewById(R.id.my_consume_line);
	}

	/**
	 * Calls super first, then records an analytics event for the tapped row. Rows that need an
	 * account open the login page while isLogin is false. The coupon-code, activation and "more"
	 * rows open their pages without that check; the first two are visible only when logged in.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_login:
			UmengCountUtils.onEvent(UserActivity.this, "U4-0-0_W_4-2-10-1-1");
			PageManage.toPageKeepOldPageState(PageDataKey.login);
			break;
		case R.id.layout_choumei_ticket:
			UmengCountUtils.onEvent(UserActivity.this, "U4-0-0_W_4-1");
			if (!isLogin) {
				PageManage.toPageKeepOldPageState(PageDataKey.login);
			} else {
				PageManage.toPageKeepOldPageState(PageDataKey.choumeiTicket);
			}
			break;
		// Does not navigate directly. It sends getInfo with loading shown, and setFeedbackData
		// opens the account page once the reply arrives.
		case R.id.layout_my_account:
			UmengCountUtils.onEvent(UserActivity.this, "U4-0-0_W_4-2");
			if (!isLogin) {
				PageManage.toPageKeepOldPageState(PageDataKey.login);
			} else {
				requestGetInfo(true);
			}
			break;
		case R.id.layout_my_order:
			UmengCountUtils.onEvent(UserActivity.this, "U4-0-0_W_4-3");
			if (!isLogin) {
				PageManage.toPageKeepOldPageState(PageDataKey.login);
			} else {
				PageManage.toPageKeepOldPageState(PageDataKey.myOrder);
			}
			break;
		case R.id.layout_my_wallet:
			UmengCountUtils.onEvent(UserActivity.this, "U4-0-0_W_4-4");
			if (!isLogin) {
				PageManage.toPageKeepOldPageState(PageDataKey.login);
			} else {
				PageManage.toPageKeepOldPageState(PageDataKey.myWallet);
			}
			break;
		case R.id.layout_my_consume:
			UmengCountUtils.onEvent(UserActivity.this, "U4-0-0_W_4-5");
			if (!isLogin) {
				PageManage.toPageKeepOldPageState(PageDataKey.login);
			} else {
				PageManage.toPageKeepOldPageState(PageDataKey.myExpenseCalendar);
			}
			break;
		case R.id.layout_my_coupon_code:
			UmengCountUtils.onEvent(UserActivity.this, "U4-0-0_W_4-6");
			PageManage.toPageKeepOldPageState(PageDataKey.code);
			break;
		case R.id.layout_activate_coupon_code:
			UmengCountUtils.onEvent(UserActivity.this, "U4-0-0_W_4-7");
			PageManage.toPageKeepOldPageState(PageDataKey.activationCode);
			break;
		case R.id.layout_my_collect:
			UmengCountUtils.onEvent(UserActivity.this, "U4-0-0_W_4-8");
			if (!isLogin) {
				PageManage.toPageKeepOldPageState(PageDataKey.login);
			} else {
				PageManage.toPageKeepOldPageState(PageDataKey.collection);
			}
			break;
		case R.id.layout_my_more:
			UmengCountUtils.onEvent(UserActivity.this, "U4-0-0_W_4-9");
			PageManage.toPageKeepOldPageState(PageDataKey.more);
			break;
		default:
			break;
		}
	}

	/**
	 * Same request shape as requestgetGradeMoney but with type getInfo. Its reply is routed to
	 * setFeedbackData.
	 */
	private void requestGetInfo(boolean isShowLoading) {
		RequestEntity entity = new RequestEntity(EBusinessType.getInfo, this);
		entity.setUrlCut("Person/");
		MyBean mMyBean = entity.getRequestParam();
		mMyBean.put("user_id", LocalBusiness.getInstance().getUserId(this));
		mMyBean.put("_@isShowLoading", isShowLoading);
		PortBusiness.getInstance().startBusiness(entity, null);
	}

	/**
	 * Routes each reply by request type to its handler; other types are ignored. The cache flag
	 * and session are not used here.
	 */
	@Override
	public void onSucceed(EBusinessType type, boolean isCache, JSONObject json, Object session) {
		super.onSucceed(type, isCache, json, session);
		switch (type) {
		case getInfo:
			setFeedbackData(json);
			break;
		case getGradeMoney:
			setFeedbackGetGradeMoneyData(json);
			break;

		default:
			break;
		}
	}

	/**
	 * A null reply changes nothing. optInt returns 0 for a missing key, so a reply without "money"
	 * stores 0. The values are stored before setData runs so the redraw reads them; for example,
	 * money 1500 is saved and then shown through getMoneyStyle(1500).
	 */
	private void setFeedbackGetGradeMoneyData(JSONObject json) {
		if (json != null) {
			UserPreference.setMoney(this, json.optInt("money"));
			UserPreference.setCostgrade(this, json.optInt("growth"));
			setChoumeiTicket(json.optInt("ticketnum"));
			setNotCommentNum(json.optInt("notcommentnum"));
			setData();
		}
	}

	/**
	 * Zero or negative hides the badge. For example, 3 shows "3" followed by the no_evaluate
	 * string.
	 */
	private void setNotCommentNum(int number) {
		if (number <= 0) {
			tv_not_comment_num.setVisibility(View.GONE);
		} else {
			tv_not_comment_num.setVisibility(View.VISIBLE);
			tv_not_comment_num.setText(number + getString(R.string.no_evaluate));
		}
	}

	/**
	 * Always writes the count with the 张 suffix, even for 0; visibility is set in onResume.
	 */
	private void setChoumeiTicket(int number) {
		tv_choumei_ticket_number.setText(number + "张");
	}

	/**
	 * Saves the nested "user" object field by field. Missing strings become "" through optString
	 * and missing ints become 0. The account page opens whenever the reply is non-null, even if
	 * "user" is absent.
	 */
	private void setFeedbackData(JSONObject json) {
		if (json != null) {
			JSONObject userData = json.optJSONObject("user");
			if (userData != null) {
				UserPreference.saveUser(this, userData.optString("user_id"), userData.optString("uatoken"), userData.optString("nickname"), userData.optString("img"), userData.optString("grade"), userData.optString("mobilephone"),
						userData.optString("username"), userData.optInt("sex"), userData.optInt("hair_type"), userData.optString("area"), userData.optString("birthday"), userData.optInt("money"),
						userData.optInt("growth"));
				UserPreference.setHasPwd(this, userData.optInt("haspwd"));
				UserPreference.setHasCostPwd(this, userData.optInt("hascostpwd"));
			}
			PageManage.toPageKeepOldPageState(PageDataKey.myAccount);
		}
	}

	/**
	 * Any failed request from this screen, getInfo or getGradeMoney, shows the server's message as
	 * a toast.
	 */
	@Override
	public void onErrorResult(EBusinessType type, String code, String message, Object session) {
		super.onErrorResult(type, code, message, session);
		DialogUtils.showToast(this, message);
	}
}
