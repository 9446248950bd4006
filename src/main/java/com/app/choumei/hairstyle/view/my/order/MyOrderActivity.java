/*
 * Builds the "my orders" screen from a title bar and a two-page ViewPager, page NO_PAY for unpaid
 * orders and page HAS_PAY for paid ones. initUnderline reads winWithd, which getWidAndHei fills
 * only in getTopView, so the top view must be built before the center view. Tab clicks and page
 * swipes both lead to changeTab, which recolors the tab labels, swaps the white overlay images and
 * slides the underline from lastPosition to the new page. The adapter builds each page lazily on
 * first display and caches it in views for reuse.
 */
package com.app.choumei.hairstyle.view.my.order;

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

/**
 * <p>
 * Description:我的订单<br />
 * </p>
 */
public class MyOrderActivity extends BaseActivity {
    /**
     * 待支付
     */
    public static final int NO_PAY = 0;

    /**
     * 已支付
     */
    public static final int HAS_PAY = 1;

    /**
     * 订单StateTextView
     */
    private TextView tv_no_pay, tv_has_pay;

    /**
     * 标题TextView
     */
    private TextView tv_title;

    /**
     * tab底下滑动栏
     */
    private ImageView iv_under_line, iv_white_right, iv_white_left;

    /**
     * 显示的视图
     */
    private View[] views;

    /**
     * vp显示
     */
    private ViewPager vp_my_order;

    /**
     * 屏幕宽、高
     */
    private int winWithd, winHeight;

    /**
     * 上次选中的页面
     */
    int lastPosition = 0;

    /**
     * 返回按钮
     */
    private LinearLayout layout_back;

    @Override
    protected View getTopView() {

        // Measured here so winWithd is already set when getCenterView later sizes the tab bars
        // from it.
        getWidAndHei();
        View topView = getLayoutInflater().inflate(R.layout.view_title, null);
        initTile(topView);
        return topView;
    }

    /**
     * 标题初始化
     *
     * @param topView
     */
    private void initTile(View topView) {
        layout_back = (LinearLayout) topView.findViewById(R.id.layout_back);
        // The back button shares the activity's onClick, which dispatches on the view id.
        layout_back.setOnClickListener(this);
        tv_title = (TextView) topView.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.my_order_title));
    }

    private void setListener() {
        vp_my_order.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Skips the update when changeTab has already moved to this page, as it does when
                // a tab is clicked before setCurrentItem.
                if (arg0 != lastPosition) {
                    changeTab(arg0);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /***************************
     * 获取宽、高
     ***************************/
    private void getWidAndHei() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The pixel width of the whole display drives the tab geometry: each tab and its bars take
        // half of it.
        winWithd = dm.widthPixels;
        winHeight = dm.heightPixels;
    }

    @Override
    protected View getCenterView() {
        View centerView = getLayoutInflater().inflate(R.layout.activity_my_order, null);
        init(centerView);
        // Must follow init, since vp_my_order is only assigned there.
        setListener();
        return centerView;
    }

    /**
     * 初始化控件
     */
    private void init(View centerView) {
        // Two slots indexed by NO_PAY and HAS_PAY, left null until the adapter first shows each
        // page.
        views = new View[2];
        tv_no_pay = (TextView) centerView.findViewById(R.id.tv_no_pay);
        tv_no_pay.setOnClickListener(this);
        tv_has_pay = (TextView) centerView.findViewById(R.id.tv_has_pay);
        tv_has_pay.setOnClickListener(this);
        iv_under_line = (ImageView) centerView.findViewById(R.id.iv_under_line);
        iv_white_right = (ImageView) centerView.findViewById(R.id.iv_white_right);
        iv_white_left = (ImageView) centerView.findViewById(R.id.iv_white_left);
        initUnderline();
        vp_my_order = (ViewPager) centerView.findViewById(R.id.vp_my_order);
        vp_my_order.setAdapter(new MyOrderAdapter());
    }

    /**
     * 修改tabline
     */
    private void initUnderline() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_under_line.getLayoutParams();
        // Each bar spans one tab, half the screen; with a width of 1080 pixels each is 540 wide.
        lp.width = winWithd / 2;
        iv_under_line.setLayoutParams(lp);
        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) iv_white_right.getLayoutParams();
        leftParams.width = winWithd / 2;
        iv_white_right.setLayoutParams(leftParams);
        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) iv_white_left.getLayoutParams();
        rightParams.width = winWithd / 2;
        iv_white_left.setLayoutParams(rightParams);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_no_pay:
                changeTab(NO_PAY);
                // setCurrentItem reports the change through onPageSelected. Since lastPosition
                // already equals the page by then, changeTab is not called a second time.
                vp_my_order.setCurrentItem(0);
                break;
            case R.id.tv_has_pay:
                changeTab(HAS_PAY);
                vp_my_order.setCurrentItem(1);
                break;
            case R.id.layout_back:
                PageManage.goBack();
                break;
            default:
                break;
        }
    }

    /**
     * Only NO_PAY and HAS_PAY change the styling; any other value still runs the underline
     * animation and is stored in lastPosition.
     */
    private void changeTab(int currentPage) {
        switch (currentPage) {
            case NO_PAY:
                UmengCountUtils.onEvent(this, "U4-0-0_W_4-3-1");
                tv_no_pay.setTextColor(getResources().getColor(R.color.title_bg));
                tv_has_pay.setTextColor(getResources().getColor(R.color.text_color));
                iv_white_right.setVisibility(View.VISIBLE);
                iv_white_left.setVisibility(View.GONE);
                break;
            case HAS_PAY:
                UmengCountUtils.onEvent(this, "U4-0-0_W_4-3-2");
                tv_no_pay.setTextColor(getResources().getColor(R.color.text_color));
                tv_has_pay.setTextColor(getResources().getColor(R.color.title_bg));
                iv_white_right.setVisibility(View.GONE);
                iv_white_left.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // The animation starts from the old lastPosition, so lastPosition may only be overwritten
        // after this call.
        underLineAnimation(lastPosition, currentPage);
        lastPosition = currentPage;
    }

    /**
     * tab底下滑动栏动画
     *
     * @param cureentPosition
     *            滑动后的位置
     */
    private void underLineAnimation(int upPosition, int cureentPosition) {
        // X offsets are page times half the width, multiplied before dividing; moving from page 0
        // to 1 on a 1080-pixel screen slides from 0 to 540, and setFillAfter keeps the bar at 540
        // once the 200 ms run ends.
        TranslateAnimation ta = new TranslateAnimation(winWithd * upPosition / 2, winWithd * cureentPosition / 2, 0, 0);
        ta.setDuration(200);
        ta.setFillAfter(true);
        iv_under_line.startAnimation(ta);
    }

    /**
     * Pages come from the views array, so getCount is always 2 and each page object is its own
     * key.
     */
    class MyOrderAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.length;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is detached from the pager but kept in views, so instantiateItem can add it
            // back without building a new page object.
            View view = views[position];
            ViewPager vp = (ViewPager) container;
            vp.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Only the first display of a position creates its page; later displays reuse the
            // cached view.
            if (views[position] == null) {
                setData(position);
            }
            View view = views[position];
            ViewPager vp = (ViewPager) container;
            vp.addView(view);
            return view;
        }

        /**
         * Positions map directly to the order-type constants: 0 builds NoPay and 1 builds HasPay,
         * both sharing the activity's request queue.
         */
        private void setData(int position) {
            switch (position) {
                case NO_PAY:
                    views[position] = new NoPay(MyOrderActivity.this, mRequestQueue).getView();
                    break;
                case HAS_PAY:
                    views[position] = new HasPay(MyOrderActivity.this, mRequestQueue).getView();
                    break;
                default:
                    break;
            }
        }

    }
}
