/*
 * Sends a vote request in the background and, back on the UI thread, updates the vote count shown
 * in the given TextView.
 */
package com.app.choumei.hairstyle.inject;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class FitTask extends AsyncTask<String, Void, String> {
	TextView tv;
	String gcid;
	Context ctx;

	public FitTask(TextView tv, String gcid, Context ctx) {
		super();
		this.tv = tv;
		this.gcid = gcid;
		this.ctx = ctx;
	}

	@Override
	protected void onPostExecute(String result) {

		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObj = new JSONObject(result);
				String resultCode = jsonObj.optString("result");
				String msg = jsonObj.optString("msg");
				// On result "1" the displayed count goes up by one, so "12" becomes "13"; text
				// that won't parse leaves num at 1 and shows "2". Both this case and the result
				// "0" with msg "6" case tag the view "1&" + gcid.
				if (resultCode.equals("1")) {
					int num = 1;
					try {
						num = Integer.parseInt(tv.getText().toString());
					} catch (Exception e) {
						e.toString();
					}
					tv.setText((num + 1) + "");
					tv.setTag("1&" + gcid);
					Toast.makeText(ctx, "投票成功", 1000).show();
				} else if (resultCode.equals("0") && msg.equals("6")) {
					tv.setTag("1&" + gcid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String loadurl = params[0];
		String result = HttpUtils_2.getServerMessage(loadurl);
		return result;
	}
}
