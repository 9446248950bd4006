/*
 * Shows a progress dialog, runs the upload and cache-directory calls for savePath off the main
 * thread, then reports to the Handler: what 6 with the path as obj, or what 5 when the result is
 * null.
 */
package com.app.choumei.hairstyle.inject;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.crouton.Crouton;
import com.app.choumei.hairstyle.crouton.Style;
import com.app.choumei.hairstyle.util.SaveOrLoadImage;
import com.app.choumei.hairstyle.util.UploadUtil;

public class SaveBeforeShareTask extends AsyncTask<Void, Void, String> {

	private Context mContext;
	private Handler mHandler;
	private String path;
	private ProgressDialog dialog;

	public SaveBeforeShareTask(Context context, Handler handler,
			Bitmap saveBitmap, String savePath) {
		this.mContext = context;
		dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		this.mHandler = handler;
		this.path = savePath;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The context is cast to Activity, so the task must be built with an Activity or this
		// throws ClassCastException.
		Crouton.makeText((Activity) mContext, R.string.save_tryhair, Style.INFO)
				.show();
		dialog.show();
		// Called after show, so the custom layout replaces the content the dialog sets up when it
		// is first shown.
		dialog.setContentView(R.layout.progressdialog);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dialog.dismiss();
		if (result != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 6;
			msg.obj = result;
			mHandler.sendMessage(msg);
		} else {
			Message msg = mHandler.obtainMessage();
			msg.what = 5;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		UploadUtil.upSaveLoadTryImg(path);
		SaveOrLoadImage.getSaveExternalCacheDir(mContext);
		// Returns savePath whatever the calls above did, so what 5 is sent only when savePath was
		// null.
		return path;
	}

}
