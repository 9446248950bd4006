/*
 * Collects a six-character pay password through one EditText while six TextViews each show "*" for
 * an entered character. BaseActivity's getTopView and getCenterView hooks build the title bar and
 * the center layout. getCenterView also reads the "authcode" extra and attaches the text watcher.
 * When the text reaches six characters, the password and authcode go to the confirm page through
 * PageManage. onResume clears the boxes and the field, focuses the field and shows the keyboard;
 * tapping any box refocuses the field.
 */
package com.app.choumei.hairstyle.view.my.account;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.view.BaseActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SetPayPassword extends BaseActivity{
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
	 * Indexed by character position 0 to 5, so the watcher can map an edit's start offset straight
	 * onto a box; init fills it and onDestroy empties it.
	 */
	private ArrayList<TextView> textViewList;
	/**
	 * Taken from the launching intent and passed on unchanged to the confirm page; stays null if
	 * the intent has no such extra.
	 */
	private String authcode;
	@Override
	protected View getTopView() {
		View topView=getLayoutInflater().inflate(R.layout.view_title, null);
		initTile(topView);
		return topView;
	}
	
	private void initTile(View topView){
		layout_back=(LinearLayout)topView.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		
		tv_title=(TextView)topView.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.set_pay_password_title));
	}

	@Override
	protected View getCenterView() {
		View centerView=getLayoutInflater().inflate(R.layout.activity_set_pay_pwd, null);
		// init must run before setListener, because the watcher relies on et_transparent and
		// textViewList, which init assigns.
		init(centerView);
		
		Intent intent=this.getIntent();
		if(intent!=null){
			authcode=intent.getStringExtra("authcode");
		}
		setListener();
		
		return centerView;
	}
	
	private void setListener(){
		et_transparent.addTextChangedListener(new TextWatcher() {
			// Holds the start of the latest change: typing a third digit gives start 2, so box 3
			// gets "*"; deleting that digit also gives start 2, so box 3 is blanked.
			private int index=0;
			private String beforeStr=null;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				index=start;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				beforeStr=s.toString();
			}
			@Override
			public void afterTextChanged(Editable s) {
				String afterStr=s.toString();
				// The length comparison tells an insertion from a deletion; a same-length change
				// blanks the box at index.
				if(beforeStr.length()<afterStr.length()){
					textViewList.get(index).setText("*");
				}else if(beforeStr.length()>afterStr.length()){
					textViewList.get(index).setText("");
				}else{
					textViewList.get(index).setText("");
				}
				// Exactly six characters triggers the move to the confirm page, keeping this
				// page's state; onResume resets the entry when the user comes back.
				if(afterStr.length()==6){
					Intent intent=new Intent();
					intent.putExtra("payPwd", afterStr);
					intent.putExtra("authcode", authcode);
					PageManage.toPageKeepOldPageState(PageDataKey.confirmSetPayPwd, intent);
				}
			}
		});
	}
	
	private void init(View centerView){
		if(textViewList==null){
			textViewList=new ArrayList<TextView>();
		}
		tv_set_pay_pwd1=(TextView)centerView.findViewById(R.id.tv_set_pay_pwd1);
		tv_set_pay_pwd2=(TextView)centerView.findViewById(R.id.tv_set_pay_pwd2);
		tv_set_pay_pwd3=(TextView)centerView.findViewById(R.id.tv_set_pay_pwd3);
		tv_set_pay_pwd4=(TextView)centerView.findViewById(R.id.tv_set_pay_pwd4);
		tv_set_pay_pwd5=(TextView)centerView.findViewById(R.id.tv_set_pay_pwd5);
		tv_set_pay_pwd6=(TextView)centerView.findViewById(R.id.tv_set_pay_pwd6);
		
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
		
		et_transparent=(EditText)centerView.findViewById(R.id.et_transparent);
		et_transparent.setCursorVisible(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every box is cleared here because emptying the field below fires the watcher only once,
		// with start 0, which blanks just the first box.
		clearData();
		
		et_transparent.setText("");
		
		getFocusavle(et_transparent);
		
		// The keyboard is requested after 300 ms from the timer's thread, and the timer cancels
		// itself after that single run.
		final Timer timer=new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				showSoftInput(et_transparent);
				timer.cancel();
			}
		}, 300);
	}

	private void clearData(){
		tv_set_pay_pwd1.setText("");
		tv_set_pay_pwd2.setText("");
		tv_set_pay_pwd3.setText("");
		tv_set_pay_pwd4.setText("");
		tv_set_pay_pwd5.setText("");
		tv_set_pay_pwd6.setText("");
	}
	
	private void showSoftInput(EditText editText){
		InputMethodManager imm=(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(textViewList!=null){
			textViewList.clear();
			textViewList=null;
		}
	}
	
	/**
	 * Makes the field focusable, including in touch mode, and takes focus so the soft keyboard has
	 * a target.
	 */
	private void getFocusavle(EditText editText){
		editText.setFocusable(true); 
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			PageManage.goBack();
			break;
		// The boxes only display the mask, so tapping any of them returns focus and the keyboard
		// to the field that holds the input.
		case R.id.tv_set_pay_pwd1:
		case R.id.tv_set_pay_pwd2:
		case R.id.tv_set_pay_pwd3:
		case R.id.tv_set_pay_pwd4:
		case R.id.tv_set_pay_pwd5:
		case R.id.tv_set_pay_pwd6:
			getFocusavle(et_transparent);
			showSoftInput(et_transparent);
			break;
		default:
			break;
		}
	}
}
