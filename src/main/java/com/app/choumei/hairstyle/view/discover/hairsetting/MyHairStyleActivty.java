/*
 * Hosts a two-page ViewPager, holding the user's diagnosis book and a diagnosis page, with two
 * buttons above it that act as tabs. A button click, a swipe or an outside call to toHairSetting
 * sets the shared type field and then calls changeTab, which restyles both buttons and moves the
 * pager, so the buttons and the visible page stay in step. The inner adapter builds pages lazily
 * and caches them in views. The first page's view object is also kept in myHairView, so switching
 * back to that tab reloads its data. Leaving the activity clears the diagnosis book store.
 */
package com.app.choumei.hairstyle.view.discover.hairsetting;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.bean.DiagnoseResultEntity;
import com.app.choumei.hairstyle.db.UserDiagnoseBookDbService;
import com.app.choumei.hairstyle.util.ShareMenuShowUtil;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.view.BaseActivity;

/**
 * 我的诊断本+美来诊断
 *
 */
public class MyHairStyleActivty extends BaseActivity implements ViewPager.OnPageChangeListener {

    private LinearLayout layout_back;
    private TextView tv_title;

    private Button btn_my_hair_setting, btn_to_hair_setting;
    private ViewPager pager;
    private View[] views;
    private PageListAdapter adapter;
    /**
     * Selected tab index, 0 or 1, matching MY_HAIR_SETTING and TO_HAIR_SETTING and equal to the
     * pager position.
     */
    private int type = 0;
    static DiagnoseResultEntity mEntity;
    /**
     * Set only when the adapter first builds page 0; it stays null until then, which changeTab
     * checks before refreshing.
     */
    private MyDiagnoseBookView myHairView;
    private ShareMenuShowUtil menuShowUtil;

    public static final int MY_HAIR_SETTING = 0;

    public static final int TO_HAIR_SETTING = 1;

    @Override
    protected View getTopView() {
        View view = getLayoutInflater().inflate(R.layout.view_title, null);
        initTop(view);
        return view;
    }

    @Override
    protected View getCenterView() {
        View view = getLayoutInflater().inflate(R.layout.my_hairstyle, null);
        init(view);

        menuShowUtil = new ShareMenuShowUtil(this, "",
                "", getResources().getString(R.string.diagnose_book_title),
                "", false,
                1, "");
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the diagnosis book store through UserDiagnoseBookDbService whenever the activity
        // is destroyed.
        UserDiagnoseBookDbService service = new UserDiagnoseBookDbService(this);
        service.clear();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_back:
                PageManage.goBack();
                break;
            case R.id.btn_my_hair_setting:
                UmengCountUtils.onEvent(this, "U4-0-0_FX_3-4-1");
                // Acts only when the tab actually changes, so a repeated tap neither restyles the
                // buttons nor reloads page 0.
                if (type != 0) {
                    type = 0;
                    changeTab();
                }
                break;

            case R.id.btn_to_hair_setting:
                UmengCountUtils.onEvent(this, "U4-0-0_FX_3-4-3");
                if (type != 1) {
                    type = 1;
                    changeTab();
                }

                break;

            default:
                break;
        }
    }

    private void initTop(View view) {
        layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(R.string.my_diagnose);
    }

    private void init(View view) {
        btn_my_hair_setting = (Button) view.findViewById(R.id.btn_my_hair_setting);
        btn_my_hair_setting.setOnClickListener(this);
        btn_to_hair_setting = (Button) view.findViewById(R.id.btn_to_hair_setting);
        btn_to_hair_setting.setOnClickListener(this);

        pager = (ViewPager) view.findViewById(R.id.pager);
        // Two slots, one per page; getCount returns this length, so the pager has exactly two
        // pages.
        views = new View[2];
        adapter = new PageListAdapter();
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        // The buttons must be bound before this call because changeTab styles them; myHairView is
        // still null here, so page 0 is not asked for data yet.
        type = 0;
        changeTab();

    }

    /**
     * Public entry point for picking a tab; a value other than 0 or 1 is stored, but changeTab
     * then changes nothing.
     */
    public void toHairSetting(int type) {
        this.type = type;
        changeTab();
    }

    private void changeTab() {
        switch (type) {
            case MY_HAIR_SETTING:

                btn_my_hair_setting.setTextColor(getResources().getColor(R.color.white));
                btn_to_hair_setting.setTextColor(getResources().getColor(R.color.title_bg));

                btn_my_hair_setting.setBackgroundResource(R.drawable.btn_hair_setting_left_press);
                btn_to_hair_setting.setBackgroundResource(R.drawable.btn_hair_setting_right_normal);
                // Reloads the diagnosis book each time tab 0 is chosen, once its view exists.
                if (myHairView != null) myHairView.getData();
                pager.setCurrentItem(0);

                break;
            case TO_HAIR_SETTING:
                btn_my_hair_setting.setTextColor(getResources().getColor(R.color.title_bg));
                btn_to_hair_setting.setTextColor(getResources().getColor(R.color.white));

                btn_my_hair_setting.setBackgroundResource(R.drawable.btn_hair_setting_left_normal);
                btn_to_hair_setting.setBackgroundResource(R.drawable.btn_hair_setting_right_press);
                pager.setCurrentItem(1);

                break;

            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int index) {
        // A swipe arrives here with the new position; changeTab then restyles the buttons and
        // calls setCurrentItem with that same index.
        type = index;
        changeTab();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    class PageListAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Builds a page only on its first request; later calls reuse the cached view, and
            // destroyItem removes it from the pager without dropping the cache.
            if (views[position] == null) {
                createView(position);
            }
            ((ViewPager) container).addView(views[position], 0);
            return views[position];
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views[position]);
        }

        private void createView(int index) {
            switch (index) {
                case 0:
                    // Kept in the field so changeTab can refresh this page's data later.
                    myHairView = new MyDiagnoseBookView(MyHairStyleActivty.this);
                    views[index] = myHairView.getView();
                    break;
                case 1:
                    views[index] = new MyDiagnoseView(MyHairStyleActivty.this).getView();
                    break;
            }

        }
    }
}
