/*
 * Shows the discover hub: a title bar with a scan icon and a set of entry rows, each routed to
 * another page. getTopView and getCenterView inflate the layouts and register this activity as the
 * click listener for every entry. onClick then dispatches on the view id, usually recording an
 * analytics event and opening the target page while keeping the current page's state. The
 * favourite-hairstyle, favourite-topic and pay4last entries first check login and show a login
 * dialog instead when logged out. onResume refreshes the unread-message badge each time the page
 * returns to the foreground.
 */
package com.app.choumei.hairstyle.view.discover;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.util.Util;
import com.app.choumei.hairstyle.view.BaseActivity;

public class DiscoverActivity extends BaseActivity {

	private ImageView iv_title_scan;
	private RelativeLayout layout_choumei_zone;
	private TextView tv_choumei_zone_num;
	private RelativeLayout layout_hair_find;
	private RelativeLayout layout_hair_change;
	private RelativeLayout layout_hair;
	private RelativeLayout layout_collection_hair;
	private RelativeLayout layout_collection_topic;
	private RelativeLayout layout_pay_4_last;

	@Override
	protected View getTopView() {
		View view = getLayoutInflater().inflate(R.layout.view_title_discover, null);
		initTitle(view);
		return view;
	}

	@Override
	protected View getCenterView() {
		View view = getLayoutInflater().inflate(R.layout.activity_discover, null);
		init(view);
		return view;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here rather than once at creation keeps the badge in step with message counts
		// changed on other pages.
		setData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.layout_choumei_zone:
			UmengCountUtils.onEvent(DiscoverActivity.this, "U4-0-0_FX_3-1");
			PageManage.toPageKeepOldPageState(PageDataKey.choumeiZone);
			break;
		case R.id.layout_hair_find:
			UmengCountUtils.onEvent(DiscoverActivity.this, "U4-0-0_FX_3-2");
			PageManage.toPageKeepOldPageState(PageDataKey.hairScan);
			break;
		case R.id.layout_hair_change:
			UmengCountUtils.onEvent(DiscoverActivity.this, "U4-0-0_FX_3-3");
			PageManage.toPageKeepOldPageState(PageDataKey.changeHair);
			break;
		case R.id.layout_hair:
			UmengCountUtils.onEvent(DiscoverActivity.this, "U4-0-0_FX_3-4");
			PageManage.toPageKeepOldPageState(PageDataKey.myHairStyle);
			break;
		case R.id.layout_collection_hair:
			UmengCountUtils.onEvent(DiscoverActivity.this, "U4-0-0_FX_3-5");
			// When logged out, the break leaves the switch early, so the collection page is never
			// opened and only the login dialog appears.
			if (!LocalBusiness.getInstance().isLogin(DiscoverActivity.this)) {
				Util.showLoginDialog(DiscoverActivity.this, 19);
				break;
			}
			PageManage.toPageKeepOldPageState(PageDataKey.hairCollection);
			break;
		case R.id.layout_collection_topic:
			UmengCountUtils.onEvent(DiscoverActivity.this, "U4-0-0_FX_3-6");
			if (!LocalBusiness.getInstance().isLogin(DiscoverActivity.this)) {
				Util.showLoginDialog(DiscoverActivity.this, 19);
				break;
			}
			PageManage.toPageKeepOldPageState(PageDataKey.topicCollection);
			break;
		// Unlike the other entries, this one records no analytics event before its login check.
		case R.id.layout_pay_4_last:
			if (!LocalBusiness.getInstance().isLogin(DiscoverActivity.this)) {
				Util.showLoginDialog(DiscoverActivity.this, 19);
				break;
			}
			PageManage.toPageKeepOldPageState(PageDataKey.pay4last);
			break;
		case R.id.iv_title_scan:
			// The scan icon only shows a toast; it does not navigate anywhere.
			DialogUtils.showToast(this, "扫一扫");
			break;

		default:
			break;
		}
	}

	private void initTitle(View view) {
		iv_title_scan = (ImageView) view.findViewById(R.id.iv_title_scan);
		// The title icon shares the same onClick dispatcher as the entries set up in init.
		iv_title_scan.setOnClickListener(this);
	}

	private void init(View view) {
		layout_choumei_zone = (RelativeLayout) view.findViewById(R.id.layout_choumei_zone);
		layout_choumei_zone.setOnClickListener(this);
		// The badge text view gets no click listener; setData reads it on every resume.
		tv_choumei_zone_num = (TextView) view.findViewById(R.id.tv_choumei_zone_num);

		layout_hair_find = (RelativeLayout) view.findViewById(R.id.layout_hair_find);
		layout_hair_find.setOnClickListener(this);
		layout_hair_change = (RelativeLayout) view.findViewById(R.id.layout_hair_change);
		layout_hair_change.setOnClickListener(this);
		layout_hair = (RelativeLayout) view.findViewById(R.id.layout_hair);
		layout_hair.setOnClickListener(this);

		layout_collection_hair = (RelativeLayout) view.findViewById(R.id.layout_collection_hair);
		layout_collection_hair.setOnClickListener(this);

		layout_collection_topic = (RelativeLayout) view.findViewById(R.id.layout_collection_topic);
		layout_collection_topic.setOnClickListener(this);

		layout_pay_4_last = (RelativeLayout) view.findViewById(R.id.layout_pay_4_last);
		layout_pay_4_last.setOnClickListener(this);
	}

	/**
	 * The count comes from the shared LocalBusiness instance: a value of 3 shows "3" and makes the
	 * badge visible, while 0 or less hides it entirely.
	 */
	private void setData() {
		// The guard skips the update while the view field has not been assigned by init.
		if (tv_choumei_zone_num != null) {
			if (LocalBusiness.getInstance().CurrentUserAllMsgNum > 0) {
				tv_choumei_zone_num.setText(LocalBusiness.getInstance().CurrentUserAllMsgNum + "");
				tv_choumei_zone_num.setVisibility(View.VISIBLE);
			} else {
				tv_choumei_zone_num.setVisibility(View.GONE);
			}
		}
	}
}
