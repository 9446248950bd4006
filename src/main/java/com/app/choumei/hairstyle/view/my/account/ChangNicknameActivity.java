/*
 * Lets the user edit their nickname. The field starts with the stored nickname. The commit button
 * and delete icon are enabled only while the field has text, and a text watcher filters what is
 * typed. On commit, a modifyinfo request is sent with the user id and nickname. A non-null success
 * response saves the nickname locally and closes the page, and an error also closes it.
 * getCenterView must call init before setListener and setData, because both use the views that
 * init looks up.
 */
package com.app.choumei.hairstyle.view.my.account;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.MyUtils;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.util.UserPreference;
import com.app.choumei.hairstyle.view.BaseActivity;

import org.json.JSONObject;

/**
 * 修改昵称
 */
public class ChangNicknameActivity extends BaseActivity {

	private LinearLayout layout_chang_nickname_back;
	private EditText et_chang_nickname;//昵称
	private ImageView iv_chang_nickname_delete;//记录删除
	private Button btn_chang_nickname_commit;//确定按钮
	private String nickname;

	private Intent intent;

	@Override
	protected View getTopView() {
		// The title bar is inflated on its own, and initTitle routes its back area to this
		// activity's onClick.
		View mTopView = getLayoutInflater().inflate(R.layout.view_chang_nickname_title, null);
		this.initTitle(mTopView);
		return mTopView;
	}

	private void initTitle(View mTopView) {
		layout_chang_nickname_back = (LinearLayout) mTopView.findViewById(R.id.layout_chang_nickname_back);
		layout_chang_nickname_back.setOnClickListener(this);
	}

	@Override
	protected View getCenterView() {

		intent = getIntent();//接收上个页面传递过来的值
		View mView = getLayoutInflater().inflate(R.layout.activity_chang_nickname, null);

		init(mView);
		setListener();
		setData();
		return mView;
	}

	private void setData() {
		// A null stored nickname leaves the field empty and skips moving the cursor. Otherwise the
		// cursor is placed after the last character.
		nickname = UserPreference.getNickname(this);
		et_chang_nickname.setText(nickname);
		if(nickname!=null){
			et_chang_nickname.setSelection(nickname.length());;
		}

		// Sets the button and delete icon to match the text just loaded.
		changeData();
	}

	/**
	 * Runs on load and after every edit. Empty text gives a greyed, unclickable button and a
	 * hidden delete icon, and any text restores both.
	 */
	private void changeData(){
		if(TextUtils.isEmpty(et_chang_nickname.getText().toString())){
			btn_chang_nickname_commit.setBackgroundResource(R.drawable.btn_no_checkable);
			iv_chang_nickname_delete.setVisibility(View.GONE);
			btn_chang_nickname_commit.setClickable(false);
		}else{
			btn_chang_nickname_commit.setBackgroundResource(R.drawable.btn_login);
			iv_chang_nickname_delete.setVisibility(View.VISIBLE);
			btn_chang_nickname_commit.setClickable(true);
		}
	}

	private void init(View v) {
		et_chang_nickname = (EditText) v.findViewById(R.id.et_chang_nickname);
		iv_chang_nickname_delete = (ImageView) v.findViewById(R.id.iv_chang_nickname_delete);
		iv_chang_nickname_delete.setOnClickListener(this);
		btn_chang_nickname_commit = (Button) v.findViewById(R.id.btn_chang_nickname_commit);
		btn_chang_nickname_commit.setOnClickListener(this);
		// Starts unclickable until changeData checks the text.
		btn_chang_nickname_commit.setClickable(false);

	}

	private void setListener() {
		et_chang_nickname.addTextChangedListener(textWatcher);
	}

	// 监听输入
	private TextWatcher textWatcher = new TextWatcher() {
		// Holds the start offset of the latest change, which afterTextChanged uses to find the
		// character to remove.
		private int index = 0;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			index = start;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// The watcher is detached so the edits below do not re-enter it, and it is attached
			// again at the end.
			et_chang_nickname.removeTextChangedListener(textWatcher);
			changeData();
			String data = s.toString();
			// For example, if calculateLength reports 21, the field becomes the first 10
			// characters and the cursor moves to the end.
			if (MyUtils.calculateLength(data) > 20) {
				et_chang_nickname.setText(data.subSequence(0, 10));
				et_chang_nickname.setSelection(et_chang_nickname.getText().toString().length());
			}
			// When the whole text fails the MyUtils.getRex pattern, a change at offset 0 clears
			// everything. A change at the text's end drops the last character, and any other
			// change deletes the character at index. For example, a change at offset 3 deletes
			// character 3.
			if(!data.matches(MyUtils.getRex())) {
				if(index==0){
					s.clear();//去除输入的非法字符
				}else if(index==data.length()) {
					s.delete(data.length()-1, data.length());
				} else{
					s.delete(index, index+1);
				}
			}

			et_chang_nickname.addTextChangedListener(textWatcher);
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

			case R.id.iv_chang_nickname_delete:

				et_chang_nickname.setText("");
				break;

			case R.id.btn_chang_nickname_commit://确定修改

				// The Umeng event is logged before the request is sent.
				UmengCountUtils.onEvent(this,"U4-0-0_W_4-2-5-1");
				changeNicknameCommit();
				break;

			case R.id.layout_chang_nickname_back:
				PageManage.goBack();
				break;

			default:
				break;
		}
	}

	private void changeNicknameCommit() {
		// The field keeps the text that was sent, so setFeedbackData stores exactly that value.
		nickname = et_chang_nickname.getText().toString();
		request(false);
	}

	private void request(boolean isShowLoading) {

		RequestEntity requestEntity = new RequestEntity(EBusinessType.modifyinfo, this);
		// Sends to the "Person/" path. The loading flag travels as a parameter, and commit passes
		// false.
		requestEntity.setUrlCut("Person/");
		MyBean params = requestEntity.getRequestParam();
		params.put("user_id", LocalBusiness.getInstance().getUserId(this));
		params.put("nickname", nickname);
		params.put("_@isShowLoading", isShowLoading);
		PortBusiness.getInstance().startBusiness(requestEntity, null);
	}

	@Override
	public void onSucceed(EBusinessType type, boolean isResponse, JSONObject data, Object session) {
		super.onSucceed(type, isResponse, data, session);

		switch (type) {

			case modifyinfo:
				this.setFeedbackData(data);
				break;

			default:
				break;
		}
	}

	private void setFeedbackData(JSONObject data) {

		System.out.println("response:"+data);
		// Any non-null response counts as success.
		if (data != null) {
			UserPreference.setNickname(this, nickname);//将用户信息保存到本地
			PageManage.goBack();
		}

	}

	@Override
	public void onErrorResult(EBusinessType type, String responseCode, String message, Object session) {
		super.onErrorResult(type, responseCode, message, session);
		// A failed request also closes the page, without saving the nickname.
		PageManage.goBack();
	}

}
