/*
 * Runs once per process at startup: stores a static instance, enables logging, sets up the
 * framework with empty properties and real data, initializes the Baidu map SDK, and creates one
 * shared Volley queue. Xiaomi push registration happens only in the main process. The public
 * fields hold app-wide state read through getInstance.
 */
package com.app.choumei.hairstyle;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import cn.com.dorlavo.anaf.control.ConfigKey;
import cn.com.dorlavo.anaf.control.FrameWorkInit;
import cn.com.dorlavo.anaf.util.LogUtil;

import com.android.volley.toolbox.Volley;
import com.app.choumei.hairstyle.bean.HairstyleCategory;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.baidu.mapapi.SDKInitializer;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Properties;

public class MyApplication extends Application {

	public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
	public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
	public static MyApplication instance;
	public HairstyleCategory currentViewCategory;
	public boolean isGetNotice = true;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so getInstance returns null only until onCreate starts.
		instance = this;
		LogUtil.isShowLog = true;
		init();
		SDKInitializer.initialize(this);
		 // Stored in a static field on BaseActivity, so all activities share this single queue.
		 BaseActivity.mRequestQueue = Volley.newRequestQueue(this);
		// 只在主进程中注册push服务
	    if (shouldInit()) {
	      MiPushClient.registerPush(this, APP_ID, APP_KEY);
	    }

	}

	public static MyApplication getInstance() {
		return instance;
	}

	private void init() {
		// Passed empty, so the framework gets no configuration entries.
		Properties p = new Properties();
		FrameWorkInit.init(p);
		ConfigKey.setUseAnologData(false);
	}
	/**
	 * Returns true only when a running process has this process's pid and a name equal to the
	 * package name, which marks the main process.
	 */
	private boolean shouldInit() {
	    ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
	    List<RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
	    String mainProcessName = getPackageName();
	    int myPid = Process.myPid();
	    for (RunningAppProcessInfo info : processInfos) {
	      if (info.pid == myPid && mainProcessName.equals(info.processName)) {
	        return true;
	      }
	    }
	    return false;
	  }
}
