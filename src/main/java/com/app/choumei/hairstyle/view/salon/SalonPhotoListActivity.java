/*
 * Shows a salon's work photos in a grid and opens a tapped photo in the big-image page. Building
 * the center view wires up the grid and then starts a workList request with the user id and the
 * salon id. A successful response is parsed into TopicImage objects, which are bound through
 * PhotoListAdapter. Errors for that request are shown as a toast.
 */
package com.app.choumei.hairstyle.view.salon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dorlavo.anaf.manage.PageManage;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.DialogUtils;

import com.app.choumei.hairstyle.PageDataKey;
import com.app.choumei.hairstyle.R;
import com.app.choumei.hairstyle.UrlConst;
import com.app.choumei.hairstyle.bean.TopicImage;
import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.business.LocalBusiness;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;
import com.app.choumei.hairstyle.view.BaseActivity;
import com.app.choumei.hairstyle.view.salon.adapter.PhotoListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalonPhotoListActivity extends BaseActivity implements
		OnItemClickListener {

	private LinearLayout layout_back;// 返回键
	private TextView tv_title;// 标题

	private GridView grid_salon_photo;

	/**
	 * Stays null until a response with a non-empty data array arrives, and is replaced on each
	 * such response; onItemClick hands this same list to the next page.
	 */
	private ArrayList<TopicImage> photoData;

	@Override
	protected View getTopView() {
		View topView = getLayoutInflater()
				.inflate(R.layout.view_title, null);
		initTop(topView);
		return topView;
	}

	@Override
	protected View getCenterView() {
		View centerView = getLayoutInflater().inflate(
				R.layout.activity_salon_photo_list, null);
		// The grid is looked up and given its click listener before the request starts, so
		// grid_salon_photo is set before setPhotoData binds an adapter to it.
		init(centerView);
		request();
		return centerView;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_back:
			PageManage.goBack();
			break;

		default:
			break;
		}
	}

	private void initTop(View topView) {
		layout_back = (LinearLayout) topView.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);

		tv_title = (TextView) topView.findViewById(R.id.tv_title);
		tv_title.setText(R.string.salon_photo_list);
	}

	private void init(View centerView) {
		grid_salon_photo = (GridView) centerView
				.findViewById(R.id.grid_salon_photo);
		grid_salon_photo.setOnItemClickListener(this);
	}

	private void request() {
		RequestEntity request = new RequestEntity(EBusinessType.workList, this);
		request.setUrlCut("Salon/");
		MyBean params = request.getRequestParam();
		params.put("user_id",
				LocalBusiness.getInstance().getUserId(SalonPhotoListActivity.this));
		// The salon id is read from this page's selfData under the key salonId.
		params.put("salonid", selfData.getString("salonId"));
		// No session object is passed; the result comes back through onSucceed or onErrorResult
		// with type workList.
		PortBusiness.getInstance().startBusiness(request, null);
	}

	private void setData(JSONObject response) {
		// A null response, or a missing or empty data array, leaves the grid and photoData as they
		// were.
		if (response != null) {
			JSONArray data = response.optJSONArray("data");
			if (data != null && data.length() > 0) {
				setPhotoData(data);
			}
		}
	}

	private void setPhotoData(JSONArray photoList) {
		photoData = new ArrayList<TopicImage>();
		
		for (int i = 0; i < photoList.length(); i++) {
			// Each element holds its image fields in a nested img object; optString and optInt
			// give an empty string or 0 when a field is absent.
			JSONObject item = photoList.optJSONObject(i).optJSONObject("img");
			TopicImage tImage = new TopicImage();
			tImage.setImg(item.optString("img"));
			tImage.setThumbimg(item.optString("thumbimg"));
			tImage.setWidth(item.optInt("width"));
			tImage.setHeight(item.optInt("height"));
			tImage.setThumbwidht(item.optInt("thumbwidth"));
			tImage.setThumbheight(item.optInt("thumbheight"));
			photoData.add(tImage);
		}

		// mRequestQueue comes from BaseActivity and is handed to the adapter together with the
		// parsed list.
		PhotoListAdapter adapter = new PhotoListAdapter(this, photoData, mRequestQueue);
		grid_salon_photo.setAdapter(adapter);
	}
	
	@Override
	public void onSucceed(EBusinessType businessType, boolean isCache,
			JSONObject response, Object session) {
		super.onSucceed(businessType, isCache, response, session);
		switch (businessType) {
		// Only workList responses are parsed; other business types fall through unchanged.
		case workList:
			setData(response);
			break;

		default:
			break;
		}
	}

	@Override
	public void onErrorResult(EBusinessType businessType, String errorCode,
			String errorInfo, Object session) {
		super.onErrorResult(businessType, errorCode, errorInfo, session);
		switch (businessType) {
		case workList:
			DialogUtils.showToast(this, errorInfo);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent mIntent = new Intent();
		Bundle bundle = new Bundle();
		// The next page gets the whole photo list plus the tapped index, so a tap on the fourth
		// cell (position 3) sends imgIndex 3 with all photos.
		bundle.putString("filePath", UrlConst.SALON_PATH);
		bundle.putParcelableArrayList("userImg", photoData);
		bundle.putInt("imgIndex", position);
		mIntent.putExtras(bundle);
		PageManage.toPageKeepOldPageState(PageDataKey.zoneBigImage, mIntent);
	}

}
