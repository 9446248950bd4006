/*
 * Shows one or more hairstyle images full screen in a swipeable pager with a page counter, and
 * lets a logged-in user collect or share the current poster group. onCreate finds the views in
 * setInitUp, wires the listeners, and then calls loadData, which fills imageList from either a
 * single user image extra or an array of poster entities. addImageView then builds the pager from
 * imageList, the bars to hide and the file directory. The pager's flip callback keeps oldPosition,
 * which the page label and the share action both read. Collect taps go through CollectTask, which
 * flips isCollect on a successful reply and broadcasts the new state.
 */
package com.app.choumei.hairstyle.view.discover.findhair;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.ImageEntity;
import com.app.choumei.hairstyle.bean.PosterDetailImageEntity;
import com.app.choumei.hairstyle.bean.TopicImage;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.HttpUtils_2;
import com.app.choumei.hairstyle.inject.NetUtil;
import com.app.choumei.hairstyle.util.Md5FileNameGenerator;
import com.app.choumei.hairstyle.util.ShareMenuShowUtil;
import com.app.choumei.hairstyle.util.Util;
import com.app.choumei.hairstyle.widget.ImageHandleView;
import com.app.choumei.hairstyle.widget.MyImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 采集图集图片显示
 */
public class PosterShowActivity extends Activity implements View.OnClickListener {
	RelativeLayout topRl;//头部
	LinearLayout buttomRl;//底部
	TextView titleTv;//标题
	TextView titlePage;//页码
	ScrollView poster_user_scrollView;
	LinearLayout back;//返回按钮
	RelativeLayout collectBtn,shareBtn;//收藏、分享按钮
	ImageView collectIv,shareIv;//收藏、分享图标
	private ImageHandleView imageHandleView;
	ArrayList<LinearLayout> viewList;//图片
	MyImageView userImgIv;//头像
	LinearLayout ll_imagehandle;
	
	ShareMenuShowUtil shareMenuShowUtil;
	ArrayList<PosterDetailImageEntity> detailImageLists;
	ArrayList<TopicImage> imageList;
	boolean isShowView = false;
	private String title = "";
	private String scanInfoFileDir;
	/**
	 * Directory for shared images; the share action appends the MD5-based file name of the image
	 * URL to it.
	 */
	private String scanInfoTopImageFileDir = UrlConst.HeadPortraitDir+"scan_info_bigimg/";
	/**
	 * False when a single user image is shown; the bottom bar is then hidden instead of being
	 * toggled with the top bar.
	 */
	private boolean isHairPhoto = true;
	private List<String> pageList;
	private List<View> vHiddenList;
	/**
	 * Index of the page on screen, updated on every flip and used to reopen the pager at the same
	 * page and to pick the entry to share.
	 */
	private int oldPosition = 0;  //上次position
	/**
	 * Holds "1" for collected; any other value counts as not collected, both here and in
	 * setCollectImg.
	 */
	private String isCollect = "0";//是否收藏 1收藏 0未收藏
	private String groupId;//图组编号
	private String collectUrl;//收藏链接
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.poster_show);
		collectUrl = UrlConst.getPortUrl()+"Mcmnewphotos/collect";
		// The order matters: setInitUp creates the lists and finds the views that loadData writes
		// to.
		setInitUp();
		addListener();
		loadData();
		
	    // Built after loadData, so any pager built inside loadData was created before this list
	    // existed.
	    vHiddenList = new ArrayList<View>();
		vHiddenList.add(topRl);
		// In poster mode both bars are handed to the pager; in single image mode only the top bar
		// is, and the bottom bar stays hidden.
		if (isHairPhoto) {
			vHiddenList.add(buttomRl);
		} else {
			buttomRl.setVisibility(View.INVISIBLE);
		}
		// Rebuilds the pager so it receives vHiddenList, reopening at oldPosition.
		addImageView();
		
		// With oldPosition 0 and five images the label reads "1/5".
		titlePage.setText((oldPosition+1)+"/"+imageList.size());
	}
	
	/**
	 * 重建图片翻页视图，并在翻页时更新页码
	 */
	private void addImageView(){
		// Clears the container first, so repeated calls replace the pager instead of stacking a
		// second one.
		ll_imagehandle.removeAllViews();
		imageHandleView  = new ImageHandleView(this, imageList, vHiddenList, scanInfoFileDir);
		imageHandleView.setCurrentPage(oldPosition);
		imageHandleView.setPageFlipListener(new ImageHandleView.PageFlipListener() {
			
			@Override
			public void pageflip(int page) {
				oldPosition = page;
				titlePage.setText((page+1)+"/"+imageList.size());
			}
		});
		ll_imagehandle.addView(imageHandleView.showImagePagerView());
	}
	/**
	 * 加载数据
	 */
	private void loadData(){
		scanInfoFileDir = getIntent().getStringExtra("filePath");
		// A non-null userImg extra selects single image mode; otherwise the intent must carry
		// title, groupId, isCollect and data.
		if (getIntent().getSerializableExtra("userImg") != null) {
			ImageEntity imageInfo = (ImageEntity)getIntent().getSerializableExtra("userImg");
			isHairPhoto = false;
			buttomRl.setVisibility(View.GONE);
			titleTv.setVisibility(View.INVISIBLE);
			poster_user_scrollView.setVisibility(View.VISIBLE);
			
			imageList.clear();
			TopicImage image = new TopicImage();
			image.setImg(imageInfo.getImg());
			// Height and width arrive as strings and must parse as integers, or parseInt throws.
			image.setHeight(Integer.parseInt(imageInfo.getImgHeight()));
			image.setWidth(Integer.parseInt(imageInfo.getImgWidth()));
			imageList.add(image);
			addImageView();
			
		}else {
			poster_user_scrollView.setVisibility(View.GONE);
			pageList = new ArrayList<String>();
			isHairPhoto = true;
			title = getIntent().getStringExtra("title");
			titleTv.setText(title);
			groupId = getIntent().getStringExtra("groupId");
			isCollect = getIntent().getStringExtra("isCollect");
			setCollectImg(isCollect);
			// Each entity becomes a TopicImage in the same order, so detailImageLists index i
			// matches pager page i; a null or empty array leaves imageList empty.
			Object[] cobjs =  (Object[])getIntent().getSerializableExtra("data");
			if(cobjs != null && cobjs.length > 0){
		       imageList.clear();
			   for(int i=0;i<cobjs.length;i++)
		       {
			       PosterDetailImageEntity entity = (PosterDetailImageEntity)cobjs[i];
			       detailImageLists.add(entity);
			       
			       TopicImage image = new TopicImage();
			       image.setImg(entity.getImgUrl());
			       image.setHeight(Integer.parseInt(entity.getHeight()));
			       image.setWidth(Integer.parseInt(entity.getWidth()));
			       imageList.add(image);
			   }
			   addImageView();
		   }
		}
	}
	/**
	 * 初始化控件
	 */
	private void setInitUp(){
		back=(LinearLayout)findViewById(R.id.back);//返回按钮
		ll_imagehandle = (LinearLayout) findViewById(R.id.ll_imagehandle);
		collectIv = (ImageView)findViewById(R.id.collectIv);
		collectBtn = (RelativeLayout)findViewById(R.id.collectBtn);
		shareIv = (ImageView)findViewById(R.id.shareIv);
		shareBtn = (RelativeLayout)findViewById(R.id.shareBtn);
		titleTv=(TextView)findViewById(R.id.title_PosterTv);
		titlePage=(TextView)findViewById(R.id.title_PosterPage);
		topRl=(RelativeLayout)findViewById(R.id.poster_showTopRL);
		// An alpha of 70 out of 255 makes the top and bottom bars mostly see-through.
		topRl.getBackground().setAlpha(70);
		buttomRl=(LinearLayout)findViewById(R.id.poster_showButtomRL);
		buttomRl.getBackground().setAlpha(70);
		userImgIv = (MyImageView)findViewById(R.id.poster_user_img);
		poster_user_scrollView = (ScrollView)findViewById(R.id.poster_user_scrollView);
		// Created with empty share fields; the share listener fills image, text, save path and
		// callback URL on each tap.
		shareMenuShowUtil = new ShareMenuShowUtil(PosterShowActivity.this, "", "", "", "", true, 1, "");
		viewList=new ArrayList<LinearLayout>();
		detailImageLists  = new ArrayList<PosterDetailImageEntity>();
		imageList = new ArrayList<TopicImage>();
	}
	/**
	 * 事件监听
	 */
	private void addListener(){
		collectBtn.setOnClickListener(this);
		back.setOnClickListener(this);
		// Returning true on ACTION_DOWN is what makes the matching ACTION_UP reach this listener;
		// the down event only logs analytics.
		shareBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					MobclickAgent.onEvent(PosterShowActivity.this,"发型分享按钮调用","发型分享按钮调用");
					break;
				case MotionEvent.ACTION_UP:
					// Shares the entry for the page now on screen.
					String sharePosterUrl = detailImageLists.get(oldPosition).getImgUrl();
					String name =detailImageLists.get(oldPosition).getName();
					shareMenuShowUtil.setShareImgUrl(sharePosterUrl);
					shareMenuShowUtil.setShareContent(name);
					shareMenuShowUtil.setSaveImgPath(scanInfoTopImageFileDir+ Md5FileNameGenerator.generator(sharePosterUrl));
					shareMenuShowUtil.setCallBackUrl(detailImageLists.get(oldPosition).getPosterShareUrl());
					shareMenuShowUtil.showShareMenu();
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the share helper so share flows that open another activity can
		// finish.
		shareMenuShowUtil.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back://返回按钮
			finish();
			break;
		case R.id.collectBtn:
			MobclickAgent.onEvent(this,"发型收藏按钮调用","发型收藏按钮调用");
			//调用收藏/取消收藏接口
			if(LocalBusiness.getInstance().isLogin(PosterShowActivity.this)){
				// Produces for example collectUrl?user_id=U&group_id=G&type=add; type is del when
				// the group is already collected.
				StringBuffer scStr = new StringBuffer(collectUrl);
				scStr.append("?user_id=").append(LocalBusiness.getInstance().getUserId(PosterShowActivity.this));
	            scStr.append("&group_id=").append(groupId);
	            if(isCollect.equals("1"))
	            	scStr.append("&type=").append("del");
	            else
	            	scStr.append("&type=").append("add");
	            if(NetUtil.checkNetAvailable(PosterShowActivity.this)){
					// Disabled until CollectTask's onPostExecute turns it back on, so taps cannot
					// send overlapping toggle requests.
					collectBtn.setEnabled(false);
					CollectTask cTask = new CollectTask();
				 	cTask.execute(scStr.toString()); 
				 	
	            }else{
				   Toast.makeText(PosterShowActivity.this, R.string.msg_network_out, 1000).show();
					   
				}
			}else{
				Util.showLoginDialog(PosterShowActivity.this, 18);
			}
			break;
		default:
			break;
		}
	}
	
	class MyPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			((ViewPager)container).addView(viewList.get(position));
			return viewList.get(position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(viewList.get(position));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	class MyPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			oldPosition = position;
			titleTv.setText(detailImageLists.get(position).getName());
			titlePage.setText(pageList.get(position));
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	  * 修改收藏图标
	  * @param isCollect
	  */
	 private void setCollectImg(String isCollect){
		 // Only "1" shows the pressed icon; any other value shows the default icon.
		 if(isCollect.equals("1"))
			 collectIv.setImageResource(R.drawable.scan_collect_press);
		 else
			 collectIv.setImageResource(R.drawable.scan_collect_default);
	 }
	 class CollectTask extends AsyncTask<String, Void, String> {
			@Override
			protected void onPostExecute(String result) {
				// Re-enabled before parsing, so an empty or malformed reply still leaves the
				// button usable.
				collectBtn.setEnabled(true);
				try{
					if (!TextUtils.isEmpty(result)) {
						JSONObject obj = new JSONObject(result);
						String res = obj.optString("result");
						// Only a result of "1" changes state; any other reply leaves isCollect and
						// the icon unchanged.
						if(res.equals("1")){
							isCollect = isCollect.equals("1")?"0":"1";
							setCollectImg(isCollect);
							// Notifies other screens of the toggle: this action carries message
							// type 100, the group id and the new state as 0 or 1.
							Intent mIntent=new Intent("com.app.choumei.hairstyle.UpdateScrollViewAction");
						    mIntent.putExtra("MsgType", 100);//100为收藏
						    mIntent.putExtra("Group_Id", groupId);//图片组ID
						    mIntent.putExtra("Type", Integer.parseInt(isCollect));//是否收藏 0-未收藏 大于0 收藏
						    sendBroadcast(mIntent);
						    Intent scanIntent = new Intent("hairstyle.scan.updateCollect");
						    scanIntent.putExtra("isCollect", isCollect);
						    sendBroadcast(scanIntent);
						// This runs only for a successful reply. The message follows isCollect as it
						// stands after the step above.
						if(isCollect.equals("1"))
							Toast.makeText(PosterShowActivity.this,"收藏成功!",1000).show();
						else
							Toast.makeText(PosterShowActivity.this,"取消收藏!",1000).show();
						}
						
					 }
				}catch(Exception e){
					 e.printStackTrace();
				}

				}

			@Override
			protected String doInBackground(String... params) {
				// Runs the blocking HTTP request off the UI thread, and the reply string goes to
				// onPostExecute.
				String result = HttpUtils_2.getServerMessage(params[0]);
				return result;
			}
		}
}
