/*
 * Runs one GET in the background, parses the JSON reply through the supplied IParseJson, and
 * reports back to the given Handler on the UI thread. doInBackground fills parseList, otherData,
 * errorMsg and isSuccess, and onPostExecute reads them afterwards to send one message: SUCCESS
 * with the list in obj and otherData under "other", or FAILURE with the error text in obj.
 */
package com.app.choumei.hairstyle.inject;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.com.dorlavo.anaf.util.LogUtil;

import java.util.List;

import org.json.JSONObject;

public class BaseAsynckTask<T> extends AsyncTask<String, Void, String> {

	private final String TAG = "BaseAsynckTask";

	private Context ctx;

	private Handler mHandler;

	private IParseJson pares;

	private List<T> parseList;

	private String otherData;

	private String filePath;

	private String errorMsg = "";

	private boolean isSuccess = false;

	public static final int SUCCESS = 16;

	public static final int FAILURE = 15;

	public static final int REFRESH = 17;

	public static final int LOADMORE = 18;

	public BaseAsynckTask(IParseJson pares, Context ctx, Handler handler, String filePath) {
		this.pares = pares;
		this.ctx = ctx;
		this.mHandler = handler;
		this.filePath = filePath;
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();

	}

	@Override
	protected void onPostExecute(String result) {
		Message msg = mHandler.obtainMessage();
		if (isSuccess) {
			msg.obj = parseList;
			msg.getData().putString("other", otherData);
			msg.what = SUCCESS;
		} else {
			msg.obj = errorMsg;
			msg.what = FAILURE;
		}
		mHandler.sendMessage(msg);
	}

	@Override
	protected String doInBackground(String... params) {
		String result = "";
		try {
			String loadurl = params[0];
			LogUtil.e("net", "访问地址" + loadurl);
			result = HttpUtils_2.getServerMessage(ctx, loadurl);

			if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObj = new JSONObject(result);
					String resultCode = jsonObj.optString("result");
					// Only the literal "0" counts as a server error; optString returns "" for a
					// missing "result" key, so a reply without that key takes the success branch.
					if (resultCode.equals("0")) {
						errorMsg = jsonObj.optString("msg");
						isSuccess = false;
					} else {
						// result不为'0'的情况
						parseList = (List<T>) pares.getList(result);
						otherData = pares.getOther(result);
						isSuccess = true;

					}
			} else {
				// 返回结果为空的情况
				errorMsg = "您的网络好像离家出走了~";
				isSuccess = false;
			}
		} catch (Exception e) {
			// isSuccess is set only after both parser calls return, so any exception here leaves
			// it false and the handler receives FAILURE.
			Log.e(TAG, "doInBackground error:" + e.toString());
		}
		return result;
	}
}
