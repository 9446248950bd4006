/*
 * Sets up Umeng's update agent, starts an update check and attaches listeners that show update
 * results and download progress as toasts. The type argument changes only the no-update case: when
 * it is 2, the user is told the app is already current.
 */
package com.app.choumei.hairstyle.util;

import android.content.Context;
import android.widget.Toast;

import com.umeng.socialize.utils.Log;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * @Description:友盟 自动升级
 */
public class UpdateUtil {

	public static void initUpdate(final Context mContext,final int type){
		/*开启SDK日志*/
		Log.LOG = true;
		UmengUpdateAgent.update(mContext);
		/*不自动弹出更新提示*/
		UmengUpdateAgent.setUpdateAutoPopup(false);
		/*是否仅在WIFI网络环境下更新*/
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Status codes other than 0, 1 and 3 fall through without any feedback.
				switch (updateStatus){
				case 0:
					/*有更新*/
					UmengUpdateAgent.showUpdateDialog(mContext,  updateInfo);  
					break;
				case 1:
					/*无更新*/
					if (type==2) {
						// A duration of 0 is Toast.LENGTH_SHORT.
						Toast.makeText(mContext, "恭喜你，已是最新版本", 0).show();
					}
					break;
				case 3:
					/*超时时调用*/
					Toast.makeText(mContext,"网络好像出了点问题~", 0).show();
					break;
				}
				
			}
		});
		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
			@Override
			public void OnDownloadStart() {

				Toast.makeText(mContext, "开始下载", 0).show();
			}
			@Override
			public void OnDownloadUpdate(int progress) {

				// A new short toast is shown for each progress callback.
				Toast.makeText(mContext, "下载进度: "+ progress + "%", 0).show();
			}
			@Override
			public void OnDownloadEnd(int result, String file) {

				// A duration of 1 is Toast.LENGTH_LONG, so the saved package path stays on screen
				// longer.
				Toast.makeText(mContext, "安装包路径 : "+file, 1).show();

			}
		});

	}
}
