/*
 * Handles a tap on a push notification without showing a screen of its own. If the app is not
 * loaded yet, it forwards the same intent with its extras to SplashActivity and leaves the stored
 * content in place. Otherwise it opens the post or message screen named by the stored JSON in the
 * same way as MainActivity.setPush, then clears it.
 */
package com.app.choumei.hairstyle.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.app.choumei.hairstyle.util.PushPreference;
import com.app.choumei.hairstyle.view.discover.zone.MyMessagesActivity;
import com.app.choumei.hairstyle.view.discover.zone.PostInfoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends Activity {

    private final static String TAG = "NotificationActivity";

    @Override protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before super.onCreate and before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        View v = new View(this);
        // A plain view with background 0 keeps the activity visually empty for its short life.
        v.setBackgroundResource(0);
        setContentView(v);
        getPushInfo();
    }

    private void getPushInfo() {
        if (!TextUtils.isEmpty(PushPreference.getPushContent(this)) && getIntent().getBooleanExtra("notify", false)) {
            if (!PushPreference.isAppLoad(this)) {
                Intent intent = getIntent();
                intent.setClass(this, SplashActivity.class);
                startActivity(intent);
            } else {
                try {
                    String content = PushPreference.getPushContent(this);
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject obj = new JSONObject(content);
                        if (obj != null) {
                            switch (obj.optInt("mtype")) {
                                case 2:
                                    Intent intent = new Intent(this, PostInfoActivity.class);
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
                // Cleared only in the loaded branch, so a forwarded push keeps its content.
                PushPreference.savePushContent(this, "");
            }

        }
        // Ends with finish whichever branch runs, so this activity never stays on the stack.
        finish();
    }

}
