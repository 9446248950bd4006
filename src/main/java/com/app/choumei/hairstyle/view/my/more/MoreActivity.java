/*
 * Builds a menu screen whose rows clear the cache, open the feedback page, check for updates or
 * open the about page. Each of these rows records an analytics event first; the title's back row
 * only goes back. Cache clearing deletes the head-portrait directory on a worker thread. The
 * worker then messages mHandler so the confirmation toast is shown on the thread that created the
 * handler.
 */
package com.app.choumei.hairstyle.view.my.more;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.dorlavo.anaf.manage.PageManage;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.util.UpdateUtil;
import com.app.choumei.hairstyle.view.BaseActivity;

import java.io.File;

public class MoreActivity extends BaseActivity {
	
	private LinearLayout layout_my_account_back;
	
	private RelativeLayout layout_clear_cache;
	private RelativeLayout layout_feedback;
	private RelativeLayout layout_check_update;
	private RelativeLayout layout_about_choumei;
	
	@Override
	protected View getTopView() {
		View titleView = getLayoutInflater().inflate(R.layout.view_more_title,
				null);
		initTile(titleView);
		return titleView;
	}
	
	private void initTile(View titleView){
		layout_my_account_back = (LinearLayout)titleView.findViewById(R.id.layout_my_account_back);
		layout_my_account_back.setOnClickListener(this);
	}
	
	@Override
	protected View getCenterView() {
		View centerView = getLayoutInflater().inflate(R.layout.activity_more,
				null);
		init(centerView);
		return centerView;
	}
	
	private void init(View centerView){
		layout_clear_cache = (RelativeLayout)centerView.findViewById(R.id.layout_clear_cache);
		layout_clear_cache.setOnClickListener(this);
		
		layout_feedback = (RelativeLayout)centerView.findViewById(R.id.layout_feedback);
		layout_feedback.setOnClickListener(this);
		
		layout_check_update = (RelativeLayout)centerView.findViewById(R.id.layout_check_update);
		layout_check_update.setOnClickListener(this);
		
		layout_about_choumei = (RelativeLayout)centerView.findViewById(R.id.layout_about_choumei);
		layout_about_choumei.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_clear_cache:
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-9-1");
			deleteCacheMemory();
			break;
		case R.id.layout_feedback:
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-9-2");
			PageManage.toPageKeepOldPageState(PageDataKey.feedback);
			break;
		case R.id.layout_check_update:
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-9-3");
			UpdateUtil.initUpdate(this, 2);
			break;
		case R.id.layout_about_choumei:
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-9-4");
			PageManage.toPageKeepOldPageState(PageDataKey.aboutChoumei);
			break;
		case R.id.layout_my_account_back:
			PageManage.goBack();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The handler is created while the activity is constructed, so it is bound to that thread's
	 * looper, which lets a background thread trigger UI work. The message contents are ignored;
	 * any message shows a short, centred toast.
	 */
	private Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
                 Toast mToast = Toast.makeText(MoreActivity.this, "清理完成", Toast.LENGTH_SHORT);
                 mToast.setGravity(Gravity.CENTER, 0, 0);
                 mToast.show();
        }
    };
	
    private void deleteCacheMemory(){
        new Thread(){
                public void run() {
                         File file=new File(UrlConst.HeadPortraitDir);
                         // If the directory does not exist, there is nothing to delete.
                         if(file.exists()){
                        	 deleteDirAllFile(file);
                         }
                         // The message is sent whether or not anything was deleted, so the toast
                         // always appears once the worker finishes.
                         mHandler.sendEmptyMessage(0);
                }
        }.start();
    }
	
	/**
	 * Deletes depth-first: a plain file is removed at once; a directory has each child removed
	 * recursively and is then removed itself. For dir holding a.jpg and sub/b.jpg, a.jpg, b.jpg
	 * and sub are deleted before dir. A path that is neither a file nor a directory is left alone,
	 * and failed deletes are not reported.
	 */
	public static void deleteDirAllFile(File file){
		if (file.isFile()) {
			file.delete();
			return;
		}
		
		if(file.isDirectory()){
			File[] childFiles = file.listFiles();
			for (int i = 0; i < childFiles.length; ++i) {
				deleteDirAllFile(childFiles[i]);
			}
			// The directory is removed only after its children, because File.delete does not
			// remove a directory that still has entries.
			file.delete();
		}
	}
}
