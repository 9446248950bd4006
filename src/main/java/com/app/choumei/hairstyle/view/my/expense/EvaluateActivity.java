/*
 * Collects a review of one order (a star rating, text of at most TOPIC_MAX_LENGTH characters and
 * up to five photos) and posts it all in one multipart request. The order id, service name and use
 * time come from intent extras and label the page. The photo paths live in one ArrayList that the
 * activity and the grid adapter share. An empty-string entry in that list stands for the "add
 * photo" tile and is skipped on upload. release starts a background thread in doPublishTopic, and
 * that thread reports back only through mHandler, with message 16 for success and 15 for any
 * failure.
 */
package com.app.choumei.hairstyle.view.my.expense;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dorlavo.anaf.manage.PageManage;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.util.DialogUtils;
import com.app.choumei.hairstyle.util.ImageUtils;
import com.app.choumei.hairstyle.util.SaveOrLoadImage;
import com.app.choumei.hairstyle.util.UmengCountUtils;
import com.app.choumei.hairstyle.util.UploadUtil;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.widget.SquareImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The title bar and the body are supplied to BaseActivity through getTopView and getCenterView,
 * and clicks for both, plus the photo menu, go through the single onClick below.
 */
public class EvaluateActivity extends BaseActivity {

	/** 评论最大字数限制 */
	public static final int TOPIC_MAX_LENGTH = 280;

	private TextView tv_title, tv_consumption_time;
	private EditText et_consumption_content;
	private Button btn_title_right;
	private LinearLayout layout_back;
	private GridView gv_evaluate;
	private ZonePublishTopicAdapter mPublishTopicAdapter;
	private LinearLayout mainLayout;

	private ImageView iv_star1;
	private ImageView iv_star2;
	private ImageView iv_star3;
	private ImageView iv_star4;
	private ImageView iv_star5;
	// 存5个星星的view
	private ImageView[] starts;

	/** 相机 本地 关闭 */
	private LinearLayout cameraBtn, localBtn, closeBtn;
	private PopupWindow menuWindow; // 弹出式菜单
	/** 订单号 */
	private String order_ticket_id;

	/** 服务名称 */
	private String itemname;
	/** 使用时间 */
	private String use_time;

	/**
	 * This is the same object the adapter holds. Photos are inserted at index 0, so the newest
	 * comes first, and the "" placeholder stays last.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Counter for camera temp file names, raised on every takePhoto call, so captures land in
	 * 0_topic_temp.jpg, 1_topic_temp.jpg and so on. It is raised even when the capture is
	 * cancelled.
	 */
	private int index = 0;
	/**
	 * Target path of the latest camera capture. onActivityResult reads it back because the camera
	 * writes to this file rather than returning a path.
	 */
	String imageFilePath = "";
	/**
	 * Request codes that tell gallery results from camera results in onActivityResult.
	 */
	private final int RESULT_LOCAL = 1, RESULT_CAMERA = 2;
	/**
	 * Blocks a second submit while a request is in flight. It is cleared again by the too-long
	 * check or by mHandler.
	 */
	private boolean isClick = true;
	ProgressDialog loadingDialog;
	/**
	 * Screen width in pixels. Half of it is passed to the adapter as reqWid.
	 */
	int width;
	/** 星星个数 */
	private int startNum = 0;
	/**
	 * Extras are read here, before initTile puts itemname in the title. A missing use_time extra
	 * makes the time label end in the text "null" through string concatenation.
	 */
	@Override
	protected View getTopView() {
		Intent intent = getIntent();
		if (intent != null) {
			itemname = intent.getStringExtra("itemname");
			order_ticket_id = intent.getStringExtra("order_ticket_id");
			use_time = intent.getStringExtra("use_time");

		}
		View view = getLayoutInflater().inflate(R.layout.view_title, null);
		initTile(view);
		return view;
	}

	/**
	 * 初始化顶部控件
	 * 
	 * @param view
	 */
	private void initTile(View view) {
		layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(itemname);
		btn_title_right = (Button) view.findViewById(R.id.btn_title_right);
		btn_title_right.setText(getResources().getString(R.string.evaluate_commit));
		btn_title_right.setVisibility(View.VISIBLE);
		btn_title_right.setOnClickListener(this);
	}

	@Override
	protected View getCenterView() {
		View view = getLayoutInflater().inflate(R.layout.activity_evaluate,
				null);
		init(view);
		startListener();
		return view;
	}

	/**
	 * 星星点击监听事件
	 */
	private void startListener() {
		// Each star gets its own touch listener holding its zero-based position. The listener runs
		// for every touch event, not only a finished tap, and returns false so the event is not
		// consumed.
		for (int i = 0; i < starts.length; i++) {
			// This local copy shadows the photo counter field of the same name; the listener
			// captures this one.
			final int index = i;
			starts[index].setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					UmengCountUtils.onEvent(EvaluateActivity.this, "U4-0-0_W_4-5-2-2-1");
					// The value is zero-based. Touching the third star stores 2, which release
					// sends as "3". If no star is touched, the default 0 is sent as one star.
					startNum = index;
					setStartVisable(startNum);
					return false;
				}
			});
		}

	}

	/***
	 * 设置星星的点击状态
	 * 
	 * @param num
	 *            停留在哪个星星上
	 */
	protected void setStartVisable(int num) {
		// Fills every star up to and including num. For num = 2, stars 0, 1 and 2 show as pressed
		// and stars 3 and 4 as normal.
		for (int i = 0; i < starts.length; i++) {
			if (i <= num) {
				starts[i].setImageDrawable(getResources().getDrawable(R.drawable.pingjia_star_pressed));
			} else {
				starts[i].setImageDrawable(getResources().getDrawable(R.drawable.pingjia_star_normal));
			}
		}
	}

	private void init(View view) {
		tv_consumption_time = (TextView) view
				.findViewById(R.id.tv_consumption_time);
		et_consumption_content = (EditText) view
				.findViewById(R.id.et_consumption_content);
		gv_evaluate = (GridView) view.findViewById(R.id.gv_evaluate);
		mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);

		// The order of the array must match the star order on screen, because a star's index is
		// taken as its rating minus one.
		starts = new ImageView[5];
		iv_star1 = (ImageView) view.findViewById(R.id.iv_star1);
		starts[0] = iv_star1;
		iv_star2 = (ImageView) view.findViewById(R.id.iv_star2);
		starts[1] = iv_star2;
		iv_star3 = (ImageView) view.findViewById(R.id.iv_star3);
		starts[2] = iv_star3;
		iv_star4 = (ImageView) view.findViewById(R.id.iv_star4);
		starts[3] = iv_star4;
		iv_star5 = (ImageView) view.findViewById(R.id.iv_star5);
		starts[4] = iv_star5;

		View cameraView = LayoutInflater.from(this).inflate(
				R.layout.topic_choose, null);

		// The popup must exist before the adapter is built, since the adapter keeps this
		// menuWindow reference to show it later.
		initCaremaPopView(cameraView);
		// 取出当前设备宽度
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		// Seeds the "" placeholder, so the grid starts with just the add tile.
		list.add(0, "");
		mPublishTopicAdapter = new ZonePublishTopicAdapter(this, list,
				(width / 2), menuWindow, mainLayout);
		gv_evaluate.setAdapter(mPublishTopicAdapter);

		tv_consumption_time.setText(getString(R.string.consumption_time)+ use_time);

	}

	/** 发表新评论，图片点击弹出相机 */
	private void initCaremaPopView(View view) {

		menuWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		menuWindow.setAnimationStyle(R.style.popAnimation);
		cameraBtn = (LinearLayout) view.findViewById(R.id.menu_camera);
		localBtn = (LinearLayout) view.findViewById(R.id.menu_localphoto);
		closeBtn = (LinearLayout) view.findViewById(R.id.menu_close);

		cameraBtn.setOnClickListener(this);
		localBtn.setOnClickListener(this);
		closeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity sees every click first.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			PageManage.goBack();
			break;
		case R.id.menu_camera:
			 MobclickAgent.onEvent(this,"发布新话题","发布新话题拍照调用");
			disMissMenu();
			takePhoto();
			break;
		case R.id.menu_localphoto:
			// 从本地图库获取图片
			disMissMenu();
			Intent choosePictureIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The gallery result comes back through onActivityResult with RESULT_LOCAL.
			startActivityForResult(choosePictureIntent, RESULT_LOCAL);
			break;
		case R.id.menu_close:
			disMissMenu();
			break;
		case R.id.btn_title_right:
			UmengCountUtils.onEvent(this, "U4-0-0_W_4-5-2-2-2");
			release();
			break;
		}
	}

	/** 发表新评论 **/
	public void release() {
		// Empty text stops here with a toast. The length limit is checked on the trimmed text, but
		// the untrimmed text is what gets sent, so 290 characters with 20 trailing spaces still
		// pass.
		if (checkPublishAvailable()) {
			if (isClick) {
				// The flag is cleared before the request is built, so a second tap shows the
				// "please wait" toast until mHandler or the length check sets it back.
				isClick = false;
				String content = et_consumption_content.getText().toString()
						.trim();
				if (content.length() > TOPIC_MAX_LENGTH) {
					Toast.makeText(this, getString(R.string.post_max_error),500).show();
					isClick = true;
				} else {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("user_id", LocalBusiness.getInstance().getUserId(
							this));
					map.put("content",
							et_consumption_content.getText().toString());
							map.put("order_ticket_id", order_ticket_id);
					// 星星下标从0开始，提交时加1
					map.put("stars", new StringBuilder().append(startNum + 1).toString());
					// Posts the text fields together with every photo path then in the shared
					// list.
					doPublishTopic(UrlConst.getPortUrl() + "Salon/addcomment",map);
					loadingDialog = DialogUtils.creteLoadingDialog(this, "正在上传中...");
				}

			} else {
				Toast.makeText(this, "正在提交，请稍等~", 0).show();
			}
		}
	}

	/**
	 * 检查评论是否可用
	 **/
	private boolean checkPublishAvailable() {
		// Only an empty field is rejected. Whitespace-only text passes because nothing is trimmed
		// here.
		boolean bl = false;
		String content = et_consumption_content.getText().toString();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this,
					getResources().getString(R.string.topic_noContent), 0)
					.show();
			return bl;
		} else {
			bl = true;
		}
		return bl;
	}

	/** 消除popwindow */
	private void disMissMenu() {
		// The menu is dismissed only when it is showing.
		if (menuWindow.isShowing()) {
			menuWindow.dismiss();
		}
	}

	/**
	 * The temp file goes into the "choumeicache" cache directory and its Uri is passed as
	 * EXTRA_OUTPUT, so the camera saves the full image to imageFilePath.
	 */
	public void takePhoto() {
		File dir_choumei_mess = SaveOrLoadImage.getCacheDirectory(this,
				"choumeicache");
		StringBuilder sb = new StringBuilder(dir_choumei_mess.getAbsolutePath());
		sb.append("/").append(index++).append("_topic_temp.jpg");
		imageFilePath = sb.toString();

		File imageFile = new File(imageFilePath);
		mImageUri = Uri.fromFile(imageFile);

		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定拍照输出文件
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
		cameraIntent.putExtra("android.intent.extra.screenOrientation", 1);
		startActivityForResult(cameraIntent, RESULT_CAMERA);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks leave the list unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == RESULT_LOCAL) {
				String imgPath = UploadUtil.getLocalImag(data, this);
				// A missing or empty gallery path gets a toast and adds nothing.
				if ("".equals(imgPath) || imgPath == null) {
					Toast.makeText(this, "无效路径！", 500).show();
				} else {
					updateGridView(imgPath);
				}
			} else if (requestCode == RESULT_CAMERA) {
				updateGridView(imageFilePath);
			}
		}
	}

	public void updateGridView(String path) {
		// Inserting at 0 keeps the placeholder last. setData gets back the same list object, so
		// its real effect is notifyDataSetChanged.
		list.add(0, path);
		mPublishTopicAdapter.setData(list);
	}

	/**
	 * 评论图片adapter
	 * 
	 * 
	 */
	public class ZonePublishTopicAdapter extends BaseAdapter {

		private Context mContext;
		/**
		 * Shares the activity's list object, so deletions made here also change what
		 * doPublishTopic uploads.
		 */
		public ArrayList<String> list;
		private LayoutInflater mInflater;
		// 装载imageview的list,用于回收位图
		public ArrayList<SquareImageView> imgsList = new ArrayList<SquareImageView>();
		public HashMap<String, Bitmap> imgsBmpHashMap = new HashMap<String, Bitmap>();
		private int reqWid;
		/**
		 * The popup is shown by the add tile, anchored to the bottom of menuParentLl.
		 */
		PopupWindow menuView;
		private LinearLayout menuParentLl;

		public ZonePublishTopicAdapter(Context context, ArrayList<String> list,
				int reqWid, PopupWindow menuWindow, LinearLayout parentLl) {
			super();
			this.mContext = context;
			this.list = list;
			this.mInflater = LayoutInflater.from(context);
			this.reqWid = reqWid;
			this.menuView = menuWindow;
			this.menuParentLl = parentLl;
		}

		public void setData(ArrayList<String> list) {
			this.list = list;
			notifyDataSetChanged();

		}

		/** 回收所有图片控件的位图 */
		public void recycleBmp() {
			// Walks every image view this adapter has ever inflated, not only the ones on screen.
			for (int i = 0; i < imgsList.size(); i++) {
				SquareImageView sIv = imgsList.get(i);
				sIv.recycleBitmap();
			}

		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		public long getItemId(int position) {
			// The id is the path's hash code, so the "" placeholder gets the hash of an empty
			// string.
			return list.get(position).hashCode();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;

			// Each newly inflated cell is recorded in imgsList so that recycleBmp can reach it
			// later.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.evaluate_img_item,null);
				vh = new ViewHolder();
				vh.img = (SquareImageView) convertView
						.findViewById(R.id.zone_publish_topic_iv);
				convertView.setTag(vh);
				imgsList.add(vh.img);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// 添加图标
			if ("".equals(list.get(position))) {
				Resources res = mContext.getResources();
				StateListDrawable sld = new StateListDrawable();
				Drawable drawable_pressed = res
						.getDrawable(R.drawable.pingjia_add_pressed);
				Drawable drawable_normal = res
						.getDrawable(R.drawable.pingjia_add_normal);
				// A StateListDrawable uses the first state set that matches. That is why the
				// pressed and selected sets come before plain enabled, and the empty set last
				// catches everything else.
				sld.addState(new int[] { android.R.attr.state_pressed,
						android.R.attr.state_enabled }, drawable_pressed);
				sld.addState(new int[] { android.R.attr.state_selected,
						android.R.attr.state_enabled }, drawable_pressed);
				sld.addState(new int[] { android.R.attr.state_enabled },
						drawable_normal);
				sld.addState(new int[] {}, drawable_normal);
				vh.img.setImageDrawable(sld);
				vh.img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 隐藏键盘
						InputMethodManager imm = (InputMethodManager) EvaluateActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

						// 已有五张图片时提示，否则弹出选图菜单
						if (list.size() >= 6) {
							Toast.makeText(mContext, "最多上传五张~", 0).show();
						} else {
							menuView.showAtLocation(menuParentLl,
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						}
					}

				});
			} else {

				final String imgPath = list.get(position);

				// 限制grid数组大小
				Bitmap bitmap = ImageUtils.getImage(imgPath,100);
				if (bitmap != null) {
					vh.img.setMyBitmap(bitmap);
					// When the fifth photo arrives, the list is, for example, [p5, p4, p3, p2, p1,
					// ""]. Removing "" hides the add tile.
					if (list.size() == 6) {
						cn.com.dorlavo.anaf.util.DialogUtils.showToast(mContext, "最多上传五张~");
						list.remove("");
						notifyDataSetChanged();
					}
				} else {
					Toast.makeText(mContext, "无效图片!", Toast.LENGTH_SHORT).show();
					// A picture that fails to decode is removed from the shared list once the
					// grid's layout pass is over, and the grid is redrawn without it.
					parent.post(new Runnable() {
						@Override
						public void run() {
							list.remove(imgPath);
							notifyDataSetChanged();
						}
					});
				}

				vh.img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The confirm dialog uses the custom login_alert_dialog layout in place of
						// the standard AlertDialog content.
						final AlertDialog dlg = new AlertDialog.Builder(mContext)
								.create();
						dlg.setCanceledOnTouchOutside(false);
						dlg.show();
						Window window = dlg.getWindow();

						// 设置窗口的内容页面
						window.setContentView(R.layout.login_alert_dialog);
						TextView ok = (TextView) window
								.findViewById(R.id.confirm);
						ok.setText("确定");
						TextView tv_title = (TextView) window
								.findViewById(R.id.dlg_title);
						tv_title.setText("确认删除？");
						// 确认后删除该图片
						TextView cancle = (TextView) window
								.findViewById(R.id.cancle);
						ok.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dlg.dismiss();
								// Bitmaps of all cells are recycled before the list changes. The
								// refresh from setData then decodes each remaining photo again in
								// getView.
								recycleBmp();
								list.remove(imgPath);
								// If the placeholder was dropped at five photos, it is appended
								// again so the add tile comes back after a deletion.
								if (!list.contains("")) {
									list.add("");
								}
								setData(list);
							}
						});
						cancle.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								dlg.dismiss();
							}
						});
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			SquareImageView img;
		}

	}

	// 上传图片
	private void doPublishTopic(final String actionUrl,final Map<String, String> textMap) {

		// The request runs on a separate thread and touches no views. It reports only through
		// mHandler.
		new Thread() {
			public void run() {
				// A random UUID serves as the multipart boundary, so file bytes are unlikely to
				// contain it.
				String BOUNDARY = UUID.randomUUID().toString();
				HttpURLConnection conn = null;

				try {

					String PREFIX = "--", LINE_END = "\r\n";
					String CONTENT_TYPE = "multipart/form-data";

					URL url = new URL(actionUrl);

					conn = (HttpURLConnection) url
							.openConnection();
					conn.setReadTimeout(10000);
					conn.setConnectTimeout(10000);
					conn.setDoInput(true); // 允许输入流
					conn.setDoOutput(true); // 允许输出流
					conn.setUseCaches(false); // 不允许使用缓存
					conn.setRequestMethod("POST"); // 请求方式
					conn.setRequestProperty("Charset", "utf-8");// 设置编码
					conn.setRequestProperty("connection", "keep-alive");
					conn.setRequestProperty("Content-Type", CONTENT_TYPE
							+ ";boundary=" + BOUNDARY);

					DataOutputStream dos = new DataOutputStream(
							conn.getOutputStream());

					// 添加text
					if (textMap != null) {

						// Each field is written as CRLF, "--" plus the boundary, CRLF, then its
						// Content-Disposition header and value. Entries with a null value, such as
						// order_ticket_id when its extra is missing, are left out.
						StringBuffer strBuf = new StringBuffer();
						Iterator<Map.Entry<String, String>> iter = textMap.entrySet()
								.iterator();
						while (iter.hasNext()) {

							Map.Entry<String, String> entry = iter.next();
							String inputName = entry.getKey();
							String inputValue = entry.getValue();

							if (inputValue == null) {

								continue;
							}
							strBuf.append(LINE_END).append(PREFIX)
									.append(BOUNDARY).append(LINE_END);
							strBuf.append("Content-Disposition: form-data; name=\""
									+ inputName + "\"\r\n\r\n");
							strBuf.append(inputValue);
						}
						dos.write(strBuf.toString().getBytes());
					}

					// 添加image
					if (mPublishTopicAdapter.list != null) {
						for (int i = 0; i < list.size(); i++) {

							String filename = list.get(i);
							if ("".equals(filename)) {

								continue;
							}
							// Each photo is decoded again at 720 for upload and written through
							// UploadUtil.bitmap2IS, not copied as the original file bytes.
							Bitmap bitmap = ImageUtils.getImage(filename,720);
							// The extension is taken from the last dot, so ".../3_topic_temp.jpg"
							// gives ".jpg". The upload name is then, for example,
							// "1700000000000.jpg", and it is used as both the field name and the
							// file name.
							String fileType = filename.substring(filename.lastIndexOf("."));
							String uploadFileName = String.valueOf(System.currentTimeMillis())+ fileType;

							StringBuffer sb = new StringBuffer();
							sb.append(LINE_END);
							sb.append(PREFIX);
							sb.append(BOUNDARY);
							sb.append(LINE_END);
							sb.append("Content-Disposition: form-data; name=\""
									+ uploadFileName + "\"; filename=\""
									+ uploadFileName + "\"" + LINE_END);
							sb.append("Content-Type: application/octet-stream; charset=utf-8"+ LINE_END);
							sb.append(LINE_END);

							dos.write(sb.toString().getBytes());
							InputStream is = UploadUtil.bitmap2IS(bitmap);
							// Bytes are copied in chunks of up to 1 MiB.
							byte[] bytes = new byte[1024 * 1024];
							int len = 0;
							while ((len = is.read(bytes)) != -1) {

								dos.write(bytes, 0, len);
							}
							is.close();
							ImageUtils.recycleBmp(bitmap);
						}
						// This writes the closing delimiter: CRLF, "--" plus the boundary plus
						// "--", then CRLF.
						dos.write(LINE_END.getBytes());
						byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
								.getBytes();
						dos.write(end_data);
						dos.flush();
						dos.close();
					}

					// A status other than 200 is turned into an exception, so it ends in message
					// 15.
					int res = conn.getResponseCode();
					if (res != 200) {
						throw new Exception();
					} else {

						InputStream input = conn.getInputStream();
						StringBuffer sb1 = new StringBuffer();
						int ss;
						// The body is read one byte at a time, with each byte cast straight to a
						// char.
						while ((ss = input.read()) != -1) {
							sb1.append((char) ss);
						}
						input.close();
						JSONObject resObj = new JSONObject(sb1.toString());
						// The server's "result" field must be 1. A missing field reads as 0 and
						// counts as failure.
						int result = resObj.optInt("result");
						if (result != 1) {
							throw new Exception();
						}else{
							Message msg = mHandler.obtainMessage();
							msg.what = 16;
							mHandler.sendMessage(msg);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.what = 15;
					mHandler.sendMessage(msg);
				} finally {
					// The connection is released whether the request worked or not.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	/**
	 * Uri of the camera target set in takePhoto.
	 */
	Uri mImageUri;

	private Handler mHandler;

	{
		// The Handler is created as the activity is constructed, so it binds to the main thread's
		// looper and may safely update the UI.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Both outcomes allow another submit and close the loading dialog.
				isClick = true;
				loadingDialog.dismiss();			
				switch (msg.what) {
				case 15:
					Toast.makeText(EvaluateActivity.this, getString(R.string.topic_fail), Toast.LENGTH_SHORT).show();
					break;
				case 16:
					Toast.makeText(EvaluateActivity.this, getString(R.string.evaluate_success), Toast.LENGTH_SHORT).show();
					// On success this page is left and the expense calendar page is shown again
					// through PageManage.
					PageManage.popTobPage();
					finish();
					PageManage.toPageKeepOldPageState(PageDataKey.myExpenseCalendar);
					
					break;
				}
				super.handleMessage(msg);
			}

		};
	}
}
