/*
 * Shows a web page passed in the launching intent inside a WebView, with back, close, refresh and
 * share buttons and a progress dialog shown while pages load. getCenterView reads the intent
 * extras first and then builds the views, because InitView needs path to decide how to add the
 * "userId=" parameter. onResume then fills in the signed-in user's id after "userId=" and loads
 * the URL, so the id is refreshed each time the screen returns from a login. The link-handling
 * client and onResume share the URL array: an empty URL[1] means no user id is known yet, which
 * makes link taps open the login dialog.
 */
package com.app.choumei.hairstyle.view.home;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.util.UMenuWeiXinAndCircleShareUtils;
import com.app.choumei.hairstyle.util.Util;
import com.app.choumei.hairstyle.view.BaseActivity;

public class WebViewActivity extends BaseActivity implements View.OnClickListener
{
	private View centerView;
	private LinearLayout back, clean, refresh, more;
	private ImageView back_button, clean_button, refresh_button, more_button;
	private WebView webView;
	private ProgressDialog dialog;
	private LinearLayout loading;

	private String img,name,sharecontent;
	private String path;

	/* URL[0]是连接中userId=之前的部分，URL[1]是登录后userId=的用户的id的值 */
	private String[] URL = new String[2];
	/* 表示页面的跳转次数，是请求总次数 */
	private int num = 0;
	@Override
	protected View getCenterView()
	{
		centerView = getLayoutInflater().inflate(R.layout.activity_web, null);
		getData();
		InitView(centerView);
		return centerView;
	}

	/**
	 * Reads "img", "name" and "sharecontent" for sharing, and "url" as the page to show; with no
	 * intent, all four stay null.
	 */
	private void getData(){
		Intent intent = getIntent();
		if(intent!=null){
			img = intent.getStringExtra("img");
			name = intent.getStringExtra("name");
			sharecontent = intent.getStringExtra("sharecontent");
			path = intent.getStringExtra("url");
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View getTopView()
	{
		return null;
	}

	private void InitView(View centerView)
	{
		back = (LinearLayout) centerView.findViewById(R.id.back);
		back_button = (ImageView) centerView.findViewById(R.id.back_button);
		back.setOnClickListener(this);
		clean = (LinearLayout) centerView.findViewById(R.id.clean);
		clean_button = (ImageView) centerView.findViewById(R.id.clean_button);
		clean.setOnClickListener(this);
		refresh = (LinearLayout) centerView.findViewById(R.id.refresh);
		refresh_button = (ImageView) centerView.findViewById(R.id.refresh_button);
		refresh.setOnClickListener(this);
		more = (LinearLayout) centerView.findViewById(R.id.more);
		more_button = (ImageView) centerView.findViewById(R.id.more_button);
		more.setOnClickListener(this);

		dialog = ProgressDialog.show(WebViewActivity.this, null, "页面加载中...");
		// Returning false after dismissing lets the back key still reach the activity as usual.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					// 按返回键
					dialog.dismiss();
				}
				return false;
			}
		});
		webView = (WebView) centerView.findViewById(R.id.web_view);
		// 设置是否可以后退
		webView.canGoBack();

		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);// 不保存密码
		webSettings.setSaveFormData(false);// 不保存网页表单数据
		webSettings.setJavaScriptEnabled(true);// 打开javascript
		webSettings.setBlockNetworkImage(false); // 加载图片
		webSettings.setSupportZoom(true); // 缩放


		// This runs before path gets a "userId=" suffix, so it sees the URL exactly as it arrived
		// in the intent.
		LoadRrl();
		num++;// 页面请求次数加1

		// 连接中没有userId=参数时，在连接后拼接userId=
		if (path != null && path.contains("userId="))
		{
			// String.split drops trailing empty strings, so "…&userId=" splits into one part and
			// the branch below runs; "…&userId=42" splits into two parts, which leaves URL
			// untouched and URL[1] null.
			String[] pathUrl = path.split("userId=");
			if (pathUrl.length >= 1 && pathUrl.length < 2)
			{
				URL[0] = pathUrl[0];
				URL[1] = "";
			}
		}
		else
		{

			// Picks "&" when the URL already has a query string and "?" otherwise, so the result
			// stays a valid query.
			if (path.contains("?"))
			{
				path += "&userId=";
			}
			else
			{
				path += "?userId=";
			}
			URL[1] = "";
		}
		// 监听网页连接
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// 未登录时弹出登录框
				if (TextUtils.isEmpty(URL[1]))
				{
					Util.showLoginDialog(WebViewActivity.this, 19);
				}
				else if (!url.contains("userLogin.html"))
				{
					webView.loadUrl(url);
					num++;// 只要进入webview还往下跳转就加1，就是共多少次
				}
				// Returning true stops the WebView from opening the link by itself, so each
				// navigation goes through the checks above.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				dialog.dismiss();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				dialog.show();

			}
		});
	}

	private void LoadRrl()
	{
		// Passes the path string to the WebView as inline HTML content rather than as a URL and
		// then reloads; the real URL load is done in onResume.
		webView.loadData(path, "text/html", "UTF-8");
		webView.reload();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 点击返回
		case R.id.back:
			// When the visible page is the starting URL there is no page to go back to, so the
			// screen closes instead.
			if (webView.getUrl().equals(path))
			{
				finish();
			}
			else
			{
				webView.goBack();
				num--;
			}
			break;
		// 点击关闭
		case R.id.clean:
			finish();
			break;
		// 点击刷新
		case R.id.refresh:
			dialog.show();
			webView.reload();

			break;
		// 点击分享
		case R.id.more:

			// 底部菜单 微信，朋友圈，微博，QQ，QQ空间
			UMenuWeiXinAndCircleShareUtils umenu = new UMenuWeiXinAndCircleShareUtils(this,sharecontent,img,path,name);
			umenu.showMyUMenuDialog();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		dialog.show();
		// The array always has two slots, so this branch runs on every resume.
		if (URL.length >= 2)
		{
			// 获取用户id，然后拼接到path后面
			URL[1] = LocalBusiness.getInstance().getUserId(this); // 获取用户userId
			// Keeps everything up to and including the last "userId=" (7 characters) and appends
			// the current id. For example, "a?x=1&userId=" with id "42" becomes "a?x=1&userId=42",
			// and on a later resume the old id is cut off and replaced.
			path = path.substring(0, path.lastIndexOf("userId=") + 7) + URL[1];
		}
		// 页面加载path链接
		webView.loadUrl(path);
	}

	@Override
	protected void onDestroy() {
		// Dismissing a dialog that is still showing before the activity is destroyed keeps the
		// window from leaking.
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
