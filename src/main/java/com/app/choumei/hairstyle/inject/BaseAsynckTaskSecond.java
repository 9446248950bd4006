/*
 * Shows cached data first and fresh data second. When firstEnter is set, onPreExecute parses the
 * JSON stored at localJsonPath and posts it as SUCCESS on the UI thread before the network request
 * starts. doInBackground then fetches and parses the URL, and onPostExecute posts a second
 * message, SUCCESS or FAILURE. Every message carries the caller's refresh tag in arg1, so the
 * handler can tell which request a result answers.
 */
package com.app.choumei.hairstyle.inject;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.choumei.hairstyle.util.FileUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 首次进入时先读取本地json并返回，再从网络获取数据异步返回
 * 
 * @param <T>
 */
public class BaseAsynckTaskSecond<T> extends AsyncTask<String, Void, String> {

	private Context ctx;

	private Handler mHandler;

	private IParseJson pares;

	private List<?> parseList;

	private String otherData;

	/**
	 * 本地json路径
	 */
	private String localJsonPath;

	/**
	 * 网络错误时的提示信息
	 */
	private String errorMsg = "";

	/**
	 * 返回数据将会与该变量一起带回handler
	 */
	private int ifRefresh = 1;

	/**
	 * flag用来区分是否第一次进入
	 */
	private boolean firstEnter = false;

	private boolean isSuccess = false;

	public BaseAsynckTaskSecond(Context ctx, IParseJson pares,
			Handler handler, String localJsonPath, int refreshTag, boolean firstEnter) {
		this.ctx = ctx;
		this.pares = pares;
		this.mHandler = handler;
		this.localJsonPath = localJsonPath;
		this.ifRefresh = refreshTag;
		this.firstEnter = firstEnter;
	}

	/**
	 * 第一次进入的时候先去读取本地json数据
	 */
	@Override
	protected void onPreExecute() {
		// If reading or parsing the cache fails, the error is only printed and the task still goes
		// on to the network request.
		try {
			if (firstEnter) {
				String jsonLocal = FileUtils.readStr(localJsonPath);
				List<?> list = pares.getList(jsonLocal);
				Message msg = mHandler.obtainMessage();
				msg.what = BaseAsynckTask.SUCCESS;
				msg.arg1 = ifRefresh;
				msg.obj = list;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		Message msg = mHandler.obtainMessage();
		if (isSuccess) {
			// 仅刷新操作或第一次进入时需要将数据写入本地

			if (ifRefresh == BaseAsynckTask.REFRESH || firstEnter) {
				// The raw response text is stored rather than the parsed list, so a later first
				// entry can parse it again with the same IParseJson. Restricting the write to
				// REFRESH or first entry keeps a load-more page from replacing the cached first
				// page.
				FileUtils.writeStr(localJsonPath, result);
			}
			msg.obj = parseList;
			msg.arg1 = ifRefresh;
			msg.getData().putString("other", otherData);
			msg.what = BaseAsynckTask.SUCCESS;
		} else {
			msg.obj = errorMsg;
			msg.arg1 = ifRefresh;
			msg.what = BaseAsynckTask.FAILURE;
		}
		mHandler.sendMessage(msg);
	}

	@Override
	protected String doInBackground(String... params) {
		String result = "";
		try {
			String loadurl = params[0];


			result = HttpUtils_2.getServerMessage(ctx, loadurl);

			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObj = new JSONObject(result);
				String resultCode = jsonObj.optString("result");
				if (resultCode.equals("0")) {

					// Unlike BaseAsynckTask, "msg" is read here as a number and turned into text
					// by NetUtils.
					errorMsg = NetUtils.dealHostErrorCode(jsonObj
							.optInt("msg"));
					isSuccess = false;


				} else {
					// result不为'0'的情况
						parseList = pares.getList(result);
						otherData = pares.getOther(result);
						isSuccess = true;

				}

			} else {
				// 返回结果为空的情况
				errorMsg = "您的网络好像离家出走了~";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
