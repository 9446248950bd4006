/*
 * Shows one salon's details. getCenterView builds the views, reads the salon id from the Intent,
 * then sends two requests: the detail request and a one-comment request whose count fills the
 * comment row. Both replies come back through onSucceed, keyed by business type; the detail reply
 * is kept in salonData, and setData fills the rows and the brand thumbnails from it. Row taps open
 * the map, the dialer, the sub-store list, the photo album or the evaluation page, each given the
 * salon id or the parsed salon object; the address and phone rows do nothing until the detail
 * reply has arrived.
 */
package com.app.choumei.hairstyle.view.salon;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.DataManage;
import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.android.volley.toolbox.ImageLoader;
import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.bean.TopicImage;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.util.CallUpUtils;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.widget.ImageBmpCache;
import com.app.choumei.hairstyle.widget.MyImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 门店详情：Intent "salonId"。显示门店名、星级、地址（点开地图）、电话（拨打）、分店（连锁店）、
 * 门店相册、品牌和评价数，数据来自 Salon/salonDetail，评价数来自 Salon/commentlist。
 */
public class SalonDetailActivity extends BaseActivity {

	private LinearLayout layout_back;
	private TextView tv_title;

	private TextView tv_salon_name;
	private LinearLayout layout_salon_detail_star;
	/**
	 * Filled by init with the five star icons in order, so setStar can work through them in
	 * sequence.
	 */
	private View[] starViews = new View[5];
	private LinearLayout layout_salon_addr, layout_salon_phone, layout_salon_sub, layout_salon_photo_list,
			layout_salon_brand, layout_salon_brand_list, layout_salon_detail_comment;
	private TextView tv_salon_addr, tv_salon_phone, tv_salon_sub, tv_salon_photo_num, tv_salon_brand_num,
			tv_salon_detail_comment;

	/**
	 * Stays empty when the Intent carries no salonId; both requests are then sent with an empty
	 * id.
	 */
	private String salonId = "";
	/**
	 * The whole detail reply; null until onSucceed handles salonDetail.
	 */
	private JSONObject salonData;
	/**
	 * The "salon" object of that reply, set by setData; toMap and the phone row check it for null,
	 * so taps before the reply are ignored.
	 */
	private JSONObject salon;
	/**
	 * Rebuilt on each setBrand call; the index each thumbnail keeps in its tag points into this
	 * list, which brandImgClick hands to the image viewer.
	 */
	private ArrayList<TopicImage> brandPhotoList = new ArrayList<TopicImage>();
	private ImageLoader mImageLoader;

	@Override
	protected View getTopView() {
		View view = getLayoutInflater().inflate(R.layout.view_title, null);
		layout_back = (LinearLayout) view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		return view;
	}

	@Override
	protected View getCenterView() {
		View view = getLayoutInflater().inflate(R.layout.activity_salon_detail, null);
		view.setBackgroundColor(getResources().getColor(R.color.view_bg));
		// Views are looked up first and initData runs before the requests so that salonId is set;
		// the replies then write into these views.
		init(view);
		initData();
		// Created before the requests go out, so it exists by the time setBrand runs on the detail
		// reply.
		mImageLoader = new ImageLoader(mRequestQueue, new ImageBmpCache());
		request();
		requestCommentCount();
		return view;
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// Only a non-null string replaces the empty default.
		if (bundle != null && bundle.getString("salonId") != null) {
			salonId = bundle.getString("salonId");
		}
	}

	private void init(View v) {
		tv_salon_name = (TextView) v.findViewById(R.id.tv_salon_name);
		layout_salon_detail_star = (LinearLayout) v.findViewById(R.id.layout_salon_detail_star);
		starViews[0] = layout_salon_detail_star.findViewById(R.id.iv_salon_home_star1);
		starViews[1] = layout_salon_detail_star.findViewById(R.id.iv_salon_home_star2);
		starViews[2] = layout_salon_detail_star.findViewById(R.id.iv_salon_home_star3);
		starViews[3] = layout_salon_detail_star.findViewById(R.id.iv_salon_home_star4);
		starViews[4] = layout_salon_detail_star.findViewById(R.id.iv_salon_home_star5);

		layout_salon_addr = (LinearLayout) v.findViewById(R.id.layout_salon_addr);
		layout_salon_addr.setOnClickListener(this);
		tv_salon_addr = (TextView) v.findViewById(R.id.tv_salon_addr);
		layout_salon_phone = (LinearLayout) v.findViewById(R.id.layout_salon_phone);
		layout_salon_phone.setOnClickListener(this);
		tv_salon_phone = (TextView) v.findViewById(R.id.tv_salon_phone);
		layout_salon_sub = (LinearLayout) v.findViewById(R.id.layout_salon_sub);
		layout_salon_sub.setOnClickListener(this);
		tv_salon_sub = (TextView) v.findViewById(R.id.tv_salon_sub);
		layout_salon_photo_list = (LinearLayout) v.findViewById(R.id.layout_salon_photo_list);
		layout_salon_photo_list.setOnClickListener(this);
		tv_salon_photo_num = (TextView) v.findViewById(R.id.tv_salon_photo_num);
		layout_salon_brand = (LinearLayout) v.findViewById(R.id.layout_salon_brand);
		layout_salon_brand_list = (LinearLayout) v.findViewById(R.id.layout_salon_brand_list);
		tv_salon_brand_num = (TextView) v.findViewById(R.id.tv_salon_brand_num);
		layout_salon_detail_comment = (LinearLayout) v.findViewById(R.id.layout_salon_detail_comment);
		layout_salon_detail_comment.setOnClickListener(this);
		tv_salon_detail_comment = (TextView) v.findViewById(R.id.tv_salon_detail_comment);
		// Shows a count of 0 until the comment reply replaces it.
		tv_salon_detail_comment.setText(getString(R.string.salon_detail_comment_num, 0));

		// Rows that depend on the reply stay hidden until it arrives.
		layout_salon_sub.setVisibility(View.GONE);
		layout_salon_brand.setVisibility(View.GONE);
	}

	private void request() {
		RequestEntity entity = new RequestEntity(EBusinessType.salonDetail, this);
		entity.setUrlCut("Salon/");
		MyBean param = entity.getRequestParam();
		param.put("user_id", LocalBusiness.getInstance().getUserId(this));
		param.put("salonid", salonId);
		param.put("_@isShowLoading", true);
		// The reply arrives at onSucceed or onErrorResult with type salonDetail.
		PortBusiness.getInstance().startBusiness(entity, null);
	}

	/**
	 * One comment is enough: only the reply's "count" is shown here.
	 */
	private void requestCommentCount() {
		LocalBusiness.getInstance().requestComment(this, this, salonId, "", 1, 1, false);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			PageManage.goBack();
			break;
		case R.id.layout_salon_addr:
			toMap();
			break;
		case R.id.layout_salon_phone:
			// With no loaded salon or an empty tel the tap does nothing.
			if (salon != null && !TextUtils.isEmpty(salon.optString("tel"))) {
				CallUpUtils.callUpBySystem(this, salon.optString("tel"));
			}
			break;
		case R.id.layout_salon_sub: {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The sub-store list gets the id through Intent extras.
			bundle.putString("salonId", salonId);
			intent.putExtras(bundle);
			PageManage.toPageKeepOldPageState(PageDataKey.salonSubList, intent);
			break;
		}
		case R.id.layout_salon_photo_list: {
			// The photo list page, unlike the sub-store list, reads the salon id from its shared
			// page data rather than from an Intent.
			MyBean bean = DataManage.LookupPageData(PageDataKey.salonPhotoList);
			bean.put("salonId", salonId);
			PageManage.toPageKeepOldPageState(PageDataKey.salonPhotoList);
			break;
		}
		case R.id.layout_salon_detail_comment: {
			// The evaluation page lists an item's comments when itemid is set, so the item an
			// earlier item page left in its data is cleared.
			MyBean bean = DataManage.LookupPageData(PageDataKey.allEvaluation);
			bean.put("itemid", "");
			bean.put("salonid", salonId);
			PageManage.toPageKeepOldPageState(PageDataKey.allEvaluation);
			break;
		}
		default:
			break;
		}
	}

	private void toMap() {
		// Before the detail reply arrives there is no position to pass on.
		if (salon == null) {
			return;
		}
		MyBean bean = DataManage.LookupPageData(PageDataKey.map);
		// A missing or non-numeric coordinate becomes 0.
		bean.put("addrlati", salon.optDouble("addrlati", 0));
		bean.put("addrlong", salon.optDouble("addrlong", 0));
		bean.put("salon", salon);
		PageManage.toPageKeepOldPageState(PageDataKey.map);
	}

	private void setData() {
		if (salonData == null) {
			return;
		}
		// A reply without a salon object leaves the title, stars, address, phone and sub-store row
		// untouched, but the photo count and brands below are still filled.
		salon = salonData.optJSONObject("salon");
		if (salon != null) {
			tv_title.setText(salon.optString("salonname"));
			tv_salon_name.setText(salon.optString("salonname"));
			LocalBusiness.getInstance().setStar(salon.optString("stars"), starViews);
			tv_salon_addr.setText(salon.optString("addr"));
			tv_salon_phone.setText(salon.optString("tel"));
			// The sub-store row is shown only for chains with a positive sub_c count.
			int subNum = salonData.optInt("sub_c");
			// For example ischain 1 with sub_c 3 shows the row with 3 in the text; ischain 0 hides
			// it whatever sub_c holds.
			if (salon.optInt("ischain") == 1 && subNum > 0) {
				tv_salon_sub.setText(getString(R.string.salon_sub_all, subNum));
				layout_salon_sub.setVisibility(View.VISIBLE);
			} else {
				layout_salon_sub.setVisibility(View.GONE);
			}
		}
		// The photo count is appended in parentheses after the label, such as label(12); a missing
		// count shows 0.
		tv_salon_photo_num.setText(getString(R.string.salon_photo_list) + "(" + salonData.optInt("merchant_c") + ")");
		// brand_c is shown as sent, separately from how many thumbnails setBrand actually builds
		// from brand_arr.
		setBrand(salonData.optJSONArray("brand_arr"), salonData.optInt("brand_c"));
	}

	/**
	 * Brand pictures in a row of 60 dp thumbnails; a tap opens the big image viewer.
	 */
	private void setBrand(JSONArray brands, int brandCount) {
		// Starts from an empty list and an empty row on each call, so a second reply replaces the
		// brands rather than adding to them.
		brandPhotoList = new ArrayList<TopicImage>();
		layout_salon_brand_list.removeAllViews();
		// A null or empty array hides the whole brand section.
		if (brands == null || brands.length() == 0) {
			layout_salon_brand.setVisibility(View.GONE);
			return;
		}
		layout_salon_brand.setVisibility(View.VISIBLE);
		tv_salon_brand_num.setText("品牌(" + brandCount + ")");
		float density = cn.com.dorlavo.anaf.util.AndroidUtils.getDensity(this);
		for (int i = 0; i < brands.length(); i++) {
			JSONObject brand = brands.optJSONObject(i);
			JSONObject img = brand == null ? null : brand.optJSONObject("img");
			// Entries without an img object get neither a thumbnail nor a list slot, which keeps
			// each tag index equal to its position in brandPhotoList.
			if (img == null) {
				continue;
			}
			MyImageView image = new MyImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// A 60 dp square with 4.5 dp on each side; at density 2 that is 120 px with 9 px
			// margins.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (density * 60), (int) (density * 60));
			params.leftMargin = (int) (density * 4.5);
			params.rightMargin = (int) (density * 4.5);
			image.setLayoutParams(params);
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(image, R.drawable.zhanweitu,
					R.drawable.zhanweitu);
			// Asks for the thumbnail scaled to at most 200 by 200 px; the placeholder shows while
			// loading and on error.
			mImageLoader.get(img.optString("thumbimg"), listener, 200, 200);
			// The index this image's TopicImage receives below, stored as a string; the size is
			// read before the add, so the first image gets "0".
			image.setTag(brandPhotoList.size() + "");
			image.setOnClickListener(brandImgClick);

			TopicImage tImage = new TopicImage();
			tImage.setImg(img.optString("img"));
			tImage.setThumbimg(img.optString("thumbimg"));
			tImage.setWidth(img.optInt("width"));
			tImage.setHeight(img.optInt("height"));
			tImage.setThumbwidht(img.optInt("thumbwidth"));
			tImage.setThumbheight(img.optInt("thumbheight"));
			brandPhotoList.add(tImage);
			layout_salon_brand_list.addView(image);
		}
	}

	private View.OnClickListener brandImgClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putString("filePath", UrlConst.SALON_PATH);
			mBundle.putParcelableArrayList("userImg", brandPhotoList);
			// Parses the string tag set in setBrand back to the tapped picture's index in
			// brandPhotoList.
			mBundle.putInt("imgIndex", Integer.parseInt((String) v.getTag()));
			mIntent.putExtras(mBundle);
			PageManage.toPageKeepOldPageState(PageDataKey.zoneBigImage, mIntent);
		}
	};

	@Override
	public void onSucceed(EBusinessType type, boolean isCache, JSONObject data, Object session) {
		// The base class sees the reply first; the type then decides which part of the page it
		// fills.
		super.onSucceed(type, isCache, data, session);
		switch (type) {
		case salonDetail:
			salonData = data;
			setData();
			break;
		case commentlist:
			// A reply without count shows 0.
			tv_salon_detail_comment.setText(getString(R.string.salon_detail_comment_num, data.optInt("count")));
			break;
		default:
			break;
		}
	}

	@Override
	public void onErrorResult(EBusinessType type, String errorCode, String errorInfo, Object session) {
		super.onErrorResult(type, errorCode, errorInfo, session);
		switch (type) {
		case salonDetail:
			// Only a failed detail request is shown to the user; a failed comment request leaves
			// the count at 0.
			DialogUtils.showToast(this, errorInfo);
			break;
		default:
			break;
		}
	}

}
