package com.app.choumei.hairstyle.inject;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cn.com.dorlavo.anaf.util.LogUtil;

import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.db.DatabaseService;
import com.app.choumei.hairstyle.util.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the asset file prefix/name to the app's files (file name md5(name)) so it can be loaded
 * as a file, records it in the assetdata table (picName = md5(name), picURL = path; found again
 * through DatabaseService.findAssetFileByName), then sends the handler the message
 * UPDATE_HAIR_FROM_ASSET with the file's path (null when the copy failed).
 */
public class CopyAssetFileToDiskTask extends AsyncTask<Void, Void, String> {

	private final Context context;
	private final Handler handler;
	private final String prefix;
	private final String name;

	public CopyAssetFileToDiskTask(Context context, Handler handler, String prefix, String name) {
		this.context = context.getApplicationContext();
		this.handler = handler;
		this.prefix = prefix;
		this.name = name;
	}

	@Override
	protected String doInBackground(Void... params) {
		String fileName = Md5FileNameGenerator.generator(name);
		File dir = new File(context.getFilesDir(), prefix);
		File file = new File(dir, fileName);
		try {
			dir.mkdirs();
			InputStream in = context.getAssets().open(prefix + "/" + name);
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			LogUtil.e("CopyAssetFileToDiskTask", "copy " + prefix + "/" + name + " failed: " + e);
			file.delete();
			return null;
		}
		new DatabaseService(context).saveAssetFile(fileName, file.getAbsolutePath());
		return file.getAbsolutePath();
	}

	@Override
	protected void onPostExecute(String path) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = LocalBusiness.UPDATE_HAIR_FROM_ASSET;
			msg.obj = path;
			handler.sendMessage(msg);
		}
	}
}
