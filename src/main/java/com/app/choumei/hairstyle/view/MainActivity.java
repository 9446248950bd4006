/*
 * Hosts the app's five-tab main screen, built on an activity group. Each tab click starts a child
 * activity through the local activity manager, puts that child's window into the container layout,
 * and then recolors the tab bar. On create it also starts periodic location updates, stores the
 * screen size in shared static fields, asks the business layer for message counts to drive a badge
 * on the discover tab, and opens the target of any pending push notification. Location results
 * come back through a listener field that may offer a GPS dialog leading to the discover tab. Back
 * presses are caught to require a second press within two seconds before quitting.
 */
package com.app.choumei.hairstyle.view;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.IBusinessHandle;
import com.app.choumei.hairstyle.map.MyLocationListenner;
import com.app.choumei.hairstyle.simley.SmileyParser;
import com.app.choumei.hairstyle.util.PushPreference;
import com.app.choumei.hairstyle.util.UserPreference;
import com.app.choumei.hairstyle.util.Util;
import com.app.choumei.hairstyle.view.discover.DiscoverActivity;
import com.app.choumei.hairstyle.view.discover.zone.MyMessagesActivity;
import com.app.choumei.hairstyle.view.discover.zone.PostInfoActivity;
import com.app.choumei.hairstyle.view.home.HomeActivity;
import com.app.choumei.hairstyle.view.my.UserActivity;
import com.app.choumei.hairstyle.view.salon.SalonActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActivityGroup implements View.OnClickListener {

    private final static String TAG = "MainActivity";
    /**
     * Wraps addAddressListener and is registered with the location client in onCreate, so each
     * location result reaches getAddress below.
     */
    public MyLocationListenner myListener;
    private LocationClient mLocClient;
    /**
     * Static and public, assigned by init on every create, so they always point at the views of
     * the most recently created instance.
     */
    public static TextView message_txt;
    public static TextView message_txt_chest;
    /**
     * Holds the window of exactly one child activity at a time, because every tab switch calls
     * removeAllViews before adding the new one.
     */
    private LinearLayout container = null;
    private RelativeLayout btnModule1;
    private RelativeLayout btnModule2;
    private RelativeLayout btnModule3;
    private RelativeLayout btnModule4;
    private RelativeLayout btnModule5;

    private TextView tv_tab_home;
    private TextView tv_tab_salon;
    private TextView tv_tab_shoppingcart;
    private TextView tv_tab_discover;
    private TextView tv_tab_user;

    private ImageView iv_tab_home;
    private ImageView iv_tab_salon;
    private ImageView iv_tab_shoppingcart;
    private ImageView iv_tab_discover;
    private ImageView iv_tab_user;

    private ImageView iv_tab_discover_icon;

    /**
     * True only during the two-second window after a first back press; exit reads it and the
     * handler clears it.
     */
    private boolean isExit = false;
    /**
     * Any message clears the exit flag; the only message sent is the delayed one posted by exit.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };



    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Location setup runs before the layout exists; results arrive later through myListener.
        mLocClient = new LocationClient(getApplicationContext());
        myListener = new MyLocationListenner(addAddressListener);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // Scan span is the library's interval between repeated location requests in milliseconds,
        // so updates keep coming every five seconds until onDestroy stops the client.
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
        // The platform only accepts window features before content is added, so this call has to
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Kept in static fields so that other classes can read the screen size without a display
        // of their own.
        UrlConst.winWithd = metric.widthPixels;// 获取屏幕宽度
        UrlConst.winHeight = metric.heightPixels;// 获取屏幕高度
        // init has to run before the next line, because container stays null until it does.
        init();
        container.removeAllViews();
        // Reuses the launching intent and retargets it to HomeActivity, so any extras it carries
        // reach the home tab child.
        getIntent().setClass(this, HomeActivity.class);
        container.addView(getLocalActivityManager()
                .startActivity("Module1", getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).getDecorView());
        // Highlights tab 1 to match the home child just attached.
        setBackGround(1);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The smiley parser is given the display metrics when it is initialised.
        SmileyParser.init(getBaseContext(), dm);

        // Only a successful reply updates the badge; errors and cancels are ignored, so the badge
        // keeps its previous state.
        LocalBusiness.getInstance().requestMsg(MainActivity.this, new IBusinessHandle() {

            @Override
            public void onSucceed(EBusinessType type, boolean arg1, JSONObject arg2, Object data) {
                setMsgHint();
            }

            @Override
            public void onErrorResult(EBusinessType arg0, String arg1, String arg2, Object arg3) {
            }

            @Override
            public void onCancel(EBusinessType arg0, Object arg1) {
            }

            @Override
            public Context getContext() {
                return getApplicationContext();
            }
        });
        // Runs after the home tab is in place, so any activity opened for a push notification
        // appears above the main screen.
        setPush();
        MobclickAgent.setDebugMode(false);
        MobclickAgent.updateOnlineConfig(this);

    }

    /**
     * Runs after onCreate and again on every return to this screen, so the tab request from the
     * intent and the message badge are checked each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setSelectionTag();
        setMsgHint();
    }

    /**
     * Switches to the salon tab when the intent carries "tab" set to "salon", then blanks that
     * value so that later resumes stay on whatever tab is showing.
     */
    private void setSelectionTag() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && TextUtils.equals(bundle.getString("tab"), "salon")) {
            setContentTab("Module2", SalonActivity.class, 2);
            bundle.putString("tab", "");
            // The blanked bundle is written back into the intent; otherwise the next onResume
            // would read "salon" again and jump back to that tab.
            getIntent().putExtras(bundle);
        }

    }

    /**
     * Reads the shared message counter: for example 3 shows the discover badge, while 0 or a
     * negative count hides it with GONE so it takes no space.
     */
    private void setMsgHint() {
        if (LocalBusiness.getInstance().CurrentUserAllMsgNum > 0) {
            iv_tab_discover_icon.setVisibility(View.VISIBLE);
        } else {
            iv_tab_discover_icon.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when stored push content is non-empty and the launching intent has "notify" set to
     * true; either one alone does nothing.
     */
    private void setPush() {
        if (!TextUtils.isEmpty(PushPreference.getPushContent(this)) && getIntent().getBooleanExtra("notify", false)) {
            try {
                String content = PushPreference.getPushContent(this);
                if (!TextUtils.isEmpty(content)) {
                    JSONObject obj = new JSONObject(content);
                    if (obj != null) {
                        // optInt gives 0 when "mtype" is missing or not a number, which matches no
                        // case, so nothing opens.
                        switch (obj.optInt("mtype")) {
                            case 2:
                                Intent intent = new Intent(this, PostInfoActivity.class);
                                // The post id comes from "appid"; optString returns an empty
                                // string when that key is missing.
                                intent.putExtra("postId", obj.optString("appid"));
                                startActivity(intent);
                                break;
                            case 3:
                                Intent intent1 = new Intent(this, MyMessagesActivity.class);
                                startActivity(intent1);
                                break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Cleared after every attempt, including a parse failure, so the same stored push is
            // not handled again on the next create.
            PushPreference.savePushContent(this, "");
        }
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if(mLocClient != null){
            // Stops the periodic updates started in onCreate, so no location callbacks arrive
            // after the activity is gone.
            mLocClient.stop();
        }
    }

    /**
     * A back key down is passed to exit and returns false without calling super, so that event
     * never reaches the platform or the child tab activities.
     */
    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exit();
            return false;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Each tab pairs a fixed child id, an activity class and an index; the index has to match the
     * matching case in setBackGround or the bar shows the wrong highlight.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_tab_home:
                setContentTab("Module1", HomeActivity.class, 1);
                break;
            case R.id.layout_tab_salon:
                setContentTab("Module2", SalonActivity.class, 2);
                break;
            case R.id.layout_tab_shoppingcart:
                // Uses the fully qualified class from the shoppingcart package, not the same-named
                // class in this package.
                setContentTab("Module3", com.app.choumei.hairstyle.view.shoppingcart.ShoppingcartActivity.class, 3);
                break;
            case R.id.layout_tab_discover:
                setContentTab("Module4", DiscoverActivity.class, 4);
                break;
            case R.id.layout_tab_user:
                setContentTab("Module5", UserActivity.class, 5);
                break;
        }
    }

    /**
     * Looks views up by id, so it only works after setContentView in onCreate has inflated
     * activity_main.
     */
    private void init() {
        container = (LinearLayout) findViewById(R.id.containerBody);
        message_txt = (TextView) this.findViewById(R.id.message_txt);
        message_txt_chest = (TextView) this.findViewById(R.id.message_txt_chest);
        btnModule1 = (RelativeLayout) findViewById(R.id.layout_tab_home);
        btnModule1.setOnClickListener(this);
        tv_tab_home = (TextView) findViewById(R.id.tv_tab_home);
        iv_tab_home = (ImageView) findViewById(R.id.iv_tab_home);

        btnModule2 = (RelativeLayout) findViewById(R.id.layout_tab_salon);
        btnModule2.setOnClickListener(this);
        tv_tab_salon = (TextView) findViewById(R.id.tv_tab_salon);
        iv_tab_salon = (ImageView) findViewById(R.id.iv_tab_salon);

        btnModule3 = (RelativeLayout) findViewById(R.id.layout_tab_shoppingcart);
        btnModule3.setOnClickListener(this);
        tv_tab_shoppingcart = (TextView) findViewById(R.id.tv_tab_shoppingcart);
        iv_tab_shoppingcart = (ImageView) findViewById(R.id.iv_tab_shoppingcart);

        btnModule4 = (RelativeLayout) findViewById(R.id.layout_tab_discover);
        btnModule4.setOnClickListener(this);
        tv_tab_discover = (TextView) findViewById(R.id.tv_tab_discover);
        iv_tab_discover = (ImageView) findViewById(R.id.iv_tab_discover);
        // The badge image that setMsgHint shows or hides.
        iv_tab_discover_icon = (ImageView) findViewById(R.id.iv_tab_discover_icon);

        btnModule5 = (RelativeLayout) findViewById(R.id.layout_tab_user);
        btnModule5.setOnClickListener(this);
        tv_tab_user = (TextView) findViewById(R.id.tv_tab_user);
        iv_tab_user = (ImageView) findViewById(R.id.iv_tab_user);
    }

    /**
     * Example: tapping salon passes "Module2", SalonActivity and 2, which clears the container,
     * starts that child under id "Module2", attaches its window and highlights tab 2.
     */
    private void setContentTab(String tabStr, Class<?> cls, int type) {
        container.removeAllViews();
        container.addView(getLocalActivityManager()
                .startActivity(tabStr, new Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).getDecorView());
        setBackGround(type);
    }

    /**
     * For type 1 to 5 the matching tab gets the selection text color and its _press icon while the
     * other four revert to white text and plain icons; any other value leaves the bar unchanged.
     */
    private void setBackGround(int type) {

        switch (type) {
            case 1:
                tv_tab_home.setTextColor(getResources().getColor(R.color.menu_text_selection));
                tv_tab_salon.setTextColor(getResources().getColor(R.color.white));
                tv_tab_shoppingcart.setTextColor(getResources().getColor(R.color.white));
                tv_tab_discover.setTextColor(getResources().getColor(R.color.white));
                tv_tab_user.setTextColor(getResources().getColor(R.color.white));

                iv_tab_home.setBackgroundResource(R.drawable.home_icon_press);
                iv_tab_salon.setBackgroundResource(R.drawable.salon_icon);
                iv_tab_shoppingcart.setBackgroundResource(R.drawable.shoppingcart_icon);
                iv_tab_discover.setBackgroundResource(R.drawable.discover_icon);
                iv_tab_user.setBackgroundResource(R.drawable.user_icon);
                break;
            case 2:
                tv_tab_home.setTextColor(getResources().getColor(R.color.white));
                tv_tab_salon.setTextColor(getResources().getColor(R.color.menu_text_selection));
                tv_tab_shoppingcart.setTextColor(getResources().getColor(R.color.white));
                tv_tab_discover.setTextColor(getResources().getColor(R.color.white));
                tv_tab_user.setTextColor(getResources().getColor(R.color.white));

                iv_tab_home.setBackgroundResource(R.drawable.home_icon);
                iv_tab_salon.setBackgroundResource(R.drawable.salon_icon_press);
                iv_tab_shoppingcart.setBackgroundResource(R.drawable.shoppingcart_icon);
                iv_tab_discover.setBackgroundResource(R.drawable.discover_icon);
                iv_tab_user.setBackgroundResource(R.drawable.user_icon);
                break;
            case 3:
                tv_tab_home.setTextColor(getResources().getColor(R.color.white));
                tv_tab_salon.setTextColor(getResources().getColor(R.color.white));
                tv_tab_shoppingcart.setTextColor(getResources().getColor(R.color.menu_text_selection));
                tv_tab_discover.setTextColor(getResources().getColor(R.color.white));
                tv_tab_user.setTextColor(getResources().getColor(R.color.white));

                iv_tab_home.setBackgroundResource(R.drawable.home_icon);
                iv_tab_salon.setBackgroundResource(R.drawable.salon_icon);
                iv_tab_shoppingcart.setBackgroundResource(R.drawable.shoppingcart_icon_press);
                iv_tab_discover.setBackgroundResource(R.drawable.discover_icon);
                iv_tab_user.setBackgroundResource(R.drawable.user_icon);
                break;
            case 4:
                tv_tab_home.setTextColor(getResources().getColor(R.color.white));
                tv_tab_salon.setTextColor(getResources().getColor(R.color.white));
                tv_tab_shoppingcart.setTextColor(getResources().getColor(R.color.white));
                tv_tab_discover.setTextColor(getResources().getColor(R.color.menu_text_selection));
                tv_tab_user.setTextColor(getResources().getColor(R.color.white));

                iv_tab_home.setBackgroundResource(R.drawable.home_icon);
                iv_tab_salon.setBackgroundResource(R.drawable.salon_icon);
                iv_tab_shoppingcart.setBackgroundResource(R.drawable.shoppingcart_icon);
                iv_tab_discover.setBackgroundResource(R.drawable.discover_icon_press);
                iv_tab_user.setBackgroundResource(R.drawable.user_icon);
                break;
            case 5:
                tv_tab_home.setTextColor(getResources().getColor(R.color.white));
                tv_tab_salon.setTextColor(getResources().getColor(R.color.white));
                tv_tab_shoppingcart.setTextColor(getResources().getColor(R.color.white));
                tv_tab_discover.setTextColor(getResources().getColor(R.color.white));
                tv_tab_user.setTextColor(getResources().getColor(R.color.menu_text_selection));

                iv_tab_home.setBackgroundResource(R.drawable.home_icon);
                iv_tab_salon.setBackgroundResource(R.drawable.salon_icon);
                iv_tab_shoppingcart.setBackgroundResource(R.drawable.shoppingcart_icon);
                iv_tab_discover.setBackgroundResource(R.drawable.discover_icon);
                iv_tab_user.setBackgroundResource(R.drawable.user_icon_press);
                break;
        }
    }

    /**
     * Example: a back press at 0 s sets the flag, shows the toast and posts the reset for 2 s
     * later; a second press at 1.5 s quits, but a press at 2.5 s finds the flag cleared and simply
     * starts a new window.
     */
    public void exit() {
        if (!isExit) {
            isExit = true;
            // 提示用户两秒内按两次会退出
            DialogUtils.showToast(this, R.string.msg_quit);

            // 发空消息，两秒后取消掉退出操作
            handler.sendEmptyMessageDelayed(0, 2000);
        } else {
            // Reports the process kill to the analytics agent before PageManage.quit is called.
            MobclickAgent.onKillProcess(this);
            PageManage.quit();
        }
    }

    /**
     * Created as a field initializer, so it already exists when onCreate passes it to the
     * MyLocationListenner constructor.
     */
    private MyLocationListenner.addAddressResultListener addAddressListener = new MyLocationListenner.addAddressResultListener() {

        @Override
        public void getAddress(BDLocation addressLocation) {
            // Reads the city stored in LocalBusiness rather than the passed location; while that
            // city is null nothing happens.
            if (null == LocalBusiness.city) {
            } else {
                // The dialog is offered only when the city does not contain the localized shenzhen
                // string and the first-in-GPS preference is not yet set.
                if (!LocalBusiness.city.contains(getString(R.string.shenzhen)) && !UserPreference.getFirstInGPS(MainActivity.this)) {


                    Util.showGPSDialog(MainActivity.this, new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Choosing the dialog's action moves to the discover tab and sets the
                            // preference, so that check fails on every later location result.
                            MainActivity.this.setContentTab("Module4", DiscoverActivity.class, 4);
                            UserPreference.setFirstInGPS(MainActivity.this, true);
                        }
                    });

                }
            }
        }
    };
}
