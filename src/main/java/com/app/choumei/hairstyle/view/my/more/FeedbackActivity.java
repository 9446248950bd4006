/*
 * Collects a feedback message and an optional contact text, and sends them with the user id as a
 * feedback request. When the request succeeds, it shows a toast and goes back. getTopView and
 * getCenterView build the views and wire up the listeners. Text watchers keep the submit button
 * and the contact delete icon in step with what is typed. onClick sends submit taps through
 * feedbackCommit, which copies both fields and then calls request. The reply comes back through
 * onSucceed, which passes feedback results to setFeedbackData.
 */
package com.app.choumei.hairstyle.view.my.more;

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
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.view.BaseActivity;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
	
	private LinearLayout layout_feedback_back;
	
	private EditText et_feedback_message;
	private EditText et_feedback_contact_way;
	
	private ImageView iv_feedback_contact_way_delete;
	
	private Button btn_feedback_commit;
	
	/**
	 * Snapshots of the two inputs taken by feedbackCommit at the moment of submit; request reads
	 * them when it builds the parameters.
	 */
	private String feedbackMessage;
	private String feedbckaNumber;
	
	@Override
	protected View getTopView() {
		View titleView = getLayoutInflater().inflate(R.layout.view_feedback_title,
				null);
		initTile(titleView);
		return titleView;
	}
	
	private void initTile(View titleView){
		layout_feedback_back = (LinearLayout)titleView.findViewById(R.id.layout_feedback_back);
		layout_feedback_back.setOnClickListener(this);
	}
	
	@Override
	protected View getCenterView() {
		View centerView = getLayoutInflater().inflate(R.layout.activity_feedback,
				null);
		init(centerView);
		setListener();
		return centerView;
	}
	
	private void init(View centerView){
		et_feedback_message = (EditText)centerView.findViewById(R.id.et_feedback_message);
		et_feedback_contact_way = (EditText)centerView.findViewById(R.id.et_feedback_contact_way);
		iv_feedback_contact_way_delete = (ImageView)centerView.findViewById(R.id.iv_feedback_contact_way_delete);
		iv_feedback_contact_way_delete.setOnClickListener(this);
		btn_feedback_commit = (Button)centerView.findViewById(R.id.btn_feedback_commit);
		btn_feedback_commit.setOnClickListener(this);
		// The message field is empty when the view is created, so submit starts unclickable with
		// the greyed background; the message watcher changes both once text appears.
		btn_feedback_commit.setClickable(false);
		btn_feedback_commit.setBackgroundResource(R.drawable.btn_no_checkable);
	}
	
	private void setListener(){
		et_feedback_message.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Typing "a" gives length 1, which makes the button clickable with the btn_login
				// background; deleting back to length 0 restores the disabled state. Whitespace
				// alone counts as content.
				if (et_feedback_message.getText().toString().length()>0) {
					btn_feedback_commit.setClickable(true);
					btn_feedback_commit.setBackgroundResource(R.drawable.btn_login);
				}else{
					btn_feedback_commit.setClickable(false);
					btn_feedback_commit.setBackgroundResource(R.drawable.btn_no_checkable);
				}
			}
		});
		
		et_feedback_contact_way.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The delete icon is visible only while the contact field holds text. GONE also
				// removes the icon from the layout space.
				if (!TextUtils.isEmpty(et_feedback_contact_way.getText().toString())) {
					iv_feedback_contact_way_delete.setVisibility(View.VISIBLE);
				}else{
					iv_feedback_contact_way_delete.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The base class gets the click first; this switch then handles only this screen's ids.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_feedback_contact_way_delete:
			deleteContactWay();
			break;
		case R.id.btn_feedback_commit:
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-9-2-1");
			feedbackCommit();
			break;
		case R.id.layout_feedback_back:
			PageManage.goBack();
			break;
		default:
			break;
		}
	}
	
	private void deleteContactWay(){
		// setText fires the contact watcher's afterTextChanged, which hides the delete icon again.
		et_feedback_contact_way.setText("");
	}
	
	private void feedbackCommit(){
		// Reads both fields at click time, so the request carries the text exactly as it stood
		// when submit was pressed.
		feedbackMessage = et_feedback_message.getText().toString();
		feedbckaNumber = et_feedback_contact_way.getText().toString();
		request(true);
	}
	
	private void request(boolean isShowLoading){
		RequestEntity request = new RequestEntity(EBusinessType.feedback, this);
		request.setUrlCut("Person/");
		MyBean params = request.getRequestParam();
		params.put("user_id", LocalBusiness.getInstance().getUserId(this));
		params.put("content", feedbackMessage);
		params.put("contact", feedbckaNumber);
		// The loading flag travels in the same parameter map as the form values; feedbackCommit
		// always passes true.
		params.put("_@isShowLoading", isShowLoading);
		PortBusiness.getInstance().startBusiness(request, null);
	}
	
	@Override
	public void onSucceed(EBusinessType businessType, boolean isCache,
			JSONObject response, Object session) {
		super.onSucceed(businessType, isCache, response, session);
		// Only the feedback type is handled here; any other type is left to the base class.
		switch (businessType) {
		case feedback:
			setFeedbackData(response);
			break;
		default:
			break;
		}
	}
	
	private void setFeedbackData(JSONObject response){
		// The response body is not read, so any successful reply shows the toast and closes the
		// page.
		DialogUtils.showToast(this, getString(R.string.commit_suc));
		PageManage.goBack();
	}
}
