/*
 * Umeng share callback. onStart does nothing. onComplete first dismisses the optional share menu
 * dialog, then shows a success toast only when the code equals ST_CODE_SUCCESSED and a failure
 * toast for every other code.
 */
package com.app.choumei.hairstyle.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.app.choumei.hairstyle.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

/**
 * 分享结果回调：分享结束后提示成功或失败，并关闭传入的分享菜单对话框（可为null）
 */
public class MySnsPostListener implements SnsPostListener {
	private Context mContext;
	private AlertDialog mDialog;

	public MySnsPostListener(Context context) {
		this(context, null);
	}

	public MySnsPostListener(Context context, AlertDialog dialog) {
		this.mContext = context;
		this.mDialog = dialog;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
		// isShowing is checked so a menu the user already closed is not dismissed again.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (eCode == StatusCode.ST_CODE_SUCCESSED) {
			Toast.makeText(mContext, R.string.share_success, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext, R.string.share_fail, Toast.LENGTH_SHORT).show();
		}
	}
}
