/*
 * Shows the details of one evaluation: the salon name, item name, time, star rating, content,
 * reply and a row of photos. getTopView builds the title bar and getCenterView builds the body.
 * getCenterView then reads order_ticket_id from the intent, creates the image cache and loader,
 * and sends the commentitem request. The response reaches onSucceed, which passes it to
 * setFeedbackCommentItemData to fill every view. Views and the loader must exist before the
 * request goes out, because the response handlers use them. Tapping a thumbnail opens the
 * big-image page with the whole photo list and that photo's index.
 */
package com.app.choumei.hairstyle.view.my.expense;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.AndroidUtils;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.android.volley.toolbox.ImageLoader;
import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.TopicImage;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评价详情页面
 * 
 */
public class EvaluateDetailsAvtivity extends BaseActivity {

	private LinearLayout layout_back;
	private TextView tv_title;
	
	private TextView tv_shop_name;
	private TextView tv_item_name;
	private ImageView iv_start1,iv_start2,iv_start3,iv_start4,iv_start5;
	/**
	 * Holds the five star views in display order, so index i is star i+1; setStartVisable relies
	 * on this order when it lights stars by count.
	 */
	private ImageView[] starts;
	private TextView tv_evaluate_time;
	private TextView tv_content;
	private TextView tv_reply;
	private HorizontalScrollView hsv_evaluation_pic;
	private LinearLayout layout_salon_photo;
	/**
	 * Stays null when the intent is missing or lacks the extra, and is then sent as-is in the
	 * request.
	 */
	private String order_ticket_id;
	  /**缓存管理*/
    private ImageBmpCache mBmpCache;
    /**图片加载器*/
    private ImageLoader mImageLoader;
    /**
     * Rebuilt on each setSalonPhoto call; entry i matches the thumbnail whose tag is "i", so the
     * index passed to the big-image page points at the right photo.
     */
    private ArrayList<TopicImage> salonPhotoList;
	
	@Override
	protected View getTopView() {
		View view = getLayoutInflater().inflate(R.layout.view_title, null);
		// The back button reports to this activity's onClick, which returns to the previous page.
		initTile(view);
		return view;
	}

	private void initTile(View view) {
		layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.evalute_details_title));
	}
	
	@Override
	protected View getCenterView() {
		View view = getLayoutInflater().inflate(R.layout.activity_evaluate_details, null);
		// Views are bound before the request is sent so they are ready when the response arrives.
		init(view);
		
		Intent intent = getIntent();
		if (intent!=null) {
			order_ticket_id = intent.getStringExtra("order_ticket_id");
		}
		// The loader uses the inherited mRequestQueue and must be created here, before any
		// response, because setSalonPhoto loads thumbnails through it.
		mBmpCache = new ImageBmpCache();
		mImageLoader = new ImageLoader(mRequestQueue, mBmpCache);
		// Passes true into the request's _@isShowLoading parameter.
		requsetCommentitem(true);
		return view;
	}

	private void init(View view) {
		
		tv_shop_name = (TextView) view.findViewById(R.id.tv_shop_name);
		tv_item_name = (TextView) view.findViewById(R.id.tv_item_name);
		
		starts = new ImageView[5];
		iv_start1 = (ImageView) view.findViewById(R.id.iv_start1);
		iv_start2 = (ImageView) view.findViewById(R.id.iv_start2);
		iv_start3 = (ImageView) view.findViewById(R.id.iv_start3);
		iv_start4 = (ImageView) view.findViewById(R.id.iv_start4);
		iv_start5 = (ImageView) view.findViewById(R.id.iv_start5);
		starts[0] = iv_start1;
		starts[1] = iv_start2;
		starts[2] = iv_start3;
		starts[3] = iv_start4;
		starts[4] = iv_start5;
		
		tv_evaluate_time = (TextView) view.findViewById(R.id.tv_evaluate_time);
		
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		
		tv_reply = (TextView) view.findViewById(R.id.tv_reply);
		
		hsv_evaluation_pic = (HorizontalScrollView) view.findViewById(R.id.hsv_evaluation_pic);
		layout_salon_photo = (LinearLayout) view.findViewById(R.id.layout_salon_photo);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; only the back button is handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			PageManage.goBack();
			break;

		default:
			break;
		}
	}
	
	/**沙龙图片点击*/
	private View.OnClickListener imgClick = new View.OnClickListener() { @Override public void onClick(View v) {
		Intent mIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("filePath", UrlConst.SALON_PATH);//相册路径
		bundle.putParcelableArrayList("userImg", salonPhotoList);//图片bean集合
		// The tag is the string index set in setSalonPhoto; with no tag, the imgIndex extra is
		// left out.
		if (!TextUtils.isEmpty((String)v.getTag())) {
			bundle.putInt("imgIndex", Integer.parseInt((String)v.getTag()));//显示第几张图片
		}
		mIntent.putExtras(bundle);
		PageManage.toPageKeepOldPageState(PageDataKey.zoneBigImage, mIntent);//进入相册展示界面
	}};
	
	/**请求商品评论*/
	private void requsetCommentitem(boolean isShowLoading){
		// The result comes back asynchronously through onSucceed or onErrorResult with the
		// commentitem business type.
		RequestEntity requestInfo = new RequestEntity(EBusinessType.commentitem, this);
		requestInfo.setUrlCut("Salon/");
		//拼接请求参数
		MyBean param = requestInfo.getRequestParam();
		param.put("user_id", LocalBusiness.getInstance().getUserId(this));
		param.put("order_ticket_id", order_ticket_id);
		param.put("_@isShowLoading", isShowLoading);
		//发送请求
		PortBusiness.getInstance().startBusiness(requestInfo, null);
	}

	@Override
	public void onSucceed(EBusinessType businessType, boolean isCache, JSONObject response, Object session) {
		super.onSucceed(businessType, isCache, response, session);
		switch (businessType) {
		case commentitem:
			// Other business types get only the base class handling.
			setFeedbackCommentItemData(response);
			break;

		default:
			break;
		}
	}
	
	private void setFeedbackCommentItemData(JSONObject response) {
		if (response!=null) {
			JSONObject jsonObject = response.optJSONObject("data");
			//商品所在沙龙名
			setShopName(jsonObject.optString("salonname")); 
			//被评价的商品名称
			setItemName(jsonObject.optString("itemname"));
			//反馈时间
			setTime(jsonObject.optString("add_time"));
			//反馈的星级
			String start = jsonObject.optString("stars");
			// An empty stars value leaves all five stars with their layout backgrounds.
			if (!TextUtils.isEmpty(start)) {
				setStartVisable(starts, start);
			}
			//反馈的内容
			setContent(jsonObject.optString("content"));
			//回复内容
			setReply(jsonObject.optString("reply"));
			//反馈图片 
			JSONArray jsonArray = jsonObject.optJSONArray("imgsrc");
			// The photo strip is hidden when imgsrc is absent or an empty array.
			if (jsonArray==null || jsonArray.length()==0) {
				hsv_evaluation_pic.setVisibility(View.GONE);
			}else{
				hsv_evaluation_pic.setVisibility(View.VISIBLE);
				setSalonPhoto(layout_salon_photo, jsonArray);
			}
		}
	}

	private void setSalonPhoto(LinearLayout layout_salon_photo,JSONArray jsonArray) {
		salonPhotoList = new ArrayList<TopicImage>();
		// Old thumbnails are cleared so a repeated response does not add duplicates.
		layout_salon_photo.removeAllViews();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject o = jsonArray.optJSONObject(i);
			MyImageView img = new MyImageView(this);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Each thumbnail is 60dp square with 4.5dp side margins; at density 2.0 that is 120px
			// wide with 9px on each side.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(60*AndroidUtils.getDensity(this)), (int)(60*AndroidUtils.getDensity(this)));
			params.leftMargin = (int) (4.5*AndroidUtils.getDensity(this));
			params.rightMargin = (int) (4.5*AndroidUtils.getDensity(this));
			img.setLayoutParams(params);
			// The same placeholder is shown while loading and when loading fails.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(img, R.drawable.zhanweitu, R.drawable.zhanweitu);
			//加载图片
			mImageLoader.get(o.optString("thumbimg"), listener, 200, 200);
			// The index is stored as a String because imgClick reads the tag back as a String and
			// parses it.
			img.setTag(i+"");
			img.setOnClickListener(imgClick);
			
			TopicImage tImage = new TopicImage();
			tImage.setImg(o.optString("img"));//原图
			tImage.setThumbimg(o.optString("thumbimg"));//缩略图
			tImage.setWidth(o.optInt("width"));//原图宽度
			tImage.setHeight(o.optInt("height"));//原图高度
			tImage.setThumbwidht(o.optInt("thumbwidth"));//缩略图宽度
			tImage.setThumbheight(o.optInt("thumbheight"));//缩略图高度
			salonPhotoList.add(tImage);
			layout_salon_photo.addView(img);
			
		}
	}

	private void setContent(String content) {
		tv_content.setText(content);
	}

	private void setStartVisable(ImageView[] startView,String star) {
		// Zero or negative ratings leave the stars unchanged. For "3.5", split gives ["3","5"], so
		// stars 0 to 2 are set to pressed and star 3 to half. For "4.0", four stars are pressed
		// and star 4 is set to normal. For "5", all five are pressed and nothing is split off.
		if (Double.parseDouble(star)>0) {
			String[] split = star.split("\\.");
			int startcount = Integer.parseInt(split[0]);
			if (startcount>0) {
				for (int i = 0; i < startcount; i++) {
					startView[i].setBackgroundResource(R.drawable.tongyong_star_pressed);
				}
			}
			// Only present when the rating string has a dot; a full 5 has no star left for it.
			if (split.length>1 && startcount<5) {
				// The digits after the dot are read as a whole number, so any nonzero fraction,
				// such as "3.05", still gives a half star.
				int start = Integer.parseInt(split[1]);
				if (start>0) {
					startView[startcount].setBackgroundResource(R.drawable.tongyong_halfstar);
				}else{
					startView[startcount].setBackgroundResource(R.drawable.tongyong_star_normal);
				}
			}
		}
	}

	private void setReply(String reply) {
		// A null or empty reply hides the reply view entirely instead of showing blank text.
		if (TextUtils.isEmpty(reply)) {
			tv_reply.setVisibility(View.GONE);
		}else{
			tv_reply.setVisibility(View.VISIBLE);
			tv_reply.setText(reply);
		}
	}

	private void setTime(String time) {
		tv_evaluate_time.setText(time);
	}

	private void setItemName(String itemName) {
		tv_item_name.setText(itemName);
	}

	private void setShopName(String shopname) {
		tv_shop_name.setText(shopname);
	}
	
	@Override
	public void onErrorResult(EBusinessType businessType, String errCode, String errorInfo, Object session) {
		super.onErrorResult(businessType, errCode, errorInfo, session);
		// The server's error text is shown as a toast after the base class handling.
		DialogUtils.showToast(this, errorInfo);
	}
	
}
