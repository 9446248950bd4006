/*
 * Builds the screen for composing and publishing a discussion topic. It has a text box with a
 * paged smiley panel, a wrapped set of colored labels of which one must be chosen, and a grid of
 * up to six photos taken with the camera or picked from the gallery. getCenterView starts the
 * labels request and then wires the views. Labels are laid out from a cached JSON file once their
 * container has a width, and again when the network result arrives if nothing was drawn.
 * Publishing checks login, network, label and text, then posts a multipart form on a worker thread
 * that reports to mHandler with what 16 on success or 15 on failure.
 */
package com.app.choumei.hairstyle.view.discover.zone;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.model.net.NetUtil;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.NetUtils;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.simley.SimleyAdapter;
import com.app.choumei.hairstyle.simley.SmileAddAction;
import com.app.choumei.hairstyle.simley.chat_PagerAdapter;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.util.FileUtils;
import com.app.choumei.hairstyle.util.ImageUtils;
import com.app.choumei.hairstyle.util.SaveOrLoadImage;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.util.UploadUtil;
import com.app.choumei.hairstyle.util.Util;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.widget.KeyboardLayout;
import com.app.choumei.hairstyle.widget.MonitoringEditText;
import com.app.choumei.hairstyle.widget.SquareImageView;
import com.app.choumei.hairstyle.widget.TopBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the top bar, the photo menu and the smiley toggle; each label
 * view gets its own listener in createLabel.
 */
@TargetApi(16)
public class TopicActivity extends BaseActivity implements OnClickListener
{
	/**
	 * Upper bound on the trimmed text length checked when publishing; longer text shows
	 * post_max_error and re-enables the submit button.
	 */
	public static final int TOPIC_MAX_LENGTH = 5000;
	private LinearLayout mainLayout;
	/**
	 * 内容
	 */
	private MonitoringEditText etContent;
	/**
	 * 上传图片Gridview适配
	 */
	private ZonePublishTopicAdapter mPublishTopicAdapter;
	private GridView mGridView;
	private TopBarView topView;
	/**
	 * Photo paths, newest first, with an empty string kept last as the add-photo cell. The grid
	 * adapter is given this same object, so changes here show once setData or notifyDataSetChanged
	 * runs.
	 */
	private ArrayList<String> list = new ArrayList<String>(); // 图片
	private PopupWindow menuWindow;
	private LinearLayout cameraBtn, localBtn, closeBtn;
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell gallery picks
	 * from camera shots.
	 */
	private final int RESULT_LOCAL = 1, RESULT_CAMERA = 2;
	int width;// 屏幕宽度
	Uri mImageUri;
	/**
	 * Path the camera is told to write to; takePhoto sets it and onActivityResult reads it when
	 * the camera returns.
	 */
	String imageFilePath = "";
	/**
	 * Counter prefixed to each camera file name, so photos taken during one activity instance get
	 * distinct files: 0_topic_temp.jpg, 1_topic_temp.jpg and so on.
	 */
	private int index = 0;
	// 避免重复提交
	private boolean isClick = true;
	InputMethodManager imm;
	
	private ViewPager myViewPager;
	private List<View> mListViews;
	private TextView oldSelectedTV;
	// 表情包
	private GridView gridView1;
	private GridView gridView2;
	private GridView gridView3;
	private GridView gridView4;
	private GridView gridView5;
	private GridView gridView6;
	private GridView gridView7;
	/**
	 * Seven page-indicator images under the smiley pager, one per page; setBottom highlights the
	 * current one.
	 */
	private ImageView[] imag = new ImageView[7];
	/**
	 * True while in keyboard mode with the smiley panel hidden, false while the panel is shown.
	 * Being static, its value is shared by every instance of this activity and outlives any one of
	 * them.
	 */
	private static boolean inputTag = true;// 输入法标识
	// 表情包
	private ImageView iv_simley;

	private RelativeLayout simle_lay;

	private chat_PagerAdapter myAdapter;

	private KeyboardLayout layout_root;

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the bitmaps held by every grid image view the adapter has inflated.
		mPublishTopicAdapter.recycleBmp();
	}
	
	/**
	 * Looks up the views, sets up the top bar, and defers label layout until the label container
	 * has been measured, because label widths are derived from its width. It must run before
	 * initSimleView, which uses etContent, and before addListener, which uses topView.
	 */
	private void init(View centerView)
	{
		layout_root = (KeyboardLayout) centerView.findViewById(R.id.layout_root);
		simle_lay = (RelativeLayout) centerView.findViewById(R.id.simle_lay);
		iv_simley = (ImageView) centerView.findViewById(R.id.iv_simley);
		iv_simley.setOnClickListener(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		topView = (TopBarView) centerView.findViewById(R.id.topbar);
		
		etContent = (MonitoringEditText) centerView.findViewById(R.id.topic_content);
		mainLayout = (LinearLayout) centerView.findViewById(R.id.topic_main_layout);
		
		mGridView = (GridView) centerView.findViewById(R.id.zone_topic_publishButtomGv);
		
		topView.setTitle(getString(R.string.topic_title));
		topView.setRightState(true);
		
		topic_labels_LL = (LinearLayout) centerView.findViewById(R.id.topic_labels_LL);
		ViewTreeObserver vto = topic_labels_LL.getViewTreeObserver(); 
		  // The listener removes itself, so labels are laid out from here only once. Each slot is
		  // a third of the container after 40dp of margins: with a 1080px container and 40dp
		  // giving 120px, each slot is (1080 - 120) / 3 = 320px. Returning true lets the draw
		  // proceed.
		  vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
		    public boolean onPreDraw() { 
		    	topic_labels_LL.getViewTreeObserver().removeOnPreDrawListener(this); 
		    	// Tells setTagData that itemLabelWid is now known, so it may lay out labels itself
		    	// when the network result arrives later.
		    	ifDrawed = true;
		      parentLLWid= topic_labels_LL.getWidth(); 
		      itemLabelWid = (parentLLWid - AndroidUtils.dipTopx(40, TopicActivity.this)) / 3;
		      addLables();
		      return true; 
		    } 
		  }); 
		  
		  
		// 弹出框view
		View choosePhotoPopWindow = LayoutInflater.from(this).inflate(
				R.layout.topic_choose, null);
		// Creates menuWindow before the adapter below, which keeps a reference to it.
		initCaremaPopView(choosePhotoPopWindow);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		this.width = dm.widthPixels;

		// This empty entry becomes the add-photo cell.
		list.add(0, "");
		mPublishTopicAdapter = new ZonePublishTopicAdapter(this, list, width / 2,
				menuWindow, mainLayout);
		mGridView.setAdapter(mPublishTopicAdapter);
	}
/**
 * Builds seven smiley pages, each a grid inflated from layout1 with its own SimleyAdapter numbered
 * 1 to 7, and puts them in the pager. Each grid is linked to etContent through SmileAddAction. The
 * third argument to addAction steps by 20 per page, so page n gets 20 × (n − 1).
 */
private void initSimleView( View centerView){
	imag[0] = (ImageView) centerView.findViewById(R.id.imag_1);
	imag[1] = (ImageView) centerView.findViewById(R.id.imag_2);
	imag[2] = (ImageView) centerView.findViewById(R.id.imag_3);
	imag[3] = (ImageView) centerView.findViewById(R.id.imag_4);
	imag[4] = (ImageView) centerView.findViewById(R.id.imag_5);
	imag[5] = (ImageView) centerView.findViewById(R.id.imag_6);
	imag[6] = (ImageView) centerView.findViewById(R.id.imag_7);

	View view1 = addView(R.layout.layout1);
	View view2 = addView(R.layout.layout1);
	View view3 = addView(R.layout.layout1);
	View view4 = addView(R.layout.layout1);
	View view5 = addView(R.layout.layout1);
	View view6 = addView(R.layout.layout1);
	View view7 = addView(R.layout.layout1);

	myViewPager = (ViewPager) centerView.findViewById(R.id.viewpagerLayout);
	mListViews = new ArrayList<View>();

	// The pager adapter is created while mListViews is still empty; the views are added further
	// down and notifyDataSetChanged is called after them.
	myAdapter = new chat_PagerAdapter(mListViews);
	myViewPager.setAdapter(myAdapter);

	gridView1 = (GridView) view1.findViewById(R.id.gridview1);
	SimleyAdapter adapter1 = new SimleyAdapter(this, 1);
	gridView1.setAdapter(adapter1);
	gridView2 = (GridView) view2.findViewById(R.id.gridview1);
	SimleyAdapter adapter2 = new SimleyAdapter(this, 2);
	gridView2.setAdapter(adapter2);
	gridView3 = (GridView) view3.findViewById(R.id.gridview1);
	SimleyAdapter adapter3 = new SimleyAdapter(this, 3);
	gridView3.setAdapter(adapter3);
	gridView4 = (GridView) view4.findViewById(R.id.gridview1);
	SimleyAdapter adapter4 = new SimleyAdapter(this, 4);
	gridView4.setAdapter(adapter4);
	gridView5 = (GridView) view5.findViewById(R.id.gridview1);
	SimleyAdapter adapter5 = new SimleyAdapter(this, 5);
	gridView5.setAdapter(adapter5);
	gridView6 = (GridView) view6.findViewById(R.id.gridview1);
	SimleyAdapter adapter6 = new SimleyAdapter(this, 6);
	gridView6.setAdapter(adapter6);
	gridView7 = (GridView) view7.findViewById(R.id.gridview1);
	SimleyAdapter adapter7 = new SimleyAdapter(this, 7);
	gridView7.setAdapter(adapter7);

	mListViews.add(view1);
	mListViews.add(view2);
	mListViews.add(view3);
	mListViews.add(view4);
	mListViews.add(view5);
	mListViews.add(view6);
	mListViews.add(view7);

	myAdapter.notifyDataSetChanged();
	myViewPager.setCurrentItem(0);
	// Keeps the indicator row in step with the page being shown.
	myViewPager.setOnPageChangeListener(new OnPageChangeListener() {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageSelected(int arg0) {
			setBottom(imag, arg0);
		}
	});
	SmileAddAction iaddAction = new SmileAddAction();
	iaddAction.addAction(gridView1, etContent, 0);
	iaddAction.addAction(gridView2, etContent, 20);
	iaddAction.addAction(gridView3, etContent, 40);
	iaddAction.addAction(gridView4, etContent, 60);
	iaddAction.addAction(gridView5, etContent, 80);
	iaddAction.addAction(gridView6, etContent, 100);
	iaddAction.addAction(gridView7, etContent, 120);
	// Touching the text box closes the smiley panel and returns to keyboard mode. Returning false
	// lets the EditText still handle the touch, so the cursor moves and the keyboard can open.
	etContent.setOnTouchListener(new OnTouchListener() {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			simle_lay.setVisibility(View.GONE);
			iv_simley.setBackgroundResource(R.drawable.simley_icon);
			inputTag = true;
			return false;
		}
	});
}
private View addView(int layout) {
	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View view = inflater.inflate(layout, null);
	return view;
}
/**
 * Gives the indicator at index select the selected drawable and every other one the normal
 * drawable; a select outside 0 to 6 leaves all of them normal.
 */
private void setBottom(ImageView[] imag, int select) {
	for (int i = 0; i < imag.length; i++) {
		if (select == i) {
			imag[i]
					.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_simley_selection));
		} else {
			imag[i].setImageDrawable(getResources().getDrawable(
					R.drawable.icon_simley_normal));
		}
	}
}

	/**
	 * While the smiley panel is open, Back only closes it and returns to keyboard mode. super is
	 * not called, so the activity stays open. Any other key, or Back in keyboard mode, goes to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean ret = false;
	    if (keyCode == KeyEvent.KEYCODE_BACK && inputTag == false) {
	        simle_lay.setVisibility(View.GONE);
			iv_simley.setBackgroundResource(R.drawable.simley_icon);
			inputTag = true;
	    } else {
	        ret = super.onKeyDown(keyCode, event);
	    }
	    return ret;
	}

	private void addListener()
	{
		topView.setBackClickListener(this);
		topView.setRightClickListener(this);
	}

	private void initCaremaPopView(View view)
	{
		// The popup is focusable (the last constructor argument), so it takes touches and Back
		// while shown; its three rows are handled in onClick.
		menuWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		menuWindow.setAnimationStyle(R.style.popAnimation);
		cameraBtn = (LinearLayout) view.findViewById(R.id.menu_camera);
		localBtn = (LinearLayout) view.findViewById(R.id.menu_localphoto);
		closeBtn = (LinearLayout) view.findViewById(R.id.menu_close);

		cameraBtn.setOnClickListener(this);
		localBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * 关闭弹出menu窗体
	 */
	private void disMissMenu()
	{
		if (menuWindow.isShowing())
		{
			menuWindow.dismiss();
		}
	}

	/**
	 * 向EditText指定光标位置插入字符串
	 * 
	 * @param editText
	 * @param ss
	 */
	@SuppressLint("NewApi")
	@TargetApi(16)
	private void insertIntoEditText(EditText editText, SpannableString ss)
	{
		Editable et = editText.getText();
		int start = editText.getSelectionStart();
		et.insert(start, ss); // 光标所在位置插入文字
		editText.setText(et);
		editText.setSelection(start + ss.length());// 将光标移至文字末尾
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Only successful results are used, so a cancelled camera or picker leaves the list
		// unchanged. For the camera the photo is read from imageFilePath, because takePhoto passed
		// that path to the camera as EXTRA_OUTPUT before launching it.
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == RESULT_LOCAL)
			{
				String AbsolutePath = UploadUtil.getLocalImag(intent, this);
				// An empty path from the gallery helper shows a toast and adds nothing.
				if(TextUtils.isEmpty(AbsolutePath)){
					Toast.makeText(this, "无效路径！", 500).show();
				}else{
					updateGridView(AbsolutePath);
				}
			} else if (requestCode == RESULT_CAMERA)
			{
				updateGridView(imageFilePath);
			}
		}
	}

	/**
	 * 更新gridview
	 */
	public void updateGridView(String filePath)
	{
		// Puts the new path first; once the list reaches seven entries, the one at index 6 is
		// dropped. With five photos plus the add cell, adding a sixth gives seven entries, and the
		// add cell, then last, is dropped. The grid then shows six photos and no add cell.
		list.add(0, filePath);
		if(list.size()>=7){
			list.remove(6);
		}
		mPublishTopicAdapter.setData(list);
	}

	@Override
	public void onClick(View v)
	{
		// Every click first hides the soft keyboard.
		hideInputLayout();
		switch (v.getId())
		{
		case R.id.iv_simley:
			// Toggles between the smiley panel and the keyboard; the icon shows the mode the next
			// tap will switch to.
			if(inputTag==true){
				imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
				simle_lay.setVisibility(View.VISIBLE);
				iv_simley.setBackgroundResource(R.drawable.keyboard_icon);
				inputTag=false;
			}else {
				inputTag=true;
				simle_lay.setVisibility(View.GONE);
				iv_simley.setBackgroundResource(R.drawable.simley_icon);
				showInputLayout();
			}
			
			break;
		// 相机
		case R.id.menu_camera:
			MobclickAgent.onEvent(TopicActivity.this, "发布新话题", "发布新话题拍照调用");
			disMissMenu();
			takePhoto();
			break;

		// 本地图片
		case R.id.menu_localphoto:
			disMissMenu();
			Intent choosePictureIntent = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(choosePictureIntent, RESULT_LOCAL);
			break;
		// 取消
		case R.id.menu_close:
			disMissMenu();
			break;
		// 返回键
		case R.id.top_back_btn:
			finish();
			break;
		// 提交
		case R.id.top_right_btn:
			// Checks run in order: login, network, label and text, then the double-submit guard.
			// The first check that fails stops the publish.
			UmengCountUtils.onEvent(this, "U4-0-0_FX_3-1-10");	
			// 检查是否登录
			if(!LocalBusiness.getInstance().isLogin(this)){
				Util.showLoginDialog(this, 19);
				break;
			}
			if(!NetUtil.isNetworkAvailable(this)){
                DialogUtils.showToast(this, getString(R.string.msg_network_out));
                break;
            }
			if(checkPublishAvailable()){
				if(isClick){
					isClick = false;
					
					String content=etContent.getText().toString().trim();
					// The length limit applies to the trimmed text, while the untrimmed text is
					// what gets sent below.
					if(content.length()>TOPIC_MAX_LENGTH){
						Toast.makeText(this,getString(R.string.post_max_error) , 500).show();
						isClick = true;
						break;
					}
					
					HashMap<String, String> textParams = new HashMap<String, String>();
					textParams.put("user_id", LocalBusiness.getInstance().getUserId(this));
					textParams.put("post_tag_id", selectedLabelId);
					textParams.put("content", etContent.getText().toString());
					// The upload runs on a new thread; the loading dialog created just after is
					// dismissed by mHandler when the thread reports back.
					doPublishTopic(UrlConst.getPortUrl() + "Mcmnewtopic/addtopic", textParams);
				    loadingDialog = com.app.choumei.hairstyle.util.DialogUtils.creteLoadingDialog(this, "正在上传中...");
				}else{
					Toast.makeText(this, "正在提交，请稍等~", 0).show();
				}
				
			}
		}
	}
	
//	检查是否可以发表
	private boolean checkPublishAvailable(){
		// Requires a chosen label first, then non-empty text, and shows a toast for the first one
		// missing. Emptiness is tested on the untrimmed text, so text made only of spaces passes
		// here.
		boolean result = false;
		String content = etContent.getText().toString();
		if(TextUtils.isEmpty(selectedLabelId)){
			Toast.makeText(this, getResources().getString(R.string.topic_noLabel), 0).show();
		}else if(TextUtils.isEmpty(content)){
			Toast.makeText(this, getResources().getString(R.string.topic_noContent), 0).show();
		}else{
			result = true;
		}
		return result;
	}

//	发布话题
	private void doPublishTopic(final String uploadUrl,
			final Map<String, String> textMap)
	{
//		开启线程发表话题
		new Thread()
		{
			@Override
			public void run()
			{
				// A random UUID boundary is unlikely to occur inside the field values or the image
				// bytes.
				String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
				HttpURLConnection conn = null;
				
				try
				{
					// 分割符
					String PREFIX = "--";
					// 请求换行符
					String LINE_END = "\r\n";
					String CONTENT_TYPE = "multipart/form-data"; // 内容类型
					URL url = new URL(uploadUrl);
					conn = (HttpURLConnection) url.openConnection();
					// Both the read and the connect timeouts are 10 seconds.
					conn.setReadTimeout(10 * 1000);
					conn.setConnectTimeout(10 * 1000);
					conn.setDoInput(true); // 允许输入流
					conn.setDoOutput(true); // 允许输出流
					conn.setUseCaches(false); // 不允许使用缓存
					conn.setRequestMethod("POST"); // 请求方式
					conn.setRequestProperty("Charset", "utf-8");
					conn.setRequestProperty("connection", "keep-alive");
					conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
					
					DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
					
//					上传除图片外的数据（发表账号、标签、内容）
					if(textMap != null){
						StringBuffer strBuf = new StringBuffer();
						Iterator<Entry<String, String>> iter = textMap.entrySet().iterator();
						while (iter.hasNext())
						{
							Entry<String, String> entry = iter.next();
							String inputName = entry.getKey();
							String inputValue = entry.getValue();
							if (inputValue == null)
							{
								continue;
							}
							// Each field is written as CRLF, --BOUNDARY, CRLF, a
							// Content-Disposition line naming it, a blank line, then the value.
							// Fields with a null value are left out, and field order follows the
							// HashMap's iteration order.
							strBuf.append(LINE_END).append(PREFIX)
									.append(BOUNDARY).append(LINE_END);
							strBuf.append("Content-Disposition: form-data; name=\""
									+ inputName + "\"" + "\r\n\r\n");
							strBuf.append(inputValue);
						}
						
						// getBytes uses the platform default charset.
						dos.write(strBuf.toString().getBytes());
					}
					
					//发布选择的图片
					if (mPublishTopicAdapter.list != null)
					{
						// The null check is on the adapter's list, but the loop reads the
						// activity's list; both refer to the same object.
						for (int i = 0; i < list.size(); i++)
						{
							String filename = list.get(i);
							if("".equals(filename)){
								// Skips the add-photo entry.
								continue;
							}
							Bitmap bitmap = ImageUtils.getImage(filename, 720);
							
							String fileType = filename.substring(filename.lastIndexOf("."));
							// Each part's name and filename are the current millisecond count plus
							// the original extension, so /cache/0_topic_temp.jpg is sent as
							// <millis>.jpg. A path with no dot makes substring(-1) throw, which
							// ends in the failure message.
							String uploadFileName = System.currentTimeMillis() + fileType;

							StringBuffer sb = new StringBuffer();
							sb.append(LINE_END);
							sb.append(PREFIX);
							sb.append(BOUNDARY);
							sb.append(LINE_END);
							sb.append("Content-Disposition: form-data; name=\""
									+ uploadFileName + "\"; filename=\""
									+ uploadFileName + "\"" + LINE_END);
							sb.append("Content-Type: application/octet-stream; charset=utf-8"
									+ LINE_END);
							sb.append(LINE_END);
							dos.write(sb.toString().getBytes());
							// The bitmap is turned into a stream by UploadUtil.bitmap2IS and
							// copied in chunks of up to 1 MB, then recycled once written.
							InputStream is = UploadUtil.bitmap2IS(bitmap);
							byte[] bytes = new byte[1024 * 1024];
							int len = 0;
							while ((len = is.read(bytes)) != -1)
							{
								dos.write(bytes, 0, len);
							}
							is.close();
							ImageUtils.recycleBmp(bitmap);
						}

						dos.write(LINE_END.getBytes());
						// After a CRLF, the body ends with --BOUNDARY-- and CRLF, the multipart
						// closing delimiter.
						byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
								.getBytes();
						dos.write(end_data);
						dos.flush();
						dos.close();
					}
					
//					处理返回的数据
					int res = conn.getResponseCode();
					// Only a 200 response is read. The body is read one byte at a time, each byte
					// appended as one char, and parsed as JSON whose result must be 1.
					if (res == 200)
					{
						InputStream input = conn.getInputStream();
						StringBuffer sb1 = new StringBuffer();
						int ss;
						while ((ss = input.read()) != -1)
						{
							sb1.append((char) ss);
						}
						input.close();
						JSONObject obj = new JSONObject(sb1.toString());
						if(obj.optInt("result") != 1){
							// Throwing here sends a rejected post down the same failure path as a
							// network error.
							throw new Exception();
						}else{
							// Results go through mHandler because the dialog, toasts and finish
							// must run on the main thread, where the handler was created with the
							// activity.
							Message msg = mHandler.obtainMessage();
							msg.what = 16;
							mHandler.sendMessage(msg);
						}
					}else{
						throw new Exception();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.what = 15;
					mHandler.sendMessage(msg);
				} finally
				{
					if (conn != null)
					{
						conn.disconnect();
					}
				}
			}
		}.start();
	}

//	拍照
	public void takePhoto()
	{	
		//存放照片的文件夹
		File dir = SaveOrLoadImage.getCacheDirectory(this, "choumeicache");
		// Builds a fresh file path in the choumeicache directory and asks the camera to write the
		// full photo there, with a portrait orientation extra. onActivityResult then adds that
		// path to the grid.
		StringBuilder sb = new StringBuilder(dir.getAbsolutePath());
		sb.append("/").append(index++).append("_topic_temp.jpg");
		imageFilePath = sb.toString();
		File imageFile = new File(imageFilePath);
		mImageUri = Uri.fromFile(imageFile);
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		i.putExtra("android.intent.extra.screenOrientation",
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		startActivityForResult(i, RESULT_CAMERA);
	}
	
	/**
	 * The container width, one slot width and the width of the label being built. The first two
	 * are set in the pre-draw listener (addLables also re-reads the container width); the third is
	 * set in createLabel.
	 */
	int parentLLWid = 0;
	int itemLabelWid = 0;
	int oneLabelWid = 0;
	private boolean ifDrawed = false;
	private HashMap<String,String> labelsMap = new HashMap<String,String>(); 
	/**
	 * Both arrays hold the same nine colors in the same order, one as strings and one as ARGB
	 * ints, so a single random index gives a label matching fill, stroke and text colors.
	 */
	private String[] lableColors = new String[] { "#bdab80", "#f78eb2", "#6ec9bf", "#81c859", "#fbc864",  "#c864c7","#79ade1","#fee973","#ee5f64"};
	private int[] intColors = new int[] {0xffbdab80, 0xfff78eb2, 0xff6ec9bf, 0xff81c859, 0xfffbc864,  0xffc864c7,0xff79ade1,0xfffee973,0xffee5f64};
	private LinearLayout topic_labels_LL;
	
	/**
	 * Reads the cached labels into labelsMap, keyed by post_tag_id so a repeated id keeps its last
	 * name, then lays them out in centered rows. Rows follow the HashMap's iteration order, not
	 * the order in the file.
	 */
	private void addLables() {

//          布局标签
		  
				try {
					// Labels come from the cached file. If it is missing or unreadable, the
					// exception is caught and no labels are shown until requestLabels has
					// written the file.
					String jsonLocal = FileUtils.readStr(UrlConst.HeadPortraitDir + "json/labels");
					JSONObject obj = new JSONObject(jsonLocal);
					JSONArray labelsJson = obj.optJSONArray("data");
					// A missing data array leaves labelsJson null, and length() then throws into
					// the catch below.
					for(int i=0;i<labelsJson.length();i++){
						JSONObject one = labelsJson.optJSONObject(i);
						String labelName = one.optString("name");
						String labelId = one.optString("post_tag_id");
						labelsMap.put(labelId, labelName);
						
					}
					
					Set<Map.Entry<String,String>> set= labelsMap.entrySet();   
					for(Map.Entry<String,String> entry:set){
						  View labelView = createLabel(entry.getValue(), entry.getKey());
						  
						    // The first row gets a 10dp top margin; rows started later get only
						    // the 5dp bottom margin.
						    if (layout == null) {
			                    layout = new LinearLayout(this);
			                    layoutWid = 0;
			                    layout.setOrientation(LinearLayout.HORIZONTAL);
			                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			                    lp.setMargins(0, AndroidUtils.dipTopx(10, this), 0, AndroidUtils.dipTopx(5, this));
			                    layout.setGravity(Gravity.CENTER);
			                    layout.setLayoutParams(lp);
			                    topic_labels_LL.addView(layout);
			                }
				           
				            int labelWid = (int) (labelView.getTag(R.string.tag_topic_label_wid));
				            parentLLWid = topic_labels_LL.getWidth();
				            int leftWid = parentLLWid - layoutWid - labelWid;
				         
				            // A label joins the current row while at least 20dp would remain after
				            // it. With a 1080px container, 320px slots and 30px for 10dp, short
				            // labels leave 1080−0−320 = 760, then 1080−350−320 = 410, then
				            // 1080−700−320 = 60. That equals 20dp as 60px and still fits, so three
				            // short labels share a row and the fourth starts a new one.
				            if (leftWid >= AndroidUtils.dipTopx(20, this)) {
				            	 
				                layout.addView(labelView);
				                // layoutWid counts each label plus the 10dp left margin
				                // createLabel gives it.
				                layoutWid =layoutWid +  AndroidUtils.dipTopx(10, this) + labelWid;
				            } else {
				                
				                layout = new LinearLayout(this);
				                layoutWid = 0;
				                layout.setOrientation(LinearLayout.HORIZONTAL);
				                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				                lp.setMargins(0, 0, 0, AndroidUtils.dipTopx(5, this));
				                layout.setGravity(Gravity.CENTER);
				                layout.setLayoutParams(lp);
				                topic_labels_LL.addView(layout);
				                layout.addView(labelView);
				                layoutWid = layoutWid + AndroidUtils.dipTopx(10, this) + labelWid;
				            }
					
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
//          标签布局完成
		  
		
	}
	
	/**
	 * The row being filled and the width used in it. These are fields, so a later call to
	 * addLables continues the last row.
	 */
	LinearLayout layout = null;
	private int layoutWid = 0;
	/**
	 * Builds one selectable label TextView, sized by the byte length of its name and colored at
	 * random. It stores the id, name and width as tags for addLables and the click handler.
	 */
	public View createLabel(String labelName,String labelId) {
//	　　判断个数 来设置labelView的宽度
		LinearLayout.LayoutParams tvLp;
		int len = labelName.getBytes().length;
				
		// Size follows byte count, not character count. In UTF-8 a CJK character takes 3 bytes, so
		// up to four of them (12 bytes) fit one slot. Five to eight take two slots plus one 10dp
		// gap, and more take three slots plus two gaps. With 320px slots and 30px gaps that is
		// 320, 670 or 1020px.
		if(len<=12){
			oneLabelWid = itemLabelWid ;
			tvLp = new LinearLayout.LayoutParams( oneLabelWid, AndroidUtils.dipTopx(30, this));
		}else if(len>12 && len<=24){
			oneLabelWid = 2*itemLabelWid + AndroidUtils.dipTopx(10, this);
			tvLp = new LinearLayout.LayoutParams( oneLabelWid, AndroidUtils.dipTopx(30, this));
		}else{
			oneLabelWid = 3*itemLabelWid + AndroidUtils.dipTopx(20, this);
			tvLp = new LinearLayout.LayoutParams( oneLabelWid, AndroidUtils.dipTopx(30, this));
		}
		TextView tv = new TextView(this);
        
        tv.setGravity(Gravity.CENTER);
        // This padding is in pixels, unlike the dp-based sizes around it.
        tv.setPadding(14, 10, 14, 10);
        tvLp.setMargins(AndroidUtils.dipTopx(10, this), 0, 0, 0);
        tv.setLayoutParams(tvLp);
        
        int roundRadius = AndroidUtils.dipTopx(15,this); // 15dp 圆角半径
        Random r = new Random();
        int rdIndex = r.nextInt(lableColors.length);
        int fillColor = Color.parseColor(lableColors[rdIndex]);
        int textNorColor = intColors[rdIndex];
        int textPressedColor = Color.WHITE;
        // 创建圆角矩形背景,shape1是按下/选中状态，shape2是普通状态
        GradientDrawable shape1 = new GradientDrawable();
        shape1.setColor(fillColor);
        shape1.setCornerRadius(roundRadius);
        shape1.setStroke(AndroidUtils.dipTopx(1, this), fillColor);
        GradientDrawable shape2 = new GradientDrawable();
        shape2.setColor(Color.parseColor("#ffffffff"));
        shape2.setCornerRadius(roundRadius);
        shape2.setStroke(AndroidUtils.dipTopx(1, this), fillColor);

        // Shape state list shape
        StateListDrawable sl = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so pressed and selected come
        // before the enabled and empty catch-all entries.
        sl.addState(new int[] { android.R.attr.state_pressed,
                android.R.attr.state_enabled }, shape1);
        sl.addState(new int[] { android.R.attr.state_selected,
                android.R.attr.state_enabled }, shape1);
        sl.addState(new int[] { android.R.attr.state_enabled }, shape2);
        sl.addState(new int[] {}, shape2);
        tv.setBackgroundDrawable(sl);

        // set color
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed,
                        android.R.attr.state_enabled },
                new int[] { android.R.attr.state_selected,
                        android.R.attr.state_enabled },
                new int[] { android.R.attr.state_enabled }, new int[] {} };
        // Text turns white on the filled background when pressed or selected, and uses the label
        // color otherwise, mirroring the background states.
        int[] colors = new int[] { textPressedColor, textPressedColor,
                textNorColor, textNorColor };
        ColorStateList csl = new ColorStateList(states, colors);

        tv.setTextColor(csl);
        tv.setText(labelName);
        tv.setTag(R.string.tag_topic_label_id, labelId);
        tv.setTag(R.string.tag_topic_label_name, labelName);
        // addLables reads this width tag to decide where rows break.
        tv.setTag(R.string.tag_topic_label_wid, oneLabelWid);
        tv.setOnClickListener(new OnClickListener() { //标签点击操作
			@Override
			public void onClick(View v) {
				//收起输入布局
				hideInputLayout();
				
				// Only one label is selected at a time: the previous view is cleared before this
				// one is marked, and its id becomes the post_tag_id sent on publish.
				if(oldSelectedTV != null)
					oldSelectedTV.setSelected(false);
				oldSelectedTV = (TextView) v;
				
				selectedLabelName =((TextView) v).getText()+"";
				selectedLabelId=(String)((TextView) v).getTag(R.string.tag_topic_label_id);
				
				((TextView) v).setSelected(true);
				
				
			}
		});
       
        return tv;
    }
	
	public void showInputLayout(){
		// Makes the text box focusable again, focuses it and forces the soft keyboard open.
		etContent.setFocusable(true);
		etContent.setFocusableInTouchMode(true);
		etContent.requestFocus();
        imm.showSoftInput(etContent,InputMethodManager.SHOW_FORCED);
	}
	private String selectedLabelName = "";
	private String selectedLabelId = "";
	ProgressDialog loadingDialog;
	
	private void hideInputLayout(){
        imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
	}

	@Override
	protected View getTopView() {
		return null;
	}

	@Override
	protected View getCenterView() {
		View  centerView = getLayoutInflater().inflate(R.layout.zone_topic_activity, null);
		// The labels request starts before the view is built. Its result is written to the cache
		// file, and drawn if the first draw found no labels there.
		requestLabels();
		init(centerView);
		initSimleView(centerView);
		addListener();
		return centerView;
	}
	private void requestLabels() {
		// Requests the tags list with the GET method and no loading indicator. The reply arrives
		// in onSucceed with type tags.
		RequestEntity request = new RequestEntity(EBusinessType.tags,this);
		request.setUrlCut("Mcmnewtopic/");
		MyBean params = request.getRequestParam();
		params.put("_@method", "GET");
		params.put("_@isShowLoading", Boolean.valueOf(false));
		
		PortBusiness.getInstance().startBusiness(request,null);
	}
	private Handler mHandler = new Handler()
	{
		// Runs on the main thread and first re-enables submit and closes the loading dialog. On 16
		// it clears the text, shows topic_success, broadcasts CmdType 1 to the topic list receiver
		// and finishes. On 15 it only shows topic_fail_toast, so the text and photos stay for
		// another try.
		public void handleMessage(android.os.Message msg)
		{
			// 打开按钮点击事件
			isClick = true;
			loadingDialog.dismiss();
			switch (msg.what)
			{
			// 发表成功
			case 16:
				etContent.setText("");
				Toast.makeText(TopicActivity.this,
						getString(R.string.topic_success), 0).show();
				Intent intent = new Intent("com.app.choumei.base.TopicBaseFragment.reciever");
				intent.putExtra("CmdType", 1);
				sendBroadcast(intent);
				finish();
				break;
			// 失败
			case 15:
				Toast.makeText(TopicActivity.this,
						getString(R.string.topic_fail_toast), 0).show();
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onSucceed(EBusinessType businessType, boolean isCache,
			final JSONObject response, Object session) {
		super.onSucceed(businessType, isCache, response, session);
		
		// Only tags results are handled here; other types get only the base class handling above.
		switch (businessType) {
		case tags:
			setTagData(response);
			break;
		default:
			break;
		}
	}
	
	private void setTagData(JSONObject response) {
		
		// A result of 1 overwrites the cache file that addLables reads. Labels are laid out here
		// only when the first draw has passed and found none; otherwise the new file is used the
		// next time the screen is built. Any other result shows the message for the error code in
		// msg.
		if (response.optInt("result") == 1) {
		
			//数据保存为离线json数据并写入json目录
			FileUtils.writeStr(UrlConst.HeadPortraitDir + "json/labels", response.toString());
			if (ifDrawed && labelsMap.isEmpty()) {
				addLables();
			}
		} else {
			Toast.makeText(this, NetUtils.dealHostErrorCode(response.optInt("msg")), 0).show();
		}
		
	}
	
	/**
	 * Grid adapter for the photo cells. It is an inner class, so its clicks can hide the keyboard
	 * through the activity. The empty-string entry draws the add-photo button; any other entry
	 * draws a thumbnail that asks for confirmation before removal.
	 */
	public class ZonePublishTopicAdapter extends BaseAdapter
	{
		public HashMap<String, Bitmap> imgsBmpHashMap = new HashMap<String, Bitmap>();
		/**
		 * Every image view the adapter inflates, so recycleBmp can release their bitmaps on delete
		 * and on destroy.
		 */
		public ArrayList<SquareImageView> imgsList = new ArrayList<SquareImageView>();
		private Context mContext;
		public ArrayList<String> list;
		private LayoutInflater mInflater;
		private int reqWid;
		PopupWindow menuView;
		private LinearLayout menuParentLl;

		public ZonePublishTopicAdapter(Context context,
				ArrayList<String> list, int width, PopupWindow menuWindow,
				LinearLayout mainLayout)
		{
			this.mContext = context;
			this.list = list;
			mInflater = LayoutInflater.from(context);
			this.reqWid = width;
			this.menuView = menuWindow;
			this.menuParentLl = mainLayout;
		}

		public void setData(ArrayList<String> list)
		{
			this.list = list;
			this.notifyDataSetChanged();
		}

		public void recycleBmp()
		{
			for (int i = 0; i < imgsList.size(); i++)
			{
				SquareImageView sIv = imgsList.get(i);
				sIv.recycleBitmap();
			}
		}

		public int getCount()
		{
			return list.size();
		}

		public Object getItem(int position)
		{
			return list.get(position);
		}

		public long getItemId(int position)
		{
			// Ids come from the path's hash, so the same path listed twice shares an id.
			return list.get(position).hashCode();
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;
			// Cells are reused through the holder, and only newly inflated cells are added to
			// imgsList.
			if (convertView == null)
			{
				convertView = mInflater.inflate(
						R.layout.zone_publish_topic_img_item, null);
				viewHolder = new ViewHolder();
				viewHolder.img = (SquareImageView) convertView
						.findViewById(R.id.zone_publish_topic_iv);
				convertView.setTag(viewHolder);
				imgsList.add(viewHolder.img);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if ("".equals(list.get(position)))
			{
				Resources res =mContext.getResources();
				 StateListDrawable sld = new StateListDrawable();
				 Drawable press = res.getDrawable(R.drawable.topic_photo_press);
				 Drawable normal = res.getDrawable(R.drawable.topic_photo_normal);
				// Set the pressed state image
				 sld.addState(new int[] { android.R.attr.state_pressed,
				  android.R.attr.state_enabled }, press);
				 // Set the selected state image
				 sld.addState(new int[] { android.R.attr.state_selected,
				   android.R.attr.state_enabled }, press);
				// Set the enabled state image
				 sld.addState(new int[] { android.R.attr.state_enabled }, normal);
				 // Set the default state image
				 sld.addState(new int[] {}, normal);
				 viewHolder.img.setImageDrawable(sld);
				viewHolder.img.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						hideInputLayout();
						// The limit counts all entries, the add cell included; below it, the photo
						// menu opens at the bottom of the main layout.
						if (list.size() >= 7)
						{
							Toast.makeText(mContext, "最多上传六张~", 0).show();
						} else
						{
							menuView.showAtLocation(menuParentLl,
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						}
					}
				});
			} else
			{
				final String imgPath = list.get(position);
				
				// Each bind decodes the file again through ImageUtils.getImage with 100 as its
				// second argument; a null result shows a toast.
				Bitmap bitmap = ImageUtils.getImage(imgPath,100);
				if (bitmap != null){
					viewHolder.img.setMyBitmap(bitmap);
				}else{
					Toast.makeText(mContext, "无效图片!", 0).show();
					// An image that cannot be decoded is dropped from the list once the grid's
					// layout pass is over, and the grid is refreshed.
					parent.post(new Runnable() {
						@Override
						public void run() {
							// remove(Object) drops the first entry equal to this path.
							list.remove(imgPath);
							notifyDataSetChanged();
						}
					});
				}
				viewHolder.img.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						hideInputLayout();
						final AlertDialog dlg = new AlertDialog.Builder(
								mContext).create();
						dlg.setCanceledOnTouchOutside(false);
						
						// The content view is set after show(), because showing the AlertDialog
						// installs its own layout, which would replace a view set earlier.
						dlg.show();
						Window window = dlg.getWindow();
						// 设置窗口的内容页面,login_alert_dialog.xml文件中定义view内容
						window.setContentView(R.layout.login_alert_dialog);
						TextView ok = (TextView) window
								.findViewById(R.id.confirm);
						ok.setText("确定");
						((TextView) window.findViewById(R.id.dlg_title))
								.setText("确认删除？");
						TextView cancle = (TextView) window
								.findViewById(R.id.cancle);
						ok.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dlg.dismiss();
								// Releases every cell's bitmap, since setData rebinds all cells
								// and each reloads its image. Then the path is removed. If six
								// photos had pushed the add cell out, an empty entry is appended
								// so the add cell returns at the end.
								recycleBmp();
								list.remove(imgPath);
								if (!list.contains("")) {
									list.add("");
								}
								setData(list);
							}
						});

						cancle.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dlg.dismiss();
								
							}
						});
						
					}
				});
			}
			return convertView;
		}

		class ViewHolder
		{
			SquareImageView img;
		}

	}

}
