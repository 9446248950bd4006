/*
 * Shows a screen with two swipeable pages, built by ChoumeiTicketNoConsumption and
 * ChoumeiTicketBackConsumption, under a title bar with a back button. getCenterView measures the
 * screen, finds the views, attaches the pager listener and registers a local receiver for the
 * "com.app.choumei.Refund" action. Tab clicks and page swipes both end in changeTab, which
 * recolours the two labels, swaps the white overlay images and slides the underline from
 * lastPosition to the new tab. The receiver only raises a flag, and the next onResume acts on it
 * by moving to page 1 and refreshing both pages.
 */
package com.app.choumei.hairstyle.view.my.ticket;

import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.my.ticket.receiver.RefundReceiver;

/**
 * 我的卡券
 */
public class ChoumeiTicketActivity extends BaseActivity {
	private TextView tv_title;
	private LinearLayout layout_back;
	
	private TextView tv_no_consumption;
	private TextView tv_back_consumption;
	private ImageView iv_white_right; 
	private ImageView iv_white_left; 
	private ImageView iv_under_line;
	
	private View[] views;
	private ViewPager vp_choumei_ticket;
	private ChoumeiTicketNoConsumption noConsumption;
	private ChoumeiTicketBackConsumption backConsumption;

	private RefundReceiver refundReceiver;// 退款广播
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Set by the receiver callback and cleared in onResume, so any number of broadcasts before the
	 * next resume cause a single switch and refresh.
	 */
	private boolean isrefund = false;
	/**
	 * 窗口大小
	 */
	private int winWithd;
	private int winHeight;
	
	/**
	 * Index of the highlighted tab, and the start point of the next underline slide; 0 matches the
	 * pager's first page at startup.
	 */
	int lastPosition = 0;

	/**
	 * These indices serve both as pager positions and as multipliers of half the screen width in
	 * underLineAnimation.
	 */
	public static final int NO_CONSUMPTION  = 0;
	public static final int BACK_CONSUMPTION  = 1;
	
	
	@Override
	protected View getTopView() {
		View view = getLayoutInflater().inflate(R.layout.view_title, null);
		initTile(view);
		return view;
	}

	/**
	 * 初始化tile
	 */
	private void initTile(View vi) {
		layout_back = (LinearLayout) vi.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) vi.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.my_choumei_ticket_title));
	}

	@Override
	protected View getCenterView() {
		View view = this.getLayoutInflater().inflate(R.layout.activity_choumei_ticket, null);

		// Must run before init, because initUnderline sizes the images from winWithd, which would
		// otherwise still be 0.
		getWidAndHei();
		init(view);
		setListener();
		receiverRefundBroadcast();

		return view;
	}
	
	private void receiverRefundBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.app.choumei.Refund");
		// LocalBroadcastManager delivers intents only within this app's process, so only in-app
		// broadcasts reach the receiver.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);// 实例化本地广播
		refundReceiver = new RefundReceiver();
		// 注册广播
		localBroadcastManager.registerReceiver(refundReceiver, intentFilter);
		refundReceiver.setOnFundRceiver(new RefundReceiver.OnFundRceiver() {
			
			@Override
			public void onFundReciver() {
				isrefund = true;
			}
		});
	}

	@Override
	protected void onResume() {
		// Relies on the adapter having already built both page objects; with two pages and the
		// pager's default offscreen limit of one, both exist once the pager has laid out.
		if(isrefund){
			isrefund = false;
			changeTab(1);
			vp_choumei_ticket.setCurrentItem(1);
			noConsumption.refreshData();
			backConsumption.refreshData();
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in receiverRefundBroadcast, so the receiver does not outlive
		// the activity.
		localBroadcastManager.unregisterReceiver(refundReceiver);  
	
	}

	private void getWidAndHei() {
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		winWithd = dm.widthPixels;
		winHeight = dm.heightPixels;
	}

	private void init(View view) {
		views = new View[2];
		
		tv_no_consumption = (TextView) view.findViewById(R.id.tv_no_consumption);
		tv_no_consumption.setOnClickListener(this);
		tv_back_consumption = (TextView) view.findViewById(R.id.tv_back_consumption);
		tv_back_consumption.setOnClickListener(this);
		iv_under_line = (ImageView) view.findViewById(R.id.iv_under_line);
		iv_white_right = (ImageView) view.findViewById(R.id.iv_white_right);
		iv_white_left = (ImageView) view.findViewById(R.id.iv_white_left);
		vp_choumei_ticket = (ViewPager) view.findViewById(R.id.vp_choumei_ticket);
		vp_choumei_ticket.setAdapter(new ChoumeiTicketAdapter());

		initUnderline();
	}

	private void initUnderline() {
		RelativeLayout.LayoutParams mp = (RelativeLayout.LayoutParams) iv_under_line.getLayoutParams();
		// Each of the three images covers one tab's half of the screen; on a 1080 px wide display
		// each becomes 540 px.
		mp.width = winWithd / 2;
		iv_under_line.setLayoutParams(mp);
		
		mp = (RelativeLayout.LayoutParams) iv_white_right.getLayoutParams();
		mp.width = winWithd / 2;
		iv_white_right.setLayoutParams(mp);
		
		mp = (RelativeLayout.LayoutParams) iv_white_left.getLayoutParams();
		mp.width = winWithd / 2;
		iv_white_left.setLayoutParams(mp);
	}

	private void setListener() {
		vp_choumei_ticket.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Skips the call when a tab click has already run changeTab and updated
				// lastPosition before the pager reported the change.
				if (position != lastPosition) {
					changeTab(position);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int position) {
				
			}
		});
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.tv_no_consumption:
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-1-1");
			changeTab(NO_CONSUMPTION);
			// setCurrentItem reports the change through onPageSelected. Since lastPosition already
			// equals the page by then, changeTab is not called a second time.
			vp_choumei_ticket.setCurrentItem(NO_CONSUMPTION);
			break;
		case R.id.tv_back_consumption:
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-1-2");
			changeTab(BACK_CONSUMPTION);
			vp_choumei_ticket.setCurrentItem(BACK_CONSUMPTION);
			break;
		case R.id.layout_back:
			PageManage.goBack();
			break;
		}
	}
	
	private void changeTab(int currentPage){
		switch (currentPage) {
		case NO_CONSUMPTION:
			tv_no_consumption.setTextColor(getResources().getColor(R.color.title_bg));
			tv_back_consumption.setTextColor(getResources().getColor(R.color.text_color));
			
			iv_white_right.setVisibility(View.VISIBLE);
			iv_white_left.setVisibility(View.GONE);
			
			break;
		case BACK_CONSUMPTION:
			tv_back_consumption.setTextColor(getResources().getColor(R.color.title_bg));
			tv_no_consumption.setTextColor(getResources().getColor(R.color.text_color));
			
			iv_white_right.setVisibility(View.GONE);
			iv_white_left.setVisibility(View.VISIBLE);
			break;
		}
		// Must run before lastPosition is overwritten, since the slide starts from the previous
		// tab.
		underLineAnimation(lastPosition, currentPage);
		lastPosition = currentPage;
	}
	
	private void underLineAnimation(int position,int currentPage){
		// Offsets are whole halves of the width; moving from tab 0 to tab 1 on a 1080 px screen
		// translates from 0 to 540.
		TranslateAnimation animation=new TranslateAnimation(winWithd*position/2,winWithd*currentPage/2, 0, 0);
		animation.setDuration(200);
		// The animation does not move the view's layout, so without fill-after the underline would
		// jump back to the left half when it ends.
		animation.setFillAfter(true);
		iv_under_line.startAnimation(animation);
	}
	
	/**
	 * Page views are built on first use and cached in views, so destroyItem only detaches a view
	 * and instantiateItem re-attaches the same instance; getCount is fixed at the array length of
	 * two.
	 */
	class ChoumeiTicketAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return views.length;  
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as the page key, so an identity check is
			// enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {  
			  View view = views[position];  
			  ((ViewPager) container).removeView(view); 
		}
		  
		@Override
		public Object instantiateItem(ViewGroup container, int position) {  
			if (views[position] == null) {
				setData(position);
			}

			View view = views[position];
			((ViewPager) container).addView(view);
			return view;
		}
		/**
		 * Creates the page object for a position and stores its view in the cache; both page
		 * objects receive the two tab labels and the pager, and any position other than 0 or 1
		 * leaves its slot null.
		 */
		private void setData(int position) {
			switch(position){
				case 0:
					noConsumption = new ChoumeiTicketNoConsumption(
							ChoumeiTicketActivity.this,tv_no_consumption,
							tv_back_consumption,vp_choumei_ticket);
					views[position] = noConsumption.getView();
					break;
				case 1:
					backConsumption = new ChoumeiTicketBackConsumption(
							ChoumeiTicketActivity.this,tv_no_consumption,
							tv_back_consumption,vp_choumei_ticket);
					views[position] = backConsumption.getView();
					break;
			}
		}
	}
}
