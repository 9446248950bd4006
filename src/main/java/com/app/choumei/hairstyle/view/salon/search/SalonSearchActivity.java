/*
 * Search screen whose title bar holds a text box, a clear icon and a right button that acts as
 * either search or cancel. A text watcher flips canSearch whenever the trimmed input becomes empty
 * or non-empty, changing the button label and clear icon to match. Searching records an analytics
 * event with the key, stores the key in the result page's shared page data, then opens that page
 * while keeping this one's state; cancelling goes back.
 */
package com.app.choumei.hairstyle.view.salon.search;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.dorlavo.anaf.manage.DataManage;
import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.view.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class SalonSearchActivity extends BaseActivity{

	private Button  btn_title_right;
	private EditText  et_title_search;
	private ImageView  iv_search_clear;
	
	/**
	 * Mirrors whether the trimmed text is non-empty; onClick reads it to decide between search and
	 * going back.
	 */
	private boolean	 canSearch=false;
	
	@Override
	protected View getTopView() {
		View  topView=getLayoutInflater().inflate(R.layout.view_title_salon_search, null);
		initTop(topView);
		return topView;
	}

	@Override
	protected View getCenterView() {
		return null;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_search_clear:
			UmengCountUtils.onEvent(this,"U4-0-0_SY_1-2-2");
			
			// Clearing the text fires the watcher, which switches the button back to cancel and
			// hides this icon.
			et_title_search.setText("");
			break;
		case R.id.btn_title_right:
			if(canSearch){
				
				Map<String,String>  umengMap=new HashMap<String,String>();
				umengMap.put("searchKey", et_title_search.getText().toString());
				UmengCountUtils.onEventValue(this,"U4-0-0_SY_1-2-1",umengMap,0);
				
				
				// Only reached when the trimmed key is non-empty, though the key sent and stored
				// is the untrimmed text.
				toSearchResult();
			}else{
				PageManage.goBack();
			}
			break;
		default:
			break;
		}
	}
	
	private void initTop(View topView){
		btn_title_right=(Button) topView.findViewById(R.id.btn_title_right);
		btn_title_right.setOnClickListener(this);
		
		iv_search_clear=(ImageView) topView.findViewById(R.id.iv_search_clear);
		iv_search_clear.setOnClickListener(this);
		
		et_title_search=(EditText) topView.findViewById(R.id.et_title_search);
		et_title_search.addTextChangedListener(searchWatcher);
	}
	
	//跳转到搜索结果页面
	private void toSearchResult(){
		// The key must be put into the result page's data before navigating, so that page can read
		// it when it opens.
		MyBean  data=DataManage.LookupPageData(PageDataKey.salonSearchResult);
		data.put("searchKey", et_title_search.getText().toString());
		PageManage.toPageKeepOldPageState(PageDataKey.salonSearchResult);
	}
	
	private TextWatcher  searchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// Whitespace-only input counts as empty, so typing only spaces keeps the cancel label.
			if(!TextUtils.isEmpty(s.toString().trim())){
				btn_title_right.setText(R.string.search_topic);
				canSearch=true;
				iv_search_clear.setVisibility(View.VISIBLE);
			}else{
				canSearch=false;
				btn_title_right.setText(R.string.cancel);
				iv_search_clear.setVisibility(View.GONE);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
}
