/*
 * Shows one main comment, received as the serialized "entity" intent extra, in a list header, with
 * its child replies below it in a pull-down list. onCreate builds the endpoint URLs and views,
 * then loadData fills the header and starts a BaseAsynckTask; that task's result reaches mHandler,
 * which uses isLoadMore to decide whether to replace the list or append to it. To reply, either
 * the header's comment button or a row's reply button first stores the reply target fields, and
 * the send button then posts a multipart form on a background thread. That thread reports to
 * sendHandler, which on success clears the list and reloads the first page. The fit and not-fit
 * buttons send a vote through FitTask, and nicknames open OtherUserActivity through clickable
 * spans.
 */
package com.app.choumei.hairstyle.view.discover.findhair;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.ScanInfoChildCommentEntity;
import com.app.choumei.hairstyle.bean.ScanInfoCommentEntity;
import com.app.choumei.hairstyle.bean.ScanInfoEntity;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.impl.ScanInfoMoreParseImpl;
import com.app.choumei.hairstyle.inject.BaseAsynckTask;
import com.app.choumei.hairstyle.inject.FitTask;
import com.app.choumei.hairstyle.inject.NetUtil;
import com.app.choumei.hairstyle.util.AndroidUtils;
import com.app.choumei.hairstyle.util.ImageUtils;
import com.app.choumei.hairstyle.util.UploadUtil;
import com.app.choumei.hairstyle.util.Util;
import com.app.choumei.hairstyle.view.discover.zone.OtherUserActivity;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;
import com.app.choumei.hairstyle.widget.PullDownListView;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Acts as the click listener for the back, header comment and send buttons, and as the pull-down
 * list's listener, where only load-more does any work.
 */
public class ScanInfoMoreActivity extends Activity implements View.OnClickListener, PullDownListView.OnRefreshListioner{
	
	LinearLayout backBtn;
	
	
	
	View headView;
	MyImageView userHeadIv;
	TextView titleTv;
	MyImageView postImg;
	TextView postTime;
	ImageView postCommentBtn;
	TextView fitBtn,notFitBtn;
	
	
	/**评论操作*/
	EditText inputET;
	TextView sendBtn;
	
	
	
	ListView lv;
	
	PullDownListView pdlv;
	
	/**点击的主评论数据模型*/
	private ScanInfoCommentEntity entity;
	
	/**加载url*/
	private String loadUrl = "";
	/**评论url*/
	private String addChildCommentUrl = "";
	/***选择url*/
	private String fitUrl = "";
	
	private Context ctx;
	
	
	/**
	 * Replaced on every page load, so it refers only to the most recent request.
	 */
	BaseAsynckTask<ScanInfoEntity> task;
	/**
	 * One parser instance is shared by every BaseAsynckTask this activity starts.
	 */
	ScanInfoMoreParseImpl impl = new ScanInfoMoreParseImpl();
	
	/**
	 * Stays null until the first result arrives, then is the same object the adapter holds, so
	 * addAll and clear here change what the adapter shows.
	 */
	List<ScanInfoChildCommentEntity> list;
	
	/**
	 * Holds the child comment id of the last loaded row, sent as since_id to fetch the next page.
	 */
	private String sinceId = "";
	/**
	 * Set by onLoadMore and read and reset by mHandler to choose between appending and replacing.
	 */
	private boolean isLoadMore = false;
	
	private InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.scan_info_more_activity);
		
		// Each endpoint is the port URL plus a path; loadData, onLoadMore, sendHandler,
		// FitClickListener and the send button build their requests from these.
		loadUrl = new StringBuilder(String.valueOf(UrlConst.getPortUrl())).append("Mcmnewphotos/childcommentlist").toString();
		fitUrl = new StringBuilder(String.valueOf(UrlConst.getPortUrl())).append("Mcmnewphotos/addfit").toString();
		addChildCommentUrl = new StringBuilder(String.valueOf(UrlConst.getPortUrl())).append("Mcmnewphotos/addchildcomment").toString();
		// Cache directories handed to ImageBmpCache, one for avatars and one for post images.
		headFileDir = new StringBuilder(String.valueOf(UrlConst.HeadPortraitDir)).append(getString(R.string.file_user_head)).toString();
		imgFileDir = new StringBuilder(String.valueOf(UrlConst.HeadPortraitDir)).append("scan_info/").toString();
		
		// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
		imm = ((InputMethodManager)this.getSystemService("input_method"));
		
		ctx = this;
		
		// initView must run before addListener and loadData, because both use the views it looks
		// up.
		initView();
		
		addListener();
		
		loadData();
		
		hideInputLayout();
	}

	ScanInfoMoreAdapter adapter;
	
	ImageBmpCache mImageBmpCache;
	/**
	 * Reply target fields: set by the header comment button or a row's reply button and read by
	 * the send button; if none of them was pressed they stay null and are left out of the form.
	 */
	private String to_user_id;
	private String group_comment_id;
	private String to_group_childcomment_id;
	
	private String headFileDir;
	private String imgFileDir;
	private void initView(){
		mImageBmpCache = new ImageBmpCache();
		
		backBtn = (LinearLayout)findViewById(R.id.back_btn);
		

		initHeadView();
		inputET = (EditText)findViewById(R.id.post_comment_input);
		sendBtn = (TextView)findViewById(R.id.post_input_send);
		
		pdlv = (PullDownListView)findViewById(R.id.more_pdlv);
		
		pdlv.setRefresh(false);
		
		// The header is added before any adapter is set, which older ListView versions require.
		lv = pdlv.mListView;
		lv.addHeaderView(headView);
		
		
		
		// The loading overlay stays visible until mHandler handles its first message.
		loadingRl = (RelativeLayout)findViewById(R.id.loading_layout);
		loadingIv = (ImageView)loadingRl.findViewById(R.id.proccess_loadingIv);

		loadingIv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_image));
		loadingRl.setVisibility(View.VISIBLE);
		
		// ADJUST_RESIZE shrinks the layout so the input bar stays above the keyboard, and
		// STATE_HIDDEN keeps the keyboard closed on entry.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	
	private void initHeadView(){
		headView = LayoutInflater.from(ctx).inflate(R.layout.scan_info_more_head_view, null);
		
		userHeadIv = (MyImageView)headView.findViewById(R.id.more_user_head);
		titleTv = (TextView)headView.findViewById(R.id.more_title);
		postImg = (MyImageView)headView.findViewById(R.id.more_post_img);
		postTime = (TextView)headView.findViewById(R.id.more_post_time);
		postCommentBtn = (ImageView)headView.findViewById(R.id.comment_btn);
		fitBtn = (TextView)headView.findViewById(R.id.fit_btn);
		notFitBtn = (TextView)headView.findViewById(R.id.not_fit_btn);
	}
	
	
	private void loadData(){
		// The activity needs this extra; without it the next line throws a NullPointerException.
		entity = (ScanInfoCommentEntity)this.getIntent().getSerializableExtra("entity");
		
		titleTv.setText(entity.getContent());
		postTime.setText(AndroidUtils.calTime(entity.getAddTime()));
		
		
		fitBtn.setText(entity.getFit());
		// Tag format is "<isFit>&<groupCommentId>", which FitClickListener splits on "&". Both
		// buttons' tags are built from getIsFit(), so both share the same already-chosen check.
		fitBtn.setTag(new StringBuilder().append(entity.getIsFit()).append("&").append((entity.getGroupCommentId())).toString());
		notFitBtn.setText(entity.getNotfit());
		notFitBtn.setTag(new StringBuilder().append(entity.getIsFit()).append("&").append(entity.getGroupCommentId()).toString());
		
		//用户头像
		try{
			String headUrl = entity.getUser().getUserHead();
			// The avatar is 30dp, converted to pixels and used for both width and height.
			int headSize = AndroidUtils.dipTopx(30, ctx);
			if(!TextUtils.isEmpty(headUrl)){
				mImageBmpCache.getBmpFromCache(userHeadIv, headUrl, headSize, headSize, 0, 0, headFileDir, 
						getResources().getDrawable(R.drawable.zone_topic_user_head), true, AndroidUtils.getImgFormatByUrl(headUrl), false,true);
			}
			else{
				userHeadIv.setImageDrawable(getResources().getDrawable(R.drawable.zone_topic_user_head));
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		//图片
		try{
			if(!TextUtils.isEmpty(entity.getImg())){
				//异步下载图片
				int width = 300;int height = 150;
				try{
					width = Integer.parseInt(entity.getImgWidth());
					height = Integer.parseInt(entity.getImgHeight());
				}
				catch(Exception e){
					width = 300;
					height = 150;
				}
				
				int imageWid = AndroidUtils.dipTopx(280, ctx);
				// Multiplying before dividing keeps integer precision: with a server size of
				// 600x400 and 280dp equal to 840px, the height is 400*840/600 = 560; the 300x150
				// fallback gives 420. A width of 0 throws here, and the outer catch skips the
				// image.
				int imageHei = height*imageWid/width;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWid, imageHei);
				postImg.setLayoutParams(lp);
				
				mImageBmpCache.getBmpFromCache(postImg, entity.getImg(), imageWid, imageHei, width, height, imgFileDir, getResources().getDrawable(R.drawable.zone_index_item_default), false, AndroidUtils.getImgFormatByUrl(entity.getImg()), false,true);
			}
			else{
				// Without an image, the fit and not-fit buttons are hidden as well.
				postImg.setVisibility(View.GONE);
				fitBtn.setVisibility(View.GONE);
				notFitBtn.setVisibility(View.GONE);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		
		// The first page is requested without since_id; onLoadMore adds it for later pages.
		StringBuffer sb = new StringBuffer(loadUrl);
		sb.append("?group_comment_id=").append(entity.getGroupCommentId());
		if (NetUtil.checkNetAvailable(ctx)){
			// The parsed result is delivered to mHandler.
			task = new BaseAsynckTask<ScanInfoEntity>(impl, this, mHandler, "");
			task.execute(new String[] { sb.toString() });
		} else {
			Toast.makeText(ctx, R.string.msg_network_out, 1 * 1000).show();
		}
	}

	private void addListener(){
		FitClickListener listener = new FitClickListener();
		fitBtn.setOnClickListener(listener);
		notFitBtn.setOnClickListener(listener);
		backBtn.setOnClickListener(this);
		postCommentBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		
		pdlv.setRefreshListioner(this);
	}
	
	private void showSoftInput(){
		// SHOW_FORCED keeps the keyboard open until hideInputLayout closes it explicitly.
		imm.showSoftInput(inputET, InputMethodManager.SHOW_FORCED);
	}
	private void hideInputLayout(){
		imm.hideSoftInputFromWindow(inputET.getWindowToken(), 0);
	}
	
	/**
	 * Both vote buttons share this listener; it works out the vote type from the button's id and
	 * the target from its tag.
	 */
	class FitClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Voting requires login; otherwise the login dialog opens and no request is made.
			if (!LocalBusiness.getInstance().isLogin(
					getApplicationContext())) {
				Util.showLoginDialog(ctx, 19);
				return;
			}
			
			// fit_btn sends "add" and not_fit_btn sends "del"; any other id keeps the default
			// "add".
			String type = "add";
			switch (v.getId()) {
			case R.id.fit_btn:
				type = "add";
				break;
			case R.id.not_fit_btn:
				type = "del";
				break;
			}
			String tag = (String) v.getTag();
			// A tag whose first part is "1" means a vote was already made, so only a toast is
			// shown and no request goes out.
			if(tag.split("&").length == 2){
				if(tag.split("&")[0].equals("1")){
					Toast.makeText(ctx, "亲，你已经选过了!", 1000).show();
				}
				else{
					String gcid = tag.split("&")[1];
					StringBuffer sb = new StringBuffer(fitUrl);
					sb.append("?user_id=").append(
							LocalBusiness.getInstance().getUserId(
									getApplicationContext()));
					sb.append("&group_comment_id=").append(gcid);
					sb.append("&type=").append(type);
					if(v instanceof TextView){
						if (NetUtil.checkNetAvailable(ctx)) {
							// FitTask receives the pressed TextView and the group comment id along
							// with the request URL.
							FitTask task = new FitTask((TextView)v, gcid,ctx);
							task.execute(new String[] { sb.toString() });
						} else {
							Toast.makeText(ctx, R.string.msg_network_out, 1000).show();
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	RelativeLayout loadingRl;
	ImageView loadingIv;	
	/**
	 * Runs on the main thread; whatever the message, it hides the overlay and ends the load-more
	 * state first.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			loadingRl.setVisibility(View.GONE);
			pdlv.onLoadMoreComplete();
			switch (msg.what) {
			// Only what 16 carries a reply list; other message types just stop the loading
			// indicators.
			case 16:
				if (isLoadMore) {
					// Appending to the shared list and notifying is enough, because the adapter
					// holds this same list.
					list.addAll((List<ScanInfoChildCommentEntity>) msg.obj);
					adapter.notifyDataSetChanged();
				} else {
					// A first load or reload builds a new adapter around the new list.
					list = (List<ScanInfoChildCommentEntity>) msg.obj;
					adapter = new ScanInfoMoreAdapter(list, ctx);
					lv.setAdapter(adapter);
				}
				isLoadMore = false;
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.post_input_send:
			// Sending a reply requires login.
			if(!LocalBusiness.getInstance().isLogin(this)){
				Util.showLoginDialog(ctx, 19);
				return;
			}
			String content = inputET.getText().toString();
	    	// Empty input is rejected before anything is cleared.
	    	if(!checkPublishAvailable(content)){
	    		return;
	    	}
	    	Map<String, String> textParams = new HashMap<String, String>();
	    	// The input is cleared and the keyboard hidden before the request starts, so the text
	    	// is not restored if the send fails.
	    	inputET.setText("");
	    	hideInputLayout();
	    	textParams.put("user_id", LocalBusiness.getInstance().getUserId(this));
	    	textParams.put("group_comment_id", group_comment_id);
	    	textParams.put("content", content);
	    	textParams.put("to_user_id", to_user_id);
	    	textParams.put("to_group_childcomment_id", to_group_childcomment_id);
	    	// An empty file name makes doPublishTopic send only the text fields.
	    	doPublishTopic(addChildCommentUrl, textParams, "");
			break;
		case R.id.back_btn:
			hideInputLayout();
			finish();
			break;
			
		case R.id.comment_btn:
			// A reply from the header targets the main comment's author; clearing the child id
			// makes doPublishTopic leave that field out.
			group_comment_id = entity.getGroupCommentId();
			to_user_id = entity.getUser().getUserId();
			to_group_childcomment_id = null;
			showSoftInput();
			break;
		}
	}
	/**
	 * Rejects only null or zero-length text; text made of spaces passes.
	 */
	private boolean checkPublishAvailable(String content){
		boolean available = false;
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(ctx, getResources().getString(R.string.topic_noContent), Toast.LENGTH_SHORT).show();
			return false;
		}
		available = true;
		return available;
	}


	/**
	 * Sends a multipart/form-data POST on a new thread and reports the outcome to sendHandler:
	 * what 16 for success, 15 for any failure.
	 */
	private void doPublishTopic(final String uploadUrl, final Map<String, String> textMap, final String filename){
    	new Thread(){
    		public void run() {
    			// A random UUID serves as the boundary, so it is unlikely to appear in field
    			// values.
    			String BOUNDARY = UUID.randomUUID().toString();
    			try {
    				String PREFIX = "--";
    				String LINE_END = "\r\n";
    				String CONTENT_TYPE = "multipart/form-data" ;

    				URL url = new URL(uploadUrl);
    				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
    				conn.setReadTimeout(10 * 1000);
    				conn.setConnectTimeout(10 * 1000);
    				conn.setDoInput(true);
    				conn.setDoOutput(true);
    				conn.setUseCaches(false);
    				conn.setRequestMethod("POST");
    				conn.setRequestProperty("Charset", "utf-8");
    				conn.setRequestProperty("connection", "keep-alive");
    				conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY); 
    				DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
    				if(textMap != null){
    					StringBuffer strBuf = new StringBuffer();
    					Iterator<Map.Entry<String, String>> iter = textMap.entrySet().iterator();
    					while(iter.hasNext()){
    						Map.Entry<String, String> entry = iter.next();
    						String inputName = (String)entry.getKey();
    						String inputValue = (String)entry.getValue();
    						// Null values are skipped, which is how optional reply targets are
    						// left out of the form.
    						if(inputValue == null){
    							continue;
    						}
    						// Each part begins with CRLF, "--boundary" and CRLF, followed by its
    						// header, a blank line and the value.
    						strBuf.append(LINE_END).append(PREFIX).append(BOUNDARY).append(LINE_END);
    						strBuf.append("Content-Disposition: form-data; name=\""+inputName+"\"" + "\r\n\r\n");
    						strBuf.append(inputValue);
    					}
    					// getBytes uses the platform default charset, which on Android is UTF-8.
    					dos.write(strBuf.toString().getBytes());
    				}
    				//发完了文本后再发文件
    				if(!TextUtils.isEmpty(filename)){
    					Bitmap bitmap = ImageUtils.getImage(filename, 45, 65);
    					String fileType = filename.substring(filename.lastIndexOf("."));
    					// The uploaded part is named by the current time in milliseconds plus the
    					// original extension, so "photo.jpg" becomes "<millis>.jpg".
    					String uploadFileName = String.valueOf(System.currentTimeMillis()) + fileType;
        				
        				StringBuffer sb = new StringBuffer();
        				sb.append(LINE_END);
        				sb.append(PREFIX);
        				sb.append(BOUNDARY);
        				sb.append(LINE_END);
        				sb.append("Content-Disposition: form-data; name=\""+uploadFileName + "\"; filename=\""+uploadFileName+"\"" + LINE_END);
        				sb.append("Content-Type: application/octet-stream; charset=utf-8" + LINE_END);
        				sb.append(LINE_END);

        		
        				dos.write(sb.toString().getBytes());
        				InputStream is = UploadUtil.bitmap2IS(bitmap);

        				// The image stream is copied into the request in 1024-byte chunks.
        				byte[] bytes = new byte[1024];
        				int len = 0;
        				while((len = is.read(bytes)) != -1){
        					dos.write(bytes, 0, len);
        				}
        				is.close();
        				dos.write(LINE_END.getBytes());
        				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
        				dos.write(end_data);
        				dos.flush();
        				dos.close();
    				} else {
    					// Without a file, only the closing "--boundary--" line ends the body.
    					dos.write((LINE_END + PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes());
    					dos.flush();
    					dos.close();
    				}
    				// Reading the response code completes the request; any code other than 200
    				// goes to the catch block and reports what 15.
    				int res = conn.getResponseCode(); 
    				if(res != 200){
    					conn.disconnect();
    					throw new Exception();
    				}
    				InputStream input = conn.getInputStream(); 
    				StringBuffer sb1 = new StringBuffer();
    				int ss; 
    				// Each byte read becomes one char of the text that is parsed as JSON next.
    				while((ss = input.read()) != -1){
    					sb1.append((char)ss);
    				}
    				input.close();
    				conn.disconnect();
    				
    				JSONObject obj = new JSONObject(sb1.toString());
    				// optInt returns 0 when "result" is missing, so only an explicit 1 counts as
    				// success.
    				if(obj.optInt("result") != 1){
    					throw new Exception();
    				}

    				// The handler was created on the main thread, so the message is handled there
    				// and the UI can be touched.
    				Message msg = sendHandler.obtainMessage();
    				msg.what = 16;
    				sendHandler.sendMessage(msg);
    			} catch (Exception e) {
    				e.printStackTrace();
    				Message msg = sendHandler.obtainMessage();
					msg.what = 15;
					sendHandler.sendMessage(msg);
    			}
    		};
    	}.start();
    }
	/**
	 * Shows the outcome of a reply; on success it empties the list and reloads the first page so
	 * the new reply appears.
	 */
	private Handler sendHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 16:
				Toast.makeText(ctx, "回复成功!", 0).show();
				list.clear();
				adapter.notifyDataSetChanged();
				StringBuffer sb = new StringBuffer(loadUrl);
				sb.append("?group_comment_id=").append(entity.getGroupCommentId());
				if (NetUtil.checkNetAvailable(ctx)){
					task = new BaseAsynckTask<ScanInfoEntity>(impl, ScanInfoMoreActivity.this, mHandler, "");
					task.execute(new String[] { sb.toString() });
					// Removing focus from the input goes with the keyboard already hidden on send.
					inputET.clearFocus();
				} else {
					Toast.makeText(ctx, R.string.msg_network_out, 1 * 1000).show();
				}
				
				break;
			case 15:
				Toast.makeText(ctx, "回复失败!", 0).show();
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	
	/**
	 * Binds child replies to rows; it holds the activity's list object, and its reply buttons
	 * write the activity's reply target fields.
	 */
	public class ScanInfoMoreAdapter extends BaseAdapter{

		List<ScanInfoChildCommentEntity> list;
		Context ctx;
		ImageBmpCache mImageBmpCache;
		private String headFileDir;
		public ScanInfoMoreAdapter(List<ScanInfoChildCommentEntity> list,Context ctx){
			mImageBmpCache = new ImageBmpCache();
			this.list = list;
			this.ctx = ctx;
			headFileDir = new StringBuilder(String.valueOf(UrlConst.HeadPortraitDir)).append(ctx.getString(R.string.file_user_head)).toString();
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the view lookups stored in the tag, so findViewById runs only
			// for newly inflated rows.
			if(convertView == null){
				convertView = LayoutInflater.from(ctx).inflate(R.layout.scan_info_more_item, null);
				holder = new ViewHolder();
				holder.userHead = (MyImageView)convertView.findViewById(R.id.more_item_head);
				holder.userName = (TextView)convertView.findViewById(R.id.more_username);
				holder.postContent = (TextView)convertView.findViewById(R.id.more_content);
				holder.postTime = (TextView)convertView.findViewById(R.id.more_time);
				holder.commentBtn = (ImageView)convertView.findViewById(R.id.comment_btn);
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			ScanInfoChildCommentEntity entity = list.get(position);
			
			loadData(entity, holder);
			
			return convertView;
		}
		
		/**
		 * Called for every row bind, so it resets text, the tag and the click listener each time.
		 */
		private void loadData(ScanInfoChildCommentEntity entity,ViewHolder holder){
			holder.postContent.setText(entity.getContent());
			holder.postTime.setText(AndroidUtils.calTime(entity.getAddTime()));
			// The tag format is "<groupCommentId>&<userId>&<childCommentId>", which the listener
			// below splits on "&".
			holder.commentBtn.setTag(new StringBuilder().append(entity.getGroupCommentId()).append("&").append(entity.getUser().getUserId()).append("&").append(entity.getGroupChildCommentId()).toString());;
			holder.commentBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] tags = ((String)v.getTag()).split("&");
					// Only a tag with at least three parts sets the reply target and opens the
					// keyboard.
					if(tags.length > 2){
						group_comment_id = tags[0];
						to_user_id = tags[1];
						to_group_childcomment_id = tags[2];
						showSoftInput();
					}
				}
			});
			
			createReplayTv(entity, holder.userName);
			
			try{
				String headUrl = entity.getUser().getUserHead();
				if(!TextUtils.isEmpty(headUrl)){
					// Unlike the header avatar, this size is 60 raw pixels, not converted from dp.
					mImageBmpCache.getBmpFromCache(holder.userHead, headUrl, 60, 60, 0, 0, headFileDir, 
							getResources().getDrawable(R.drawable.zone_topic_user_head), true, AndroidUtils.getImgFormatByUrl(headUrl), false,true);
				}
				else{
					holder.userHead.setImageDrawable(getResources().getDrawable(R.drawable.zone_topic_user_head));
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}
			
			
			
		}
		
		class ViewHolder{
			MyImageView userHead;
			TextView userName;
			TextView postContent,postTime;
			ImageView commentBtn;
		}
		
	}
	/**
	 * Builds the nickname line of a row. With only an author it shows "nick"; with a reply target
	 * it shows author, the post_info_comment string, then the target nick. If the author is null,
	 * nothing is set.
	 */
	private void createReplayTv(ScanInfoChildCommentEntity child,TextView tv){
		if(child.getToUser() == null && child.getUser()!=null){
			String content = child.getUser().getNickName();
			int length = content.length();
			SpannableString contentSpann = new SpannableString(content);
			contentSpann.setSpan(new ForegroundColorSpan(getResources().getColor(R.color
					.zone_list_username)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The whole nickname links to the author's page.
			contentSpann.setSpan(new CommentClickableSpan(child.getUser().getUserId()), 0, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			
			tv.setText(contentSpann);
			// ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		}
		else if(child.getToUser() != null && child.getUser()!=null){
			String content = new StringBuilder().append(child.getUser().getNickName()).append(getString(R.string.post_info_comment)).append(child.getToUser().getNickName()).toString();
			// The code treats the post_info_comment text as 2 chars. With "Ann" and "Bob", length
			// is 8: the username color covers 0-8, the reply color 3-5, Ann's link 0-3 and Bob's
			// link 5-8.
			int replyHintLen = child.getUser().getNickName().length();
			int length = content.length();
			SpannableString contentSpann = new SpannableString(content);
			contentSpann.setSpan(new ForegroundColorSpan(getResources().getColor(R.color
					.zone_list_username)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			contentSpann.setSpan(new ForegroundColorSpan(getResources().getColor(R.color
					.zone_detail_reply)), replyHintLen, replyHintLen + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			contentSpann.setSpan(new CommentClickableSpan(child.getUser().getUserId()), 0, replyHintLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			contentSpann.setSpan(new CommentClickableSpan(child.getToUser().getUserId()), replyHintLen + 2, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			
			tv.setText(contentSpann);
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
	
	/**
	 * Opens a user's page when the span is tapped.
	 */
	class CommentClickableSpan extends ClickableSpan {
    	String userid;
        public CommentClickableSpan(String userid) {
        	this.userid = userid;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        	ds.setUnderlineText(false);
        }

		@Override
		public void onClick(View widget) {
			toUserPage(userid);
		}
    }
	
	private void toUserPage(String userid){
		// The user id is passed to OtherUserActivity under the "toUserId" key.
		Intent toUserPageIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("toUserId", userid);
		toUserPageIntent.putExtras(bundle);
		toUserPageIntent.setClass(this, OtherUserActivity.class);
		startActivity(toUserPageIntent);
	}
	
	
	@Override
	public void onRefresh() {
		
	}
	/**
	 * Asks for the page after the last loaded reply; if no replies are loaded yet, it only ends
	 * the load-more indicator.
	 */
	@Override
	public void onLoadMore() {
		if(list == null || list.isEmpty()){
			pdlv.onLoadMoreComplete();
			return;
		}
		isLoadMore = true;
		// If the last row's child id is 57, the request ends with "&since_id=57", and mHandler
		// appends the result because isLoadMore is now true.
		sinceId = list.get(list.size()-1).getGroupChildCommentId();
		StringBuffer sb = new StringBuffer(loadUrl);
		sb.append("?group_comment_id=").append(entity.getGroupCommentId());
		sb.append("&since_id=").append(sinceId);
		if (NetUtil.checkNetAvailable(ctx)) {
			task = new BaseAsynckTask<ScanInfoEntity>(impl, this, mHandler, "");
			task.execute(new String[] { sb.toString() });

		} else {
			Toast.makeText(ctx, R.string.msg_network_out, 1 * 1000).show();
		}
	}

}
