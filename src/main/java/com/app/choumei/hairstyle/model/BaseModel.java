/*
 * Base for request models: init wires a business type, a result handler and list parameters into a
 * RequestEntity, callers chain parameter setters on the entity's parameter bean, and requestData
 * passes the entity to PortBusiness once the subclass's beforeRequestData check allows it. Results
 * come back through this object's IBusinessHandle methods, which forward each one to the handler
 * given to init. init must run before any other call, since the entity and the parameter bean are
 * only created there.
 */
package com.app.choumei.hairstyle.model;

import android.content.Context;

import cn.com.dorlavo.anaf.inject.FRequestEntity;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.util.LogUtil;

import com.app.choumei.hairstyle.business.EBusinessType;
import com.app.choumei.hairstyle.inject.IBusinessHandle;
import com.app.choumei.hairstyle.inject.PortBusiness;
import com.app.choumei.hairstyle.inject.RequestEntity;

import org.json.JSONObject;

public abstract class BaseModel implements IBusinessHandle {
	public static final String TAG = "BaseModel";
	protected RequestEntity requestEntity;
	private MyBean requestParam;
	private Context iContext;
	private IBusinessHandle iBusinessHandle;

	/**
	 * Order matters here: the context is read from the handler and the parameter bean is taken
	 * from the new entity before onCreate runs, so subclasses may already fill parameters inside
	 * onCreate.
	 */
	public final void init(EBusinessType businessType,
			IBusinessHandle iBusinessHandle, FRequestEntity.ListRequestParams rp) {
		this.iBusinessHandle = iBusinessHandle;
		this.iContext = iBusinessHandle.getContext();
		requestEntity = new RequestEntity(businessType, this, rp);
		this.requestParam = requestEntity.getRequestParam();
		onCreate();
	}

	public BaseModel setisShowLoading(boolean isShowLoading) {
		// Stored under a special key in the same bean as the ordinary request parameters.
		requestParam.putBoolean("_@isShowLoading", isShowLoading);
		return this;
	}

	// 设置连接类型
	public BaseModel setUrlType(int type) {
		return this;
	}

	// 是否加密
	public BaseModel setDES(boolean isDES) {
		return this;
	}

	protected void onCreate() {
	}

	public BaseModel putReqParam(String key, String value) {
		requestParam.put(key, value);
		return this;
	}

	public BaseModel putReqParam(String key, int value) {
		requestParam.put(key, value);
		return this;
	}

	public BaseModel putReqParam(String key, Object value) {
		requestParam.put(key, value);
		return this;
	}

	public BaseModel addImageByteParam(byte[] imageBytes) {
		requestEntity.addImageByteParam(imageBytes);
		return this;
	}

	public BaseModel addImageFilePathParam(String imageFilePath) {
		requestEntity.addImageFilePathParam(imageFilePath);
		return this;
	}

	public final void requestData() {
		requestData(null);
	}

	// 发送请求
	public final void requestData(Object session) {
		// A false return stops the request and only logs a warning; no handler callback fires in
		// that case.
		if (beforeRequestData(requestParam)) {
			PortBusiness.getInstance().startBusiness(requestEntity, session);
		} else {
			LogUtil.w("net", requestEntity.getBusinessType()
					+ "请求未发出!因为 beforeRequestData 返回 false");
		}
	}

	public final RequestEntity getRequestEntity() {
		return requestEntity;
	}

	protected abstract boolean beforeRequestData(MyBean requestParam);

	@Override
	public Context getContext() {
		return iContext;
	}

	@Override
	public void onSucceed(EBusinessType businessType, boolean isNetPic,
			JSONObject jsonObject, Object session) {
		iBusinessHandle.onSucceed(businessType, isNetPic, jsonObject, session);
		System.out.print("onSucceed");

	}

	@Override
	public void onCancel(EBusinessType businessType, Object session) {
		iBusinessHandle.onCancel(businessType, session);
	}

	@Override
	public void onErrorResult(EBusinessType businessType, String errorCode,
			String errorInfo, Object session) {
		iBusinessHandle.onErrorResult(businessType, errorCode, errorInfo,
				session);
	}

}
