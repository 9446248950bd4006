/*
 * Builds the about screen from a title bar and a body view, with the activity acting as click
 * handler for the back button, the license row and the customer service row. Each row logs an
 * analytics event before opening the license page or a phone dialog, and the back button leaves
 * the page through PageManage.
 */
package com.app.choumei.hairstyle.view.my.more;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.dorlavo.anaf.manage.PageManage;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.util.CallUpUtils;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.widget.ServiceTelDialog;

/**
 * 关于臭美..
 * 
 */
public class AboutChoumeiActicity extends BaseActivity {
	private LinearLayout layout_about_choumei_back;
	private RelativeLayout layout_soft_deal,layout_Service_tel;

	@Override
	protected View getTopView() {
		View titleView = getLayoutInflater().inflate(R.layout.view_about_choumei_title, null);
		initTitle(titleView);
		return titleView;
	}

	private void initTitle(View titleView) {
		layout_about_choumei_back = (LinearLayout) titleView.findViewById(R.id.layout_about_choumei_back);
		// Only the back layout in the title view gets a listener here, and onClick matches its id.
		layout_about_choumei_back.setOnClickListener(this);

	}

	@Override
	protected View getCenterView() {
		View centerView = getLayoutInflater().inflate(R.layout.activity_about_choumei, null);
		init(centerView);
		return centerView;
	}

	private void init(View centerView) {
		layout_soft_deal = (RelativeLayout) centerView.findViewById(R.id.layout_soft_deal);
		// Both body rows share this activity as their listener and are told apart by view id in
		// onClick.
		layout_soft_deal.setOnClickListener(this);
		
		layout_Service_tel=(RelativeLayout) centerView.findViewById(R.id.layout_Service_tel);
		layout_Service_tel.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; the switch then adds handling for this screen's
		// three view ids only.
		super.onClick(v);
		switch (v.getId()) {

		case R.id.layout_soft_deal:// 软件许可及服务协议..
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-9-4-2");
			PageManage.toPageKeepOldPageState(PageDataKey.softDeal);
			break;
			
		case R.id.layout_Service_tel:// 客服电话
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-9-4-3");
			showServiceTelDialog();
			break;

		case R.id.layout_about_choumei_back:// 返回
			PageManage.goBack();
			break;

		default:
			break;
		}

	}

	private void showServiceTelDialog() {
		// The listener passed to the dialog logs an event separate from the row click, then reads
		// the service number from string resources and hands it to CallUpUtils.
		ServiceTelDialog.getInstance().showServiceTelDialog(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengCountUtils.onEvent(AboutChoumeiActicity.this, "U4-0-0_W_4-9-4-3-1");
				String phoneNumber = AboutChoumeiActicity.this.getResources().getString(R.string.service_phone_number);
				CallUpUtils.callUpBySystem(AboutChoumeiActicity.this, phoneNumber);
			}
		});
	}
}
